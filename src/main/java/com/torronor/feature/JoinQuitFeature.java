/*
 * Replaces the join and quit messages with join-message and quit-message, resolved for the player;
 * an empty text hides the message. A player's first join uses first-join-message when it is set.
 */
package com.torronor.feature;

import com.torronor.TorroNor;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import net.kyori.adventure.text.Component;

/** Join and quit messages. */
public final class JoinQuitFeature extends Feature implements Listener {

    private String joinMessage = "";
    private String firstJoinMessage = "";
    private String quitMessage = "";

    public JoinQuitFeature(TorroNor plugin) {
        super(plugin, "join-quit");
    }

    @Override
    protected void read(ConfigurationSection sec) {
        joinMessage = sec.getString("join-message", "");
        firstJoinMessage = sec.getString("first-join-message", "");
        quitMessage = sec.getString("quit-message", "");
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (!active(player)) return;
        boolean first = !player.hasPlayedBefore() && !firstJoinMessage.isEmpty();
        event.joinMessage(message(player, first ? firstJoinMessage : joinMessage));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        if (active(event.getPlayer())) event.quitMessage(message(event.getPlayer(), quitMessage));
    }

    private Component message(Player player, String text) {
        return text.isEmpty() ? null : comp(player, text);
    }

    @Override
    public void tick() {
        // Messages are sent as players come and go; there is nothing to redraw.
    }

    @Override
    public boolean refreshOnJoin() {
        return false;
    }
}
