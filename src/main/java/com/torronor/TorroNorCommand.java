/*
 * Handles the /torronor command and three single-feature toggle commands, and supplies tab
 * completion for all of them. onCommand routes on the command name and then the first argument.
 * The menu and toggle subcommands need only the toggle permission. Addon-registered subcommands
 * come next unless their name is reserved. Everything else needs the admin permission and goes to
 * one handler per subcommand. The handlers read and change state through the plugin object
 * (messages, groups, sidebar, player data, files, addons) and reply through Messages. Edits that
 * touch disk either save the player data store or rewrite a file and then call loadAll so running
 * features use the new values. onTabComplete applies the same permission split, so suggestions
 * follow what the sender may run.
 */
package com.torronor;

import com.torronor.feature.Feature;
import com.torronor.menu.AdminMenu;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * One instance serves as both executor and completer for several commands; command.getName() tells
 * the toggle aliases apart from the main command in both entry points.
 */
public final class TorroNorCommand implements CommandExecutor, TabCompleter {

    /**
     * Feature names that handleToggle accepts; any other name gets the usage line. This check
     * matters because toggleFeature treats every unrecognised name as the action bar. The same
     * list is offered as completions for the second argument of toggle.
     */
    private static final List<String> toggleKeys = List.of("scoreboard", "bossbar", "actionbar", "nametags");
    /**
     * Override keys that /btab player will store for one player. Input is lowercased before it is
     * checked against this list, and the list is also printed in usage text and completions.
     */
    private static final List<String> playerKeys = List.of(
            "tab-prefix", "tab-name", "tab-suffix", "tag-prefix", "tag-suffix", "name-color", "group", "hide-nametag");

    /** Built-in subcommands that an addon command may not take over. */
    public static final java.util.Set<String> reservedCommands = java.util.Set.of(
            "help", "menu", "toggle", "admin", "panel", "gui", "edit", "reload", "announce",
            "scoreboard", "sb", "player", "parse", "debug", "group", "groups", "timings", "lag",
            "perf", "announcer", "placeholders", "symbols", "animations", "info",
            "preview", "backups", "backup", "addons", "addon", "leaderboards", "leaderboard", "lb", "top");

    /**
     * Every manager this class uses is reached through this reference; none is cached in a field.
     */
    private final TorroNor plugin;

    public TorroNorCommand(TorroNor plugin) {
        this.plugin = plugin;
    }

    /**
     * Every path returns true, including usage and permission failures, so Bukkit never falls back
     * to printing the usage string from the plugin's command definition.
     */
    @Override
    @SuppressWarnings("deprecation")
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The single-toggle aliases.
        String alias = args.length > 0 ? args[0] : null;
        // The aliases treat their optional first argument as a target player name; with no
        // argument it stays null and handleToggle targets the sender.
        switch (command.getName().toLowerCase(Locale.ROOT)) {
            case "sbtoggle": return handleToggle(sender, "scoreboard", alias);
            case "bbtoggle": return handleToggle(sender, "bossbar", alias);
            case "abtoggle": return handleToggle(sender, "actionbar", alias);
            // Any other command name, in practice /torronor itself, falls through to the
            // subcommand handling below.
            default: break;
        }

        Messages messages = plugin.messages();
        // An empty command and "help" both show help, and showHelp itself drops the admin lines
        // for senders without the admin permission.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            showHelp(sender);
            return true;
        }

        // Lowercased with Locale.ROOT so matching does not depend on the server locale; the
        // Turkish dotless i, for example, would otherwise break "info".
        String sub = args[0].toLowerCase(Locale.ROOT);

        // The menu is for players only and needs just the toggle permission, not admin, so it is
        // handled before the admin gate.
        if (sub.equals("menu")) {
            if (!(sender instanceof Player player)) {
                messages.sendMessage(sender, "players-only");
                return true;
            }
            if (!sender.hasPermission("torronor.toggle")) {
                return sendNoPermission(sender);
            }
            SettingsMenu.openMenu(plugin, player);
            return true;
        }

        // Only the feature name is required; a third argument names another player, and
        // handleToggle then checks the extra permission for that.
        if (sub.equals("toggle")) {
            if (args.length < 2) {
                messages.sendPrefixed(sender, "/btab toggle <scoreboard|bossbar|actionbar|nametags> [player]");
                return true;
            }
            return handleToggle(sender, args[1].toLowerCase(Locale.ROOT), args.length > 2 ? args[2] : null);
        }

        // Addon commands run before the admin check, but never in place of a built-in one.
        AddonManager.AddonCommand addon = plugin.addons().commands().get(sub);
        // An addon command registered under a built-in name such as "reload" is skipped here, so
        // the built-in handler runs instead.
        if (addon != null && !reservedCommands.contains(sub)) {
            runAddonCommand(sender, addon, args);
            return true;
        }

        // Everything else is admin territory.
        if (!sender.hasPermission("torronor.admin")) {
            // Returning the result of sendNoPermission keeps the always-true contract of onCommand
            // in a single statement.
            return sendNoPermission(sender);
        }

        // Several cases share a handler under alias names; any subcommand not listed here falls to
        // the default and shows help.
        switch (sub) {
            case "reload" -> {
                // Wall-clock milliseconds around loadAll are passed into the "reloaded" message,
                // so a reload that takes 120 ms reports 120.
                long start = System.currentTimeMillis();
                plugin.loadAll();
                messages.sendMessage(sender, "reloaded", System.currentTimeMillis() - start);
            }
            case "info" -> showInfo(sender);
            case "preview" -> handlePreview(sender, args);
            case "backups", "backup" -> handleBackups(sender, args);
            case "addons", "addon" -> handleAddons(sender, args);
            case "leaderboards", "leaderboard", "lb", "top" -> handleLeaderboards(sender, args);
            // The admin panel is an inventory GUI, so console senders get the players-only message
            // instead.
            case "admin", "panel", "gui", "edit" -> {
                if (sender instanceof Player player) {
                    AdminMenu.open(plugin, player);
                } else {
                    messages.sendMessage(sender, "players-only");
                }
            }
            case "announce" -> handleAnnounce(sender, args);
            case "scoreboard", "sb" -> handleScoreboard(sender, args);
            case "player" -> handlePlayer(sender, args);
            case "parse" -> handleParse(sender, args);
            case "debug" -> handleDebug(sender, args);
            case "group" -> handleGroup(sender, args);
            case "timings", "lag", "perf" -> handleTimings(sender, args);
            case "announcer" -> {
                // A count of zero is checked first so sendNext is never asked to send from an
                // empty list.
                if (plugin.announcer().count() == 0) {
                    messages.sendPrefixed(sender, "&cThe announcer has no messages.");
                } else {
                    plugin.announcer().sendNext();
                    messages.sendPrefixed(sender, "&aSent the next announcer message.");
                }
            }
            case "groups" -> listGroups(sender);
            // Names are joined with "%, %" and then wrapped in a leading and trailing %, so every
            // name is shown as a placeholder: names a and b become "%a%, %b%".
            case "placeholders" -> messages.sendPrefixed(sender, "&fBuilt-in: &7%" + String.join("%, %", BuiltinPlaceholders.NAMES) + "%");
            case "symbols" -> {
                // Each symbol is shown as its {key} token followed by the value it is replaced
                // with, separated by spaces.
                StringBuilder builder = new StringBuilder("&fSymbols: ");
                for (var entry : plugin.placeholders().symbols().entrySet()) {
                    builder.append("&7{").append(entry.getKey()).append("}&f").append(entry.getValue()).append(" ");
                }
                messages.sendPrefixed(sender, builder.toString());
            }
            case "animations" -> messages.sendPrefixed(sender, "&fAnimations: &7" + String.join(", ", plugin.animations().names())
                    + " &8(use %animation:name%)");
            default -> showHelp(sender);
        }
        return true;
    }

    /**
     * An empty permission string means anyone may run the addon command. The executor receives the
     * arguments without the subcommand itself, so "/btab foo x y" passes [x, y]. Throwable is
     * caught so a failing addon still answers the sender and writes a console warning instead of
     * letting the exception escape from this handler.
     */
    private void runAddonCommand(CommandSender sender, AddonManager.AddonCommand addon, String[] args) {
        if (!addon.permission().isEmpty() && !sender.hasPermission(addon.permission())) {
            sendNoPermission(sender);
            return;
        }
        try {
            addon.executor().accept(sender, java.util.Arrays.copyOfRange(args, 1, args.length));
        } catch (Throwable t) {
            plugin.messages().sendPrefixed(sender, "&cThe addon " + addon.addonName() + " had an error: " + t);
            plugin.getLogger().warning("Addon " + addon.addonName() + " command error: " + t);
        }
    }

    /**
     * Needs a player and at least one word of text; the player must be online under that exact
     * name.
     */
    private void handleParse(CommandSender sender, String[] args) {
        Messages messages = plugin.messages();
        if (args.length < 3) {
            messages.sendPrefixed(sender, "/btab parse <player> <text>");
            return;
        }
        Player player = Bukkit.getPlayerExact(args[1]);
        if (player == null) {
            sendPlayerNotFound(sender, args[1]);
            return;
        }
        // Everything after the player name is joined with single spaces into the text to parse.
        String text = String.join(" ", java.util.Arrays.copyOfRange(args, 2, args.length));
        // Parsing is done for the named player, so player-specific placeholders resolve as that
        // player would see them.
        String parsed = plugin.placeholders().apply(player, text);
        // Show both the raw result and what it looks like, so MiniMessage mistakes are obvious.
        messages.sendPrefixed(sender, "&7Raw: &f" + parsed.replace("<", "\\<"));
        // The raw line above escapes every '<' so MiniMessage tags show literally; this line
        // renders the same parsed string as a component.
        sender.sendMessage(ComponentUtil.toComponent("&7Shown: &r").append(ComponentUtil.toComponent(parsed)));
    }

    /**
     * "reset" clears the collected timings and returns without printing, since the numbers only
     * mean something after a fresh sampling window.
     */
    private void handleTimings(CommandSender sender, String[] args) {
        Messages messages = plugin.messages();
        if (args.length > 1 && args[1].equalsIgnoreCase("reset")) {
            plugin.resetTimings();
            messages.sendPrefixed(sender, "&aTimings reset. Wait a minute, then run /btab timings again.");
            return;
        }

        // Map of per-part costs in milliseconds per tick; the "total" entry is read separately and
        // printed on its own line.
        Map<String, Double> stats = plugin.timings();
        double total = stats.getOrDefault("total", 0.0);
        // timedTicks is divided by 20 ticks per second with integer division, so 1210 sampled
        // ticks are reported as 60s.
        messages.sendPrefixed(sender, "&fTorroNor cost per server tick &7(over "
                + (plugin.timedTicks() / 20) + "s, " + Bukkit.getOnlinePlayers().size() + " players):");
        for (var entry : stats.entrySet()) {
            // The total is skipped in this loop because it gets its own coloured summary line
            // below.
            if (entry.getKey().equals("total")) continue;
            messages.sendPrefixed(sender, "  &7" + entry.getKey() + ": &f"
                    + String.format(Locale.US, "%.3f", entry.getValue()) + " ms");
        }
        // Colour thresholds on the per-tick total: under 1 ms green, under 5 ms yellow, otherwise
        // red.
        String color = total < 1 ? "&a" : total < 5 ? "&e" : "&c";
        // The percentage is measured against the 50 ms a tick may take at 20 TPS, so a total of
        // 2.5 ms prints as 5.0%.
        messages.sendPrefixed(sender, " &fTotal: " + color + String.format(Locale.US, "%.3f", total)
                + " ms &7of the 50 ms a tick may take (" + color
                + String.format(Locale.US, "%.1f", total / 50.0 * 100) + "%&7)");

        // Server-wide TPS and MSPT, to compare against the plugin's own cost.
        double mspt = Bukkit.getAverageTickTime();
        // The first entry of getTPS() is capped at 20.0 for display, and MSPT is the server's
        // average tick time, so the plugin's share can be compared with the whole tick.
        messages.sendPrefixed(sender, " &7Server: &fTPS "
                + String.format(Locale.US, "%.1f", Math.min(20.0, Bukkit.getTPS()[0]))
                + " &7MSPT &f" + String.format(Locale.US, "%.1f", mspt) + " ms");
        // The hint appears only when this plugin costs under 1 ms while the server averages over
        // 40 ms of its 50 ms tick budget.
        if (total < 1 && mspt > 40) {
            messages.sendPrefixed(sender, " &eThe server is slow but TorroNor is not the reason. "
                    + "Try &f/spark profiler start&e to see what is.");
        }
    }

    /**
     * For each group, online players are counted by comparing the object from groupOf with ==
     * against that group, so every group scans every online player.
     */
    private void listGroups(CommandSender sender) {
        // Every group, in order, with how many online players are in it.
        Messages messages = plugin.messages();
        messages.sendPrefixed(sender, "&fGroups (top = first in tab):");
        for (GroupManager.PermissionGroup group : plugin.groups().all()) {
            int online = 0;
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (plugin.groups().groupOf(player) == group) online++;
            }
            // order() is zero-based, so it is shown plus one; the group's "display" value is
            // printed, or nothing if the group has none.
            messages.sendPrefixed(sender, " &7" + (group.order() + 1) + ". &f" + group.name()
                    + " &8(" + group.permission() + ") &7- "
                    + group.values().getOrDefault("display", "") + " &7online: &f" + online);
        }
    }

    /**
     * Prints the version, one line per feature with its on or off mark and tick interval, the hook
     * states, leaderboard and addon counts, and warnings for an available update or file errors.
     */
    private void showInfo(CommandSender sender) {
        Messages messages = plugin.messages();
        messages.sendPrefixed(sender, "&fTorroNor &7v" + plugin.getPluginMeta().getVersion() + " &8by ExampleAuthor");
        for (Feature feature : plugin.features()) {
            messages.sendPrefixed(sender,
                    " " + (feature.enabled() ? "&a✔ " : "&c✘ ") + "&f" + feature.key()
                            + " &8(every " + feature.interval() + " ticks)");
        }
        // WorldGuard is reported through the conditions region hook rather than through the
        // placeholders object that reports the other two hooks.
        messages.sendPrefixed(sender, " &7PlaceholderAPI: "
                + (plugin.placeholders().hasPlaceholderApi() ? "&ahooked" : "&cnot found")
                + " &7Vault: " + (plugin.placeholders().hasVault() ? "&ahooked" : "&cnot found")
                + " &7WorldGuard: " + (plugin.conditions().getRegions().isAvailable() ? "&ahooked" : "&8not found"));
        // Shows the number of leaderboard names when leaderboards are enabled, otherwise "off".
        messages.sendPrefixed(sender, " &7Leaderboards: "
                + (plugin.leaderboards().enabled() ? "&a" + plugin.leaderboards().names().size() : "&coff")
                + " &7Addons: &f" + plugin.addons().all().size());
        if (plugin.updates().isUpdateAvailable()) {
            messages.sendPrefixed(sender, " &eNew version out: &a" + plugin.updates().getLatestVersion()
                    + " &7- https://downloads.example/plugin");
        }
        if (!plugin.files().getErrors().isEmpty()) {
            messages.sendPrefixed(sender, " &cSome files have mistakes - see the console or /btab reload.");
        }
    }

    /**
     * Only a player can preview, because the preview changes what that player's own client is
     * shown.
     */
    private void handlePreview(CommandSender sender, String[] args) {
        // Shows the tab, scoreboard and nametags the way another group would see them.
        Messages messages = plugin.messages();
        if (!(sender instanceof Player player)) {
            messages.sendMessage(sender, "players-only");
            return;
        }
        // No argument, "off" or "stop" all mean turning the preview off.
        boolean off = args.length < 2 || args[1].equalsIgnoreCase("off") || args[1].equalsIgnoreCase("stop");
        if (off) {
            // A bare /btab preview with no active preview shows usage; with an active preview, the
            // same bare command turns it off.
            if (args.length < 2 && plugin.groups().previewOf(player) == null) {
                messages.sendPrefixed(sender, "/btab preview <group>  &7- see the tab, scoreboard and "
                        + "nametags as that group. &e/btab preview off");
                return;
            }
            plugin.groups().setPreview(player, null);
            messages.sendMessage(sender, "preview-off");
        } else {
            // The group is looked up by the typed name, and its own name() is stored so the
            // preview keeps the spelling used in the configuration.
            GroupManager.PermissionGroup group = plugin.groups().find(args[1]);
            if (group == null) {
                messages.sendMessage(sender, "unknown-group", args[1]);
                return;
            }
            plugin.groups().setPreview(player, group.name());
            messages.sendMessage(sender, "preview-on", group.name());
            messages.sendPrefixed(sender, "&7Things that check a permission (not the group) still use your own permissions.");
        }
        // Repaint right away instead of waiting out the tab interval.
        for (Feature feature : plugin.features()) {
            // Only enabled features flagged to refresh on join are ticked here; safeTick is used
            // so a failure in one feature does not stop the loop.
            if (feature.enabled() && feature.refreshOnJoin()) feature.safeTick();
        }
    }

    /**
     * The backup list is read once and both the listing and the restore index into it, so a
     * restore number refers to the position shown by the last listing when no backup has been
     * added since.
     */
    private void handleBackups(CommandSender sender, String[] args) {
        Messages messages = plugin.messages();
        List<File> backups = plugin.files().listBackups();

        // Restore needs a number; any other second argument, or restore without a number, shows
        // the list instead.
        if (args.length >= 3 && args[1].equalsIgnoreCase("restore")) {
            int number;
            try {
                number = Integer.parseInt(args[2]);
            } catch (NumberFormatException e) {
                messages.sendMessage(sender, "bad-number", args[2]);
                return;
            }
            // Numbers are 1-based and must fall within the list, so number 1 picks backups.get(0)
            // and 0 or size+1 is refused.
            if (number < 1 || number > backups.size()) {
                messages.sendPrefixed(sender, "&cNo backup number " + number + ". &7/btab backups to see them.");
                return;
            }
            File backup = backups.get(number - 1);
            try {
                // restore returns the name of the file it wrote back, and loadAll then makes the
                // running plugin use it.
                String restored = plugin.files().restore(backup);
                plugin.loadAll();
                messages.sendPrefixed(sender, "&aPut back &f" + restored + " &afrom &7" + backup.getName()
                        + "&a and reloaded. &7(the file before that is in backups/ too)");
            } catch (Exception e) {
                // Any failure from restore or loadAll is reported to the sender with only its
                // message.
                messages.sendPrefixed(sender, "&cCould not restore: " + e.getMessage());
            }
            return;
        }

        if (backups.isEmpty()) {
            messages.sendPrefixed(sender, "&7No backups yet. A copy is made every time a file is "
                    + "changed from /torronor admin.");
            return;
        }
        messages.sendPrefixed(sender, "&fBackups &7(newest first, in plugins/TorroNor/backups/):");
        // At most 15 backups are listed, with the rest summed up in one line after the loop.
        for (int i = 0; i < Math.min(15, backups.size()); i++) {
            String name = backups.get(i).getName();
            String when = ConfigManager.formatBackupTime(name);
            // The part of the backup name after the first "__" is the file it copies, and a
            // leading "features_" is shown as a folder path, so "...__features_bossbar.yml" shows
            // as "features/bossbar.yml".
            String which = name.substring(name.indexOf("__") + 2).replaceFirst("^features_", "features/");
            int number = i + 1;
            // One click to put that one back.
            sender.sendMessage(ComponentUtil
                    .toComponent(messages.translate("prefix") + "&e" + number + ". &f" + which + " &8" + when
                            + " &a[put back]")
                    .clickEvent(ClickEvent.suggestCommand("/btab backups restore " + number))
                    .hoverEvent(HoverEvent.showText(ComponentUtil.toComponent(
                            "&7Click, then press Enter to put this copy back"))));
        }
        if (backups.size() > 15) {
            messages.sendPrefixed(sender, "&7...and " + (backups.size() - 15) + " older.");
        }
    }

    /**
     * Subcommands: "load" picks up new jars; an action plus a name acts on one addon; anything
     * else lists every entry.
     */
    private void handleAddons(CommandSender sender, String[] args) {
        Messages messages = plugin.messages();
        AddonManager addons = plugin.addons();

        if (args.length >= 2 && args[1].equalsIgnoreCase("load")) {
            // Pick up jars dropped in the addons folder.
            messages.sendPrefixed(sender, "&aLoaded " + addons.loadNew() + " new addon(s) from plugins/TorroNor/addons/.");
            return;
        }

        if (args.length >= 3) {
            // The name must match an entry whose isAddon() is true; entries that are not addons
            // are refused here even though the list shows them.
            AddonManager.Addon addon = addons.find(args[2]);
            if (addon == null || !addon.isAddon()) {
                messages.sendPrefixed(sender, "&cNo addon named " + args[2] + ".");
                return;
            }
            switch (args[1].toLowerCase(Locale.ROOT)) {
                case "on", "enable" -> {
                    // enable and reload return null on success and an error text otherwise, which
                    // is shown in red.
                    String error = addons.enable(addon);
                    messages.sendPrefixed(sender, error == null ? "&aAddon " + addon.name() + " is on." : "&c" + error);
                }
                case "off", "disable" -> {
                    addons.disable(addon);
                    messages.sendPrefixed(sender, "&cAddon " + addon.name()
                            + " is off &7(stays off after a restart, /btab addons on " + addon.name() + ")");
                }
                case "reload" -> {
                    String error = addons.reload(addon);
                    messages.sendPrefixed(sender, error == null ? "&aAddon " + addon.name() + " reloaded." : "&c" + error);
                }
                // Any other action, including "info", prints the addon's details and on or off
                // state.
                default -> {
                    messages.sendPrefixed(sender, "&f" + addon.name() + " &7v" + addon.version() + " by &f"
                            + addon.author());
                    if (!addon.description().isEmpty()) {
                        messages.sendPrefixed(sender, " &7" + addon.description());
                    }
                    messages.sendPrefixed(sender, " &7Status: " + (addons.isOn(addon) ? "&aon" : "&coff")
                            + " &7Registered things: &f" + addon.registeredCount());
                }
            }
            return;
        }

        // Each entry gets a green or red dot from isOn, and entries that are not addons are marked
        // "(plugin)".
        if (addons.all().isEmpty()) {
            messages.sendPrefixed(sender, "&7No addons. Put addon jars in &fplugins/TorroNor/addons/ "
                    + "&7and run &f/btab addons load&7.");
            return;
        }
        messages.sendPrefixed(sender, "&fAddons:");
        for (AddonManager.Addon addon : addons.all()) {
            messages.sendPrefixed(sender, " " + (addons.isOn(addon) ? "&a● " : "&c● ")
                    + "&f" + addon.name() + " &7v" + addon.version() + " &8by " + addon.author()
                    + (addon.isAddon() ? "" : " &8(plugin)")
                    + (addon.description().isEmpty() ? "" : " &7- " + addon.description()));
        }
        messages.sendPrefixed(sender, "&7/btab addons on|off|reload|info <name>  &8|  &7/btab addons load");
    }

    /**
     * When leaderboards are disabled, every action is refused.
     */
    private void handleLeaderboards(CommandSender sender, String[] args) {
        Messages messages = plugin.messages();
        Leaderboards board = plugin.leaderboards();
        if (!board.enabled()) {
            messages.sendPrefixed(sender, "&cLeaderboards are off (leaderboards.yml enabled: false).");
            return;
        }
        // refresh and reset are matched before the name lookup, so no leaderboard named "refresh"
        // can be shown through this command.
        if (args.length >= 2 && args[1].equalsIgnoreCase("refresh")) {
            board.refresh();
            messages.sendPrefixed(sender, "&aLeaderboards refreshed.");
            return;
        }
        // removePlayer receives the name as typed (the help text offers * as well), and the number
        // it returns is shown as the count removed.
        if (args.length >= 3 && args[1].equalsIgnoreCase("reset")) {
            int removed = board.removePlayer(args[2]);
            messages.sendPrefixed(sender, "&aRemoved " + removed + " player(s) from every leaderboard.");
            return;
        }
        if (args.length >= 2) {
            // Any other second argument is taken as a leaderboard name; if it is unknown, the
            // reply lists the valid names.
            Leaderboards.Entry entry = board.find(args[1]);
            if (entry == null) {
                messages.sendPrefixed(sender, "&cNo leaderboard named " + args[1]
                        + ". &7Leaderboards: &f" + String.join(", ", board.names()));
                return;
            }
            messages.sendPrefixed(sender, "&6&l" + entry.displayName() + " &7(" + entry.source() + ")");
            // Always prints positions 1 to 10, using whatever nameAt and valueAt return for
            // positions that have no entry.
            for (int i = 1; i <= 10; i++) {
                messages.sendPrefixed(sender, " &e" + i + ". &f" + board.nameAt(entry.name(), i)
                        + " &7- &a" + board.valueAt(entry.name(), i));
            }
            // Only a player sender has a rank of their own, so console senders see just the top
            // ten.
            if (sender instanceof Player player) {
                messages.sendPrefixed(sender, " &7You: &f#" + board.rankOf(player, entry.name())
                        + " &7- &a" + board.scoreOf(player, entry.name()));
            }
            return;
        }
        messages.sendPrefixed(sender, "&fLeaderboards: &7" + String.join(", ", board.names()));
        // With no arguments, shows the leaderboard names, the subcommands and the placeholder
        // forms that read them.
        messages.sendPrefixed(sender, "&7/btab lb <name> &8| &7/btab lb refresh &8| &7/btab lb reset <player|*>");
        messages.sendPrefixed(sender, "&7Use them: &f%lb_name:kills:1% %lb_value:kills:1%"
                + " %lb_rank:kills% %lb_score:kills%");
    }

    /**
     * Non-admins see only the menu and toggle lines, matching what they may run.
     */
    private void showHelp(CommandSender sender) {
        Messages messages = plugin.messages();
        messages.sendPrefixed(sender, "&fTorroNor commands:");
        messages.sendPrefixed(sender, " &e/btab menu &7- turn your scoreboard / boss bar / action bar on or off");
        messages.sendPrefixed(sender, " &e/btab toggle <scoreboard|bossbar|actionbar|nametags> [player]");
        if (!sender.hasPermission("torronor.admin")) return;

        // Clickable line that opens the admin panel.
        sender.sendMessage(ComponentUtil.toComponent(
                messages.translate("prefix") + "<yellow><bold>[Open the admin panel]</bold></yellow>"
                        + " <gray>- edit everything in game</gray>")
                .clickEvent(ClickEvent.runCommand("/torronor admin"))
                .hoverEvent(HoverEvent.showText(ComponentUtil.toComponent(
                        "&7Click to open /torronor admin"))));
        messages.sendPrefixed(sender, " &e/btab admin &7- admin panel (GUI)");
        messages.sendPrefixed(sender, " &e/btab reload &7- reload every file");
        messages.sendPrefixed(sender, " &e/btab timings &7- how much server time TorroNor uses");
        messages.sendPrefixed(sender, " &e/btab info &7- which features are on");
        messages.sendPrefixed(sender, " &e/btab announce bossbar <seconds> <text> &7- timed boss bar for everyone");
        messages.sendPrefixed(sender, " &e/btab announce actionbar <seconds> <text>");
        messages.sendPrefixed(sender, " &e/btab announce title <seconds> <title> [| subtitle]");
        messages.sendPrefixed(sender, " &e/btab scoreboard show <board> [player] [seconds] &7/ &eauto [player]");
        messages.sendPrefixed(sender, " &e/btab player <player> <tab-prefix|tag-prefix|group|...> <value|reset>");
        messages.sendPrefixed(sender, " &e/btab parse <player> <text> &7- test placeholders");
        messages.sendPrefixed(sender, " &e/btab debug [player] &7- why a player looks the way they do");
        messages.sendPrefixed(sender, " &e/btab group create <name> [permission] &7| &edelete <name>"
                + " &7| &emove <name> up/down");
        messages.sendPrefixed(sender, " &e/btab group set <name> <key> <value|reset> &7- edit groups.yml from the game");
        messages.sendPrefixed(sender, " &e/btab announcer &7- send the next automatic message now");
        messages.sendPrefixed(sender, " &e/btab groups &7| &e/btab placeholders &7| &e/btab animations &7| &e/btab symbols");
        messages.sendPrefixed(sender, " &e/btab leaderboards [name] &7| &erefresh &7| &ereset <player|*>"
                + " &7- top lists");
        messages.sendPrefixed(sender, " &e/btab preview <group> &7| &eoff"
                + " &7- see everything as another group");
        messages.sendPrefixed(sender, " &e/btab backups &7| &erestore <number>"
                + " &7- copies made before changes from the game");
        messages.sendPrefixed(sender, " &e/btab addons &7| &eon/off/reload <name> &7| &eload"
                + " &7- addons in plugins/TorroNor/addons/");
        // Addon commands are listed with the same permission check that runAddonCommand uses, so
        // no one is shown a command they would be refused.
        for (AddonManager.AddonCommand addon : plugin.addons().commands().values()) {
            if (!addon.permission().isEmpty() && !sender.hasPermission(addon.permission())) continue;
            messages.sendPrefixed(sender, " &e/btab " + addon.command() + " &7- " + addon.description()
                    + " &8(" + addon.addonName() + ")");
        }
        // dynamicCommands may be null, so it is checked before its names are read; the names are
        // printed joined with " /" after a leading "/".
        if (plugin.dynamicCommands() != null && !plugin.dynamicCommands().getCommandNames().isEmpty()) {
            messages.sendPrefixed(sender, " &7Commands from commands.yml: &f/"
                    + String.join(" /", plugin.dynamicCommands().getCommandNames()));
        }
    }

    /**
     * Returns true so callers can end onCommand or handleToggle with a single return statement.
     */
    private boolean sendNoPermission(CommandSender sender) {
        plugin.messages().sendMessage(sender, "no-permission");
        return true;
    }

    /**
     * Same always-true pattern as sendNoPermission, with the missing name passed into the message.
     */
    private boolean sendPlayerNotFound(CommandSender sender, String name) {
        plugin.messages().sendMessage(sender, "player-not-found", name);
        return true;
    }

    /**
     * Shared by the toggle subcommand and the three alias commands. The feature name is checked
     * before any permission, so a mistyped name gets usage even without permission. Toggling
     * another player needs both the toggle permission and the toggle.others permission, and that
     * player must be online under the exact name.
     */
    public boolean handleToggle(CommandSender sender, String feature, String targetName) {
        Messages messages = plugin.messages();
        if (!toggleKeys.contains(feature)) {
            messages.sendPrefixed(sender, "/btab toggle <scoreboard|bossbar|actionbar|nametags> [player]");
            return true;
        }
        if (!sender.hasPermission("torronor.toggle")) return sendNoPermission(sender);

        Player target;
        if (targetName != null) {
            // Toggling for someone else needs its own permission.
            if (!sender.hasPermission("torronor.toggle.others")) return sendNoPermission(sender);
            target = Bukkit.getPlayerExact(targetName);
            if (target == null) return sendPlayerNotFound(sender, targetName);
        } else {
            // Console senders must name a target, since there is no player of their own to toggle.
            if (!(sender instanceof Player player)) {
                messages.sendMessage(sender, "players-only");
                return true;
            }
            target = player;
        }

        // The target is told the new state; when the target is someone else, the sender also gets
        // the message with the target's name added.
        boolean on = toggleFeature(plugin, target, feature);
        String key = on ? "toggled-on" : "toggled-off";
        messages.sendMessage(target, key, feature);
        if (target != sender) {
            messages.sendMessage(sender, key, feature + " (" + target.getName() + ")");
        }
        return true;
    }

    /** Flips one feature for one player, saves it and applies it right away; returns the new state. */
    public static boolean toggleFeature(TorroNor plugin, Player player, String feature) {
        // The new state is the opposite of what the feature reports now. The nametag manager is
        // asked by UUID and the others by player. Any name other than the first three falls to the
        // action bar, so callers must check the name first.
        boolean newState = !switch (feature) {
            case "scoreboard" -> plugin.sidebar().isEnabledFor(player);
            case "bossbar" -> plugin.bossbar().isEnabledFor(player);
            case "nametags" -> plugin.nametags().isEnabledFor(player.getUniqueId());
            default -> plugin.actionbar().isEnabledFor(player);
        };
        // The toggle is stored and saved before it is applied, so it holds even if applying it
        // fails.
        plugin.data().setToggle(player.getUniqueId(), feature, newState);
        plugin.data().saveAsync();

        // Apply right away instead of at the next tick.
        switch (feature) {
            // The sidebar is refreshed only while the scoreboard feature is enabled; otherwise
            // only the stored toggle changes.
            case "scoreboard" -> {
                if (plugin.sidebar().enabled()) plugin.sidebar().refresh(player);
            }
            // The boss bar has no per-player refresh here, so a full tick updates every player at
            // once.
            case "bossbar" -> plugin.bossbar().safeTick();
            case "nametags" -> plugin.nametags().refresh(player);
            default -> {
                // Turning the action bar on needs no work since the next tick shows it; turning it
                // off sends an empty bar to clear the one on screen.
                if (!newState) {
                    // Clear the action bar that is showing now.
                    player.sendActionBar(Component.empty());
                }
            }
        }
        return newState;
    }

    // ------------------------------------------------------------------ announce
    private void handleAnnounce(CommandSender sender, String[] args) {
        // Needs a type, a whole number of seconds and at least one word of text, so four arguments
        // in all.
        Messages messages = plugin.messages();
        String usage = "/btab announce <bossbar|actionbar|title> <seconds> <text>";
        if (args.length < 4) {
            messages.sendPrefixed(sender, usage);
            return;
        }

        int seconds;
        try {
            // A value that is not a whole number is reported and nothing is announced.
            seconds = Integer.parseInt(args[2]);
        } catch (NumberFormatException e) {
            messages.sendMessage(sender, "bad-number", args[2]);
            return;
        }
        // Everything after the seconds is joined with single spaces into the announced text.
        String text = String.join(" ", java.util.Arrays.copyOfRange(args, 3, args.length));

        switch (args[1].toLowerCase(Locale.ROOT)) {
            case "bossbar", "bb" -> {
                // The boss bar colour comes from announce-color in the bossbar feature file, with
                // YELLOW when the key is absent.
                String color = plugin.files().get(ConfigManager.featurePath("bossbar"))
                        .getString("announce-color", "YELLOW");
                plugin.bossbar().show(text, color, seconds, null);
            }
            case "actionbar", "ab" -> plugin.actionbar().show(text, seconds, null);
            case "title" -> {
                // The text is split at the first '|' only, so "Hi | a|b" gives the title "Hi" and
                // the subtitle "a|b" after trimming.
                String[] split = text.split("\\|", 2);
                // Fade in for 400 ms, stay for the given seconds but at least one, then fade out
                // for 600 ms; 0 seconds therefore stays for 1 second.
                Title.Times times = Title.Times.times(Duration.ofMillis(400),
                        Duration.ofSeconds(Math.max(1, seconds)), Duration.ofMillis(600));
                // Title and subtitle are parsed per player, so placeholders show each viewer's own
                // values.
                for (Player player : Bukkit.getOnlinePlayers()) {
                    Component title = ComponentUtil.toComponent(
                            plugin.placeholders().apply(player, split[0].trim()));
                    Component subtitle = ComponentUtil.toComponent(
                            split.length > 1 ? plugin.placeholders().apply(player, split[1].trim()) : "");
                    player.showTitle(Title.title(title, subtitle, times));
                }
            }
            // An unknown type shows usage and returns, so the "announced" message below is only
            // sent after something was shown.
            default -> {
                messages.sendPrefixed(sender, usage);
                return;
            }
        }
        // The type is echoed as typed, so "bb" reports as bb rather than bossbar.
        messages.sendMessage(sender, "announced", args[1], seconds);
    }

    // ---------------------------------------------------------------- scoreboard
    private void handleScoreboard(CommandSender sender, String[] args) {
        // Two forms: show a named board for a while, or hand the board back to automatic choice.
        Messages messages = plugin.messages();
        if (args.length < 2) {
            messages.sendPrefixed(sender, "/btab scoreboard show <board> [player] [seconds]  |  "
                    + "/btab scoreboard auto [player]");
            return;
        }

        if (args[1].equalsIgnoreCase("show") && args.length >= 3) {
            String board = args[2];
            // An optional third argument picks the targets through resolvePlayers; without it, a
            // player sender targets only themselves.
            List<Player> targets = resolvePlayers(sender, args.length > 3 ? args[3] : null);
            // Seconds stays 0 when the argument is missing or not a number, and is passed to
            // showBoard as given.
            int seconds = 0;
            if (args.length > 4) {
                try {
                    seconds = Integer.parseInt(args[4]);
                } catch (NumberFormatException ignored) {
                }
            }
            for (Player player : targets) {
                // showBoard returning false is reported as an unknown board name along with the
                // valid names, and the loop stops at that player.
                if (!plugin.sidebar().showBoard(player, board, seconds)) {
                    messages.sendMessage(sender, "unknown-board", board,
                            String.join(", ", plugin.sidebar().boardNames()));
                    return;
                }
            }
            // Reports the board and how many players were targeted, which is zero when a named
            // player is not online.
            messages.sendMessage(sender, "board-shown", board, targets.size());
        } else if (args[1].equalsIgnoreCase("auto")) {
            List<Player> targets = resolvePlayers(sender, args.length > 2 ? args[2] : null);
            // Each target gets showBoard with no board name and no duration.
            for (Player player : targets) plugin.sidebar().showBoard(player, null, 0);
            messages.sendMessage(sender, "board-auto", targets.size());
        }
    }

    /**
     * A selector naming a player gives a list of that player, or an empty list if they are not
     * online. No selector with a player sender gives that sender. Anything else (*, all, or a
     * console sender without a selector) gives every online player. So the console running "/btab
     * sb auto" targets everyone.
     */
    private List<Player> resolvePlayers(CommandSender sender, String selector) {
        if (selector != null && !selector.equals("*") && !selector.equalsIgnoreCase("all")) {
            Player player = Bukkit.getPlayerExact(selector);
            return player == null ? List.of() : List.of(player);
        }
        if (selector == null && sender instanceof Player player) return List.of(player);
        // Copied into a new list so the caller gets a snapshot rather than the server's live
        // player collection.
        return new ArrayList<>(Bukkit.getOnlinePlayers());
    }

    // ----------------------------------------------------------------- player
    private void handlePlayer(CommandSender sender, String[] args) {
        // Either shows one online player's stored overrides or sets or clears one override key.
        Messages messages = plugin.messages();
        if (args.length < 3) {
            messages.sendPrefixed(sender, "/btab player <player> <" + String.join("|", playerKeys)
                    + "> <value|reset>   or   /btab player <player> show");
            return;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sendPlayerNotFound(sender, args[1]);
            return;
        }

        String key = args[2].toLowerCase(Locale.ROOT);
        if (key.equals("show")) {
            // The player's data section may be missing; a missing or empty section prints "none",
            // otherwise the map of its direct keys and values is printed.
            ConfigurationSection section = plugin.data().getOverrides(target.getUniqueId());
            messages.sendPrefixed(sender, "&f" + target.getName() + " overrides: &7"
                    + (section == null || section.getKeys(false).isEmpty()
                    ? "none" : section.getValues(false).toString()));
            return;
        }

        // Keys are lowercased before this check, so "Tab-Prefix" is accepted as tab-prefix.
        if (!playerKeys.contains(key)) {
            messages.sendPrefixed(sender, "Keys: " + String.join(", ", playerKeys));
            return;
        }
        if (args.length < 4) {
            messages.sendPrefixed(sender, "/btab player " + target.getName() + " " + key + " <value|reset>");
            return;
        }

        // The value is every remaining argument joined with spaces, with one pair of surrounding
        // double quotes removed, so a value that starts or ends with spaces can be typed in
        // quotes.
        String value = unquote(String.join(" ", java.util.Arrays.copyOfRange(args, 3, args.length)));
        // "reset" in any case turns into null, which data().set takes to clear the key.
        if (value.equalsIgnoreCase("reset")) value = null;

        // A group override must name an existing group; a reset skips this check.
        if (key.equals("group") && value != null && plugin.groups().find(value) == null) {
            messages.sendMessage(sender, "unknown-group", value);
            return;
        }

        // The change is saved to disk right away; no reload is triggered here.
        plugin.data().setOverride(target.getUniqueId(), key, value);
        plugin.data().saveAsync();
        messages.sendMessage(sender, "player-set", target.getName(), key,
                value == null ? "reset" : value);
    }

    /**
     * Strips one pair of double quotes only when the value both starts and ends with one and has
     * at least two characters, so "\"&a VIP \"" becomes "&a VIP " while a lone quote is left
     * unchanged.
     */
    private static String unquote(String value) {
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    // ---------------------------------------------------------------------- group
    private void handleGroup(CommandSender sender, String[] args) {
        // Edits groups.yml on disk rather than the loaded groups: the file is read, the groups are
        // copied into an ordered map, the action changes that map, and the whole groups section is
        // written back and reloaded.
        Messages messages = plugin.messages();
        if (args.length < 3) {
            messages.sendPrefixed(sender, "/btab group <create|delete|set|move> <name> ...");
            return;
        }

        // The file is read fresh on every call, so hand edits made since the last reload are kept.
        File file = new File(plugin.getDataFolder(), "groups.yml");
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection groupsSection = yaml.getConfigurationSection("groups");
        // A file without a groups section is treated as having no groups, so create still works on
        // an empty file.
        if (groupsSection == null) groupsSection = yaml.createSection("groups");

        // Keep the order of the groups.
        LinkedHashMap<String, Map<String, Object>> all = new LinkedHashMap<>();
        // A LinkedHashMap keeps file order, and group order matters because it is the order groups
        // are listed in tab.
        for (String key : groupsSection.getKeys(false)) {
            ConfigurationSection section = groupsSection.getConfigurationSection(key);
            // Each group's values are read deeply; a key that is not a section is kept as an empty
            // group rather than dropped.
            all.put(key, section == null ? new LinkedHashMap<>() : section.getValues(true));
        }

        String action = args[1].toLowerCase(Locale.ROOT);
        String name = args[2];
        // The typed name is matched against existing groups case-insensitively, and the spelling
        // from the file is kept for every later lookup.
        String existing = all.keySet().stream()
                .filter(key -> key.equalsIgnoreCase(name)).findFirst().orElse(null);

        switch (action) {
            case "create" -> {
                if (existing != null) {
                    messages.sendPrefixed(sender, "&cGroup " + name + " already exists.");
                    return;
                }
                // Default values for a new group.
                String display = name.toUpperCase(Locale.ROOT);
                LinkedHashMap<String, Object> values = new LinkedHashMap<>();
                values.put("permission", args.length > 3 ? args[3] : "group." + name.toLowerCase(Locale.ROOT));
                values.put("display", "&f" + display);
                values.put("tab-prefix", "&f" + display + " &7");
                values.put("tab-suffix", "%afk%");
                values.put("tag-prefix", "&f" + display + " &7");
                // Rebuild so the new group lands just above the last one.
                LinkedHashMap<String, Map<String, Object>> rebuilt = new LinkedHashMap<>();
                List<String> order = new ArrayList<>(all.keySet());
                // The new group is inserted just before the last key, so [owner, admin, default]
                // plus vip becomes [owner, admin, vip, default].
                for (int i = 0; i < order.size(); i++) {
                    if (i == order.size() - 1) rebuilt.put(name, values);
                    rebuilt.put(order.get(i), all.get(order.get(i)));
                }
                // With no existing groups the loop never runs, so the new group is added on its
                // own.
                if (order.isEmpty()) rebuilt.put(name, values);
                all = rebuilt;
            }
            case "delete" -> {
                if (existing == null) { messages.sendMessage(sender, "unknown-group", name); return; }
                all.remove(existing);
            }
            case "set" -> {
                if (existing == null) { messages.sendMessage(sender, "unknown-group", name); return; }
                // set needs a key and a value; with fewer arguments it lists the known keys
                // instead of changing anything.
                if (args.length < 5) {
                    messages.sendPrefixed(sender, "Keys: permission, "
                            + String.join(", ", GroupManager.GROUP_KEYS));
                    return;
                }
                String key = args[3].toLowerCase(Locale.ROOT);
                String value = unquote(String.join(" ", java.util.Arrays.copyOfRange(args, 4, args.length)));
                // The group's values are copied into a new map before editing, and the result
                // replaces the entry under the file's spelling.
                Map<String, Object> values = new LinkedHashMap<>(all.get(existing));
                // A value of "reset" in any case removes the key so the group no longer sets it.
                if (value.equalsIgnoreCase("reset")) values.remove(key);
                else values.put(key, value);
                all.put(existing, values);
            }
            case "move" -> {
                if (existing == null || args.length < 4) {
                    messages.sendPrefixed(sender, "/btab group move <name> <up|down>");
                    return;
                }
                // Moving up means one place earlier in the file, toward the top of tab: index 2
                // moved up swaps with index 1.
                List<String> order = new ArrayList<>(all.keySet());
                int from = order.indexOf(existing);
                int to = args[3].equalsIgnoreCase("up") ? from - 1 : from + 1;
                // Moving the first group up or the last group down is refused, and nothing is
                // saved.
                if (to < 0 || to >= order.size()) {
                    messages.sendPrefixed(sender, "&cCan't move it further.");
                    return;
                }
                Collections.swap(order, from, to);
                LinkedHashMap<String, Map<String, Object>> rebuilt = new LinkedHashMap<>();
                for (String o : order) rebuilt.put(o, all.get(o));
                all = rebuilt;
            }
            default -> {
                messages.sendPrefixed(sender, "/btab group <create|delete|set|move> <name> ...");
                return;
            }
        }

        // A backup is taken only after the action passed every check, since each refusal above
        // returns first.
        plugin.files().backup("groups.yml");
        // The old section is cleared and every group is written back in map order, which is how
        // deletes and moves reach the file.
        yaml.set("groups", null);
        for (var entry : all.entrySet()) {
            yaml.createSection("groups." + entry.getKey(), entry.getValue());
        }
        try {
            // If saving fails, the method returns before loadAll, so the running configuration
            // stays as it was.
            yaml.save(file);
        } catch (IOException e) {
            messages.sendPrefixed(sender, "&cCould not save groups.yml: " + e.getMessage());
            return;
        }
        // loadAll makes the groups manager and every feature read the new file.
        plugin.loadAll();
        messages.sendPrefixed(sender, "&aGroups saved and reloaded. &7(/btab groups to see them)");
    }

    // ----------------------------------------------------------------- debug
    private void handleDebug(CommandSender sender, String[] args) {
        // Targets the named online player, or the sender when no name is given; a console sender
        // without a name is told that player "?" was not found.
        Messages messages = plugin.messages();
        Player player = args.length > 1 ? Bukkit.getPlayerExact(args[1])
                : sender instanceof Player p ? p : null;
        if (player == null) {
            sendPlayerNotFound(sender, args.length > 1 ? args[1] : "?");
            return;
        }

        // The effective group is the one this player resolves to, with its 1-based position and
        // permission shown next to it.
        GroupManager.PermissionGroup group = plugin.groups().groupOf(player);
        messages.sendPrefixed(sender, "&fDebug for &e" + player.getName());
        messages.sendPrefixed(sender, " &7Group: &f" + group.name() + " &8(order " + (group.order() + 1)
                + ", permission " + group.permission() + ")");
        // Shows the tab design and scoreboard chosen for this player, and marks the scoreboard
        // when the player has turned it off.
        messages.sendPrefixed(sender, " &7Tab design: &f" + plugin.tablist().designFor(player)
                + " &7Scoreboard: &f" + plugin.sidebar().currentBoard(player)
                + (plugin.sidebar().isEnabledFor(player) ? "" : " &c(turned off by player)"));
        // The sort key is only shown while nametags are enabled.
        if (plugin.nametags().enabled()) {
            messages.sendPrefixed(sender, " &7Sort key: &f" + plugin.nametags().sortKey(player));
        }

        // Each group key with a non-empty value is shown after parsing for this player, rendered
        // as a component so colours appear as the player sees them.
        for (String key : GroupManager.GROUP_KEYS) {
            String raw = plugin.groups().valueOf(player, key);
            if (raw.isEmpty()) continue;
            // Each group value, parsed for this player and shown as a component.
            sender.sendMessage(ComponentUtil.toComponent("  &8" + key + ": &r")
                    .append(ComponentUtil.toComponent(plugin.placeholders().apply(player, raw))));
        }
        // True only when the player has a board from the plugin's board manager and it is the very
        // scoreboard object the player is showing now.
        boolean ownScoreboard = plugin.boards().boardOf(player) != null
                && player.getScoreboard() == plugin.boards().boardOf(player);
        messages.sendPrefixed(sender, " &7AFK: &f" + plugin.afk().isAfk(player)
                + " &7Vanished: &f" + Vanish.isVanished(player)
                + " &7Own scoreboard: &f" + ownScoreboard);
        // Every named condition is tested against this player and shown as true or false.
        for (String condition : plugin.conditions().conditionNames()) {
            messages.sendPrefixed(sender, "  &8condition " + condition + ": "
                    + (plugin.conditions().test(player, condition) ? "&atrue" : "&cfalse"));
        }
    }

    // ----------------------------------------------------------------- tab complete
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // The toggle aliases only complete a player name as their first argument, and only for
        // senders who may toggle for others.
        if (!command.getName().equalsIgnoreCase("torronor")) {
            // sbtoggle, bbtoggle, abtoggle
            return args.length == 1 && sender.hasPermission("torronor.toggle.others")
                    ? completeOnlinePlayers(args[0]) : List.of();
        }

        List<String> out = new ArrayList<>();
        boolean admin = sender.hasPermission("torronor.admin");

        // The first argument offers the open subcommands, the admin ones for admins, and every
        // addon command the sender may run; alias spellings such as "sb" are not offered.
        if (args.length == 1) {
            out.addAll(List.of("help", "menu", "toggle"));
            if (admin) {
                out.addAll(List.of("admin", "timings", "symbols", "reload", "info", "announce", "announcer",
                        "scoreboard", "player", "group", "parse", "debug",
                        "groups", "placeholders", "animations", "leaderboards", "preview", "backups", "addons"));
            }
            // Addon commands the sender may run.
            for (AddonManager.AddonCommand addon : plugin.addons().commands().values()) {
                if (!addon.permission().isEmpty() && !sender.hasPermission(addon.permission())) continue;
                out.add(addon.command());
            }
            return filterByPrefix(out, args[0]);
        }

        String sub = args[0].toLowerCase(Locale.ROOT);

        // Let an addon complete its own command arguments.
        AddonManager.AddonCommand addon = plugin.addons().commands().get(sub);
        // An addon completer takes over when one exists and the sender has its permission. It
        // receives the arguments without the subcommand, a null result adds nothing, and anything
        // it throws is ignored so completion still returns.
        if (addon != null && addon.completer() != null
                && (addon.permission().isEmpty() || sender.hasPermission(addon.permission()))) {
            try {
                List<String> suggestions = addon.completer()
                        .apply(sender, java.util.Arrays.copyOfRange(args, 1, args.length));
                if (suggestions != null) out.addAll(suggestions);
            } catch (Throwable ignored) {
            }
        } else if (sub.equals("preview") && admin) {
            // Offers "off" and every group name, but only for the group argument.
            if (args.length == 2) {
                out.add("off");
                for (GroupManager.PermissionGroup group : plugin.groups().all()) out.add(group.name());
            }
        } else if ((sub.equals("leaderboards") || sub.equals("lb") || sub.equals("top")) && admin) {
            // Second argument: the two actions plus every leaderboard name; third argument after
            // reset: * plus online player names.
            if (args.length == 2) {
                out.addAll(List.of("refresh", "reset"));
                out.addAll(plugin.leaderboards().names());
            } else if (args.length == 3 && args[1].equalsIgnoreCase("reset")) {
                out.add("*");
                out.addAll(completeOnlinePlayers(args[2]));
            }
        } else if ((sub.equals("backups") || sub.equals("backup")) && admin) {
            if (args.length == 2) out.add("restore");
            else if (args.length == 3) {
                // Offers restore numbers 1 up to 20, or fewer when fewer backups exist.
                int shown = Math.min(20, plugin.files().listBackups().size());
                for (int i = 1; i <= shown; i++) out.add(String.valueOf(i));
            }
        } else if ((sub.equals("addons") || sub.equals("addon")) && admin) {
            if (args.length == 2) {
                out.addAll(List.of("on", "off", "reload", "load", "info"));
            } else if (args.length == 3) {
                // Only entries that are real addons are offered, matching the check in
                // handleAddons.
                for (AddonManager.Addon loaded : plugin.addons().all()) {
                    if (loaded.isAddon()) out.add(loaded.name());
                }
            }
        } else if (sub.equals("toggle")) {
            if (args.length == 2) out.addAll(toggleKeys);
            else if (args.length == 3 && sender.hasPermission("torronor.toggle.others")) {
                // Player names are returned directly because completeOnlinePlayers already filters
                // by the typed prefix.
                return completeOnlinePlayers(args[2]);
            }
        } else if (admin) {
            if (sub.equals("announce")) {
                if (args.length == 2) out.addAll(List.of("bossbar", "actionbar", "title"));
                else if (args.length == 3) out.addAll(List.of("5", "10", "30", "60"));
            } else if (sub.equals("scoreboard") || sub.equals("sb")) {
                // Read only when there are at least two arguments, which is always true here
                // because single-argument input returned earlier.
                boolean show = args[1].equalsIgnoreCase("show");
                if (args.length == 2) out.addAll(List.of("show", "auto"));
                else if (args.length == 3 && show) out.addAll(plugin.sidebar().boardNames());
                else if ((args.length == 4 && show) || (args.length == 3 && args[1].equalsIgnoreCase("auto"))) {
                    // The player position (fourth after show, third after auto) offers * plus
                    // every online name; the final filter below then narrows them by what is
                    // typed.
                    out.add("*");
                    out.addAll(completeOnlinePlayers(""));
                }
            } else if (sub.equals("player")) {
                if (args.length == 2) return completeOnlinePlayers(args[1]);
                if (args.length == 3) {
                    out.add("show");
                    out.addAll(playerKeys);
                } else if (args.length == 4) {
                    out.add("reset");
                    // For the group key, existing group names are offered next to "reset".
                    if (args[2].equalsIgnoreCase("group")) {
                        for (GroupManager.PermissionGroup group : plugin.groups().all()) out.add(group.name());
                    }
                }
            } else if (sub.equals("group")) {
                if (args.length == 2) out.addAll(List.of("create", "delete", "set", "move"));
                else if (args.length == 3 && !args[1].equalsIgnoreCase("create")) {
                    for (GroupManager.PermissionGroup group : plugin.groups().all()) out.add(group.name());
                } else if (args.length == 4 && args[1].equalsIgnoreCase("set")) {
                    out.add("permission");
                    out.addAll(List.of(GroupManager.GROUP_KEYS));
                } else if (args.length == 4 && args[1].equalsIgnoreCase("move")) {
                    out.addAll(List.of("up", "down"));
                }
            } else if ((sub.equals("parse") || sub.equals("debug")) && args.length == 2) {
                return completeOnlinePlayers(args[1]);
            }
        }

        // Everything gathered is filtered against the argument being typed, case-insensitively.
        return filterByPrefix(out, args[args.length - 1]);
    }

    /**
     * Keeps values that start with the prefix, ignoring case; an empty prefix keeps every value.
     */
    private static List<String> filterByPrefix(List<String> values, String prefix) {
        String lower = prefix.toLowerCase(Locale.ROOT);
        return values.stream().filter(value -> value.toLowerCase(Locale.ROOT).startsWith(lower)).collect(Collectors.toList());
    }

    /**
     * Matches online player names by prefix, ignoring case, and returns a new mutable list.
     */
    private static List<String> completeOnlinePlayers(String prefix) {
        String lower = prefix.toLowerCase(Locale.ROOT);
        return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(lower))
                .collect(Collectors.toList());
    }
}
