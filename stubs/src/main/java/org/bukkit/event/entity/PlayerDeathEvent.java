/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.event.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Extends Event directly in this stub, unlike Paper, where it is an EntityDeathEvent.
 */
public class PlayerDeathEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;
    private Component deathMessage;

    public PlayerDeathEvent(Player player, Component deathMessage) { this.player = player; this.deathMessage = deathMessage; }

    public Player getEntity() { return player; }
    public Player getPlayer() { return player; }
    public Component deathMessage() { return deathMessage; }
    public void deathMessage(Component message) { deathMessage = message; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
