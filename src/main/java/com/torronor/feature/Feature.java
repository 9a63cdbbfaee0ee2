/*
 * Abstract base for a toggleable module. load reads the common keys (enabled, refresh-ticks,
 * disabled-worlds) and then passes the same section to the subclass's read, so read can override
 * what load set. active gates per-player work on the enabled flag and a lowercase set of disabled
 * worlds. ph and comp resolve placeholders through the plugin before building a Component.
 * safeTick wraps tick so that a failure is logged at most once a minute instead of propagating.
 * conditionWithPlaces merges an entry's condition, worlds and regions into one ANDed condition
 * string.
 */
package com.torronor.feature;

import com.torronor.TorroNor;
import com.torronor.ComponentUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * A single toggleable TorroNor module.
 * Concrete features read their settings from config on {@link #load(ConfigurationSection)}
 * and render on {@link #tick()}.
 */
public abstract class Feature {

    protected final TorroNor plugin;
    protected final String key;
    protected boolean enabled;
    protected int interval = 20;
    protected final Set<String> disabledWorlds = new HashSet<>();
    // Time of the last logged error, to rate-limit safeTick warnings.
    private long lastError;

    protected Feature(TorroNor plugin, String key) {
        this.plugin = plugin;
        this.key = key;
    }

    public String key() { return key; }
    public boolean enabled() { return enabled; }
    public int interval() { return interval; }

    /** Read this feature's section of the config. */
    public final void load(ConfigurationSection sec) {
        // A null section always means disabled, and a section without "enabled" also leaves the
        // feature off.
        this.enabled = sec != null && sec.getBoolean("enabled", false);
        // Clamped to at least 1, so refresh-ticks 0 becomes 1. A section without the key falls
        // back to defaultInterval(), but a null section uses a flat 20 whatever the subclass
        // overrides.
        this.interval = Math.max(1, sec == null ? 20 : sec.getInt("refresh-ticks", defaultInterval()));
        // Cleared before refilling, so a reload drops worlds that were removed from the config.
        // Names are lowercased to match the lowercase lookup in active().
        this.disabledWorlds.clear();
        if (sec != null) {
            for (String w : sec.getStringList("disabled-worlds")) disabledWorlds.add(w.toLowerCase());
        }
        // read runs last, so a subclass can overwrite enabled or interval from above, as
        // NametagLinesFeature and ServerListFeature do.
        if (sec != null) {
            read(sec);
        }
    }

    protected int defaultInterval() {
        return 20;
    }

    protected abstract void read(ConfigurationSection sec);

    /** True if rendering should target this player (enabled and world not disabled). */
    protected boolean active(Player p) {
        // Both sides are lowercased, so the world check ignores case.
        return enabled && !disabledWorlds.contains(p.getWorld().getName().toLowerCase());
    }

    public void join(Player p) {}

    public void quit(Player p) {}

    public abstract void tick();

    /** Whether a player's join should trigger a refresh of this feature. Defaults to true. */
    public boolean refreshOnJoin() {
        return true;
    }

    /** Whether this feature should be ticked regardless of its interval. Defaults to false. */
    public boolean alwaysTick() {
        return false;
    }

    /** Override to clean up sent state. */
    public void unload() {}

    protected String ph(Player p, String text) {
        // ServerListFeature calls this with a null player for text that is not tied to anyone.
        return plugin.placeholders().apply(p, text);
    }

    protected Component comp(Player p, String text) {
        return ComponentUtil.toComponent(ph(p, text));
    }

    /**
     * Builds a combined show-condition string from an entry: the existing
     * "condition" plus an optional "worlds" and "regions" (list or
     * comma-separated), ANDed.
     */
    public static String conditionWithPlaces(ConfigurationSection e) {
        StringBuilder sb = new StringBuilder();
        String base = e.getString("condition", "");
        if (base != null && !base.isBlank()) sb.append('(').append(base).append(')');
        String worlds = listText(e, "worlds");
        if (!worlds.isEmpty()) sb.append(sb.length() > 0 ? " && " : "").append("world:").append(worlds);
        String regions = listText(e, "regions");
        if (!regions.isEmpty()) sb.append(sb.length() > 0 ? " && " : "").append("region:").append(regions);
        // Unwrap a solitary condition.
        String s = sb.toString();
        // Parentheses are stripped only when the condition is the only part. For example,
        // condition "a || b" alone returns "a || b", while adding worlds [w1, w2] returns "(a ||
        // b) && world:w1,w2". Only worlds gives "world:w1,w2", and nothing set gives "".
        if (s.startsWith("(") && s.endsWith(")") && worlds.isEmpty() && regions.isEmpty()) {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }

    private static String listText(ConfigurationSection e, String key) {
        // A list is joined with commas, and both forms lose all spaces, so "a, b" and [a, b] both
        // give "a,b".
        if (e.isList(key)) return String.join(",", e.getStringList(key)).replace(" ", "");
        String s = e.getString(key, "");
        return s == null ? "" : s.replace(" ", "");
    }

    protected static String joinLines(List<String> lines) {
        return String.join("\n", lines);
    }

    /**
     * Runs {@link #tick()} but swallows exceptions, logging at most one warning
     * per minute per feature.
     */
    public final void safeTick() {
        try {
            tick();
        } catch (Throwable t) {
            long now = System.currentTimeMillis();
            // lastError starts at 0, so the first failure always logs. Later failures log only
            // once more than 60000 ms have passed since the last logged one, and the stack trace
            // is printed only in debug mode.
            if (now - lastError > 60_000L) {
                lastError = now;
                plugin.getLogger().warning("[" + key + "] error while updating: " + t);
                if (plugin.debug()) t.printStackTrace();
            }
        }
    }
}
