/*
 * Vanish plug-ins mark hidden players with the "vanished" metadata; this reads that mark.
 */
package com.torronor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;

/** Whether a player is vanished, and how many online players are not. */
public final class Vanish {

    private Vanish() {
    }

    public static boolean isVanished(Player player) {
        for (MetadataValue value : player.getMetadata("vanished")) {
            if (value.asBoolean()) return true;
        }
        return false;
    }

    public static int countVisible() {
        int count = 0;
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!isVanished(player)) count++;
        }
        return count;
    }
}
