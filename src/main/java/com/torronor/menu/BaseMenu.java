/*
 * Base for every menu screen: a subclass gives a title, a row count and build, and open creates a
 * fresh inventory held by this menu, lets build fill it and shows it. build places items with
 * setItem or setButton; setButton also records a click action for the slot, which handleClick
 * later looks up. Listeners find the menu through the inventory's holder. refresh rebuilds in the
 * same inventory while it is still the player's open top inventory, and otherwise does a full
 * open.
 */
package com.torronor.menu;

import com.torronor.TorroNor;
import com.torronor.ComponentUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Shared shell for the whole TorroNor menu. Owns the inventory, the click map
 * and the frame (border + navigation) so every screen only has to fill the
 * content area. Clicks are resolved by slot to the action stored for it.
 */
public abstract class BaseMenu implements InventoryHolder {

	/** Content slots of a 6-row chest, left to right, top to bottom. */
	public static final int[] CONTENT_SLOTS = {
			10, 11, 12, 13, 14, 15, 16,
			19, 20, 21, 22, 23, 24, 25,
			28, 29, 30, 31, 32, 33, 34,
			37, 38, 39, 40, 41, 42, 43
	};

	protected final TorroNor plugin;
	protected final Player player;

	private Inventory inventory;
	/**
	 * One action per slot; setting a slot again replaces its action.
	 */
	private final Map<Integer, Consumer<ClickType>> buttons = new HashMap<>();

	protected BaseMenu(TorroNor plugin, Player player) {
		this.plugin = plugin;
		this.player = player;
	}

	protected abstract String getTitle();

	protected abstract void build();

	protected int rows() {
		return 6;
	}

	public void open() {
		Component title = ComponentUtil.toComponent(
				"<gradient:#ff5555:#ffaa00><bold>TorroNor</bold></gradient> "
						+ "<dark_gray>» <gray>" + getTitle());
		// Created before build because setItem, setButton and fillBorder write straight into it.
		inventory = Bukkit.createInventory(this, rows() * 9, title);
		build();
		player.openInventory(inventory);
	}

	/** Rebuild in place - used after an edit so the menu shows fresh data. */
	public void refresh() {
		// If the menu was never opened or the player is looking at another inventory, a full open
		// is done instead, which also brings this menu back to the front.
		if (inventory == null || player.getOpenInventory().getTopInventory().getHolder() != this) {
			open();
			return;
		}
		inventory.clear();
		// Actions are cleared along with the items so the previous build's actions can't fire on
		// slots the new build leaves empty.
		buttons.clear();
		build();
	}

	@Override
	public Inventory getInventory() {
		return inventory;
	}

	protected void setItem(int slot, ItemStack item) {
		inventory.setItem(slot, item);
	}

	protected void setButton(int slot, ItemStack item, Consumer<ClickType> action) {
		inventory.setItem(slot, item);
		buttons.put(slot, action);
	}

	/** Executes whatever is mapped to the clicked slot. */
	public void handleClick(int slot, ClickType clickType) {
		Consumer<ClickType> action = buttons.get(slot);
		if (action == null) return;
		// A throwing action is caught here: the player hears the error sound, a warning is logged,
		// and the stack trace is printed only in debug mode.
		try {
			action.accept(clickType);
		} catch (Throwable t) {
			playErrorSound();
			plugin.getLogger().warning("Menu error: " + t);
			if (plugin.debug()) t.printStackTrace();
		}
	}

	protected void fillBorder() {
		ItemStack dark = MenuItems.createBlankItem(Material.BLACK_STAINED_GLASS_PANE);
		ItemStack gray = MenuItems.createBlankItem(Material.GRAY_STAINED_GLASS_PANE);
		int size = rows() * 9;
		for (int i = 0; i < size; i++) {
			// With six rows, slots 0-8 and 45-53 turn gray, the first and last column (9, 17, 18,
			// 26 and so on) turn dark, and every other slot is set to null, which also wipes old
			// content.
			inventory.setItem(i, (i < 9 || i >= size - 9) ? gray : ((i % 9 == 0 || i % 9 == 8) ? dark : null));
		}
		// Red corner accents.
		ItemStack red = MenuItems.createBlankItem(Material.RED_STAINED_GLASS_PANE);
		// For six rows the corners are 0, 8, 45 and 53, drawn over the gray.
		for (int corner : new int[]{0, 8, size - 9, size - 1}) inventory.setItem(corner, red);
	}

	protected void addNavigation(BaseMenu parent) {
		// First slot of the bottom row: 45 for six rows, 18 for three.
		int row = (rows() * 9) - 9;
		if (parent == null) {
			setButton(row, MenuItems.createItem(Material.BARRIER, "&cClose",
					List.of("&7Close this menu")), click -> player.closeInventory());
		} else {
			setButton(row, MenuItems.createItem(Material.ARROW, "&eBack",
					List.of("&7Back to the previous menu")), click -> {
						playClickSound();
						parent.open();
					});
		}
	}

	protected void addCloseButton() {
		// Middle of the bottom row: 49 for six rows.
		setButton(rows() * 9 - 5, MenuItems.createItem(Material.BARRIER, "&cClose",
				List.of("&7Close the menu")), click -> player.closeInventory());
	}

	protected void playClickSound() {
		player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.2f);
	}

	protected void playSuccessSound() {
		player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f, 1.4f);
	}

	protected void playErrorSound() {
		player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.6f, 1.0f);
	}
}
