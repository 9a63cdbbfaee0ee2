/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit;

/** A mutable position in a world. */
public class Location implements Cloneable {
    private World world;
    private double x, y, z;
    public Location(World world, double x, double y, double z) { this.world = world; this.x = x; this.y = y; this.z = z; }
    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
    public double distanceSquared(Location o) {
        // Two null worlds pass this check here, where Bukkit throws IllegalArgumentException for a
        // null world.
        if (o.world != world) throw new IllegalArgumentException("Cannot measure distance between worlds");
        return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
    }
    @Override public Location clone() { return new Location(world, x, y, z); }
    @Override public String toString() { return (world == null ? "?" : world.getName()) + String.format(java.util.Locale.ROOT, " %.2f %.2f %.2f", x, y, z); }
}
