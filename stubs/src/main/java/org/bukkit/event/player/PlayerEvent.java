/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class PlayerEvent extends Event {
    protected final Player player;
    protected PlayerEvent(Player player) { this(player, false); }
    protected PlayerEvent(Player player, boolean async) { super(async); this.player = player; }
    public final Player getPlayer() { return player; }
}
