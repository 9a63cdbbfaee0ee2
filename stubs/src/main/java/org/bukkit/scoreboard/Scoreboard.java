/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.scoreboard;

import java.util.Set;
import net.kyori.adventure.text.Component;

public interface Scoreboard {
    Objective registerNewObjective(String name, Criteria criteria, Component displayName, RenderType renderType);
    Objective getObjective(String name);
    Objective getObjective(DisplaySlot slot);
    Team registerNewTeam(String name);
    Team getTeam(String name);
    Team getEntryTeam(String entry);
    Set<Team> getTeams();
}
