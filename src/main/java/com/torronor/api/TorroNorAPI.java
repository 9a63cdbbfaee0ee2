/*
 * What addons and other plug-ins may ask of TorroNor: fill in placeholders, a player's group, and
 * a Registrar for another plug-in to add placeholders, conditions and the rest.
 */
package com.torronor.api;

import com.torronor.TorroNor;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class TorroNorAPI {

    private final TorroNor plugin;

    public TorroNorAPI(TorroNor plugin) {
        this.plugin = plugin;
    }

    /** The text with every placeholder filled in for the player (null for none). */
    public String parse(Player player, String text) {
        return plugin.placeholders().apply(player, text);
    }

    /** The name of the group the player is shown as. */
    public String groupOf(Player player) {
        return plugin.groups().groupOf(player).name();
    }

    /** Where another plug-in registers its additions; it is listed with the addons. */
    public Registrar registrar(Plugin other) {
        return plugin.addons().registrar(other);
    }
}
