/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.command;

import java.util.List;
import java.util.Map;

public interface CommandMap {
    /** Registers under its name and aliases, and under fallbackPrefix:name; returns false if the name was taken. */
    boolean register(String fallbackPrefix, Command command);
    Command getCommand(String name);
    /** Live map of every label to its command. */
    Map<String, Command> getKnownCommands();
    boolean dispatch(CommandSender sender, String commandLine);
    List<String> tabComplete(CommandSender sender, String commandLine);
}
