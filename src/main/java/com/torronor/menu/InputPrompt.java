/*
 * Asks a player for one line of text in chat: closes the menu, shows what is asked and the current
 * value, and hands the answer (or a cancel) on through ChatPrompts.
 */
package com.torronor.menu;

import com.torronor.ComponentUtil;
import com.torronor.TorroNor;

import java.util.function.Consumer;

import org.bukkit.entity.Player;

public final class InputPrompt {

    private InputPrompt() {
    }

    public static void ask(TorroNor plugin, Player player, String label, String current,
                           Consumer<String> callback, Runnable onCancel) {
        player.closeInventory();
        ChatPrompts.start(player, callback, onCancel);
        player.sendMessage(ComponentUtil.toComponent(plugin.messages().translate("prefix")
                + "&eType the " + label + " in chat &7(or &fcancel&7)."));
        if (current != null) player.sendMessage(ComponentUtil.toComponent("&7Now: &f").append(net.kyori.adventure.text.Component.text(current)));
    }
}
