/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {
    /**
     * Fewer reasons than Paper's, which also has DEATH, TELEPORT and others.
     */
    public enum Reason { UNKNOWN, PLAYER, PLUGIN, OPEN_NEW, DISCONNECT }
    private static final HandlerList HANDLERS = new HandlerList();
    private final Reason reason;

    public InventoryCloseEvent(InventoryView view, Reason reason) { super(view); this.reason = reason; }

    public HumanEntity getPlayer() { return view.getPlayer(); }
    public Reason getReason() { return reason; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
