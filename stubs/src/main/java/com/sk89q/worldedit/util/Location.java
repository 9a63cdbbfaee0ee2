/* Stand-in of the WorldGuard/WorldEdit API (a server plug-in no registry serves): only what TorroNor's WorldGuardHook reaches. */
package com.sk89q.worldedit.util;

/** A position in a world, named by the world's name. */
public class Location {
    private final String world;
    private final double x, y, z;

    public Location(String world, double x, double y, double z) { this.world = world; this.x = x; this.y = y; this.z = z; }
    public String getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
}
