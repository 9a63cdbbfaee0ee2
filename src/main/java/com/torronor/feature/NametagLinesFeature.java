/*
 * Keeps one non-persistent TextDisplay per visible player in tags, keyed by UUID. Each tick
 * spawns, respawns, moves or removes these displays according to tagVisible. The text and the
 * per-viewer visibility are refreshed only every text-refresh-ticks ticks, or when a tag was
 * spawned in that tick. Every display carries a byte under tagKey, so removeAllTags can find them
 * in any world. Viewers are hidden or shown with hideEntity/showEntity, and hiddenFrom records the
 * current state so that calls are made only on a change.
 */
package com.torronor.feature;

import com.torronor.TorroNor;
import com.torronor.ComponentUtil;
import com.torronor.Vanish;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * Multi-line nametags above players, implemented with {@link TextDisplay}
 * entities that follow the player.
 *
 * Position and per-viewer visibility are handled every tick; the text is only
 * re-resolved every text-refresh-ticks ticks. The smoothness setting is the
 * display's teleport duration, so the client interpolates between positions.
 */
public final class NametagLinesFeature extends Feature {

    /**
     * Per-player state: the display entity, the last text sent (so identical text is not resent),
     * and the UUIDs of viewers the entity is currently hidden from.
     */
    private static final class NametagState {
        TextDisplay display;
        String text;
        final Set<UUID> hiddenFrom = new HashSet<>();
    }

    private final NamespacedKey tagKey;
    private final Map<UUID, NametagState> tags = new HashMap<>();
    private List<String> lines = List.of();
    private double tagHeight, tagScale;
    private int backgroundArgb;
    private boolean shadow;
    private boolean hideFromSelf;
    private boolean hideWhenSneaking;
    private boolean seeThrough;
    private int teleportDuration;
    private int textRefreshTicks;
    /**
     * Counts tick calls and drives the text-refresh modulo.
     */
    private long ticks;

    public NametagLinesFeature(TorroNor plugin) {
        super(plugin, "nametag-lines");
        this.tagKey = new NamespacedKey(plugin, "nametag_line");
    }

    @Override
    protected int defaultInterval() {
        return 1; // position and visibility run every tick; only the text pass is throttled below
    }

    @Override
    protected void read(ConfigurationSection sec) {
        // Forced back to 1 even if refresh-ticks is set, because load assigned interval before
        // calling read.
        this.interval = 1;
        this.lines = sec.getStringList("lines");
        this.tagHeight = sec.getDouble("height", 0.3);
        this.tagScale = sec.getDouble("scale", 1.0);
        this.shadow = sec.getBoolean("text-shadow", true);
        this.hideFromSelf = sec.getBoolean("hide-from-self", true);
        this.hideWhenSneaking = sec.getBoolean("hide-when-sneaking", true);
        this.seeThrough = sec.getBoolean("see-through-walls", false);
        // Clamped to 0..59 before it is used as the teleport duration, so 80 becomes 59 and -3
        // becomes 0.
        this.teleportDuration = Math.max(0, Math.min(59, sec.getInt("smoothness", 2)));
        // Kept at least 1 so the modulo in tick never divides by zero.
        this.textRefreshTicks = Math.max(1, sec.getInt("text-refresh-ticks", 10));
        this.backgroundArgb = parseBackgroundColor(sec.getString("background", "#00000000"));
        // With no lines there is nothing to render, so the feature switches itself off even when
        // the config enables it.
        if (lines.isEmpty()) {
            enabled = false;
        }
    }

    /** "#RRGGBB" or "#RRGGBBAA" (CSS order, alpha last) -> signed INT ARGB as Display Background Color requires. */
    private static int parseBackgroundColor(String hex) {
        try {
            String h = hex.replace("#", "").trim();
            // Six digits get full alpha: "#00FF00" becomes 00FF00FF, which yields 0xFF00FF00.
            // Anything that is not 6 or 8 hex digits after stripping yields 0, which is fully
            // transparent.
            if (h.length() == 6) h = h + "FF";
            if (h.length() != 8) return 0x00000000;
            // Parsed as a long, because eight hex digits such as FF000080 exceed the positive int
            // range. The a << 24 below may then set the sign bit as intended. Example: "#FF000080"
            // gives a = 0x80 and r = 0xFF, so the result is 0x80FF0000.
            long v = Long.parseLong(h, 16); // CSS order: RRGGBBAA
            int a = (int) (v & 0xFF);
            int r = (int) ((v >> 24) & 0xFF);
            int g = (int) ((v >> 16) & 0xFF);
            int b = (int) ((v >> 8) & 0xFF);
            return (a << 24) | (r << 16) | (g << 8) | b; // back to signed ARGB int
        } catch (Exception e) {
            return 0x00000000;
        }
    }

    private boolean tagVisible(Player p) {
        // When any of these checks fails, tick removes the existing tag. nametags() may return
        // null, so it is checked before isHidden.
        return active(p) && !p.isDead() && p.getGameMode() != GameMode.SPECTATOR
                && !p.hasPotionEffect(PotionEffectType.INVISIBILITY)
                && !(hideWhenSneaking && p.isSneaking())
                // No tag while the player's nametag is hidden.
                && !(plugin.nametags() != null && plugin.nametags().isHidden(p));
    }

    /** Player height + 0.25 gap + configured offset. */
    private Location tagLocation(Player p) {
        // For example, a player height of 1.8 with the default offset of 0.3 places the tag 2.35
        // blocks above the feet.
        return p.getLocation().add(0, p.getHeight() + 0.25 + tagHeight, 0);
    }

    @Override
    public void tick() {
        ticks++;
        // Text is refreshed every text-refresh-ticks ticks and right after a spawn.
        boolean refreshText = ticks % textRefreshTicks == 0;
        for (Player p : Bukkit.getOnlinePlayers()) {
            NametagState tag = tags.get(p.getUniqueId());
            if (!tagVisible(p)) {
                if (tag != null) removeTag(p.getUniqueId());
                continue;
            }
            // A display that was removed, became invalid or is in another world than the player is
            // discarded and respawned below.
            if (tag != null && (tag.display == null || !tag.display.isValid()
                    || tag.display.getWorld() != p.getWorld())) {
                removeTag(p.getUniqueId());
                tag = null;
            }
            if (tag == null) {
                tag = spawnTag(p);
                // spawnTag returns null when spawning threw, so the player is tried again on the
                // next tick.
                if (tag == null) continue;
                // refreshText is a single variable for the whole loop, so setting it here also runs
                // the text pass for every player handled after this one in the same tick.
                refreshText = true;
            }
            Location want = tagLocation(p);
            // The display is teleported only when it is more than 0.02 blocks away (0.0004 is 0.02
            // squared), so a player standing still causes no teleports.
            if (tag.display.getLocation().distanceSquared(want) > 0.0004D) {
                tag.display.teleport(want);
            }
            if (refreshText) {
                String text = ph(p, joinLines(lines));
                // Text is compared before it is set, so unchanged placeholders send no update.
                if (!text.equals(tag.text)) {
                    tag.text = text;
                    tag.display.text(ComponentUtil.toComponent(text));
                }
                // Re-syncs per-viewer visibility (vanish toggles, new viewers).
                updateViewers(p, tag);
            }
        }
    }

    private NametagState spawnTag(Player p) {
        World w = p.getWorld();
        NametagState tag = new NametagState();
        try {
            // The display is configured inside the spawn consumer, which runs before the entity is
            // added to the world, so no default-styled display is ever visible.
            tag.display = w.spawn(tagLocation(p), TextDisplay.class, d -> {
                // Not persistent, so the display is not saved with the chunk.
                d.setPersistent(false);
                d.setBillboard(Display.Billboard.CENTER);
                d.setShadowed(shadow);
                d.setSeeThrough(seeThrough);
                d.setDefaultBackground(false);
                d.setBackgroundColor(Color.fromARGB(backgroundArgb));
                d.setTeleportDuration(teleportDuration); // client interpolates between pushed positions
                d.setAlignment(TextDisplay.TextAlignment.CENTER);
                d.setLineWidth(400);
                // Scale is applied only when it differs from 1.0, and it is uniform on all three
                // axes.
                if (tagScale != 1.0) {
                    float s = (float) tagScale;
                    d.setTransformation(new Transformation(new Vector3f(), new AxisAngle4f(),
                            new Vector3f(s, s, s), new AxisAngle4f()));
                }
                // This marker is what removeAllTags looks for.
                d.getPersistentDataContainer().set(tagKey, PersistentDataType.BYTE, (byte) 1);
                d.setVisibleByDefault(true); // per-viewer hiding handled in updateViewers
            });
        } catch (Throwable t) {
            return null;
        }
        tags.put(p.getUniqueId(), tag);
        // Hide rules are applied right away, because the entity is visible by default until a
        // viewer is hidden.
        updateViewers(p, tag);
        return tag;
    }

    /** Shows or hides the tag for each viewer according to the visibility rules. */
    private void updateViewers(Player p, NametagState tag) {
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            boolean shouldSee;
            // The owner sees their own tag only when hide-from-self is off.
            if (viewer == p) {
                shouldSee = !hideFromSelf;
            } else {
                // Other viewers must be able to see the player, and a vanished player's tag is
                // shown only to holders of torronor.admin.
                shouldSee = viewer.canSee(p)
                        && !(Vanish.isVanished(p) && !viewer.hasPermission("torronor.admin"));
            }
            // hiddenFrom mirrors what was last applied, so show or hide is called only when a
            // viewer's state changes.
            boolean hidden = tag.hiddenFrom.contains(viewer.getUniqueId());
            if (shouldSee && hidden) {
                viewer.showEntity(plugin, tag.display);
                tag.hiddenFrom.remove(viewer.getUniqueId());
            } else if (!shouldSee && !hidden) {
                viewer.hideEntity(plugin, tag.display);
                tag.hiddenFrom.add(viewer.getUniqueId());
            }
        }
    }

    private void removeTag(UUID id) {
        NametagState tag = tags.remove(id);
        if (tag != null && tag.display != null) {
            tag.display.remove();
        }
    }

    @Override
    public void quit(Player p) {
        removeTag(p.getUniqueId());
        // Drop the quitting player from every tag's hidden-viewer set.
        for (NametagState tag : tags.values()) {
            tag.hiddenFrom.remove(p.getUniqueId());
        }
    }

    @Override
    public void unload() {
        // The keys are copied because removeTag removes entries from tags during the loop.
        for (UUID id : List.copyOf(tags.keySet())) {
            removeTag(id);
        }
        // A second pass sweeps every world for any displays that still carry tagKey.
        removeAllTags();
    }

    /** Removes every TextDisplay tagged by this feature from all worlds. */
    public void removeAllTags() {
        for (World w : Bukkit.getWorlds()) {
            for (TextDisplay d : w.getEntitiesByClass(TextDisplay.class)) {
                if (d.getPersistentDataContainer().has(tagKey, PersistentDataType.BYTE)) {
                    d.remove();
                }
            }
        }
    }
}
