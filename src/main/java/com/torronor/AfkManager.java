/*
 * A player is AFK once they have not moved for config.yml afk.seconds (counted in server ticks
 * from the join or the last move); %afk% then shows afk.text.
 */
package com.torronor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class AfkManager implements Listener {

    private final Map<UUID, Integer> lastMove = new HashMap<>();
    private boolean enabled;
    private int afkTicks;
    private String text = "";

    public AfkManager(TorroNor plugin) {
    }

    public void load(ConfigurationSection section) {
        enabled = section != null && section.getBoolean("enabled", true);
        afkTicks = section == null ? 6000 : Math.max(1, section.getInt("seconds", 300)) * 20;
        // The one-argument form falls back to the shipped afk.text when the file has none.
        text = section == null ? "" : java.util.Objects.requireNonNullElse(section.getString("text"), "");
    }

    /** The marker %afk% shows while a player is AFK. */
    public String text() {
        return text;
    }

    public boolean isAfk(Player player) {
        int last = lastMove.computeIfAbsent(player.getUniqueId(), id -> Bukkit.getCurrentTick());
        return enabled && Bukkit.getCurrentTick() - last >= afkTicks;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        lastMove.put(event.getPlayer().getUniqueId(), Bukkit.getCurrentTick());
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        lastMove.put(event.getPlayer().getUniqueId(), Bukkit.getCurrentTick());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        lastMove.remove(event.getPlayer().getUniqueId());
    }
}
