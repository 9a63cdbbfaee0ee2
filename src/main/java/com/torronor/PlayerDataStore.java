/*
 * Keeps one YamlConfiguration in memory, with each player's values under
 * players.<uuid>.toggles.<feature> and players.<uuid>.overrides.<key>. The setters change only
 * memory and set dirty. saveAsync and saveNow clear the flag, serialize on the calling thread and
 * write the text, saveAsync doing the write on a scheduler thread.
 */
package com.torronor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Persists per-player data in {@code data.yml} - feature toggles ("show me
 * the scoreboard" etc.) and overrides. Changes only mark the data dirty;
 * it is written when one of the save methods is called.
 */
public final class PlayerDataStore {

    private final TorroNor plugin;
    private final File file;
    private YamlConfiguration data;
    private boolean dirty;

    public PlayerDataStore(TorroNor plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "data.yml");
        load();
    }

    public void load() {
        // Replaces the in-memory data with the file's contents; dirty is left as it was.
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public boolean getToggle(UUID uuid, String feature, boolean def) {
        return data.getBoolean("players." + uuid + ".toggles." + feature, def);
    }

    public void setToggle(UUID uuid, String feature, boolean value) {
        data.set("players." + uuid + ".toggles." + feature, value);
        dirty = true;
    }

    public String getOverride(UUID uuid, String key) {
        return data.getString("players." + uuid + ".overrides." + key);
    }

    public void setOverride(UUID uuid, String key, String expr) {
        data.set("players." + uuid + ".overrides." + key, expr);
        dirty = true;
    }

    /** All stored override keys for a player. */
    public ConfigurationSection getOverrides(UUID uuid) {
        // Returns null when the player has no overrides stored.
        return data.getConfigurationSection("players." + uuid + ".overrides");
    }

    /** Saves asynchronously if anything changed (keeps I/O off the main thread). */
    public void saveAsync() {
        if (!dirty) {
            return;
        }
        // The flag is cleared before writing, so a failed write is not retried until the next
        // change.
        dirty = false;
        // The text is produced on the calling thread so the async task never reads the live
        // config.
        String contents = data.saveToString();
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> writeFile(contents));
    }

    /** Saves synchronously if anything changed. */
    public void saveNow() {
        if (!dirty) {
            return;
        }
        dirty = false;
        writeFile(data.saveToString());
    }

    /**
     * synchronized keeps an async write and a direct saveNow write from running at the same time.
     */
    private synchronized void writeFile(String contents) {
        try {
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), contents, StandardCharsets.UTF_8);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save data.yml: " + e.getMessage());
        }
    }
}
