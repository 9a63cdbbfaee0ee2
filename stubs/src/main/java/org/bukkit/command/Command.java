/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/** A named command with aliases and an optional permission. */
public abstract class Command {
    private final String name;
    private final List<String> aliases;
    private String description;
    private String usage;
    private String permission;
    private CommandMap map;

    protected Command(String name) { this(name, "", "/" + name, List.of()); }

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        this.description = description;
        this.usage = usageMessage;
        this.aliases = new ArrayList<>(aliases);
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /**
     * Always empty here; Bukkit's default instead offers the names of online players matching the
     * last argument.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) { return List.of(); }

    public String getName() { return name; }
    public String getLabel() { return name; }
    public List<String> getAliases() { return aliases; }
    public String getDescription() { return description; }
    public String getUsage() { return usage; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
    public boolean isRegistered() { return map != null; }

    public boolean register(CommandMap commandMap) {
        if (map != null && map != commandMap) return false;
        map = commandMap;
        return true;
    }

    public boolean unregister(CommandMap commandMap) {
        // Fails for a command that was never registered, where Bukkit's check lets that call
        // succeed.
        if (map != commandMap) return false;
        map = null;
        return true;
    }
}
