/*
 * Top lists from leaderboards.yml. Each board reads a placeholder (its source) for every online
 * player on refresh, keeps the best score seen last for each player name, and saves the scores in
 * leaderboard-data.yml so they outlast a restart.
 */
package com.torronor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * refresh is the only place that reads sources; the name, value and rank methods only sort the
 * scores already stored.
 */
public final class Leaderboards {

    public record Entry(String name, String displayName, String source) {}

    private final TorroNor plugin;
    /**
     * Keyed by lower-cased board name, in file order.
     */
    private final Map<String, Entry> boards = new LinkedHashMap<>();
    /**
     * Lower-cased board name to player name to score; scores of boards no longer in the file are
     * still loaded and saved again.
     */
    private final Map<String, Map<String, Double>> scores = new HashMap<>();
    private boolean enabled;
    private BukkitTask task;

    public Leaderboards(TorroNor plugin) {
        this.plugin = plugin;
    }

    private File dataFile() {
        return new File(plugin.getDataFolder(), "leaderboard-data.yml");
    }

    public void load(ConfigurationSection config) {
        // Cancels the previous timer, so a reload does not leave two refresh tasks running.
        if (task != null) task.cancel();
        task = null;
        boards.clear();
        // Scores are re-read from the data file below; refresh and removePlayer save after every
        // change.
        scores.clear();
        enabled = config != null && config.getBoolean("enabled", false);
        ConfigurationSection section = config == null ? null : config.getConfigurationSection("boards");
        if (section != null) {
            for (String name : section.getKeys(false)) {
                ConfigurationSection b = section.getConfigurationSection(name);
                if (b == null) continue;
                boards.put(name.toLowerCase(Locale.ROOT), new Entry(name, b.getString("display-name", name), b.getString("source", "")));
            }
        }
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(dataFile());
        for (String board : saved.getKeys(false)) {
            ConfigurationSection s = saved.getConfigurationSection(board);
            if (s == null) continue;
            Map<String, Double> map = scores.computeIfAbsent(board.toLowerCase(Locale.ROOT), k -> new HashMap<>());
            for (String player : s.getKeys(false)) map.put(player, s.getDouble(player));
        }
        if (enabled) {
            // config cannot be null here, since enabled needs it; 60 seconds gives 1200 ticks, and
            // the least is 1 second.
            long period = Math.max(1, config.getInt("refresh-seconds", 60)) * 20L;
            // The first refresh comes after one full period, not at once.
            task = Bukkit.getScheduler().runTaskTimer(plugin, this::refresh, period, period);
        }
    }

    public boolean enabled() {
        return enabled;
    }

    public List<String> names() {
        List<String> names = new ArrayList<>();
        for (Entry entry : boards.values()) names.add(entry.name());
        return names;
    }

    public Entry find(String name) {
        return name == null ? null : boards.get(name.toLowerCase(Locale.ROOT));
    }

    /** Reads every board's source for each online player and saves the scores. */
    public void refresh() {
        for (Entry entry : boards.values()) {
            Map<String, Double> map = scores.computeIfAbsent(entry.name().toLowerCase(Locale.ROOT), k -> new HashMap<>());
            for (Player player : Bukkit.getOnlinePlayers()) {
                // The source is expanded for the player, then stripped to plain text, so "&a12" is
                // read as 12.
                String value = ComponentUtil.plain(plugin.placeholders().apply(player, entry.source())).trim();
                try {
                    // Stored under the player's exact name; each refresh replaces that player's
                    // previous score.
                    map.put(player.getName(), Double.parseDouble(value));
                } catch (NumberFormatException ignored) {
                    // A source that does not give a number leaves the old score.
                }
            }
        }
        save();
    }

    /** Removes a player (or everyone for "*") from every board; returns how many players went. */
    public int removePlayer(String name) {
        // A set, so a player who is on several boards is counted once.
        java.util.Set<String> removed = new java.util.HashSet<>();
        for (Map<String, Double> map : scores.values()) {
            // "*" empties every board.
            if (name.equals("*")) {
                removed.addAll(map.keySet());
                map.clear();
            } else {
                // Iterates over a copy of the keys, since entries are removed from the map.
                for (String player : new ArrayList<>(map.keySet())) {
                    if (player.equalsIgnoreCase(name) && map.remove(player) != null) removed.add(player.toLowerCase(Locale.ROOT));
                }
            }
        }
        save();
        return removed.size();
    }

    private List<Map.Entry<String, Double>> sorted(String board) {
        List<Map.Entry<String, Double>> list = new ArrayList<>(scores.getOrDefault(board.toLowerCase(Locale.ROOT), Map.of()).entrySet());
        // Highest score first, ties by name: Cal=9, Amy=5, Bob=5 sorts as Cal, Amy, Bob.
        list.sort(Map.Entry.<String, Double>comparingByValue(Comparator.reverseOrder()).thenComparing(Map.Entry.comparingByKey()));
        return list;
    }

    /** The name at 1-based place n, or "---" when nobody holds it. */
    public String nameAt(String board, int n) {
        List<Map.Entry<String, Double>> list = sorted(board);
        return n >= 1 && n <= list.size() ? list.get(n - 1).getKey() : "---";
    }

    /** The score at 1-based place n, or "0" when nobody holds it. */
    public String valueAt(String board, int n) {
        List<Map.Entry<String, Double>> list = sorted(board);
        return n >= 1 && n <= list.size() ? format(list.get(n - 1).getValue()) : "0";
    }

    /** The player's 1-based place, or 0 when they have no score on the board. */
    public int rankOf(Player player, String board) {
        List<Map.Entry<String, Double>> list = sorted(board);
        for (int i = 0; i < list.size(); i++) {
            // Matches the player's name exactly, including case.
            if (list.get(i).getKey().equals(player.getName())) return i + 1;
        }
        return 0;
    }

    public String scoreOf(Player player, String board) {
        Double score = scores.getOrDefault(board.toLowerCase(Locale.ROOT), Map.of()).get(player.getName());
        return format(score == null ? 0 : score);
    }

    private static String format(double value) {
        // Whole numbers print without decimals, others with two: 12.0 gives "12", 3.14159 gives
        // "3.14".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.2f", value);
    }

    public void save() {
        YamlConfiguration out = new YamlConfiguration();
        for (var board : scores.entrySet()) {
            // The board.player path is the layout load reads back.
            for (var score : board.getValue().entrySet()) out.set(board.getKey() + "." + score.getKey(), score.getValue());
        }
        try {
            out.save(dataFile());
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save leaderboard-data.yml: " + e.getMessage());
        }
    }
}
