/*
 * Boss bars at the top of the screen. Every bar in bars is shown to each player whose condition
 * (with worlds and regions) it matches, with its own text, color, style and progress; each player
 * gets their own bar objects so placeholders show their own values. show adds a bar for a number
 * of seconds, to one player or to everyone online.
 */
package com.torronor.feature;

import com.torronor.TorroNor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/** Boss bars from config and timed announcements. */
public final class BossbarFeature extends Feature {

    private record Bar(String condition, String text, String color, String style, String progress) {}

    private final Map<String, Bar> bars = new LinkedHashMap<>();
    /** Per player, the bars now shown by name. */
    private final Map<UUID, Map<String, BossBar>> shown = new HashMap<>();

    public BossbarFeature(TorroNor plugin) {
        super(plugin, "bossbar");
    }

    @Override
    protected void read(ConfigurationSection sec) {
        bars.clear();
        ConfigurationSection all = sec.getConfigurationSection("bars");
        if (all == null) return;
        for (String name : all.getKeys(false)) {
            ConfigurationSection b = all.getConfigurationSection(name);
            if (b == null) continue;
            bars.put(name, new Bar(conditionWithPlaces(b), b.getString("text", ""), b.getString("color", "PINK"),
                    b.getString("style", "PROGRESS"), b.getString("progress", "1")));
        }
    }

    public boolean isEnabledFor(Player player) {
        return plugin.data().getToggle(player.getUniqueId(), "bossbar", true);
    }

    @Override
    public void tick() {
        for (Player player : new ArrayList<>(Bukkit.getOnlinePlayers())) {
            Map<String, BossBar> mine = shown.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>());
            boolean on = active(player) && isEnabledFor(player);
            for (Map.Entry<String, Bar> e : bars.entrySet()) {
                Bar bar = e.getValue();
                BossBar current = mine.get(e.getKey());
                if (!on || !plugin.conditions().test(player, bar.condition())) {
                    if (current != null) player.hideBossBar(mine.remove(e.getKey()));
                    continue;
                }
                if (current == null) {
                    current = BossBar.bossBar(comp(player, bar.text()), 1f, color(bar.color()), overlay(bar.style()));
                    mine.put(e.getKey(), current);
                    player.showBossBar(current);
                }
                current.name(comp(player, bar.text()));
                current.color(color(bar.color()));
                current.overlay(overlay(bar.style()));
                current.progress(progress(ph(player, bar.progress())));
            }
            // Bars removed from the config by a reload are dropped too.
            mine.keySet().removeIf(name -> {
                if (bars.containsKey(name)) return false;
                player.hideBossBar(mine.get(name));
                return true;
            });
        }
    }

    /** Shows a bar for some seconds to one player, or to everyone online when player is null. */
    public void show(String text, String color, int seconds, Player player) {
        List<Player> targets = player != null ? List.of(player) : new ArrayList<>(Bukkit.getOnlinePlayers());
        for (Player target : targets) {
            BossBar bar = BossBar.bossBar(comp(target, text), 1f, color(color), BossBar.Overlay.PROGRESS);
            target.showBossBar(bar);
            Bukkit.getScheduler().runTaskLater(plugin, () -> target.hideBossBar(bar), Math.max(1, seconds) * 20L);
        }
    }

    static BossBar.Color color(String name) {
        try {
            return BossBar.Color.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return BossBar.Color.PINK;
        }
    }

    private static BossBar.Overlay overlay(String name) {
        try {
            return BossBar.Overlay.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return BossBar.Overlay.PROGRESS;
        }
    }

    /** A progress text as 0..1; a number above 1 is read as a percentage. */
    static float progress(String text) {
        try {
            double v = Double.parseDouble(text.trim());
            return (float) Math.max(0, Math.min(1, v > 1 ? v / 100 : v));
        } catch (NumberFormatException e) {
            return 1f;
        }
    }

    @Override
    public void quit(Player p) {
        shown.remove(p.getUniqueId());
    }

    @Override
    public void unload() {
        for (Map.Entry<UUID, Map<String, BossBar>> e : shown.entrySet()) {
            Player player = Bukkit.getPlayer(e.getKey());
            if (player != null) e.getValue().values().forEach(player::hideBossBar);
        }
        shown.clear();
    }
}
