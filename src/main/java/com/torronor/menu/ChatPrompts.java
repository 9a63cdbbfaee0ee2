/*
 * Pending chat prompts: the next chat line of a prompted player goes to the prompt's callback on
 * the main thread instead of to chat; the word "cancel" runs onCancel instead.
 */
package com.torronor.menu;

import com.torronor.TorroNor;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class ChatPrompts {

    private record Prompt(Consumer<String> callback, Runnable onCancel) {}

    private static final Map<UUID, Prompt> PROMPTS = new ConcurrentHashMap<>();

    private ChatPrompts() {
    }

    static void start(Player player, Consumer<String> callback, Runnable onCancel) {
        PROMPTS.put(player.getUniqueId(), new Prompt(callback, onCancel));
    }

    public static boolean isPrompting(Player player) {
        return PROMPTS.containsKey(player.getUniqueId());
    }

    public static void handleInput(TorroNor plugin, Player player, String text) {
        Prompt prompt = PROMPTS.remove(player.getUniqueId());
        if (prompt == null) return;
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (text.trim().equalsIgnoreCase("cancel")) {
                if (prompt.onCancel() != null) prompt.onCancel().run();
            } else {
                prompt.callback().accept(text);
            }
        });
    }

    public static void cancel(Player player) {
        PROMPTS.remove(player.getUniqueId());
    }
}
