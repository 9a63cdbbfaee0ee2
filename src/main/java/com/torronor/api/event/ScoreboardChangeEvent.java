/*
 * Bukkit player event that carries the names of the sidebar board a player left and the board they
 * switched to. Like every Bukkit event, it exposes one handler list through both getHandlers and
 * getHandlerList.
 */
package com.torronor.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/** Fired when a player switches sidebar boards. */
public final class ScoreboardChangeEvent extends PlayerEvent {

    /**
     * One static list serves all instances, and the static getHandlerList must return the same
     * object as getHandlers.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final String oldBoard;
    private final String newBoard;

    public ScoreboardChangeEvent(Player player, String oldBoard, String newBoard) {
        super(player);
        this.oldBoard = oldBoard;
        this.newBoard = newBoard;
    }

    /** Previous board name. */
    public String oldBoard() { return oldBoard; }

    /** New board name. */
    public String newBoard() { return newBoard; }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
