/*
 * Keeps the plugin's YAML files on disk and a cache of parsed copies in memory. initialize must
 * run first: it creates missing files from jar resources, moves legacy config.yml sections into
 * their own files, and merges new top-level keys into existing files. reload then parses every
 * known name into the cache, and get fills the cache lazily for any name. Cached copies carry the
 * jar version as defaults, while load returns a bare disk copy for editing. save and restore go
 * through timestamped backups and drop the cached entry, and data-folder YAML is parsed by
 * loadFile, which converts non-UTF-8 files and collects parse errors for getErrors.
 */
package com.torronor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads the plugin's config files and hands out {@link YamlConfiguration}s.
 *
 * <p>The shipped defaults ({@code config.yml}, {@code groups.yml},
 * {@code animations.yml}, {@code commands.yml}, {@code messages.yml},
 * {@code symbols.yml}, {@code leaderboards.yml}) and each feature's
 * {@code features/<name>.yml} file ({@link #FEATURE_NAMES}) are created in
 * the data folder when missing. {@link #get(String)} resolves any of these
 * names (plain "config.yml" or "features/nametags.yml").
 */
public final class ConfigManager {

    /** The feature config names that can be split into their own file. */
    public static final String[] FEATURE_NAMES = {
            "tablist", "nametags", "tab-objective", "below-name", "nametag-lines",
            "scoreboard", "bossbar", "actionbar", "tab-visibility",
            "chat", "join-quit", "server-list", "announcer", "kills",
    };

    /** The config files that ship in the jar. */
    public static final String[] DEFAULT_FILES = {
            "config.yml", "groups.yml", "animations.yml", "commands.yml",
            "messages.yml", "symbols.yml", "leaderboards.yml",
    };

    /**
     * Year-first, zero-padded fields make backup names sort in time order when sorted as text,
     * which backup pruning and listBackups rely on.
     */
    private static final DateTimeFormatter BACKUP_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss-SSS");

    private final TorroNor plugin;
    /**
     * Parsed configs keyed by their logical name; reload fills it, get adds missing entries, and
     * save and restore remove the entry they change.
     */
    private final Map<String, YamlConfiguration> configs = new LinkedHashMap<>();
    /**
     * Formatted parse reports from loadFile; only reload clears it, so get and load calls between
     * reloads add to it.
     */
    private final List<String> errors = new ArrayList<>();

    public ConfigManager(TorroNor plugin) {
        this.plugin = plugin;
    }

    /** The data-folder path of a split-out feature config, e.g. {@code features/tablist.yml}. */
    public static String featurePath(String feature) {
        return "features/" + feature + ".yml";
    }

    /** Every logical config name: the shipped defaults plus all possible feature files. */
    public List<String> allFiles() {
        // The shipped defaults come first, then the feature files in FEATURE_NAMES order, and
        // initialize and reload process them in this order.
        List<String> all = new ArrayList<>(List.of(DEFAULT_FILES));
        for (String feature : FEATURE_NAMES) {
            all.add(featurePath(feature));
        }
        return all;
    }

    /** The on-disk file a config name maps to, existing or not. */
    public File fileFor(String file) {
        return new File(plugin.getDataFolder(), file);
    }

    /**
     * Creates missing configs from the shipped defaults, moves old config.yml
     * sections into their own files, then fills in new options.
     */
    public void initialize() {
        // The data folder must exist before saveResource and the migrated saves below write into
        // it.
        plugin.getDataFolder().mkdirs();
        // Existing files are never overwritten; new options are merged in
        // instead (see mergeNewOptions).
        File oldBase = fileFor("config.yml");
        // config.yml is read once up front; sections moved out are removed from this in-memory
        // copy, which is written back before new options are merged in.
        YamlConfiguration base = oldBase.exists() ? loadFile(oldBase) : null;
        boolean baseChanged = false;
        for (String name : allFiles()) {
            File target = fileFor(name);
            // Existing files are skipped, so neither migration nor the shipped default ever
            // replaces a file that is already there.
            if (target.exists()) {
                continue;
            }
            // Old single-file layout: the settings still live under a config.yml
            // section. Move that section into its own file, same keys.
            String legacySection = name.equals("messages.yml") ? "messages"
                    : name.startsWith("features/") ? name.substring("features/".length(), name.length() - ".yml".length())
                    : null;
            // The legacy section name comes from the target: messages.yml maps to "messages",
            // features/tab-objective.yml maps to "tab-objective", and every other default file has
            // none. Migration happens only when the old config.yml holds that name as a section.
            if (base != null && legacySection != null && base.isConfigurationSection(legacySection)) {
                YamlConfiguration migrated = new YamlConfiguration();
                copySection(base.getConfigurationSection(legacySection), migrated);
                migrated.options().setHeader(List.of(
                        "TorroNor - moved here from config.yml. Edit in game with /torronor admin"));
                target.getParentFile().mkdirs();
                try {
                    migrated.save(target);
                    // The section is removed from config.yml only after the new file has saved, so
                    // a failed save leaves the settings where they were.
                    base.set(legacySection, null);
                    baseChanged = true;
                    plugin.getLogger().info("Moved '" + legacySection + "' from config.yml to " + name);
                } catch (IOException e) {
                    plugin.getLogger().warning("Could not create " + name + ": " + e.getMessage());
                }
                // This continue also runs after a failed save, so the shipped default is not
                // copied for that file in this pass and the file stays missing.
                continue;
            }
            // Names that have no jar resource are left uncreated.
            if (plugin.getResource(name) != null) {
                plugin.saveResource(name, false);
            }
        }
        // config.yml is saved without the moved sections before the merge below adds to it.
        if (baseChanged) {
            try {
                base.save(oldBase);
            } catch (IOException e) {
                plugin.getLogger().warning("Could not update config.yml: " + e.getMessage());
            }
        }
        // Files that already exist get options missing from them filled in
        // from the shipped default; groups.yml/animations.yml are left alone.
        for (String name : allFiles()) {
            mergeNewOptions(name);
        }
    }

    /**
     * Adds the top-level keys that exist in the shipped default for
     * {@code name} but are missing from the server's existing file. Never
     * overwrites a key the file already has, and never adds the sections
     * custom, boards, designs, bars or formats. groups.yml/animations.yml are
     * skipped entirely.
     */
    private void mergeNewOptions(String name) {
        if (fileFor(name).exists() && !name.equals("groups.yml") && !name.equals("animations.yml")) {
            YamlConfiguration defaults;
            // A missing or unreadable resource ends the merge for this file without logging
            // anything.
            try (InputStream in = plugin.getResource(name)) {
                if (in == null) {
                    return;
                }
                defaults = YamlConfiguration.loadConfiguration(
                        new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (Exception e) {
                return;
            }
            int reported = errors.size();
            YamlConfiguration current = loadFile(fileFor(name));
            // A file that did not parse is left as it is and reported; reads that give no default of
            // their own fall back to the shipped file.
            if (errors.size() > reported) {
                return;
            }
            boolean changed = false;
            for (String key : defaults.getKeys(false)) {
                // && binds tighter than ||, so a key is skipped when the file already has it
                // (defaults ignored) or when it is a section named custom, boards, designs, bars
                // or formats; a plain value under one of those names is still added.
                if (current.contains(key, true) || defaults.isConfigurationSection(key)
                        && List.of("custom", "boards", "designs", "bars", "formats").contains(key)) {
                    continue;
                }
                if (defaults.isConfigurationSection(key)) {
                    // Sections are copied recursively into a newly created section instead of
                    // being set whole.
                    copySection(defaults.getConfigurationSection(key), current.createSection(key));
                } else {
                    current.set(key, defaults.get(key));
                }
                // The default's comments for the key are copied as well, so new options arrive
                // documented.
                current.setComments(key, defaults.getComments(key));
                changed = true;
            }
            // The file is rewritten only when at least one key was added.
            if (changed) {
                try {
                    current.save(fileFor(name));
                    plugin.getLogger().info("Added new options to " + name);
                } catch (IOException e) {
                    plugin.getLogger().warning("Could not update " + name + ": " + e.getMessage());
                }
            }
        }
    }

    /** (Re)loads every config from disk. */
    public void reload() {
        // Errors are cleared together with the cache, so getErrors afterwards lists only the
        // problems this reload found.
        configs.clear();
        errors.clear();
        for (String name : allFiles()) {
            configs.put(name, loadWithDefaults(name));
        }
    }

    /** The config with built-in defaults set underneath, so missing keys fall back. */
    public YamlConfiguration get(String name) {
        // Names outside allFiles are also loaded and cached on first use; a missing file yields an
        // empty config backed only by jar defaults, if there are any.
        YamlConfiguration config = configs.get(name);
        if (config == null) {
            config = loadWithDefaults(name);
            configs.put(name, config);
        }
        return config;
    }

    /** A fresh copy read straight from disk, for editing and saving back. */
    public YamlConfiguration load(String name) {
        // Unlike get, this attaches no defaults and caches nothing, so saving the result writes
        // only what the file itself holds.
        return loadFile(fileFor(name));
    }

    /** Saves a config back to its file and refreshes the cached copy. */
    public void save(String name, YamlConfiguration config) throws IOException {
        File file = fileFor(name);
        file.getParentFile().mkdirs();
        // The backup runs before the write so that it captures the previous content.
        backup(name);
        config.save(file);
        configs.remove(name); // re-read both layers on next access
    }

    // ------------------------------------------------------------ backups

    public File backupFolder() {
        return new File(plugin.getDataFolder(), "backups");
    }

    /**
     * Copies the current {@code file} to the backup folder before it is
     * overwritten. Keeps only the newest {@code backups.keep} copies (default
     * 10) per file; with 0 or less no backup is made. Skipped if the file does
     * not exist yet.
     */
    public void backup(String file) {
        File source = fileFor(file);
        if (!source.exists()) {
            return;
        }
        // keep is read through get, so it follows config.yml with the jar default underneath, and
        // it falls back to 10 when neither sets it.
        int keep = get("config.yml").getInt("backups.keep", 10);
        if (keep <= 0) {
            return;
        }
        File folder = backupFolder();
        folder.mkdirs();
        // Flattening the path keeps all backups in one folder: "features/chat.yml" becomes the tag
        // "features_chat.yml", giving names like <timestamp>__features_chat.yml.
        String tag = file.replace('/', '_').replace('\\', '_');
        try {
            // REPLACE_EXISTING covers two backups of the same file made within the same
            // millisecond.
            Files.copy(source.toPath(),
                    new File(folder, LocalDateTime.now().format(BACKUP_FORMAT) + "__" + tag).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not back up " + file + ": " + e.getMessage());
            return;
        }

        // Only this file's backups are listed. Sorted by name they run oldest first, so with keep
        // 10 and 12 copies the first 2 are deleted.
        File[] old = folder.listFiles((dir, name) -> name.endsWith("__" + tag));
        if (old != null && old.length > keep) {
            Arrays.sort(old, Comparator.comparing(File::getName));
            for (int i = 0; i < old.length - keep; i++) {
                old[i].delete();
            }
        }
    }

    /**
     * A backup name's timestamp, rewritten from a filesystem-safe
     * {@code yyyy-MM-dd_HH-mm-ss-SSS} into {@code dd/MM/yyyy HH:mm:ss}.
     */
    public static String formatBackupTime(String backupName) {
        int sep = backupName.indexOf("__");
        String stamp = sep < 0 ? backupName : backupName.substring(0, sep);
        // A stamp shorter than the seconds part is returned unchanged.
        if (stamp.length() < 19) {
            return stamp;
        }
        // Fields are cut by position from the year-month-day_hour-minute-second-millis layout: day
        // at 8-10, month at 5-7, year at 0-4, and the time at 11-19 with dashes turned into
        // colons; milliseconds are dropped.
        return stamp.substring(8, 10) + "/" + stamp.substring(5, 7) + "/" + stamp.substring(0, 4)
                + " " + stamp.substring(11, 19).replace('-', ':');
    }

    /** All backups, newest first. */
    public List<File> listBackups() {
        // The filter keeps any .yml name that contains a double underscore, and reversing the name
        // sort puts the newest timestamp first.
        File[] files = backupFolder().listFiles((dir, name) -> name.contains("__") && name.endsWith(".yml"));
        List<File> list = new ArrayList<>(files == null ? List.of() : List.of(files));
        list.sort(Comparator.comparing(File::getName).reversed());
        return list;
    }

    /**
     * Restores the backup over its file, keeping the current version as a
     * fresh backup first.
     *
     * @return the config name that was restored
     * @throws IOException if the backup cannot be read or written
     */
    public String restore(File backup) throws IOException {
        // The backup name is "<timestamp>__<tag>" with the path's slashes
        // replaced by underscores. The tag is matched against the flattened
        // form of every known config name; an unknown tag starting with
        // "features_" is mapped back into the features/ folder.
        String raw = backup.getName();
        // Everything after the first double underscore is the tag.
        String tag = raw.substring(raw.indexOf("__") + 2);
        String file = null;
        for (String name : allFiles()) {
            // Every config name is compared in its flattened form, and the loop keeps the last
            // match.
            if (name.replace('/', '_').equals(tag)) {
                file = name;
            }
        }
        if (file == null) {
            // An unknown tag becomes a path relative to the data folder: "features_extra.yml" maps
            // to "features/extra.yml", and any other tag is used as the file name unchanged.
            file = tag.startsWith("features_") ? "features/" + tag.substring("features_".length()) : tag;
        }
        // The backup is read before backup(file) runs, because that call may prune the oldest
        // backups, possibly including this one.
        byte[] content = Files.readAllBytes(backup.toPath());
        backup(file);
        File target = fileFor(file);
        target.getParentFile().mkdirs();
        // The bytes are written unchanged without YAML parsing, and the cache entry is dropped so
        // the next get parses the restored file.
        Files.write(target.toPath(), content);
        configs.remove(file);
        return file;
    }

    /** Parse errors from the last load, if any. */
    public List<String> getErrors() {
        return errors;
    }

    private YamlConfiguration loadWithDefaults(String name) {
        YamlConfiguration config = loadFile(fileFor(name));
        // Jar defaults are attached under the disk copy, so a key missing from the file reads as
        // the shipped value.
        try (InputStream in = plugin.getResource(name)) {
            if (in != null) {
                config.setDefaults(YamlConfiguration.loadConfiguration(
                        new InputStreamReader(in, StandardCharsets.UTF_8)));
            }
        } catch (Exception ignored) {
            // The copy on disk is what matters.
        }
        return config;
    }

    private YamlConfiguration loadFile(File file) {
        YamlConfiguration config = new YamlConfiguration();
        // A missing file yields an empty config, with nothing logged or recorded in errors.
        if (!file.exists()) {
            return config;
        }
        try {
            // Decode the raw bytes strictly as UTF-8; anything that is not valid
            // UTF-8 is read with a legacy single-byte charset instead.
            byte[] bytes = Files.readAllBytes(file.toPath());
            String text;
            try {
                // REPORT makes bad bytes throw instead of being silently replaced, which is how a
                // non-UTF-8 file is detected.
                text = StandardCharsets.UTF_8.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(bytes))
                        .toString();
            } catch (CharacterCodingException notUtf8) {
                // windows-1252 is chosen when the JVM default is UTF-8, otherwise the JVM default.
                // The windows-1255 lookup below replaces this choice whenever that charset is
                // available, since Charset.forName throws only when it is not.
                Charset charset = Charset.defaultCharset().equals(StandardCharsets.UTF_8)
                        ? Charset.forName("windows-1252")
                        : Charset.defaultCharset();
                // Windows-1255 (Hebrew) is used whenever this JVM has it.
                try {
                    charset = Charset.forName("windows-1255");
                } catch (Exception ignored) {
                    // Charset missing - keep the one chosen above.
                }
                text = new String(bytes, charset);
                // Rewrite the file as UTF-8 so this only happens once.
                Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
                plugin.getLogger().warning(file.getName() + " was not saved as UTF-8 (special "
                        + "symbols and Hebrew break). Converted it to UTF-8 - please check it, "
                        + "and save as UTF-8 next time (or use {heart} from symbols.yml).");
            }
            // Strip a leading byte order mark.
            if (!text.isEmpty() && text.charAt(0) == '\uFEFF') {
                text = text.substring(1);
            }
            // A parse failure is caught below and this config is still returned, so
            // loadWithDefaults falls back to the jar defaults for its keys.
            config.loadFromString(text);
        } catch (InvalidConfigurationException e) {
            // Which file and which line, answered in lines the owner can read.
            List<String> explained = ConfigErrors.report(
                    plugin.getDataFolder().toPath().relativize(file.toPath()).toString().replace('\\', '/'),
                    file, e.getMessage());
            // The report is kept as one joined entry per failing file for getErrors, and each line
            // is also logged.
            errors.add(String.join("\n", explained));
            for (String line : explained) {
                plugin.getLogger().severe(line);
            }
        } catch (Exception e) {
            // Other failures, such as I/O errors, are only logged and never appear in getErrors.
            plugin.getLogger().severe("Error in " + file.getName() + ": " + e.getMessage()
                    + "  -> using defaults for it. Fix the file and /btab reload.");
        }
        return config;
    }

    /** Copies a config section's values into another section. */
    public static void copySection(ConfigurationSection from, ConfigurationSection to) {
        // Only direct keys are listed; nested sections are handled by recursion, which creates
        // each one in the target before filling it.
        for (String key : from.getKeys(false)) {
            if (from.isConfigurationSection(key)) {
                copySection(from.getConfigurationSection(key), to.createSection(key));
            } else {
                to.set(key, from.get(key));
            }
        }
    }
}
