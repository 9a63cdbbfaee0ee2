/*
 * Reports which WorldGuard regions a player stands in, without a compile-time dependency. The
 * first call to isAvailable or getRegions resolves the needed classes and methods once by
 * reflection. getRegions then invokes them per player and keeps each result for 500 ms, so
 * frequent checks reuse one query. clearCache drops a player's entry so the next call queries
 * again.
 */
package com.torronor;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/** Soft-depend WorldGuard hook that lazy-binds to WorldGuard's region query API via reflection, caching region sets per player for 500 ms. */
public final class WorldGuardHook {

    private final TorroNor plugin;
    /**
     * Set before the hook attempt, so a skipped or failed hook is never retried and available
     * stays false.
     */
    private boolean initialized;
    private boolean available;
    private Object regionContainer;
    private Method createQueryMethod;
    private Method adaptMethod;
    private Method getApplicableRegionsMethod;
    private Method getRegionsMethod;
    private Method getIdMethod;
    /**
     * Each value pairs the query time in milliseconds with the set of region ids found.
     */
    private final Map<UUID, Object[]> regionCache = new HashMap<>();

    WorldGuardHook(TorroNor plugin) {
        this.plugin = plugin;
    }

    public boolean isAvailable() {
        hookWorldGuard();
        return available;
    }

    private void hookWorldGuard() {
        if (initialized) return;
        initialized = true;
        // If the plugin is not enabled, nothing is resolved and nothing is logged.
        if (!Bukkit.getPluginManager().isPluginEnabled("WorldGuard")) {
            return;
        }
        try {
            // The chain runs from instance to platform to region container; the container and the
            // method handles are kept for every later query.
            Object world = Class.forName("com.sk89q.worldguard.WorldGuard").getMethod("getInstance").invoke(null);
            Object platform = world.getClass().getMethod("getPlatform").invoke(world);
            regionContainer = platform.getClass().getMethod("getRegionContainer").invoke(platform);
            createQueryMethod = regionContainer.getClass().getMethod("createQuery");
            adaptMethod = Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter").getMethod("adapt", Location.class);
            Class<?> wgLocation = Class.forName("com.sk89q.worldedit.util.Location");
            getApplicableRegionsMethod = Class.forName("com.sk89q.worldguard.protection.regions.RegionQuery")
                    .getMethod("getApplicableRegions", wgLocation);
            getRegionsMethod = Class.forName("com.sk89q.worldguard.protection.ApplicableRegionSet").getMethod("getRegions");
            getIdMethod = Class.forName("com.sk89q.worldguard.protection.regions.ProtectedRegion").getMethod("getId");
            available = true;
            plugin.getLogger().info("WorldGuard hooked - region: conditions and regions: lists work.");
        } catch (Throwable throwable) {
            // Any failure, such as a missing class or method, leaves the hook unavailable and logs
            // the reason.
            plugin.getLogger().warning("WorldGuard found but could not hook it (" + throwable
                    + ") - region: conditions are always false.");
        }
    }

    public Set<String> getRegions(Player player) {
        hookWorldGuard();
        if (!available) return Collections.emptySet();

        long now = System.currentTimeMillis();
        Object[] cached = regionCache.get(player.getUniqueId());
        // A result younger than 500 ms is returned as the same set instance; at 500 ms or more the
        // query runs again.
        if (cached != null && now - (long) cached[0] < 500L) {
            return (Set<String>) cached[1];
        }

        Set<String> regions = new HashSet<>();
        try {
            Object query = createQueryMethod.invoke(regionContainer);
            Object set = getApplicableRegionsMethod.invoke(query, adaptMethod.invoke(null, player.getLocation()));
            for (Object region : (Iterable<?>) getRegionsMethod.invoke(set)) {
                // Region ids are stored lower-cased, so Spawn becomes spawn.
                regions.add(String.valueOf(getIdMethod.invoke(region)).toLowerCase(Locale.ROOT));
            }
        } catch (Throwable throwable) {
            // A failed query just reports the player as standing in no regions.
        }
        // The empty result of a failed query is cached as well, so the query is not retried within
        // the window.
        regionCache.put(player.getUniqueId(), new Object[]{now, regions});
        return regions;
    }

    public void clearCache(Player player) {
        regionCache.remove(player.getUniqueId());
    }
}
