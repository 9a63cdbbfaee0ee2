/*
 * Static helper that strips the [center] marker and left-pads the rest with spaces. The pixel
 * width is summed per character from ComponentUtil.plain of the text, and the padding aims its
 * midpoint at column 154. Lines without the marker, and null, come back unchanged.
 */
package com.torronor.feature;

import com.torronor.ComponentUtil;

/**
 * A line starting with {@code [center]} gets left-padded with spaces so its
 * approximate rendered width is centered. The width is estimated from per-char
 * advance widths of the visible text; bold text counts one extra pixel per char.
 */
public final class TextCenterer {

    private static final String MARKER = "[center]";

    /** Pixel column the text is centered on. */
    private static final int TAB_HALF_WIDTH = 154;

    public static String center(String text) {
        if (text == null || !text.startsWith(MARKER)) return text;
        String inner = text.substring(MARKER.length());
        // Width is measured on the plain output, but the returned line keeps the original markup.
        String visible = ComponentUtil.plain(inner);
        // Bold is all-or-nothing: one bold marker anywhere makes every non-space character count
        // one pixel wider.
        boolean bold = inner.contains("&l") || inner.contains("<bold>") || inner.contains("<b>");

        int width = 0;
        for (char c : visible.toCharArray()) width += charWidth(c, bold);
        // 4px per space.
        int columns = (TAB_HALF_WIDTH - (width / 2)) / 4;
        return " ".repeat(Math.max(0, columns)) + inner;
    }

    /** Approximate advance width of chars in the default MC font. */
    private static int charWidth(char c, boolean bold) {
        int w;
        switch (c) {
            case 'i': case '\'': case '|': case '!': case '.': case ',': case ':': case ';': w = 2; break;
            case 'l': case '`': w = 3; break;
            case ' ': case 't': case 'I': case '[': case ']': w = 4; break;
            case 'f': case 'k': case '(': case ')': case '{': case '}': case '<': case '>': case '*': case '"': w = 5; break;
            case '~': case '@': w = 7; break;
            default: w = 6; break;
        }
        return bold && c != ' ' ? w + 1 : w;
    }
}
