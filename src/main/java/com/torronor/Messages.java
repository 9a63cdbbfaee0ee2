/*
 * Holds the messages section and prefix, turns keys into text with numbered arguments, and sends
 * the result colourised after the prefix.
 */
package com.torronor;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/** Looks up configured messages and sends them with the configured prefix. */
public final class Messages {

    private final TorroNor plugin;
    private ConfigurationSection messages;
    private String prefix = "";

    public Messages(TorroNor plugin) {
        this.plugin = plugin;
    }

    public void load(ConfigurationSection section) {
        this.messages = section;
        // A missing prefix key falls back to the built-in default; an empty string in the config
        // keeps an empty prefix.
        this.prefix = section.getString("prefix");
        if (this.prefix == null) {
            this.prefix = "&8[&cBound&fTab&8] &7";
        }
    }

    public String translate(String key, Object... args) {
        // An unknown key, or no section loaded yet, returns the key itself. Arguments then replace
        // {0}, {1} and so on in order, so Wait {0}s with argument 2 becomes Wait 2s.
        String value = messages == null ? null : messages.getString(key);
        if (value == null) {
            value = key;
        }
        for (int i = 0; i < args.length; i++) {
            value = value.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return value;
    }

    public void sendMessage(CommandSender sender, String key, Object... args) {
        String format = translate(key, args);
        // A message configured as an empty string is not sent at all.
        if (format.isEmpty()) return;
        // Placeholders resolve against the sender when it is a player, and against null otherwise.
        sender.sendMessage(ComponentUtil.toComponent(prefix + plugin.placeholders().apply(sender instanceof Player p ? p : null, format)));
    }

    /**
     * Sends the raw text after the prefix, skipping key lookup and placeholders.
     */
    public void sendPrefixed(CommandSender sender, String message) {
        sender.sendMessage(ComponentUtil.toComponent(prefix + message));
    }
}
