/*
 * Parses and evaluates condition text for one player in a single recursive pass, without building
 * a separate parse tree. evaluate splits on || and then &&, and evaluateTerm removes a leading !
 * and any enclosing parentheses. evaluateSingle then tries, in order, the prefixed checks, the
 * registered custom predicates, the named conditions from load, and finally compareExpression,
 * which resolves placeholders on each side. Parentheses and named conditions both re-enter
 * evaluate one level deeper, and once past depth 8 an expression counts as true, which also ends
 * chains of named conditions that refer to each other. Custom predicates live in a concurrent map,
 * while the named-condition map is a plain HashMap that each load clears and refills.
 */
package com.torronor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Evaluates "conditions" - small boolean expressions.
 *
 * <p>Syntax summary:
 * <ul>
 *   <li>{@code &&} (and), {@code ||} (or), {@code !} (not), parentheses for grouping</li>
 *   <li>{@code permission:node}  /  {@code perm:node}</li>
 *   <li>{@code world:name}, {@code world:a,b,c}</li>
 *   <li>{@code gamemode:survival}</li>
 *   <li>{@code group:vip}</li>
 *   <li>{@code region:hub}</li>
 *   <li>any custom condition added with {@link #register}, and any named condition
 *       from the loaded {@code conditions:} section</li>
 *   <li>comparisons: {@code %player_x% >= 5}, {@code a = b}, {@code a != b},
 *       {@code a ~= sub} (contains), {@code a !~ sub} (does not contain),
 *       {@code a ^= prefix} (starts with), {@code a $= suffix} (ends with);
 *       text comparisons ignore case</li>
 *   <li>a bare value is true when it is "true", "yes" or a non-zero number</li>
 * </ul>
 */
public final class ConditionEvaluator {

    /** Named conditions added through {@link #register}. */
    private final Map<String, BiPredicate<Player, String>> customConditions =
            new ConcurrentHashMap<>();

    /**
     * Names are stored lower-cased and evaluateSingle looks them up lower-cased, so registration
     * and use ignore case; registering the same name again replaces the earlier predicate.
     */
    public void register(String name, BiPredicate<Player, String> predicate) {
        customConditions.put(name.toLowerCase(Locale.ROOT), predicate);
    }

    public void unregister(String name) {
        customConditions.remove(name.toLowerCase(Locale.ROOT));
    }


    /**
     * compareExpression picks the operator that starts earliest and prefers the longer token at an
     * equal index, so "a >= 5" uses ">=" at index 2 rather than ">" at the same index or "=" at
     * index 3.
     */
    private static final String[] OPERATORS = {">=", "<=", "!=", "==", "!~", "~=", "^=", "$=", ">", "<", "="};

    private final TorroNor plugin;
    /**
     * Named conditions keyed by lower-cased name; only load fills this map, and evaluateSingle
     * reads it.
     */
    private final Map<String, String> conditions = new HashMap<>();
    private final WorldGuardHook regions;

    public ConditionEvaluator(TorroNor plugin) {
        this.plugin = plugin;
        this.regions = new WorldGuardHook(plugin);
    }

    public WorldGuardHook getRegions() {
        return regions;
    }

    // ----------------------------------------------------------------- data

    /** Loads the named conditions from the given {@code conditions:} section. */
    public void load(ConfigurationSection section) {
        // Clearing first means a reload drops names that are gone from the section, and a null
        // section leaves no named conditions at all.
        conditions.clear();
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            Object raw = section.get(key);
            // A string value is stored as is; a list is joined with &&, so ["perm:a", "world:b"]
            // becomes "perm:a && world:b"; values of any other type are skipped.
            if (raw instanceof String s) {
                conditions.put(key.toLowerCase(Locale.ROOT), s);
            } else if (section.isList(key)) {
                conditions.put(key.toLowerCase(Locale.ROOT), String.join(" && ", section.getStringList(key)));
            }
        }
    }

    /** The names of all loaded named conditions. */
    public Set<String> conditionNames() {
        // This is the map's live key set, so its contents change with the next load.
        return conditions.keySet();
    }

    // ----------------------------------------------------------- evaluate

    public boolean test(Player player, String expression) {
        return evaluate(player, expression, 0);
    }

    /**
     * Returns true for null, blank or over-deep input. The || parts are tried in order, and the
     * first one whose && parts all pass returns true; an && chain stops at its first false term,
     * so later terms are never evaluated.
     */
    private boolean evaluate(Player player, String expression, int depth) {
        if (expression == null) {
            return true;
        }
        String expr = expression.trim();
        if (expr.isEmpty() || depth > 8) {
            return true;
        }

        // OR has the lowest precedence - only split at the top level of parentheses.
        for (String orPart : splitOutsideParens(expr, "||")) {
            boolean andAll = true;
            for (String andPart : splitOutsideParens(orPart, "&&")) {
                if (!evaluateTerm(player, andPart.trim(), depth)) {
                    andAll = false;
                    break;
                }
            }
            if (andAll) {
                return true;
            }
        }
        return false;
    }

    /** Splits on a separator, but never inside parentheses. */
    private static List<String> splitOutsideParens(String expr, String separator) {
        // Always returns at least one part: "a" gives ["a"], and "a ||" gives ["a ", ""], whose
        // empty part evaluateTerm treats as true. "a && (b || c) || d" split on "||" gives ["a &&
        // (b || c) ", " d"] because the inner || sits at depth 1.
        List<String> parts = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < expr.length(); i++) {
            char c = expr.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')' && depth > 0) {
                depth--;
            } else if (depth == 0 && expr.startsWith(separator, i)) {
                parts.add(expr.substring(start, i));
                start = i + separator.length();
                // Skips the rest of the separator so its characters are not scanned again.
                i += separator.length() - 1;
            }
        }
        parts.add(expr.substring(start));
        return parts;
    }

    /** A single term: optional leading '!', optionally wrapped in parentheses. */
    private boolean evaluateTerm(Player player, String term, int depth) {
        if (term.isEmpty()) {
            return true;
        }
        // Literal true and false are checked before any other form, ignoring case.
        if (term.equalsIgnoreCase("true")) {
            return true;
        }
        if (term.equalsIgnoreCase("false")) {
            return false;
        }

        boolean negate = false;
        String t = term;
        // A term that starts with != or !~ is left alone, so that ! is not read as negation.
        if (t.startsWith("!") && !t.startsWith("!=") && !t.startsWith("!~")) {
            negate = true;
            t = t.substring(1).trim();
        }

        // The inner text must be balanced, so "(a) = (b)" is not unwrapped to "a) = (b";
        // isBalanced rejects that inner text because its depth drops below zero.
        if (t.startsWith("(") && t.endsWith(")") && isBalanced(t.substring(1, t.length() - 1))) {
            boolean result = evaluate(player, t.substring(1, t.length() - 1), depth + 1);
            // negate != result flips the result only when negate is true.
            return negate != result;
        }

        return negate != evaluateSingle(player, t, depth);
    }

    private boolean evaluateSingle(Player player, String t, int depth) {
        // Prefixes are matched on a lower-cased copy, but arguments are cut from the original t,
        // so permission nodes and names keep their case.
        String lower = t.toLowerCase(Locale.ROOT);

        if (lower.startsWith("permission:") || lower.startsWith("perm:")) {
            int colon = t.indexOf(':');
            // Every check that needs the player is false when there is no player.
            return player != null && player.hasPermission(t.substring(colon + 1).trim());
        }

        if (lower.startsWith("world:")) {
            // world:, gamemode: and group: take a comma list and match any entry, ignoring case
            // and surrounding spaces, so "gamemode:survival, creative" matches a player whose game
            // mode name is SURVIVAL.
            return player != null && listContains(t.substring("world:".length()), player.getWorld().getName());
        }

        if (lower.startsWith("gamemode:")) {
            return player != null && listContains(t.substring("gamemode:".length()), player.getGameMode().name());
        }

        if (lower.startsWith("group:")) {
            return player != null && listContains(t.substring("group:".length()),
                    plugin.groups().groupOf(player).name());
        }

        if (lower.startsWith("region:")) {
            if (player == null) {
                return false;
            }
            // Each listed region name is trimmed and lower-cased before the lookup, so it matches
            // only names held lower-cased in the returned set.
            Set<String> playerRegions = regions.getRegions(player);
            for (String name : t.substring("region:".length()).split(",")) {
                if (playerRegions.contains(name.trim().toLowerCase(Locale.ROOT))) {
                    return true;
                }
            }
            return false;
        }

        // Custom conditions added through register(): "name:args" (or just "name").
        if (!customConditions.isEmpty()) {
            int colon = lower.indexOf(':');
            // The name is the text before the first colon, or the whole term; because colon > 0 is
            // required, a term that starts with a colon is looked up whole.
            String name = colon > 0 ? lower.substring(0, colon) : lower;
            BiPredicate<Player, String> custom = customConditions.get(name);
            // A bare name that is also a loaded named condition goes to that named condition; when
            // arguments follow a colon, the custom predicate is used.
            if (custom != null && (colon > 0 || !conditions.containsKey(lower))) {
                try {
                    String args = colon > 0 ? t.substring(colon + 1).trim() : "";
                    return custom.test(player, args);
                } catch (Throwable ignored) {
                    return false;
                }
            }
        }

        // A named condition loaded by load().
        String named = conditions.get(lower);
        if (named != null) {
            // The stored text is a full expression, so it may itself use ||, &&, parentheses and
            // other named conditions.
            return evaluate(player, named, depth + 1);
        }

        // Otherwise it is an expression - a comparison or a placeholder truthiness test.
        return compareExpression(player, t);
    }

    private static boolean listContains(String list, String value) {
        for (String entry : list.split(",")) {
            if (entry.trim().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    // ----------------------------------------------------------- comparisons

    private boolean compareExpression(Player player, String expr) {
        // Find the operator - the earliest occurrence wins, longest tokens breaking ties.
        int index = -1;
        String op = null;
        for (String candidate : OPERATORS) {
            int idx = expr.indexOf(candidate);
            // Requiring idx > 0 skips an operator at the very start, so there is always a
            // left-hand side; at an equal index the longer candidate replaces the shorter one.
            if (idx > 0 && (index < 0 || idx < index || (idx == index && candidate.length() > op.length()))) {
                index = idx;
                op = candidate;
            }
        }

        if (op == null) {
            // No operator - treat as a truthiness test on the (placeholder-resolved) value.
            String value = ComponentUtil.plain(plugin.placeholders().apply(player, expr)).trim();
            // After placeholders resolve, "yes" and "TRUE" pass, "2" and "-0.5" pass, "0" and
            // "0.0" fail, and any other text fails.
            return value.equalsIgnoreCase("true")
                    || value.equalsIgnoreCase("yes")
                    || (isNumeric(value) && Double.parseDouble(value) != 0);
        }

        // Each side is resolved separately through plugin.placeholders(), reduced to plain text
        // and trimmed, so "%player_x% >= 5" compares the resolved value with "5".
        String left = ComponentUtil.plain(plugin.placeholders().apply(player, expr.substring(0, index))).trim();
        String right = ComponentUtil.plain(plugin.placeholders().apply(player, expr.substring(index + op.length()))).trim();

        // Numbers are compared only when both sides parse: "10 = 10.0" is then true, while "10 =
        // ten" falls back to case-insensitive text equality.
        boolean numeric = isNumeric(left) && isNumeric(right);
        double l = numeric ? Double.parseDouble(left) : 0;
        double r = numeric ? Double.parseDouble(right) : 0;

        return switch (op) {
            case "==", "=" -> numeric ? l == r : left.equalsIgnoreCase(right);
            case "!=" -> numeric ? l != r : !left.equalsIgnoreCase(right);
            // The ordering operators need two numbers and are false whenever either side is text.
            case ">" -> numeric && l > r;
            case "<" -> numeric && l < r;
            case ">=" -> numeric && l >= r;
            case "<=" -> numeric && l <= r;
            // The contains, prefix and suffix operators always compare lower-cased text, even when
            // both sides are numbers.
            case "~=" -> left.toLowerCase().contains(right.toLowerCase());
            case "!~" -> !left.toLowerCase().contains(right.toLowerCase());
            case "^=" -> left.toLowerCase().startsWith(right.toLowerCase());
            case "$=" -> left.toLowerCase().endsWith(right.toLowerCase());
            default -> false;
        };
    }

    /**
     * Tracks depth like splitOutsideParens but fails as soon as a ')' has no matching '(', and at
     * the end requires every '(' to be closed.
     */
    private static boolean isBalanced(String s) {
        int depth = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')' && --depth < 0) {
                return false;
            }
        }
        return depth == 0;
    }

    /**
     * Whether text is a plain number that can be parsed as one. Text that
     * contains a comma never counts as a number, so it is compared as plain
     * text instead.
     */
    public static boolean isNumericText(String s) {
        return isNumeric(s);
    }

    static boolean isNumeric(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        try {
            // Parsing with commas removed and then rejecting any comma means "1,000" is not
            // numeric and is compared as text; Double.parseDouble also accepts forms such as
            // "1e3".
            Double.parseDouble(s.replace(",", ""));
            return !s.contains(",");
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
