/* Stand-in of the WorldGuard/WorldEdit API (a server plug-in no registry serves): only what TorroNor's WorldGuardHook reaches. */
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.util.Location;

/** Turns server objects into WorldEdit ones. */
public final class BukkitAdapter {
    private BukkitAdapter() {}

    public static Location adapt(org.bukkit.Location location) {
        return new Location(location.getWorld().getName(), location.getX(), location.getY(), location.getZ());
    }
}
