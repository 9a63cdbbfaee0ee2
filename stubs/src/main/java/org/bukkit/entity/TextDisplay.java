/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.Color;

public interface TextDisplay extends Display {
    enum TextAlignment { CENTER, LEFT, RIGHT }
    Component text();
    void text(Component text);
    void setShadowed(boolean shadowed);
    void setSeeThrough(boolean seeThrough);
    void setDefaultBackground(boolean defaultBackground);
    void setBackgroundColor(Color color);
    void setAlignment(TextAlignment alignment);
    void setLineWidth(int width);
}
