/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.scoreboard;

import io.papermc.paper.scoreboard.numbers.NumberFormat;
import net.kyori.adventure.text.Component;

public interface Objective {
    String getName();
    Component displayName();
    void displayName(Component name);
    DisplaySlot getDisplaySlot();
    void setDisplaySlot(DisplaySlot slot);
    RenderType getRenderType();
    void setRenderType(RenderType type);
    void numberFormat(NumberFormat format);
    Score getScore(String entry);
    void unregister();
}
