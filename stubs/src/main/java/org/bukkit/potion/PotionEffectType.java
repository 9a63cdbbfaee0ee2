/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** A kind of potion effect, looked up by name. */
public final class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<>();
    public static final PotionEffectType INVISIBILITY = new PotionEffectType("invisibility");
    public static final PotionEffectType SPEED = new PotionEffectType("speed");

    private final String name;

    private PotionEffectType(String name) { this.name = name; BY_NAME.put(name, this); }

    public String getName() { return name; }

    public static PotionEffectType getByName(String name) { return BY_NAME.get(name.toLowerCase(Locale.ROOT)); }
}
