/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    Component displayName();
    void playerListName(Component name);
    Component playerListName();
    GameMode getGameMode();
    void playSound(Location location, Sound sound, float volume, float pitch);
    InventoryView openInventory(Inventory inventory);
    boolean performCommand(String command);
    void updateCommands();
    Scoreboard getScoreboard();
    void setScoreboard(Scoreboard scoreboard);
    boolean isDead();
    double getHealth();
    double getMaxHealth();
    boolean hasPotionEffect(PotionEffectType type);
    boolean isSneaking();
    double getHeight();
    int getPing();
    Player getKiller();
    boolean canSee(Player other);
    boolean unlistPlayer(Player other);
    boolean listPlayer(Player other);
    void hideEntity(Plugin plugin, Entity entity);
    void showEntity(Plugin plugin, Entity entity);
}
