/*
 * Bukkit player event that carries a player's previous and new group names. Bukkit requires each
 * event class to expose its handlers through both getHandlers and a static getHandlerList.
 */
package com.torronor.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/** Fired when a player's group changes. */
public final class GroupChangeEvent extends PlayerEvent {

    /**
     * One HandlerList is shared by every instance, and both accessors must return this same
     * object.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final String oldGroup;
    private final String newGroup;

    public GroupChangeEvent(Player player, String oldGroup, String newGroup) {
        super(player);
        this.oldGroup = oldGroup;
        this.newGroup = newGroup;
    }

    public String oldGroup() { return oldGroup; }
    public String newGroup() { return newGroup; }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
