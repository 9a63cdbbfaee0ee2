/*
 * Parses a "key [volume] [pitch]" spec and plays it to one player through Adventure on the MASTER
 * source. Volume and pitch default to 1.0, and a null or blank spec, a null player or an invalid
 * key plays nothing.
 */
package com.torronor.feature;

import java.util.Locale;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;

import org.bukkit.entity.Player;

/**
 * Plays sounds described as text, with optional volume and pitch:
 * {@code "entity.player.ping"}, or {@code "toast 1 2"} = sound volume pitch.
 *
 * Keys without '.' or ':' are treated as enum-style names (UI_BUTTON_CLICK -> ui.button.click);
 * otherwise they are used as keys (minecraft:ui.button.click). Invalid sounds are ignored.
 */
public final class SoundPlayer {

    public static void play(Player player, String spec) {
        if (spec == null || spec.isBlank() || player == null) return;
        // Split on single spaces. Parsing stops at the first bad number, so "toast x 2" keeps both
        // values at 1.0, and "toast 0.5 x" gives volume 0.5 and pitch 1.0.
        String[] p = spec.trim().split(" ");
        float volume = 1.0f;
        float pitch = 1.0f;
        try {
            if (p.length > 1) volume = Float.parseFloat(p[1]);
            if (p.length > 2) pitch = Float.parseFloat(p[2]);
        } catch (NumberFormatException ignored) {
        }
        String key = p[0];
        if (!key.contains(".") && !key.contains(":")) {
            // For example, UI_BUTTON_CLICK becomes ui.button.click. The key is lowercased again
            // before Key.key, so dotted keys with capitals work as well.
            key = key.toLowerCase(Locale.ROOT).replace('_', '.');
        }
        try {
            // Key.key throws on an invalid key, and that exception is swallowed, so the sound is
            // skipped.
            player.playSound(Sound.sound(Key.key(key.toLowerCase(Locale.ROOT)), Sound.Source.MASTER, volume, pitch));
        } catch (Exception ignored) {
        }
    }
}
