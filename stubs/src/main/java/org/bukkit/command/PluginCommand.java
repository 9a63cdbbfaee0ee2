/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.command;

import java.util.List;
import org.bukkit.plugin.Plugin;

/** A command declared in plugin.yml, run by the executor the plug-in sets. */
public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String description, String usage, List<String> aliases, Plugin owner) {
        super(name, description, usage, aliases);
        this.owner = owner;
    }

    public Plugin getPlugin() { return owner; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public CommandExecutor getExecutor() { return executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // A disabled owner gives false here; Bukkit throws CommandException instead.
        if (!owner.isEnabled()) return false;
        if (getPermission() != null && !sender.hasPermission(getPermission())) {
            sender.sendMessage(net.kyori.adventure.text.Component.text("I'm sorry, but you do not have permission to perform this command."));
            return true;
        }
        boolean ok = executor != null && executor.onCommand(sender, this, label, args);
        if (!ok && !getUsage().isEmpty()) {
            sender.sendMessage(net.kyori.adventure.text.Component.text(getUsage().replace("<command>", label)));
        }
        // Returns true even when the executor failed, where Bukkit returns the executor's result.
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (completer != null) {
            List<String> out = completer.onTabComplete(sender, this, alias, args);
            if (out != null) return out;
        }
        return List.of();
    }
}
