/*
 * Builds a five-row menu of preset choices for how health is shown, one row for the below-name
 * feature file and one for the tab-objective feature file. build reads both files, works out which
 * preset each currently matches, and marks that preset with a check mark and a glint. Clicking a
 * preset merges its key map into the matching file, saves it, reloads the plugin through loadAll
 * and rebuilds the menu. The two Custom... buttons open SectionMenu on the same files for full
 * editing, with this menu as their parent.
 */
package com.torronor.menu;

import com.torronor.TorroNor;
import com.torronor.ConfigManager;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Las opciones de vida en un solo sitio: debajo del nombre y en la tabla.
 * El comportamiento de cada muestra se sigue editando con Custom... (el
 * configurador completo de seccion).
 */
public final class HealthMenu extends BaseMenu {

    /**
     * Menu handed to addNavigation.
     */
    private final BaseMenu parentMenu;

    public HealthMenu(TorroNor tab, Player player, BaseMenu parentMenu) {
        super(tab, player);
        this.parentMenu = parentMenu;
    }

    /**
     * Five rows give 45 slots, so the tab-list row at slots 28 to 34 sits in the fourth row (27 to
     * 35).
     */
    @Override
    protected int rows() { return 5; }

    @Override
    protected String getTitle() { return "Hearts & health"; }

    @Override
    protected void build() {
        fillBorder();

        // Both files are read fresh on every build, so after a click and refresh the glint follows
        // what is actually on disk.
        YamlConfiguration below = plugin.files().load(ConfigManager.featurePath("below-name"));
        YamlConfiguration tabObjective = plugin.files().load(ConfigManager.featurePath("tab-objective"));

        // A disabled file is "off" whatever its style; otherwise the style is lowercased,
        // defaulting to "number". For example, style "TEXT" with format
        // "&c%health%&7/&c%maxhealth% {heart}" becomes "text" and then "max".
        String belowMode = !below.getBoolean("enabled", true) ? "off"
            : below.getString("style", "number").toLowerCase();
        // The maxhealth test must run before the next line folds every remaining "text" into
        // "custom". "custom" and any unknown style match no preset, so nothing glows.
        if (belowMode.equals("text") && below.getString("format", "").contains("maxhealth")) belowMode = "max";
        if (belowMode.equals("text")) belowMode = "custom";

        // Modo actual de la tabla segun el render-type y el valor mostrado.
        String tabMode;
        // Checks run in a fixed order: disabled first, then render-type HEARTS wins over any
        // value. After that, the value is matched by substring in the order ping, health, kills. A
        // value of "%health%" gives "health", and anything else gives "custom", which has no
        // preset.
        if (!tabObjective.getBoolean("enabled", true)) {
            tabMode = "off";
        } else if ("HEARTS".equalsIgnoreCase(tabObjective.getString("render-type", "INTEGER"))) {
            tabMode = "hearts";
        } else {
            String value = tabObjective.getString("value", "");
            tabMode = value.contains("ping") ? "ping"
                : value.contains("health") ? "health"
                : value.contains("kills") ? "kills"
                : "custom";
        }

        setItem(4, MenuItems.createItem(Material.RED_DYE, "&c&l❤ Hearts & health",
                List.of("&7Pick how health is shown.",
                        "&7The chosen one glows.",
                        "",
                        "&8Tip: you never see the text under",
                        "&8your own name - check it with",
                        "&8a second player.")));

        // ---- Debajo del nombre ----
        setItem(10, MenuItems.createItem(Material.OAK_SIGN, "&f&lUnder the name",
                List.of("&7Below every player's nametag")));

        // Each preset map only overwrites the keys it lists; other keys in the file stay. "off"
        // writes only enabled=false, so the old style and format survive. Map.of rejects null
        // values, so clearing a key is done separately in addOption.
        addBelowNameOption(12, "number", belowMode, Material.RED_DYE,
                "&c20 ❤", "Number and a heart",
                Map.of("enabled", true, "style", "number", "value", "%health%",
                       "format", "&c%health% {heart}"));
        addBelowNameOption(13, "hearts", belowMode, Material.REDSTONE,
                "&c❤❤❤❤❤❤❤&7❤❤❤", "A row of 10 hearts",
                Map.of("enabled", true, "style", "hearts", "value", "%health%"));
        addBelowNameOption(14, "max", belowMode, Material.GLISTERING_MELON_SLICE,
                "&c18&7/&c20 ❤", "Health out of max",
                Map.of("enabled", true, "style", "text", "value", "%health%",
                       "format", "&c%health%&7/&c%maxhealth% {heart}"));
        addBelowNameOption(15, "off", belowMode, Material.GRAY_DYE,
                "&7Nothing", "Turn it off",
                Map.of("enabled", false));

        // Opens the full section editor for below-name with no extra arguments, returning here
        // through this.
        setButton(16, MenuItems.createItem(Material.WRITABLE_BOOK, "&eCustom...",
                        List.of("&7Edit every setting yourself", "", "&e▸ Click")),
                type -> { playClickSound(); new SectionMenu(plugin, player,
                        ConfigManager.featurePath("below-name"), List.of(), "Below name", this).open(); });

        // ---- En la tabla ----
        setItem(28, MenuItems.createItem(Material.OAK_HANGING_SIGN, "&f&lIn the tab list",
                List.of("&7Right side of every name in tab")));

        // Every enabled tab preset writes render-type, value, format and title together. Switching
        // from hearts to ping therefore also replaces the HEARTS render-type.
        addTabOption(29, "ping", tabMode, Material.CLOCK,
                "&a45&7ms", "Ping", Map.of("enabled", true, "render-type", "INTEGER",
                        "value", "%ping%", "format", "%ping_colored%&7ms", "title", "Ping"));
        addTabOption(30, "hearts", tabMode, Material.RED_DYE,
                "&c❤❤❤❤❤", "Real Minecraft hearts", Map.of("enabled", true, "render-type", "HEARTS",
                        "value", "%health%", "format", "", "title", "Health"));
        addTabOption(31, "health", tabMode, Material.GLISTERING_MELON_SLICE,
                "&c20 ❤", "Health number", Map.of("enabled", true, "render-type", "INTEGER",
                        "value", "%health%", "format", "&c%health% {heart}", "title", "Health"));
        addTabOption(32, "kills", tabMode, Material.IRON_SWORD,
                "&e12 ⚔", "Kills", Map.of("enabled", true, "render-type", "INTEGER",
                        "value", "%kills%", "format", "&e%kills% {sword}", "title", "Kills"));
        addTabOption(33, "off", tabMode, Material.GRAY_DYE,
                "&7Nothing", "Turn it off", Map.of("enabled", false));

        setButton(34, MenuItems.createItem(Material.WRITABLE_BOOK, "&eCustom...",
                        List.of("&7Edit every setting yourself", "", "&e▸ Click")),
                type -> { playClickSound(); new SectionMenu(plugin, player,
                        ConfigManager.featurePath("tab-objective"), List.of(), "Tab number", this).open(); });

        // Navigation is added after all content slots are set.
        addNavigation(parentMenu);
    }

    private void addBelowNameOption(int slot, String mode, String current, Material material,
                                    String look, String caption, Map<String, Object> values) {
        // Selected exactly when this preset's mode string equals the mode derived in build.
        addOption(slot, mode.equals(current), material, look, caption, "below-name", values);
    }

    private void addTabOption(int slot, String mode, String current, Material material,
                              String look, String caption, Map<String, Object> values) {
        addOption(slot, mode.equals(current), material, look, caption, "tab-objective", values);
    }

    /**
     * Shared by both rows. Selection only changes the name prefix, the last lore line and the
     * glint; the click handler is the same either way, so clicking the selected preset rewrites
     * the same values.
     */
    private void addOption(int slot, boolean selected, Material material, String look,
                           String caption, String featureKey, Map<String, Object> values) {
        setButton(slot, MenuItems.withGlint(MenuItems.createItem(material,
                        (selected ? "&a&l✔ " : "&f") + caption,
                        List.of("&7Looks like: " + look, "",
                                selected ? "&aSelected" : "&e▸ Click to use this")), selected),
                type -> {
                    String path = ConfigManager.featurePath(featureKey);
                    YamlConfiguration configurationFile = plugin.files().load(path);
                    // Keys are written one by one into the loaded file, so keys absent from the
                    // map keep their current values.
                    for (Map.Entry<String, Object> entry : values.entrySet()) {
                        configurationFile.set(entry.getKey(), entry.getValue());
                    }
                    // Debajo del nombre no se usa render-type.
                    if (featureKey.equals("below-name")) configurationFile.set("render-type", null);
                    try {
                        // The save runs before loadAll so the reload reads the new values. Any
                        // exception from either call lands in the catch, which logs it and plays
                        // the error sound.
                        plugin.files().save(path, configurationFile);
                        plugin.loadAll();
                        playSuccessSound();
                        player.sendActionBar(MenuItems.toComponent("&a✔ " + caption + " &7is now used"));
                    } catch (Exception e) {
                        plugin.getLogger().warning("Could not update " + path + ": " + e);
                        playErrorSound();
                    }
                    // Runs after both success and failure so the menu shows whatever the files now
                    // hold.
                    refresh();
                });
    }
}
