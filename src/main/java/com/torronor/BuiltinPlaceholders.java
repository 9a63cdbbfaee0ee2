/*
 * The placeholders TorroNor resolves itself. Player placeholders give "" when there is no player.
 */
package com.torronor;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Gives a value for each name in NAMES, and null for any other name.
 */
public final class BuiltinPlaceholders {

    /**
     * online, time, date and tps are answered before the player check; the rest need a player.
     */
    public static final String[] NAMES = {
            "player", "displayname", "world", "online", "ping", "ping_colored", "health", "maxhealth",
            "kills", "group", "group_display", "afk", "time", "date", "tps",
    };

    private BuiltinPlaceholders() {
    }

    /** The value of a built-in placeholder name (without %), or null when the name is not built in. */
    public static String resolve(TorroNor plugin, Player player, String name) {
        // Handles the names that need no player.
        switch (name) {
            case "online": return String.valueOf(Vanish.countVisible());
            // LocalDateTime.now() uses the server's default time zone.
            case "time": return LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
            case "date": return LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
            // The first entry of getTPS, capped at 20 and printed with a dot decimal, e.g. 19.96
            // gives "20.0".
            case "tps": return String.format(Locale.US, "%.1f", Math.min(20.0, Bukkit.getTPS()[0]));
            default: break;
        }
        // Unknown names give null; known player names give "" without a player.
        if (!java.util.Arrays.asList(NAMES).contains(name)) return null;
        if (player == null) return "";
        return switch (name) {
            case "player" -> player.getName();
            case "displayname" -> LegacyComponentSerializer.legacyAmpersand().serialize(player.displayName());
            case "world" -> player.getWorld().getName();
            case "ping" -> String.valueOf(player.getPing());
            // Green under 100 ms, yellow under 250 ms, red above.
            case "ping_colored" -> (player.getPing() < 100 ? "&a" : player.getPing() < 250 ? "&e" : "&c") + player.getPing();
            // Rounded up, so 7.5 health shows as 8.
            case "health" -> String.valueOf((int) Math.ceil(player.getHealth()));
            case "maxhealth" -> String.valueOf((int) Math.ceil(player.getMaxHealth()));
            case "kills" -> String.valueOf(plugin.kills().killsOf(player));
            case "group" -> plugin.groups().groupOf(player).name();
            case "group_display" -> plugin.groups().valueOf(player, "display");
            // After the cases above, only "afk" is left to reach default.
            default -> plugin.afk().isAfk(player) ? plugin.afk().text() : "";
        };
    }
}
