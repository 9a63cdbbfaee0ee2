/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/** Static access to the one running server. */
public final class Bukkit {
    private static Server server;
    private Bukkit() {}
    /**
     * Replaces any server already set, while Bukkit's setServer throws
     * UnsupportedOperationException when a server is already set.
     */
    public static void setServer(Server s) { server = s; }
    public static Server getServer() { return server; }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static CommandMap getCommandMap() { return server.getCommandMap(); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static boolean dispatchCommand(CommandSender sender, String line) { return server.dispatchCommand(sender, line); }
    public static Inventory createInventory(InventoryHolder holder, int size, Component title) { return server.createInventory(holder, size, title); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static double getAverageTickTime() { return server.getAverageTickTime(); }
    public static double[] getTPS() { return server.getTPS(); }
    public static ScoreboardManager getScoreboardManager() { return server.getScoreboardManager(); }
    public static int getCurrentTick() { return server.getCurrentTick(); }
}
