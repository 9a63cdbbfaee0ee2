/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.scoreboard;

import java.util.Set;
import net.kyori.adventure.text.Component;

public interface Team {
    enum Option { NAME_TAG_VISIBILITY, COLLISION_RULE }
    enum OptionStatus { ALWAYS, NEVER, FOR_OTHER_TEAMS, FOR_OWN_TEAM }
    String getName();
    Component prefix();
    void prefix(Component prefix);
    Component suffix();
    void suffix(Component suffix);
    void addEntry(String entry);
    boolean removeEntry(String entry);
    boolean hasEntry(String entry);
    Set<String> getEntries();
    void setOption(Option option, OptionStatus status);
    OptionStatus getOption(Option option);
    void unregister();
}
