/*
 * Lists the backup copies returned by the plugin's file manager, up to the 28 content slots, each
 * showing the file name, when it was saved and its size. Clicking one opens a confirm screen;
 * confirming restores that copy, reloads the plugin and opens a fresh backups list.
 */
package com.torronor.menu;

import com.torronor.TorroNor;
import com.torronor.ConfigManager;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Every file TorroNor keeps a copy of before a change replaced it. Click one to
 * put that copy back into place and reload.
 */
public final class BackupsMenu extends BaseMenu {

	private final BaseMenu parent;

	public BackupsMenu(TorroNor plugin, Player player, BaseMenu parent) {
		super(plugin, player);
		this.parent = parent;
	}

	@Override
	protected String getTitle() {
		return "Backups";
	}

	@Override
	protected void build() {
		fillBorder();
		addNavigation(parent);

		// Falls back to 10 when backups.keep is missing; here it only feeds the info text.
		int keep = plugin.files().get("config.yml").getInt("backups.keep", 10);
		setItem(4, MenuItems.createItem(Material.CHEST, "&6&lBackups",
				List.of("&7Before a file is changed from this panel,",
						"&7a copy is saved in &fplugins/TorroNor/backups/&7.",
						"&7Keeps the newest &f" + keep + " &7of every file",
						"&8(config.yml -> backups.keep)")));

		List<File> backups = plugin.files().listBackups();
		if (backups.isEmpty()) {
			setItem(22, MenuItems.createItem(Material.GRAY_DYE, "&7No backups yet",
					List.of("&7They are made when you change",
							"&7something in /torronor admin.")));
			// Returning early leaves just the border, navigation and info card.
			return;
		}

		for (int i = 0; i < Math.min(CONTENT_SLOTS.length, backups.size()); i++) {
			final File backup = backups.get(i);
			String name = backup.getName();
			String when = ConfigManager.formatBackupTime(name);
			// Keeps the part after the first "__" and turns a leading "features_" into
			// "features/", so "X__features_chat.yml" is shown as "features/chat.yml".
			String shortName = name.substring(name.indexOf("__") + 2).replaceFirst("^features_", "features/");
			double kb = backup.length() / 1024.0;
			// kb > 1 is strict, so files of up to 1024 bytes show raw bytes; 2560 bytes shows "2.5
			// KB", with a dot because of Locale.US.
			String size = kb > 1 ? String.format(Locale.US, "%.1f KB", kb) : backup.length() + " bytes";

			setButton(CONTENT_SLOTS[i], MenuItems.createItem(Material.PAPER, "&f" + shortName,
					List.of("&7Saved: &f" + when, "&8" + size, "",
							"&e▸ Click &7to put this copy back")), click -> {
						playClickSound();
						new ConfirmMenu(plugin, player,
								"Put back " + shortName + " from " + when + "?",
								() -> {
									try {
										String restored = plugin.files().restore(backup);
										// Any exception from restore or the reload ends up in the
										// catch and is shown to the player.
										plugin.loadAll(); // reload applies the restored file
										playSuccessSound();
										player.sendActionBar(MenuItems.toComponent("&a✔ Put back " + restored));
									} catch (Exception ex) {
										playErrorSound();
										plugin.messages().sendPrefixed(player, "&cCould not restore: " + ex.getMessage());
									}
									// A new menu is opened on both success and failure so the list
									// is read again.
									new BackupsMenu(plugin, player, parent).open();
								}, this).open();
					});
		}
	}
}
