/*
 * Sends each player the header and footer of the first design whose condition (with worlds and
 * regions) matches them, and sets their entry in the tab list from the group keys tab-prefix,
 * tab-name and tab-suffix.
 */
package com.torronor.feature;

import com.torronor.TorroNor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/** Tab list header, footer and player names. */
public final class TablistFeature extends Feature {

    private record Design(String condition, String header, String footer) {}

    private final Map<String, Design> designs = new LinkedHashMap<>();

    public TablistFeature(TorroNor plugin) {
        super(plugin, "tablist");
    }

    @Override
    protected void read(ConfigurationSection sec) {
        designs.clear();
        ConfigurationSection all = sec.getConfigurationSection("designs");
        if (all == null) return;
        for (String name : all.getKeys(false)) {
            ConfigurationSection d = all.getConfigurationSection(name);
            if (d == null) continue;
            designs.put(name, new Design(conditionWithPlaces(d),
                    joinLines(d.getStringList("header")), joinLines(d.getStringList("footer"))));
        }
    }

    /** Name of the design this player sees, or "none". */
    public String designFor(Player player) {
        for (Map.Entry<String, Design> e : designs.entrySet()) {
            if (plugin.conditions().test(player, e.getValue().condition())) return e.getKey();
        }
        return "none";
    }

    @Override
    public void tick() {
        for (Player player : new ArrayList<>(Bukkit.getOnlinePlayers())) {
            if (!active(player)) {
                clear(player);
                continue;
            }
            Design design = designs.get(designFor(player));
            if (design != null) {
                player.sendPlayerListHeaderAndFooter(comp(player, design.header()), comp(player, design.footer()));
            }
            String name = plugin.groups().valueOf(player, "tab-name");
            player.playerListName(comp(player, plugin.groups().valueOf(player, "tab-prefix")
                    + (name.isEmpty() ? plugin.groups().valueOf(player, "name-color") + "%player%" : name) + plugin.groups().valueOf(player, "tab-suffix")));
        }
    }

    @Override
    public void unload() {
        for (Player player : Bukkit.getOnlinePlayers()) clear(player);
    }

    private static void clear(Player player) {
        player.sendPlayerListHeaderAndFooter(net.kyori.adventure.text.Component.empty(),
                net.kyori.adventure.text.Component.empty());
        player.playerListName(null);
    }
}
