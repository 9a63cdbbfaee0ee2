/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit;

/** An ARGB colour. */
public final class Color {
    private final int argb;
    private Color(int argb) { this.argb = argb; }
    public static Color fromARGB(int argb) { return new Color(argb); }
    public int asARGB() { return argb; }
}
