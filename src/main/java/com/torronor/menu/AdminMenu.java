/*
 * The in-game admin panel behind /btab admin. The top rows hold one button per config file, in
 * allFiles order, each opening that file in the section editor; a feature file shows whether its
 * feature is on. The fourth row opens the health presets, the online players, the backups and the
 * addons, reloads everything, and carries the buttons that addons register.
 */
package com.torronor.menu;

import com.torronor.AddonManager;
import com.torronor.TorroNor;
import com.torronor.feature.Feature;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** Main admin panel. */
public final class AdminMenu extends BaseMenu {

	/**
	 * Slots 37 to 43 form the tool row: indexes 0 to 4 hold the fixed buttons below and indexes 5
	 * and 6 are left for addon buttons.
	 */
	private static final int[] TOOL_SLOTS = {37, 38, 39, 40, 41, 42, 43};

	public AdminMenu(TorroNor plugin, Player player) {
		super(plugin, player);
	}

	public static void open(TorroNor plugin, Player player) {
		new AdminMenu(plugin, player).open();
	}

	@Override
	protected String getTitle() {
		return "Admin";
	}

	@Override
	protected void build() {
		fillBorder();
		addCloseButton();
		setItem(4, MenuItems.createItem(Material.COMMAND_BLOCK, "&6&lTorroNor admin",
				List.of("&7Click a file to edit it here.", "&7Changes apply on save.")));

		List<String> files = plugin.files().allFiles();
		// At most 21 files get a button (seven tool slots times three); any later file in allFiles
		// gets none.
		for (int i = 0; i < files.size() && i < TOOL_SLOTS.length * 3; i++) {
			String file = files.get(i);
			Feature feature = featureOf(file);
			// Keeps the last path part and strips ".yml", so "features/chat.yml" gives "chat";
			// replace removes every ".yml" in that name, not only the ending.
			String title = file.substring(file.lastIndexOf('/') + 1).replace(".yml", "");
			// A file that is some feature's config gets a comparator with a green or red dot for
			// its state, glinting while enabled; any other file gets a book.
			ItemStack item = feature == null
					? MenuItems.createItem(Material.BOOK, "&f&l" + title, List.of("&7File: &8" + file, "", "&e▸ Click &7edit"))
					: MenuItems.withGlint(MenuItems.createItem(Material.COMPARATOR,
							(feature.enabled() ? "&a● &f&l" : "&c● &7&l") + title,
							List.of("&7Feature file: &8" + file, "", "&e▸ Click &7edit")), feature.enabled());
			// file and title are fresh locals per loop step, so each button opens its own file, at
			// the root path (empty list), with this menu as the one to return to.
			setButton(CONTENT_SLOTS[i], item, click -> {
				playClickSound();
				new SectionMenu(plugin, player, file, List.of(), title, this).open();
			});
		}

		setButton(TOOL_SLOTS[0], MenuItems.createItem(Material.RED_DYE, "&c&lHearts & health",
				List.of("&7Below the name and in tab")), click -> {
					playClickSound();
					new HealthMenu(plugin, player, this).open();
				});
		setButton(TOOL_SLOTS[1], MenuItems.createItem(Material.PLAYER_HEAD, "&b&lPlayers",
				List.of("&7Groups, values and toggles", "&7of online players")), click -> {
					playClickSound();
					new PlayerListMenu(plugin, player, this).open();
				});
		setButton(TOOL_SLOTS[2], MenuItems.createItem(Material.CHEST, "&e&lBackups",
				List.of("&7Restore an earlier file")), click -> {
					playClickSound();
					new BackupsMenu(plugin, player, this).open();
				});
		setButton(TOOL_SLOTS[3], MenuItems.createItem(Material.ENCHANTED_BOOK, "&5&lAddons",
				List.of("&7Installed addons")), click -> {
					playClickSound();
					new AddonsMenu(plugin, player, this).open();
				});
		setButton(TOOL_SLOTS[4], MenuItems.createItem(Material.LIME_DYE, "&a&lReload",
				List.of("&7Read every file again")), click -> {
					// The reload is timed so the "reloaded" message can show the elapsed
					// milliseconds; refresh then redraws the menu so the feature dots match the
					// reloaded state.
					long start = System.currentTimeMillis();
					plugin.loadAll();
					playSuccessSound();
					plugin.messages().sendMessage(player, "reloaded", System.currentTimeMillis() - start);
					refresh();
				});
		// Addon buttons start after the five fixed tools, so only two fit; the loop stops at the
		// end of the row and any further addon buttons are not shown.
		int slot = 5;
		for (AddonManager.AddonButton b : plugin.addons().buttons()) {
			if (slot >= TOOL_SLOTS.length) break;
			setButton(TOOL_SLOTS[slot++], MenuItems.createItemWithComponents(b.material(), b.name(), b.lore()),
					click -> {
						playClickSound();
						b.action().accept(player);
					});
		}
	}

	private Feature featureOf(String file) {
		// Compares the file with each feature's config path from ConfigManager.featurePath; null
		// means the file belongs to no feature.
		for (Feature feature : plugin.features()) {
			if (file.equals(com.torronor.ConfigManager.featurePath(feature.key()))) return feature;
		}
		return null;
	}
}
