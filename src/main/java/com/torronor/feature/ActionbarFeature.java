/*
 * The line above the hot bar. Every tick each player whose toggle is on gets the text, unless a
 * text shown with show is still running for them; those run for their number of seconds.
 */
package com.torronor.feature;

import com.torronor.TorroNor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/** Action bar text and timed announcements. */
public final class ActionbarFeature extends Feature {

    /** A text shown by show; until is a System.currentTimeMillis time. */
    private record Timed(String text, long until) {}

    private String text = "";
    private final Map<UUID, Timed> timed = new HashMap<>();

    public ActionbarFeature(TorroNor plugin) {
        super(plugin, "actionbar");
    }

    @Override
    protected void read(ConfigurationSection sec) {
        text = sec.getString("text", "");
    }

    public boolean isEnabledFor(Player player) {
        return plugin.data().getToggle(player.getUniqueId(), "actionbar", true);
    }

    /** Shows a text for some seconds to one player, or to everyone online when player is null. */
    public void show(String message, int seconds, Player player) {
        List<Player> targets = player != null ? List.of(player) : new ArrayList<>(Bukkit.getOnlinePlayers());
        for (Player target : targets) {
            timed.put(target.getUniqueId(), new Timed(message, System.currentTimeMillis() + seconds * 1000L));
            target.sendActionBar(comp(target, message));
        }
    }

    @Override
    public void tick() {
        long now = System.currentTimeMillis();
        for (Player player : new ArrayList<>(Bukkit.getOnlinePlayers())) {
            Timed t = timed.get(player.getUniqueId());
            if (t != null && t.until() < now) {
                timed.remove(player.getUniqueId());
                t = null;
            }
            if (t != null) {
                player.sendActionBar(comp(player, t.text()));
            } else if (active(player) && isEnabledFor(player) && !text.isEmpty()) {
                player.sendActionBar(comp(player, text));
            }
        }
    }

    @Override
    public void quit(Player p) {
        timed.remove(p.getUniqueId());
    }
}
