/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package io.papermc.paper.chat;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

/** Renders one chat message for one viewer. */
@FunctionalInterface
public interface ChatRenderer {
    Component render(Player source, Component sourceDisplayName, Component message, Audience viewer);

    static ChatRenderer defaultRenderer() {
        return (source, name, message, viewer) -> Component.text("<").append(name).append(Component.text("> ")).append(message);
    }
}
