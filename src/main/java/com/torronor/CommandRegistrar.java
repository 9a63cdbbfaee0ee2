/*
 * Turns a configuration section into live server commands. applyConfig reads the main alias list,
 * the admin and settings menu commands, one command per feature toggle, and free-form custom
 * commands. It wraps each one in a ConfiguredCommand whose lambda holds the behaviour and adds it
 * to the server CommandMap through registerCommand, which records it for later removal. A rebuild
 * starts by unregistering the previous set, so applyConfig can run again on reload. Custom
 * commands pass a per-player cooldown check kept in memory, then send each of their lines to
 * runAction, which picks its behaviour from a bracketed prefix.
 */
package com.torronor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

import com.torronor.feature.TextCenterer;
import com.torronor.feature.SoundPlayer;

import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/** Builds and registers admin-configured command aliases at runtime via the server's CommandMap. */
public final class CommandRegistrar {

    private final TorroNor plugin;
    private final TorroNorCommand handler;
    /**
     * Every command added by registerCommand, kept so unregisterAll removes exactly these and
     * getCommandNames can list them.
     */
    private final List<Command> registeredCommands = new ArrayList<>();
    /**
     * Keyed by player UUID, a colon and the custom command name; each value is the
     * epoch-millisecond time when that player may run the command again. This class only adds or
     * overwrites entries, and they outlive re-registration.
     */
    private final Map<String, Long> cooldowns = new HashMap<>();
    /**
     * String form of the last applied config values; unregisterAll resets it to empty so the next
     * applyConfig rebuilds.
     */
    private String lastConfigHash = "";

    public CommandRegistrar(TorroNor plugin, TorroNorCommand handler) {
        this.plugin = plugin;
        this.handler = handler;
    }

    /** Rebuilds all configured commands. No-op when the config section did not change since last apply. */
    public void applyConfig(ConfigurationSection config) {
        // The string form of the nested value map serves as a change fingerprint. The early return
        // also requires registered commands, so an empty registry is rebuilt even when the text
        // matches.
        String hash = String.valueOf(config.getValues(true));
        if (hash.equals(lastConfigHash) && !registeredCommands.isEmpty()) {
            return;
        }
        lastConfigHash = hash;
        // Old commands are removed first; otherwise a renamed or removed alias would stay
        // registered next to the new ones.
        unregisterAll();

        CommandMap map = Bukkit.getCommandMap();
        // The plugin's own declared command lets the main alias reuse the real command handler and
        // its tab completion.
        PluginCommand plCmd = plugin.getCommand("torronor");

        List<String> mainAliases = config.getStringList("main.aliases");
        if (!mainAliases.isEmpty() && plCmd != null) {
            // The first entry becomes the command name and the rest its aliases, so [bt, btab]
            // registers bt with alias btab. The label passed to the handler is always that first
            // name.
            String name = mainAliases.get(0);
            registerCommand(map, new ConfiguredCommand(name, mainAliases.subList(1, mainAliases.size()), null, true,
                    (sender, args) -> handler.onCommand(sender, plCmd, name, args)));
        }

        // The admin and settings commands are on unless explicitly disabled; each opens a GUI, so
        // console senders get the players-only message instead.
        if (config.getBoolean("admin.enabled", true)) {
            registerCommand(map, new ConfiguredCommand(
                    config.getString("admin.name", "tabadmin"),
                    config.getStringList("admin.aliases"),
                    "torronor.admin", false,
                    (sender, args) -> {
                        if (sender instanceof Player player) {
                            com.torronor.menu.AdminMenu.open(plugin, player);
                        } else {
                            plugin.messages().sendMessage(sender, "players-only");
                        }
                    }));
        }

        if (config.getBoolean("menu.enabled", true)) {
            registerCommand(map, new ConfiguredCommand(
                    config.getString("menu.name", "tabsettings"),
                    config.getStringList("menu.aliases"),
                    "torronor.toggle", false,
                    (sender, args) -> {
                        if (sender instanceof Player player) {
                            SettingsMenu.openMenu(plugin, player);
                        } else {
                            plugin.messages().sendMessage(sender, "players-only");
                        }
                    }));
        }

        ConfigurationSection toggles = config.getConfigurationSection("toggles");
        if (toggles != null) {
            for (String feature : toggles.getKeys(false)) {
                if (!toggles.getBoolean(feature + ".enabled", true)) continue;
                // Without a configured name, the command is the feature key followed by toggle, so
                // feature scoreboard gives scoreboardtoggle. The first argument is passed on when
                // present and null otherwise.
                String name = toggles.getString(feature + ".name", feature + "toggle");
                registerCommand(map, new ConfiguredCommand(name,
                        toggles.getStringList(feature + ".aliases"), null, false,
                        (sender, args) -> handler.handleToggle(sender, feature, args.length > 0 ? args[0] : null)));
            }
        }

        ConfigurationSection custom = config.getConfigurationSection("custom");
        if (custom != null) {
            for (String name : custom.getKeys(false)) {
                ConfigurationSection section = custom.getConfigurationSection(name);
                // An entry that is not a section, or that has enabled set to false, is skipped.
                if (section == null || !section.getBoolean("enabled", true)) continue;
                // The action lines and cooldown are captured now, so edits take effect only after
                // the next applyConfig sees a changed config.
                List<String> actions = section.getStringList("lines");
                int cooldown = section.getInt("cooldown", 0);
                // The default empty permission leaves the command unrestricted, because
                // ConfiguredCommand sets only non-empty permissions.
                registerCommand(map, new ConfiguredCommand(name, section.getStringList("aliases"),
                        section.getString("permission", ""), false,
                        (sender, args) -> runCommandActions(sender, name, actions, cooldown)));
            }
        }

        // Clients keep their own copy of the command list, so each online player is resent it
        // after the set changes.
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.updateCommands();
        }
    }

    private void registerCommand(CommandMap map, Command command) {
        // A configured name equal to the plugin's own command is dropped so it cannot shadow that
        // command.
        if (command.getName().toLowerCase(Locale.ROOT).equals("torronor")) return;
        // Registering under the torronor fallback prefix also makes the command reachable as
        // torronor:name.
        map.register("torronor", command);
        registeredCommands.add(command);
    }

    /** Removes every command this registrar added. */
    public void unregisterAll() {
        if (registeredCommands.isEmpty()) return;
        CommandMap map = Bukkit.getCommandMap();
        // Entries are removed from the known-commands map by identity, which clears every label
        // pointing at this object, including aliases and prefixed forms. Only then does the
        // command itself detach from the map.
        Map<String, Command> known = map.getKnownCommands();
        for (Command command : registeredCommands) {
            known.values().removeIf(existing -> existing == command);
            command.unregister(map);
        }
        registeredCommands.clear();
        // Clearing the fingerprint forces the next applyConfig to rebuild instead of returning
        // early.
        lastConfigHash = "";
    }

    /**
     * Returns primary names only; aliases are not included.
     */
    public List<String> getCommandNames() {
        List<String> names = new ArrayList<>();
        for (Command command : registeredCommands) {
            names.add(command.getName());
        }
        return names;
    }

    private void runCommandActions(CommandSender sender, String name, List<String> actions, int cooldownSeconds) {
        Player player = sender instanceof Player p ? p : null;
        // Cooldowns apply only to players and only when the cooldown is positive; console and
        // other senders skip the check and are never recorded.
        if (player != null && cooldownSeconds > 0) {
            String key = player.getUniqueId() + ":" + name;
            long now = System.currentTimeMillis();
            Long available = cooldowns.get(key);
            if (available != null && now < available) {
                // The remaining time is rounded up to whole seconds: with 1500 ms left, (1500 +
                // 999) / 1000 = 2.
                plugin.messages().sendMessage(player, "cooldown", (available - now + 999) / 1000);
                return;
            }
            // The window starts before any action runs, and the long multiplier keeps large
            // cooldown values from overflowing int arithmetic.
            cooldowns.put(key, now + cooldownSeconds * 1000L);
        }
        for (String action : actions) {
            runAction(sender, player, action);
        }
    }

    /**
     * Placeholders are resolved first. The prefix is then matched on a lower-cased copy, while the
     * text is cut from the original string, which keeps the configured casing. Each substring
     * offset equals the length of its prefix, for example 7 for [title]. A line with no known
     * prefix is centred and sent to the sender.
     */
    public void runAction(CommandSender sender, Player player, String action) {
        String raw = plugin.placeholders().apply(player, action);
        String lower = raw.toLowerCase(Locale.ROOT);
        if (lower.startsWith("[title]")) {
            if (player == null) return;
            // Title and subtitle are split at the first pipe only, so any later pipe stays in the
            // subtitle; with no pipe the subtitle is empty.
            String[] parts = raw.substring(7).split("\\|", 2);
            Title title = Title.title(
                    ComponentUtil.toComponent(parts[0].trim()),
                    ComponentUtil.toComponent(parts.length > 1 ? parts[1].trim() : ""),
                    Title.Times.times(Duration.ofMillis(400), Duration.ofSeconds(3), Duration.ofMillis(600)));
            player.showTitle(title);
        } else if (lower.startsWith("[actionbar]")) {
            if (player != null) plugin.actionbar().show(raw.substring(11).trim(), 4, player);
        } else if (lower.startsWith("[bossbar]")) {
            String body = raw.substring(9).trim();
            int seconds = 5;
            // An optional leading number sets the seconds value: [bossbar] 10 Hello gives 10 and
            // the text Hello. With [bossbar] Hello world, Hello fails to parse, so it keeps 5 and
            // the full text.
            int space = body.indexOf(' ');
            if (space > 0) {
                try {
                    seconds = Integer.parseInt(body.substring(0, space));
                    body = body.substring(space + 1);
                } catch (NumberFormatException ignored) {
                    // No leading seconds value; use the whole body as the text.
                }
            }
            plugin.bossbar().show(body, "BLUE", seconds, player);
        } else if (lower.startsWith("[sound]")) {
            SoundPlayer.play(player, raw.substring(7).trim());
        } else if (lower.startsWith("[player]")) {
            // Player and console commands may start with a slash, which stripSlash removes; the
            // player form is skipped when there is no player.
            if (player != null) player.performCommand(stripSlash(raw.substring(8).trim()));
        } else if (lower.startsWith("[console]")) {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), stripSlash(raw.substring(9).trim()));
        } else if (lower.startsWith("[broadcast]")) {
            Bukkit.getServer().sendMessage(ComponentUtil.toComponent(TextCenterer.center(raw.substring(11).trim())));
        } else {
            sender.sendMessage(ComponentUtil.toComponent(TextCenterer.center(raw)));
        }
    }

    private static String stripSlash(String command) {
        return command.startsWith("/") ? command.substring(1) : command;
    }

    /** A runtime-registered command whose behaviour is a BiConsumer, with optional permission and alias tab-complete delegation. */
    private final class ConfiguredCommand extends Command {

        private final BiConsumer<CommandSender, String[]> executor;
        private final boolean delegatesTabComplete;

        ConfiguredCommand(String name, List<String> aliases, String permission, boolean delegatesTabComplete,
                          BiConsumer<CommandSender, String[]> executor) {
            // Aliases go to the base Command. A null or empty permission is left unset, so anyone
            // may run the command.
            super(name, "TorroNor command", "/" + name, aliases);
            this.executor = executor;
            this.delegatesTabComplete = delegatesTabComplete;
            if (permission != null && !permission.isEmpty()) {
                setPermission(permission);
            }
        }

        @Override
        public boolean execute(CommandSender sender, String label, String[] args) {
            // A denied sender gets the no-permission message. Every path returns true, which keeps
            // the server from printing the usage string.
            if (getPermission() != null && !sender.hasPermission(getPermission())) {
                plugin.messages().sendMessage(sender, "no-permission");
                return true;
            }
            // Any failure in the configured behaviour is logged with the label used, instead of
            // propagating into the server's command dispatch.
            try {
                executor.accept(sender, args);
            } catch (Throwable throwable) {
                plugin.getLogger().warning("Error in /" + label + ": " + throwable);
            }
            return true;
        }

        @Override
        public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
            // Only the main alias command forwards completion to the real command handler; every
            // other configured command offers no suggestions.
            if (delegatesTabComplete) {
                PluginCommand plCmd = plugin.getCommand("torronor");
                if (plCmd != null) {
                    return handler.onTabComplete(sender, plCmd, alias, args);
                }
            }
            return List.of();
        }
    }
}
