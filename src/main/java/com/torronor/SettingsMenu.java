/*
 * Shows a player a 27-slot chest GUI with four feature toggles and a close button, and reacts to
 * clicks in it. openMenu creates the inventory with a private MenuHolder, which is how the event
 * handlers recognise this menu among all open inventories. buildMenu draws the icons from the
 * current global and per-player states. Clicking a toggle slot flips that feature through
 * TorroNorCommand.toggleFeature and redraws the same inventory in place, so the open view updates
 * without reopening.
 */
package com.torronor;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The interactive in-game settings GUI.
 */
public final class SettingsMenu implements Listener {

    private final TorroNor plugin;

    public SettingsMenu(TorroNor plugin) {
        this.plugin = plugin;
    }

    /** Opens the settings menu for a player. */
    public static void openMenu(TorroNor plugin, Player player) {
        // The holder is created first and only receives its inventory afterwards, because
        // createInventory needs the holder as an argument.
        MenuHolder holder = new MenuHolder();
        // 27 slots make three rows of nine.
        Inventory inv = Bukkit.createInventory(holder, 27, ComponentUtil.toComponent(plugin.messages().translate("menu-title")));
        holder.inventory = inv;
        buildMenu(plugin, player, inv);
        player.openInventory(inv);
    }

    /** Fills the menu with the glass-pane frame and the current toggle states. */
    private static void buildMenu(TorroNor plugin, Player player, Inventory inv) {
        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ", List.of());
        // Every slot starts as a grey pane, so the icons stand out and each redraw overwrites the
        // previous state.
        for (int slot = 0; slot < inv.getSize(); slot++) {
            inv.setItem(slot, filler);
        }

        // The toggles sit at 10, 12, 14 and 16 in the middle row, and the close barrier at 22 in
        // the centre of the bottom row. onClick relies on these same slot numbers.
        inv.setItem(10, createToggleItem(plugin, Material.OAK_SIGN, "menu-scoreboard",
                plugin.sidebar().enabled(), plugin.sidebar().isEnabledFor(player)));
        inv.setItem(12, createToggleItem(plugin, Material.DRAGON_BREATH, "menu-bossbar",
                plugin.bossbar().enabled(), plugin.bossbar().isEnabledFor(player)));
        inv.setItem(14, createToggleItem(plugin, Material.PAPER, "menu-actionbar",
                plugin.actionbar().enabled(), plugin.actionbar().isEnabledFor(player)));
        inv.setItem(16, createToggleItem(plugin, Material.NAME_TAG, "menu-nametags",
                plugin.nametags().enabled(), plugin.nametags().isEnabledFor(player.getUniqueId())));
        inv.setItem(22, createItem(Material.BARRIER, plugin.messages().translate("menu-close"), List.of()));
    }

    /** Builds a toggle icon showing the on/off state, feature-off, and a click hint. */
    private static ItemStack createToggleItem(TorroNor plugin, Material material, String nameKey,
                                              boolean featureEnabled, boolean playerEnabled) {
        List<String> lore = new ArrayList<>();
        // A globally disabled feature shows as grey dye with only the disabled line and no click
        // hint, whatever the player's own setting.
        if (!featureEnabled) {
            lore.add(plugin.messages().translate("menu-disabled"));
        } else {
            lore.add(playerEnabled ? plugin.messages().translate("menu-state-on") : plugin.messages().translate("menu-state-off"));
            lore.add(plugin.messages().translate("menu-click"));
        }
        ItemStack item = createItem(featureEnabled ? material : Material.GRAY_DYE, plugin.messages().translate(nameKey), lore);
        // The enchantment glint marks a feature that is on for this player.
        if (featureEnabled && playerEnabled) {
            ItemMeta meta = item.getItemMeta();
            meta.setEnchantmentGlintOverride(true);
            item.setItemMeta(meta);
        }
        return item;
    }

    /** Creates an item with an Adventure display name and lore, italics stripped. */
    private static ItemStack createItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // The client renders custom item names and lore in italics by default, so italic is turned
        // off unless the colourised text already sets it.
        meta.displayName(ComponentUtil.toComponent(name).decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE));
        List<Component> loreLines = new ArrayList<>();
        for (String line : lore) {
            loreLines.add(ComponentUtil.toComponent(line).decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE));
        }
        meta.lore(loreLines);
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // The holder type identifies this menu; clicks in any other inventory are ignored.
        if (!(event.getInventory().getHolder() instanceof MenuHolder)) return;
        // Cancelling before the further checks blocks taking or moving items, including clicks in
        // the player's own inventory while the menu is open.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Only clicks in the menu itself act on anything; their raw slots 0 to 26 match the
        // indices used by buildMenu.
        if (event.getClickedInventory() != event.getInventory()) return;

        String feature = switch (event.getRawSlot()) {
            // A globally disabled feature maps to null, so clicking its grey icon does nothing.
            case 10 -> plugin.sidebar().enabled() ? "scoreboard" : null;
            case 12 -> plugin.bossbar().enabled() ? "bossbar" : null;
            case 14 -> plugin.actionbar().enabled() ? "actionbar" : null;
            case 16 -> plugin.nametags().enabled() ? "nametags" : null;
            case 22 -> {
                player.closeInventory();
                yield null;
            }
            default -> null;
        };
        if (feature == null) return;

        TorroNorCommand.toggleFeature(plugin, player, feature);
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.6f, 1.2f);
        // Rebuilding the open inventory refreshes the icons and lore after the toggle.
        buildMenu(plugin, player, event.getInventory());
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // A drag is a separate event from a click, so it is cancelled too; otherwise it could
        // place items into the menu.
        if (event.getInventory().getHolder() instanceof MenuHolder) {
            event.setCancelled(true);
        }
    }

    /** Inventory holder that backs the settings GUI, also tracking the open inventory. */
    private static final class MenuHolder implements InventoryHolder {
        /**
         * Set right after creation in openMenu and null until then.
         */
        Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
