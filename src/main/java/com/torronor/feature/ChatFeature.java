/*
 * Formats chat. The format's {prefix} and {color} are the sender's group keys chat-prefix and
 * chat-color, {name} is name-color before the name, and placeholders are resolved for the sender.
 * The message itself is never parsed, so players cannot inject colors or placeholders; it takes
 * the style that {color} leaves at its place.
 */
package com.torronor.feature;

import com.torronor.ComponentUtil;
import com.torronor.TorroNor;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextReplacementConfig;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/** Chat format with group prefixes and colors. */
public final class ChatFeature extends Feature implements Listener {

    /** Stands for the message inside the format until the message component replaces it. */
    private static final String MARK = "\uE000";

    private String format = "{prefix}{name}&7: {color}{message}";

    public ChatFeature(TorroNor plugin) {
        super(plugin, "chat");
    }

    @Override
    protected void read(ConfigurationSection sec) {
        format = sec.getString("format", format);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        if (!active(player)) return;
        Component line = render(player, event.message());
        event.renderer((source, name, message, viewer) -> line);
    }

    /** The formatted chat line for one message. */
    Component render(Player player, Component message) {
        String text = format.replace("{prefix}", plugin.groups().valueOf(player, "chat-prefix"))
                .replace("{name}", plugin.groups().valueOf(player, "name-color") + "%displayname%")
                .replace("{color}", plugin.groups().valueOf(player, "chat-color"));
        String resolved = ph(player, text.replace("{message}", MARK));
        return ComponentUtil.toComponent(resolved).replaceText(TextReplacementConfig.builder()
                .matchLiteral(MARK).replacement(message).build());
    }

    @Override
    public void tick() {
        // Chat is formatted as it is sent; there is nothing to redraw.
    }

    @Override
    public boolean refreshOnJoin() {
        return false;
    }
}
