/*
 * Turns configured text into Adventure components: legacy & colour codes and &#rrggbb hex are
 * rewritten as MiniMessage tags first, so both styles can be mixed in one line.
 */
package com.torronor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/** Text to component and back to plain text. */
public final class ComponentUtil {

    /**
     * Hex colours such as "&#ff0000" become "<#ff0000>" before any legacy code is looked at.
     */
    private static final Pattern HEX = Pattern.compile("[&§]#([0-9a-fA-F]{6})");
    /**
     * Digits 0-9 and a-f are colours; k-o and r are formats.
     */
    private static final Pattern LEGACY = Pattern.compile("[&§]([0-9a-fk-orA-FK-OR])");
    private static final String[] TAGS = {
            "black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple", "gold", "gray",
            "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white"};

    private ComponentUtil() {
    }

    public static Component toComponent(String text) {
        if (text == null || text.isEmpty()) return Component.empty();
        String s = HEX.matcher(text).replaceAll("<#$1>");
        Matcher m = LEGACY.matcher(s);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            char c = Character.toLowerCase(m.group(1).charAt(0));
            String tag = switch (c) {
                case 'k' -> "<obfuscated>";
                case 'l' -> "<bold>";
                case 'm' -> "<strikethrough>";
                case 'n' -> "<underlined>";
                case 'o' -> "<italic>";
                case 'r' -> "<reset>";
                // A colour code's hex digit indexes TAGS, e.g. "&c" gives 12, "red", so the output
                // is "<reset><red>"; the reset clears earlier formats.
                default -> "<reset><" + TAGS[Character.digit(c, 16)] + ">";
            };
            // quoteReplacement keeps the tag as literal text in appendReplacement.
            m.appendReplacement(out, Matcher.quoteReplacement(tag));
        }
        m.appendTail(out);
        // MiniMessage tags already in the text are parsed together with the rewritten codes.
        return MiniMessage.miniMessage().deserialize(out.toString());
    }

    /**
     * Drops every colour and format, e.g. "&aHi" gives "Hi".
     */
    public static String plain(String text) {
        return PlainTextComponentSerializer.plainText().serialize(toComponent(text));
    }
}
