/*
 * Addons are jars in plugins/TorroNor/addons/ with an addon.yml (main, name, version, author,
 * description) whose main class implements TorroNorAddon. Each addon gets an Addon as its
 * AddonContext; everything it registers is taken back when it is turned off or reloaded. Other
 * plug-ins that register through TorroNorAPI.registrar are listed too, marked as plug-ins. The
 * names of addons turned off are kept in addons/disabled.yml.
 */
package com.torronor;

import com.torronor.api.AddonContext;
import com.torronor.api.Registrar;
import com.torronor.api.TorroNorAPI;
import com.torronor.api.TorroNorAddon;
import com.torronor.feature.Feature;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.jar.JarFile;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/**
 * Keeps the addon list, the subcommand map and the button list that every Addon writes into
 * through its registrar methods; each registration pushes an undo action onto its Addon, and
 * stop() replays those actions, so turning an addon off empties these collections of its entries
 * again.
 */
public final class AddonManager {

    /**
     * One addon subcommand: command is the lower-cased key, permission is "" when none was given,
     * completer is null for the five-argument subcommand form, and addonName is the owner's name.
     */
    public record AddonCommand(String command, String permission, String description,
                               BiConsumer<CommandSender, String[]> executor,
                               BiFunction<CommandSender, String[], List<String>> completer, String addonName) {}

    public record AddonButton(String addonName, Material material, Component name, List<Component> lore,
                              Consumer<Player> action) {}

    private final TorroNor plugin;
    private final TorroNorAPI api;
    /**
     * Holds jar addons and plug-in registrants in the order they were added; entries stay here
     * while turned off, so they can be listed and turned on again.
     */
    private final List<Addon> addons = new ArrayList<>();
    /**
     * Keyed by the lower-cased subcommand; the linked map keeps registration order.
     */
    private final Map<String, AddonCommand> commands = new LinkedHashMap<>();
    private final List<AddonButton> buttons = new ArrayList<>();

    public AddonManager(TorroNor plugin) {
        this.plugin = plugin;
        this.api = new TorroNorAPI(plugin);
    }

    private File folder() {
        return new File(plugin.getDataFolder(), "addons");
    }

    private File disabledFile() {
        return new File(folder(), "disabled.yml");
    }

    /**
     * Read from disk on every call; a missing file gives an empty list.
     */
    private List<String> disabledNames() {
        return YamlConfiguration.loadConfiguration(disabledFile()).getStringList("disabled");
    }

    /**
     * Drops every case variant of the name first, so the name is listed at most once and re-adding
     * does not duplicate it.
     */
    private void setDisabled(String name, boolean disabled) {
        List<String> names = new ArrayList<>(disabledNames());
        names.removeIf(name::equalsIgnoreCase);
        if (disabled) names.add(name);
        YamlConfiguration out = new YamlConfiguration();
        out.set("disabled", names);
        try {
            out.save(disabledFile());
        } catch (IOException e) {
            // Only logged: the addon's in-memory state has already changed, but the choice will
            // not outlast a restart.
            plugin.getLogger().warning("Could not save addons/disabled.yml: " + e.getMessage());
        }
    }

    /** Loads every addon jar at start-up, turning on all that were not turned off. */
    public void loadAll() {
        // Made first so that listFiles in loadNew finds a directory on the first start.
        folder().mkdirs();
        loadNew();
    }

    /** Loads the jars that are not loaded yet; returns how many were turned on. */
    public int loadNew() {
        File[] jars = folder().listFiles((dir, name) -> name.endsWith(".jar"));
        // listFiles gives null when the folder does not exist or cannot be listed.
        if (jars == null) return 0;
        // Sorted by path, so addons start in file-name order and that order is the same on every
        // load.
        java.util.Arrays.sort(jars);
        int count = 0;
        for (File jar : jars) {
            // A jar that is already listed is skipped, so loadNew can run again later and pick up
            // only newly dropped jars.
            if (addons.stream().anyMatch(a -> jar.equals(a.jar))) continue;
            Addon addon = read(jar);
            if (addon == null) continue;
            // Names clash case-insensitively, also with plug-ins that registered through
            // registrar().
            if (find(addon.name()) != null) {
                plugin.getLogger().warning("Addon " + jar.getName() + " has the same name as another: " + addon.name());
                continue;
            }
            // Listed before the disabled check, so a turned-off addon still shows up and can be
            // enabled later.
            addons.add(addon);
            if (disabledNames().stream().anyMatch(addon.name()::equalsIgnoreCase)) continue;
            String error = start(addon);
            if (error == null) count++;
            else plugin.getLogger().warning(error);
        }
        return count;
    }

    /**
     * Reads only addon.yml; no class is loaded here.
     */
    private Addon read(File jar) {
        try (JarFile file = new JarFile(jar)) {
            ZipEntry entry = file.getEntry("addon.yml");
            if (entry == null) {
                plugin.getLogger().warning(jar.getName() + " has no addon.yml");
                return null;
            }
            YamlConfiguration yml = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(file.getInputStream(entry), StandardCharsets.UTF_8));
            // Without a name the jar file name is used, e.g. "greet.jar" becomes "greet".
            String name = yml.getString("name", jar.getName().replace(".jar", ""));
            // An empty main makes Class.forName fail in start, which then reports the error.
            return new Addon(name, yml.getString("version", "1.0"), yml.getString("author", "unknown"),
                    yml.getString("description", ""), jar, yml.getString("main", ""));
        } catch (IOException e) {
            plugin.getLogger().warning("Could not read " + jar.getName() + ": " + e.getMessage());
            return null;
        }
    }

    private String start(Addon addon) {
        try {
            // The parent is TorroNor's class loader, so the addon's classes can see the TorroNor
            // API and the Bukkit classes it sees.
            addon.loader = new URLClassLoader(new URL[] {addon.jar.toURI().toURL()}, plugin.getClass().getClassLoader());
            // A main class that does not implement TorroNorAddon or lacks a no-argument
            // constructor throws here, and the catch below turns that into the returned message.
            addon.instance = (TorroNorAddon) Class.forName(addon.main, true, addon.loader).getDeclaredConstructor().newInstance();
            // Set before onEnable, so if onEnable throws, stop() still calls onDisable and undoes
            // whatever was registered before the throw.
            addon.on = true;
            addon.instance.onEnable(addon);
            return null;
        } catch (Throwable t) {
            // Rolls back a half-started addon: registrations, instance and class loader.
            stop(addon);
            return "Could not start addon " + addon.name() + ": " + t;
        }
    }

    private void stop(Addon addon) {
        if (addon.instance != null && addon.on) {
            try {
                addon.instance.onDisable();
            } catch (Throwable t) {
                plugin.getLogger().warning("Addon " + addon.name() + " failed to stop: " + t);
            }
        }
        addon.on = false;
        // Undone in reverse, so whatever was registered last is taken away first.
        for (int i = addon.undo.size() - 1; i >= 0; i--) addon.undo.get(i).run();
        addon.undo.clear();
        addon.features.clear();
        addon.count = 0;
        addon.instance = null;
        // Closing the loader releases the jar file.
        if (addon.loader != null) {
            try {
                addon.loader.close();
            } catch (IOException ignored) {
                // The jar stays open until the class loader is collected.
            }
            addon.loader = null;
        }
    }

    /** Turns an addon on and keeps it on; returns null, or what went wrong. */
    public String enable(Addon addon) {
        // Clears the disabled mark even when the addon is already on.
        setDisabled(addon.name(), false);
        return addon.on ? null : start(addon);
    }

    /** Turns an addon off and keeps it off after a restart. */
    public void disable(Addon addon) {
        stop(addon);
        setDisabled(addon.name(), true);
    }

    /** Reads the jar again and starts it afresh; returns null, or what went wrong. */
    public String reload(Addon addon) {
        // Stopped before re-reading, so the old instance's registrations are gone before the new
        // classes load.
        stop(addon);
        Addon fresh = read(addon.jar);
        // When the jar can no longer be read, the old entry stays in the list, turned off.
        if (fresh == null) return "Could not read " + addon.jar.getName();
        // Put in the old entry's place, so the list order is kept.
        addons.set(addons.indexOf(addon), fresh);
        setDisabled(fresh.name(), false);
        return start(fresh);
    }

    /** Turns every addon off without remembering it, when the plug-in stops. */
    public void unloadAll() {
        // disabled.yml is left as it is, so the same addons start again on the next load.
        for (Addon addon : addons) stop(addon);
    }

    public boolean isOn(Addon addon) {
        return addon.on;
    }

    /**
     * The live list, not a copy.
     */
    public List<Addon> all() {
        return addons;
    }

    /**
     * Case-insensitive; the first match wins.
     */
    public Addon find(String name) {
        for (Addon addon : addons) {
            if (addon.name().equalsIgnoreCase(name)) return addon;
        }
        return null;
    }

    public Map<String, AddonCommand> commands() {
        return commands;
    }

    public List<AddonButton> buttons() {
        return buttons;
    }

    /** The entry another plug-in registers through; made on first use and always on. */
    public Registrar registrar(Plugin other) {
        // Any entry with that name is reused, so repeated calls from one plug-in return the same
        // registrar.
        Addon addon = find(other.getName());
        if (addon == null) {
            var meta = other.getPluginMeta();
            // A null jar is what marks the entry as a plug-in (isAddon false); it has no main
            // class or loader.
            addon = new Addon(other.getName(), meta.getVersion(), String.join(", ", meta.getAuthors()), "", null, "");
            // Marked on without going through start, since there is no jar to load.
            addon.on = true;
            addons.add(addon);
        }
        return addon;
    }

    /** One addon jar, or another plug-in, and everything it registered. */
    public final class Addon implements AddonContext {
        private final String name;
        private final String version;
        private final String author;
        private final String description;
        private final File jar;
        private final String main;
        /**
         * Removal actions in registration order; stop() runs them backwards.
         */
        private final List<Runnable> undo = new ArrayList<>();
        private final List<Feature> features = new ArrayList<>();
        private URLClassLoader loader;
        private TorroNorAddon instance;
        private boolean on;
        /**
         * Counts registrations and is reset to 0 by stop().
         */
        private int count;

        private Addon(String name, String version, String author, String description, File jar, String main) {
            this.name = name;
            this.version = version;
            this.author = author;
            this.description = description;
            this.jar = jar;
            this.main = main;
        }

        @Override public String name() { return name; }
        @Override public String version() { return version; }
        public String author() { return author; }
        public String description() { return description; }
        public boolean isAddon() { return jar != null; }
        public int registeredCount() { return count; }
        public List<Feature> features() { return features; }

        /**
         * addons/<name>, also for plug-in entries; the directory is made on every call.
         */
        @Override public File dataFolder() {
            File dir = new File(folder(), name);
            dir.mkdirs();
            return dir;
        }

        /**
         * Loaded fresh on each call, so edits to the file show without a reload; a missing file
         * gives an empty configuration.
         */
        @Override public YamlConfiguration config(String file) {
            return YamlConfiguration.loadConfiguration(new File(dataFolder(), file));
        }

        @Override public Logger logger() {
            return Logger.getLogger("TorroNor/" + name);
        }

        @Override public TorroNorAPI api() {
            return api;
        }

        /**
         * Records the undo action and returns this, so registrations can be chained as in the
         * example addon.
         */
        private Registrar added(Runnable remove) {
            undo.add(remove);
            count++;
            return this;
        }

        @Override public Registrar placeholder(String token, BiFunction<Player, String, String> resolver) {
            plugin.placeholders().register(token, resolver);
            return added(() -> plugin.placeholders().unregister(token));
        }

        @Override public Registrar condition(String tag, BiPredicate<Player, String> test) {
            plugin.conditions().register(tag, test);
            return added(() -> plugin.conditions().unregister(tag));
        }

        @Override public Registrar animation(String animation, Supplier<String> tickFrame) {
            plugin.animations().register(animation, tickFrame);
            return added(() -> plugin.animations().unregister(animation));
        }

        /**
         * The feature's settings are loaded by its key before it is added to TorroNor's features.
         */
        @Override public Registrar feature(Feature feature) {
            feature.load(plugin.files().get(ConfigManager.featurePath(feature.key())));
            plugin.features().add(feature);
            features.add(feature);
            // Players already online get the join call at once, but only when the feature came out
            // of load enabled.
            for (Player player : Bukkit.getOnlinePlayers()) if (feature.enabled()) feature.join(player);
            return added(() -> {
                feature.unload();
                plugin.features().remove(feature);
            });
        }

        @Override public Registrar adminButton(Material icon, String buttonName, List<String> lore, Consumer<Player> action) {
            AddonButton button = new AddonButton(name, icon, ComponentUtil.toComponent(buttonName),
                    lore.stream().map(ComponentUtil::toComponent).toList(), action);
            buttons.add(button);
            // Removes the first button equal to this record.
            return added(() -> buttons.remove(button));
        }

        @Override public Registrar subcommand(String command, String permission, String desc,
                                              BiConsumer<CommandSender, String[]> executor) {
            // Registers with a null completer.
            return subcommand(command, permission, desc, executor, null);
        }

        @Override public Registrar subcommand(String command, String permission, String desc,
                                              BiConsumer<CommandSender, String[]> executor,
                                              BiFunction<CommandSender, String[], List<String>> completer) {
            String key = command.toLowerCase(Locale.ROOT);
            // A clash is only logged and returns this without an undo entry, so the addon's count
            // does not grow.
            if (TorroNorCommand.reservedCommands.contains(key) || commands.containsKey(key)) {
                logger().warning("The subcommand " + key + " is taken; not added.");
                return this;
            }
            // A null permission is stored as "".
            commands.put(key, new AddonCommand(key, permission == null ? "" : permission, desc, executor, completer, name));
            return added(() -> commands.remove(key));
        }

        @Override public Registrar listen(Listener listener) {
            // Registered under TorroNor, so the listener is also dropped when TorroNor itself is
            // disabled.
            Bukkit.getPluginManager().registerEvents(listener, plugin);
            return added(() -> HandlerList.unregisterAll(listener));
        }
    }
}
