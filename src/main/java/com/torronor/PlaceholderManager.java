/*
 * Fills in text for a player: {symbols} from symbols.yml, then %tokens%: %animation:name%,
 * leaderboard tokens (%lb_name:board:n% %lb_value:board:n% %lb_rank:board% %lb_score:board%),
 * addon placeholders (%token% or %token:argument%), conditional placeholders from config.yml and
 * the built-in ones. Unknown tokens stay as typed.
 */
package com.torronor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Each %token% goes through resolve in a fixed order: animation, then leaderboard, then
 * addon-registered tokens, then conditional placeholders, then built-ins. An addon token or
 * conditional name that matches a built-in therefore hides the built-in.
 */
public final class PlaceholderManager {

    private final TorroNor plugin;
    private final Map<String, String> symbols = new LinkedHashMap<>();
    /**
     * Keys are stored lowercased, and resolve looks them up by the lowercased head, so "%Money%"
     * and "%money%" reach the same resolver.
     */
    private final Map<String, BiFunction<Player, String, String>> registered = new LinkedHashMap<>();
    /**
     * Stays null until load runs; resolve checks for null before using it.
     */
    private ConfigurationSection conditional;

    public PlaceholderManager(TorroNor plugin) {
        this.plugin = plugin;
    }

    /** symbols.yml holds name: text pairs; conditional holds name: {condition, true, false}. */
    public void load(ConfigurationSection symbolFile, ConfigurationSection conditional) {
        symbols.clear();
        if (symbolFile != null) {
            // Accepts a file whose pairs sit under a top-level "symbols" section, or a file whose
            // pairs sit at the root.
            ConfigurationSection section = symbolFile.isConfigurationSection("symbols") ? symbolFile.getConfigurationSection("symbols") : symbolFile;
            for (String key : section.getKeys(false)) symbols.put(key, section.getString(key, ""));
        }
        this.conditional = conditional;
    }

    public Map<String, String> symbols() {
        return symbols;
    }

    public void register(String token, BiFunction<Player, String, String> resolver) {
        registered.put(token.toLowerCase(), resolver);
    }

    public void unregister(String token) {
        registered.remove(token.toLowerCase());
    }

    public boolean hasPlaceholderApi() {
        return Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI");
    }

    public boolean hasVault() {
        return Bukkit.getPluginManager().isPluginEnabled("Vault");
    }

    public String apply(Player player, String text) {
        return apply(player, text, 0);
    }

    private String apply(Player player, String text, int depth) {
        if (text == null) return "";
        // Symbols are replaced before the % scan, so a symbol's text may hold %tokens% that then
        // resolve. Replacement follows insertion order: with a: "{b}" listed before b: "x", the
        // text "{a}" becomes "{b}" and then "x"; with b listed first, "{b}" would be left as is.
        for (var symbol : symbols.entrySet()) text = text.replace("{" + symbol.getKey() + "}", symbol.getValue());
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int start = text.indexOf('%', i);
            // When no closing % remains, the loop stops and the rest of the text is copied
            // unchanged at the return.
            int end = start < 0 ? -1 : text.indexOf('%', start + 1);
            if (end < 0) break;
            String value = resolve(player, text.substring(start + 1, end), depth);
            if (value == null) {
                // Not a token: keep the first % and look again from the second.
                out.append(text, i, end);
                // For "100% of %player%", the first pair encloses " of ", which is rejected for
                // its space. "100% of " is kept, and scanning restarts at the % before player,
                // which then resolves.
                i = end;
            } else {
                out.append(text, i, start).append(value);
                i = end + 1;
            }
        }
        // Copies whatever follows the last consumed token, including any unmatched %.
        return out.append(text.substring(i)).toString();
    }

    private String resolve(Player player, String token, int depth) {
        // Rejecting "%%" and tokens with spaces lets ordinary percent signs in prose pass through.
        if (token.isEmpty() || token.contains(" ")) return null;
        String lower = token.toLowerCase();
        int colon = lower.indexOf(':');
        String head = colon < 0 ? lower : lower.substring(0, colon);
        // The head is lowercased but the argument keeps its case: "%Lb_Name:Kills:3%" gives head
        // "lb_name" and argument "Kills:3".
        String arg = colon < 0 ? "" : token.substring(colon + 1);
        if (head.equals("animation")) {
            String frame = plugin.animations().frame(arg);
            // The depth limit of 5 stops frames that refer to their own animation from recursing
            // without end; at the limit the frame is returned unexpanded.
            return frame == null ? null : depth < 5 ? apply(player, frame, depth + 1) : frame;
        }
        // A null from leaderboard, for a bad position or an unknown lb_ head, falls through so
        // that addons and built-ins still get a chance.
        if (head.startsWith("lb_") && colon > 0) {
            String value = leaderboard(player, head, arg);
            if (value != null) return value;
        }
        BiFunction<Player, String, String> resolver = registered.get(head);
        if (resolver != null) {
            String value = resolver.apply(player, arg);
            // A registered token is always consumed; a null from its resolver becomes empty text
            // rather than leaving the token as typed.
            return value == null ? "" : value;
        }
        // Conditional sections are looked up by the full token in its original case, unlike the
        // lowercased head used for registered tokens.
        ConfigurationSection c = conditional == null ? null : conditional.getConfigurationSection(token);
        if (c != null && depth < 5) {
            // Without a player the condition counts as failed, so the "false" text is used.
            boolean pass = player != null && plugin.conditions().test(player, c.getString("condition", ""));
            return apply(player, c.getString(pass ? "true" : "false", ""), depth + 1);
        }
        return BuiltinPlaceholders.resolve(plugin, player, lower);
    }

    private String leaderboard(Player player, String head, String arg) {
        Leaderboards boards = plugin.leaderboards();
        // "kills:3" gives board "kills" at position 3, and "kills" alone gives position 1. Parts
        // after the second are ignored.
        String[] parts = arg.split(":");
        int n = 1;
        if (parts.length > 1) {
            try {
                n = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return switch (head) {
            case "lb_name" -> boards.nameAt(parts[0], n);
            case "lb_value" -> boards.valueAt(parts[0], n);
            // Rank and score are per player, so without a player they become empty text.
            case "lb_rank" -> player == null ? "" : String.valueOf(boards.rankOf(player, parts[0]));
            case "lb_score" -> player == null ? "" : boards.scoreOf(player, parts[0]);
            default -> null;
        };
    }
}
