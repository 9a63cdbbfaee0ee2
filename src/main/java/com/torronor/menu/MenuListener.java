/*
 * Connects Bukkit events to the menus. Clicks in a menu are cancelled, and for top-inventory slots
 * the menu's handleClick runs one tick later. Drags over a menu are cancelled. Chat goes to
 * ChatPrompts while a prompt is pending, and a pending prompt is dropped when the player quits.
 */
package com.torronor.menu;

import com.torronor.TorroNor;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** Routes inventory and chat events of every TorroNor menu to the BaseMenu instance. */
public final class MenuListener implements Listener {

	private final TorroNor plugin;

	public MenuListener(TorroNor plugin) {
		this.plugin = plugin;
	}

	@EventHandler(priority = EventPriority.HIGH)
	public void onClick(InventoryClickEvent event) {
		// Identify the menu via the inventory holder.
		if (!(event.getInventory().getHolder() instanceof BaseMenu menu)) return;
		// Cancelled before the other checks, so no item can be moved while a menu is open, even by
		// clicks in the player's own inventory.
		event.setCancelled(true);
		if (!(event.getWhoClicked() instanceof Player)) return;
		// Negative raw slots are outside the window, and those at or past the top inventory's size
		// belong to the player's inventory; only top slots, where getSlot equals the raw slot,
		// reach the menu.
		if (event.getRawSlot() < 0 || event.getRawSlot() >= event.getView().getTopInventory().getSize()) return;

		final int slot = event.getSlot();
		final ClickType click = event.getClick();
		// Run next tick so changes to the inventory happen outside the event.
		Bukkit.getScheduler().runTask(plugin, () -> {
			// Skips the action if the player closed the menu or switched to another one before the
			// task ran.
			if (event.getWhoClicked().getOpenInventory().getTopInventory().getHolder() == menu) {
				menu.handleClick(slot, click);
			}
		});
	}

	@EventHandler
	public void onDrag(InventoryDragEvent event) {
		if (event.getInventory().getHolder() instanceof BaseMenu) {
			event.setCancelled(true);
		}
	}

	/** Intercepts chat lines while a player is typing into a menu prompt. */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onChat(AsyncChatEvent event) {
		// LOWEST runs before other listeners, and the text is the original message as plain text
		// without formatting.
		Player player = event.getPlayer();
		if (!ChatPrompts.isPrompting(player)) return;
		event.setCancelled(true);
		String text = PlainTextComponentSerializer.plainText().serialize(event.originalMessage());
		ChatPrompts.handleInput(plugin, player, text);
	}

	@EventHandler
	public void onClose(InventoryCloseEvent event) {
		if (plugin.debug() && event.getInventory().getHolder() instanceof BaseMenu) {
			plugin.getLogger().info("[debug] menu closed, reason " + event.getReason());
		}
	}

	/** Drop a pending chat prompt if the player leaves. */
	@EventHandler
	public void onQuit(PlayerQuitEvent event) {
		ChatPrompts.cancel(event.getPlayer());
	}
}
