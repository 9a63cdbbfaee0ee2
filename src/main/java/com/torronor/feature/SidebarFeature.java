/*
 * The sidebar on the right of the screen. Each player sees the first board in boards whose
 * condition (with worlds and regions) matches them, unless a board was forced on them with
 * showBoard, for a number of seconds or until /btab scoreboard auto. Lines are scores with custom
 * names and blank numbers, at most 15. A change of board fires ScoreboardChangeEvent.
 */
package com.torronor.feature;

import com.torronor.TorroNor;
import com.torronor.api.event.ScoreboardChangeEvent;

import io.papermc.paper.scoreboard.numbers.NumberFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.RenderType;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

/** Sidebar boards. */
public final class SidebarFeature extends Feature {

    private static final String OBJECTIVE = "torronor_side";
    private static final int MAX_LINES = 15;

    private record Board(String condition, String title, List<String> lines) {}

    /** A board shown by command; until is a System.currentTimeMillis time, or 0 for no end. */
    private record Forced(String board, long until) {}

    private final Map<String, Board> boards = new LinkedHashMap<>();
    private final Map<UUID, Forced> forced = new HashMap<>();
    private final Map<UUID, String> current = new HashMap<>();

    public SidebarFeature(TorroNor plugin) {
        super(plugin, "scoreboard");
    }

    @Override
    protected void read(ConfigurationSection sec) {
        boards.clear();
        ConfigurationSection all = sec.getConfigurationSection("boards");
        if (all == null) return;
        for (String name : all.getKeys(false)) {
            ConfigurationSection b = all.getConfigurationSection(name);
            if (b == null) continue;
            List<String> lines = b.getStringList("lines");
            boards.put(name, new Board(conditionWithPlaces(b), b.getString("title", ""),
                    lines.subList(0, Math.min(MAX_LINES, lines.size()))));
        }
    }

    public boolean isEnabledFor(Player player) {
        return plugin.data().getToggle(player.getUniqueId(), "scoreboard", true);
    }

    public List<String> boardNames() {
        return new ArrayList<>(boards.keySet());
    }

    /** Name of the board the player sees now, or "none". */
    public String currentBoard(Player player) {
        return current.getOrDefault(player.getUniqueId(), "none");
    }

    /** Forces a board on a player (null hands it back to the conditions); false for an unknown board. */
    public boolean showBoard(Player player, String board, int seconds) {
        if (board == null) {
            forced.remove(player.getUniqueId());
        } else if (!boards.containsKey(board)) {
            return false;
        } else {
            forced.put(player.getUniqueId(),
                    new Forced(board, seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0));
        }
        if (enabled) refresh(player);
        return true;
    }

    private String chooseBoard(Player player) {
        if (!active(player) || !isEnabledFor(player)) return null;
        Forced f = forced.get(player.getUniqueId());
        if (f != null && f.until() != 0 && f.until() < System.currentTimeMillis()) {
            forced.remove(player.getUniqueId());
            f = null;
        }
        if (f != null && boards.containsKey(f.board())) return f.board();
        for (Map.Entry<String, Board> e : boards.entrySet()) {
            if (plugin.conditions().test(player, e.getValue().condition())) return e.getKey();
        }
        return null;
    }

    /** Chooses and draws this player's board, or removes the sidebar when none applies. */
    public void refresh(Player player) {
        String name = chooseBoard(player);
        String old = name == null ? current.remove(player.getUniqueId()) : current.put(player.getUniqueId(), name);
        if (!Objects.equals(old, name)) {
            Bukkit.getPluginManager().callEvent(new ScoreboardChangeEvent(player, old, name));
        }
        if (name == null) {
            Scoreboard board = plugin.boards().boardOf(player);
            Objective objective = board == null ? null : board.getObjective(OBJECTIVE);
            if (objective != null) objective.unregister();
            return;
        }
        Board design = boards.get(name);
        Objective objective = TabObjectiveFeature.objective(plugin.boards().ensure(player), OBJECTIVE,
                DisplaySlot.SIDEBAR, comp(player, design.title()), RenderType.INTEGER);
        objective.numberFormat(NumberFormat.blank());
        for (int i = 0; i < MAX_LINES; i++) {
            Score score = objective.getScore("line" + i);
            if (i >= design.lines().size()) {
                if (score.isScoreSet()) score.resetScore();
                continue;
            }
            score.setScore(design.lines().size() - i);
            score.customName(comp(player, design.lines().get(i)));
        }
    }

    @Override
    public void tick() {
        for (Player player : new ArrayList<>(Bukkit.getOnlinePlayers())) refresh(player);
    }

    @Override
    public void quit(Player p) {
        forced.remove(p.getUniqueId());
        current.remove(p.getUniqueId());
    }

    @Override
    public void unload() {
        TabObjectiveFeature.removeObjective(plugin, OBJECTIVE);
        current.clear();
    }
}
