/*
 * Static helpers that turn '&'-coded text into Adventure components and build menu ItemStacks from
 * them. Every display name and lore line gets italic set to false unless the text sets italic
 * itself, which cancels the default italic on custom item names. createItem, createBlankItem and
 * createHead all pass through createItemWithComponents. withGlint and wrapLines stand on their
 * own.
 */
package com.torronor.menu;

import com.torronor.ComponentUtil;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Creacion de items de menu con Adventure: sin italica heredada y con
 * colores en nombre y lore.
 */
public final class MenuItems {

    /** Pasa una linea con colores a Component sin cursiva. */
    public static Component toComponent(String text) {
        // decorationIfAbsent only fills in italic when the parsed text leaves it unset, so an
        // explicit italic code in the text is kept.
        return ComponentUtil.toComponent(text)
                .decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }

    /** Texto simple con color fijo, sin cursiva. */
    public static Component coloredText(String text, NamedTextColor color) {
        return Component.text(text, color).decoration(TextDecoration.ITALIC, false);
    }

    /** Crea un item con nombre y lore ya convertidos a Component sin cursiva. */
    public static ItemStack createItem(Material material, String name, List<String> loreLines) {
        List<Component> lore = new ArrayList<>();
        for (String line : loreLines) {
            // Each line is converted separately, one component per lore line.
            lore.add(toComponent(line));
        }
        return createItemWithComponents(material, toComponent(name), lore);
    }

    /** Crea un item con componentes ya listos. */
    public static ItemStack createItemWithComponents(Material material, Component name, List<Component> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Some materials, such as AIR, have no meta; the item is then returned without name or
        // lore.
        if (meta == null) return item;
        // Components passed in directly are cleaned here too, so callers that skip toComponent
        // still get non-italic text.
        meta.displayName(name.decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE));
        List<Component> cleanLore = new ArrayList<>();
        for (Component line : lore) {
            cleanLore.add(line.decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE));
        }
        meta.lore(cleanLore);
        // Oculta todos los atributos y encantos del item.
        meta.addItemFlags(ItemFlag.values());
        item.setItemMeta(meta);
        return item;
    }

    /** Aplica el destello de encantamiento a un item existente ("esta activo"). */
    public static ItemStack withGlint(ItemStack item, boolean glint) {
        // false leaves the item untouched; it does not remove a glint already set.
        if (!glint) return item;
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setEnchantmentGlintOverride(true);
            item.setItemMeta(meta);
        }
        return item;
    }

    /** Crea un item vacio con un espacio como nombre. */
    public static ItemStack createBlankItem(Material material) {
        return createItemWithComponents(material, Component.text(" "), List.of());
    }

    /** Cabeza de jugador con la skin del dueno indicado. */
    public static ItemStack createHead(OfflinePlayer owner, String name, List<String> loreLines) {
        ItemStack item = createItem(Material.PLAYER_HEAD, name, loreLines);
        // The meta from createItem already holds the name and lore, so setting the owner keeps
        // them.
        if (item.getItemMeta() instanceof SkullMeta meta) {
            meta.setOwningPlayer(owner);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Parte un texto en lineas de como mucho <code>width</code> caracteres.
     * Conserva los saltos de linea que el texto trae.
     */
    public static List<String> wrapLines(String text, int width) {
        List<String> lines = new ArrayList<>();
        if (text == null) return lines;
        // The -1 limit keeps trailing empty pieces, so "a\n" yields ["a", ""] and blank lines are
        // preserved.
        for (String raw : text.split("\n", -1)) {
            String rest = raw;
            // Hard cut with no word boundaries. "abcdefg" at width 3 gives "abc", "def", "g";
            // "abcdef" gives "abc", "def" with no empty tail, because the loop stops at exactly
            // width.
            while (rest.length() > width) {
                lines.add(rest.substring(0, width));
                rest = rest.substring(width);
            }
            lines.add(rest);
        }
        return lines;
    }
}
