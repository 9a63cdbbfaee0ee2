/*
 * Each tick compares every viewer-target pair of online players: shouldList gives the wanted state
 * and the viewer's set in unlisted gives the current one. unlistPlayer or listPlayer is called
 * only when the two differ. As a result, unlisted holds only entries this feature hid itself,
 * which is what quit prunes and unload re-lists. read builds worldGroupOf from world-groups,
 * mapping lowercase world names to group keys.
 */
package com.torronor.feature;

import com.torronor.TorroNor;
import com.torronor.Vanish;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Decides per viewer who shows up in that viewer's tab player list, using
 * Player#unlistPlayer / #listPlayer.
 *
 * Filters:
 * - empty-tab worlds: viewers in these worlds see nobody but themselves;
 * - the see-everyone permission bypasses the remaining filters;
 * - per-world (default off): only show players in your world group; a world
 *   not listed in world-groups is its own group;
 * - vanished players are hidden from viewers without the see-vanished permission;
 * - a condition in "hide-when" hides matching players (default off).
 */
public final class TabVisibilityFeature extends Feature {

    private boolean perWorld;
    private final Map<String, String> worldGroupOf = new HashMap<>();
    private boolean hideVanished;
    private String seeVanished = "torronor.seevanished";
    private String hideWhen = "";
    private String seeAllPerm = "torronor.seeall";
    // Per-viewer set of players we unlisted, so we can relist them once the
    // filter allows it again.
    private final Map<UUID, Set<UUID>> unlisted = new HashMap<>();
    private final Set<String> emptyInWorlds = new HashSet<>();

    public TabVisibilityFeature(TorroNor plugin) {
        super(plugin, "tab-visibility");
    }

    @Override
    protected void read(ConfigurationSection sec) {
        this.perWorld = sec.getBoolean("per-world", false);
        this.hideVanished = sec.getBoolean("hide-vanished", true);
        this.seeVanished = sec.getString("see-vanished-permission", "torronor.seevanished");
        this.seeAllPerm = sec.getString("see-everyone-permission", "torronor.seeall");
        this.hideWhen = sec.getString("hide-when", "");
        emptyInWorlds.clear();
        for (String w : sec.getStringList("empty-tab-worlds")) emptyInWorlds.add(w.toLowerCase(Locale.ROOT));
        worldGroupOf.clear();
        ConfigurationSection groups = sec.getConfigurationSection("world-groups");
        if (groups != null) {
            for (String key : groups.getKeys(false)) {
                for (String w : groups.getStringList(key)) {
                    // A world listed under several groups ends up in the group read last.
                    worldGroupOf.put(w.toLowerCase(Locale.ROOT), key);
                }
            }
        }
    }

    private String worldGroup(Player p) {
        String w = p.getWorld().getName().toLowerCase(Locale.ROOT);
        // A world missing from world-groups is its own group under its lowercase name, so "Nether"
        // and "nether" match, while two different unlisted worlds never do.
        return worldGroupOf.getOrDefault(w, w);
    }

    private boolean shouldList(Player viewer, Player target) {
        if (viewer == target) return true;
        // Feature off for the target: leave its listing alone.
        if (!active(target)) return true;
        // Viewers in an empty-tab world see nobody else.
        if (!emptyInWorlds.isEmpty()
                && emptyInWorlds.contains(viewer.getWorld().getName().toLowerCase(Locale.ROOT))) return false;
        // The see-all permission is checked after the empty-tab rule, so holders standing in an
        // empty-tab world still see only themselves.
        if (viewer.hasPermission(seeAllPerm)) return true;
        if (perWorld && !worldGroup(viewer).equals(worldGroup(target))) return false;
        if (hideVanished && Vanish.isVanished(target)
                && !viewer.hasPermission(seeVanished)) return false;
        // The hide-when condition is evaluated against the target, not the viewer.
        return hideWhen.isEmpty() || !plugin.conditions().test(target, hideWhen);
    }

    @Override
    public void tick() {
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            // Each online viewer gets a set on first sight, which quit removes again.
            Set<UUID> mine = unlisted.computeIfAbsent(viewer.getUniqueId(), k -> new HashSet<>());
            for (Player target : Bukkit.getOnlinePlayers()) {
                boolean want = shouldList(viewer, target);
                boolean hidden = mine.contains(target.getUniqueId());
                // Targets the viewer cannot see are neither unlisted nor tracked.
                if (!want && !hidden && viewer.canSee(target)) {
                    // Only track the entry if the unlist actually took effect.
                    if (viewer.unlistPlayer(target)) mine.add(target.getUniqueId());
                } else if (want && hidden) {
                    // The entry is removed even when the viewer cannot see the target right now,
                    // and listPlayer is attempted only when it can.
                    mine.remove(target.getUniqueId());
                    if (viewer.canSee(target)) viewer.listPlayer(target);
                }
            }
        }
    }

    @Override
    public void quit(Player p) {
        unlisted.remove(p.getUniqueId());
        // The quitting player loses both their own set and every appearance as a target in other
        // viewers' sets.
        for (Set<UUID> s : unlisted.values()) s.remove(p.getUniqueId());
    }

    @Override
    public void unload() {
        // Re-list everything we hid, so a reload doesn't leave stale holes.
        for (Map.Entry<UUID, Set<UUID>> e : unlisted.entrySet()) {
            Player viewer = Bukkit.getPlayer(e.getKey());
            // Viewers who are offline are skipped, and their entries are then dropped by the clear
            // below.
            if (viewer == null) continue;
            for (UUID id : e.getValue()) {
                Player target = Bukkit.getPlayer(id);
                if (target != null && viewer.canSee(target)) viewer.listPlayer(target);
            }
        }
        unlisted.clear();
    }
}
