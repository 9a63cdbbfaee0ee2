/*
 * Shows the loaded addons in one of two modes, chosen by whether addon is null: a grid of every
 * addon with its version, author, wrapped description and status, or one addon's page with its
 * feature sections and the buttons it contributes. Clicking a list entry builds a new page
 * instance for that addon, and the page's Back builds a fresh list. The parent passed in is
 * carried through both so the list's own Back still leads to it. Turning addons on and off,
 * loading and reloading are handed to AddonManager, whose enable and reload return an error text
 * or null on success.
 */
package com.torronor.menu;

import com.torronor.AddonManager;
import com.torronor.TorroNor;
import com.torronor.ConfigManager;
import com.torronor.feature.Feature;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Lists the addons: who made each one, what version it is and what it adds.
 * Jar addons can be turned off and on here. With an addon set, shows that
 * addon's own page.
 */
public final class AddonsMenu extends BaseMenu {

	private final BaseMenu parent;
	private final AddonManager.Addon addon; // null = list of all addons

	public AddonsMenu(TorroNor plugin, Player player, BaseMenu parent) {
		this(plugin, player, parent, null);
	}

	/**
	 * Private so page instances are only made here; the public constructor always starts on the
	 * list.
	 */
	private AddonsMenu(TorroNor plugin, Player player, BaseMenu parent, AddonManager.Addon addon) {
		super(plugin, player);
		this.parent = parent;
		this.addon = addon;
	}

	@Override
	protected String getTitle() {
		return addon == null ? "Addons" : "Addon " + addon.name();
	}

	@Override
	protected void build() {
		fillBorder();
		addNavigation(parent);

		if (addon == null) buildAddonList();
		else buildAddonPage();
	}

	private void buildAddonList() {
		AddonManager addons = plugin.addons();

		setItem(4, MenuItems.createItem(Material.ENCHANTED_BOOK, "&5&lAddons",
				List.of("&7Addons add new placeholders, conditions,",
						"&7features and buttons to TorroNor.", "",
						"&7Install: put the jar in",
						"&fplugins/TorroNor/addons/", "&7then click &fLoad new addons&7.")));

		int index = 0;
		for (AddonManager.Addon a : addons.all()) {
			// Only as many addons as there are content slots (28) are shown; any further ones get
			// no entry.
			if (index >= CONTENT_SLOTS.length) break;
			boolean on = addons.isOn(a);
			List<String> lore = new ArrayList<>();
			lore.add("&7Version: &f" + a.version() + "  &7by &f" + a.author());
			if (!a.description().isEmpty()) {
				for (String line : MenuItems.wrapLines(a.description(), 34)) lore.add("&7" + line);
			}
			lore.add("");
			// Non-jar addons are marked (plugin) and get no right-click toggle, because only jar
			// addons can be switched here.
			lore.add("&7Status: " + (on ? "&a&lON" : "&c&lOFF") + (a.isAddon() ? "" : " &8(plugin)"));
			lore.add("&7Adds: &f" + a.registeredCount() + " &7things");
			lore.add("");
			lore.add("&e▸ Left-click &7open");
			if (a.isAddon()) lore.add("&e▸ Right-click &7turn " + (on ? "off" : "on"));

			Material m = on ? Material.ENCHANTED_BOOK : Material.BOOK;
			setButton(CONTENT_SLOTS[index++],
					MenuItems.withGlint(MenuItems.createItem(m,
							(on ? "&a● &f&l" : "&c● &7&l") + a.name(), lore), on), click -> {
						// isEnabled is asked again at click time instead of using the captured on,
						// so the toggle follows the current state.
						if (click.isRightClick() && a.isAddon()) {
							String error = null;
							if (addons.isOn(a)) addons.disable(a);
							else error = addons.enable(a);
							// disable returns nothing, so turning off always counts as success;
							// only enable can produce a message for the player.
							if (error == null) playSuccessSound();
							else { playErrorSound(); plugin.messages().sendPrefixed(player, "&c" + error); }
							refresh();
						} else {
							playClickSound();
							new AddonsMenu(plugin, player, parent, a).open();
						}
					});
		}

		// The notice uses slot 22, inside the content grid, which is free because no addon entries
		// were placed.
		if (addons.all().isEmpty()) {
			setItem(22, MenuItems.createItem(Material.GRAY_DYE, "&7No addons yet",
					List.of("&7Put addon jars in", "&fplugins/TorroNor/addons/",
							"&7and click &fLoad new addons&7.")));
		}

		setButton(49, MenuItems.createItem(Material.HOPPER, "&a&lLoad new addons",
				List.of("&7Loads jars added to the", "&7addons folder since the start.",
						"", "&e▸ Click")), click -> {
			// loadNew returns the number of addons it added, which the action bar shows.
			int n = addons.loadNew();
			playSuccessSound();
			player.sendActionBar(MenuItems.toComponent("&a✔ Loaded " + n + " new addon(s)"));
			refresh();
		});
	}

	private void buildAddonPage() {
		AddonManager addons = plugin.addons();
		// on is read once per build; the toggle button below uses this snapshot, and refresh after
		// each click rebuilds it with the new state.
		boolean on = addons.isOn(addon);

		setItem(4, MenuItems.withGlint(MenuItems.createItem(Material.ENCHANTED_BOOK,
				"&5&l" + addon.name() + " &7v" + addon.version(),
				List.of("&7by &f" + addon.author(),
						"&7Status: " + (on ? "&a&lON" : "&c&lOFF"))), on));

		// The content this addon contributes, as live sections to edit.
		int index = 0;
		for (Feature f : addon.features()) {
			if (index >= CONTENT_SLOTS.length) break;
			// The settings file comes from the feature's key, and the section menu gets this page
			// as its parent so its Back returns here.
			String fileName = ConfigManager.featurePath(f.key());
			setButton(CONTENT_SLOTS[index++],
					MenuItems.withGlint(MenuItems.createItem(Material.COMPARATOR,
							(f.enabled() ? "&a● &f&l" : "&c● &7&l") + f.key(),
							List.of("&7A feature of this addon", "&7File: &8" + fileName,
									"", "&e▸ Click &7edit settings")), f.enabled()),
					click -> {
						playClickSound();
						new SectionMenu(plugin, player, fileName, List.of(), f.key(), this).open();
					});
		}
		for (AddonManager.AddonButton b : addons.buttons()) {
			// Features fill the grid first and buttons follow on the same index; buttons from
			// other addons, and any left over once the 28 slots are full, are skipped.
			if (!b.addonName().equals(addon.name()) || index >= CONTENT_SLOTS.length) continue;
			setButton(CONTENT_SLOTS[index++],
					MenuItems.createItemWithComponents(b.material(), b.name(), b.lore()),
					click -> {
						playClickSound();
						b.action().accept(player);
					});
		}
		// index is still 0 only when no feature and no button was placed.
		if (index == 0) {
			setItem(22, MenuItems.createItem(Material.GRAY_DYE, "&7Nothing to show",
					List.of("&7This addon has no settings", "&7or buttons here.")));
		}

		if (addon.isAddon()) {
			setButton(48, MenuItems.createItem(on ? Material.RED_DYE : Material.LIME_DYE,
					on ? "&c&lTurn off" : "&a&lTurn on",
					List.of("&7Stays like this after a restart.")), click -> {
						String error = null;
						if (on) addons.disable(addon); else error = addons.enable(addon);
						if (error != null) { playErrorSound(); plugin.messages().sendPrefixed(player, "&c" + error); }
						else playSuccessSound();
						refresh();
					});
			setButton(50, MenuItems.createItem(Material.EMERALD, "&a&lReload addon",
					List.of("&7Starts it again from its jar",
							"&7(use it after replacing the jar).")), click -> {
						// On a failed reload the player is sent to the parent menu instead of
						// reopening this page.
						String error = addons.reload(addon);
						if (error != null) {
							playErrorSound();
							plugin.messages().sendPrefixed(player, "&c" + error);
							parent.open();
							return;
						}
						playSuccessSound();
						// Look the addon up again after the reload and reopen the page on it.
						AddonManager.Addon fresh = addons.find(addon.name());
						new AddonsMenu(plugin, player, parent, fresh).open();
					});
		}
	}

	// On an addon's page the bottom-left goes back to the addon list.
	@Override
	protected void addNavigation(BaseMenu parent) {
		// The list keeps the normal BaseMenu Close or Back in the same bottom-left slot.
		if (addon == null) {
			super.addNavigation(parent);
			return;
		}
		// The new list gets the original parent, so its own Back still leads where the list was
		// opened from.
		setButton(45, MenuItems.createItem(Material.ARROW, "&eBack",
				List.of("&7Back to the addon list")), click -> {
					playClickSound();
					new AddonsMenu(plugin, player, parent).open();
				});
	}
}
