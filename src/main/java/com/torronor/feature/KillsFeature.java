/*
 * Counts how many players each player has killed, for %kills%. Counts live in kills.yml in the
 * data folder, saved on each tick after a change and when the plug-in stops or reloads.
 */
package com.torronor.feature;

import com.torronor.TorroNor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/** Player kill counts. */
public final class KillsFeature extends Feature implements Listener {

    /**
     * Counts keyed by the killer's UUID; entries are only ever added or incremented here and never
     * removed, so they survive a reload that calls read again.
     */
    private final Map<UUID, Integer> kills = new HashMap<>();
    /**
     * Set before the file is read, so loadCounts runs its body once; later calls, including the
     * one from read on reload, keep the in-memory counts rather than re-reading the file.
     */
    private boolean loaded;
    /**
     * Set by onDeath and cleared only after a save succeeds.
     */
    private boolean dirty;

    public KillsFeature(TorroNor plugin) {
        super(plugin, "kills");
    }

    @Override
    protected int defaultInterval() {
        return 1200;
    }

    @Override
    protected void read(ConfigurationSection sec) {
        loadCounts();
    }

    private File file() {
        return new File(plugin.getDataFolder(), "kills.yml");
    }

    private void loadCounts() {
        if (loaded) return;
        loaded = true;
        ConfigurationSection saved = YamlConfiguration.loadConfiguration(file()).getConfigurationSection("kills");
        if (saved == null) return;
        for (String id : saved.getKeys(false)) {
            try {
                // getInt gives 0 for a value that is not a number, so such an entry loads as zero
                // kills.
                kills.put(UUID.fromString(id), saved.getInt(id));
            } catch (IllegalArgumentException ignored) {
                // Not a player id; skipped.
            }
        }
    }

    public int killsOf(Player player) {
        loadCounts();
        return kills.getOrDefault(player.getUniqueId(), 0);
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player killer = event.getEntity().getKiller();
        // Deaths with no killing player, and a player killing themselves, are not counted; the
        // killer must also be active for this feature.
        if (killer == null || killer == event.getEntity() || !active(killer)) return;
        loadCounts();
        // merge stores 1 for a first kill and otherwise adds 1, so a count of 4 becomes 5.
        kills.merge(killer.getUniqueId(), 1, Integer::sum);
        dirty = true;
    }

    @Override
    public void tick() {
        if (dirty) save();
    }

    @Override
    public boolean refreshOnJoin() {
        return false;
    }

    @Override
    public void unload() {
        if (dirty) save();
    }

    private void save() {
        YamlConfiguration out = new YamlConfiguration();
        // Writes the whole map as kills.<uuid>, the same layout loadCounts reads back, replacing
        // the file each time.
        kills.forEach((id, n) -> out.set("kills." + id, n));
        try {
            out.save(file());
            // On an IOException dirty stays true, so the next tick or unload tries again.
            dirty = false;
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save kills.yml: " + e.getMessage());
        }
    }
}
