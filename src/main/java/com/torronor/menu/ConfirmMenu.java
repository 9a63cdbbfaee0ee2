/*
 * Three-row yes/no screen: the message sits in the centre, Yes runs the given callback and No
 * reopens returnTo. Yes opens nothing by itself, so the callback has to open the next screen or
 * this one stays up.
 */
package com.torronor.menu;

import com.torronor.TorroNor;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * A small yes/no screen so a single stray click can never delete something.
 */
public final class ConfirmMenu extends BaseMenu {

	private final String message;
	private final Runnable onConfirm;
	private final BaseMenu returnTo;

	public ConfirmMenu(TorroNor plugin, Player player, String message, Runnable onConfirm, BaseMenu returnTo) {
		super(plugin, player);
		this.message = message;
		this.onConfirm = onConfirm;
		this.returnTo = returnTo;
	}

	/**
	 * 27 slots; 11, 13 and 15 sit in the middle row, left of centre, centre and right of centre.
	 */
	@Override
	protected int rows() {
		return 3;
	}

	@Override
	protected String getTitle() {
		return "Are you sure?";
	}

	@Override
	protected void build() {
		fillBorder();
		setItem(13, MenuItems.createItem(Material.PAPER, "&f" + message,
				List.of("&7This can't be undone.")));

		setButton(11, MenuItems.createItem(Material.LIME_CONCRETE, "&a&lYes, delete",
				List.of("&7Delete it")), click -> {
					playSuccessSound();
					onConfirm.run();
				});
		setButton(15, MenuItems.createItem(Material.RED_CONCRETE, "&c&lNo, go back",
				List.of("&7Keep it")), click -> {
					playClickSound();
					returnTo.open();
				});
	}
}
