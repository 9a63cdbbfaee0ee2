/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.scoreboard;

import io.papermc.paper.scoreboard.numbers.NumberFormat;
import net.kyori.adventure.text.Component;

public interface Score {
    String getEntry();
    int getScore();
    void setScore(int score);
    boolean isScoreSet();
    void resetScore();
    Component customName();
    void customName(Component name);
    NumberFormat numberFormat();
    void numberFormat(NumberFormat format);
}
