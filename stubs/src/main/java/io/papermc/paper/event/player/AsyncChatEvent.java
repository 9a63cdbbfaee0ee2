/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package io.papermc.paper.event.player;

import io.papermc.paper.chat.ChatRenderer;
import java.util.Set;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/** A chat message, fired off the main thread; each viewer gets what the renderer makes of it. */
public class AsyncChatEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Set<Audience> viewers;
    private final Component originalMessage;
    private Component message;
    private ChatRenderer renderer = ChatRenderer.defaultRenderer();
    private boolean cancelled;

    /**
     * Paper's constructor also takes a renderer, an original message and a signed message; here
     * the original equals the given message and the renderer is the default.
     */
    public AsyncChatEvent(boolean async, Player player, Set<Audience> viewers, Component message) {
        super(player, async);
        this.viewers = viewers;
        this.originalMessage = message;
        this.message = message;
    }

    public Set<Audience> viewers() { return viewers; }
    public Component originalMessage() { return originalMessage; }
    public Component message() { return message; }
    public void message(Component message) { this.message = message; }
    public ChatRenderer renderer() { return renderer; }
    public void renderer(ChatRenderer renderer) { this.renderer = renderer; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
