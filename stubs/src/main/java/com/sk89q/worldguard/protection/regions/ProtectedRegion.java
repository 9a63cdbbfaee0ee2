/* Stand-in of the WorldGuard/WorldEdit API (a server plug-in no registry serves): only what TorroNor's WorldGuardHook reaches. */
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;

/** A named box of blocks in one world, corners included. */
public class ProtectedRegion {
    private final String id;
    final String world;
    private final int[] min;
    private final int[] max;

    public ProtectedRegion(String id, String world, int[] min, int[] max) {
        this.id = id;
        this.world = world;
        this.min = min;
        this.max = max;
    }

    public String getId() { return id; }

    /** The x, y and z of the block that holds a location. */
    public static int[] blockOf(Location at) {
        return new int[] {(int) Math.floor(at.getX()), (int) Math.floor(at.getY()), (int) Math.floor(at.getZ())};
    }

    boolean contains(Location at) {
        int[] block = blockOf(at);
        for (int i = 0; i < 3; i++) if (block[i] < min[i] || block[i] > max[i]) return false;
        return world.equals(at.getWorld());
    }
}
