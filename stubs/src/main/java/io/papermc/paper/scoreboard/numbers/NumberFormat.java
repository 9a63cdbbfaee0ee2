/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package io.papermc.paper.scoreboard.numbers;

import net.kyori.adventure.text.Component;

/** How a score's number is shown: hidden, or replaced by a fixed text. */
public interface NumberFormat {
    record Fixed(Component component) implements NumberFormat {}
    NumberFormat BLANK = new Fixed(Component.empty());

    static NumberFormat blank() { return BLANK; }

    static NumberFormat fixed(Component component) { return new Fixed(component); }
}
