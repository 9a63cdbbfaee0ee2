/*
 * The number on the right of every name in the tab list. Each viewer's board holds one objective
 * in the PLAYER_LIST slot; every target's score is the value placeholder read as a whole number,
 * shown with the format text when one is set.
 */
package com.torronor.feature;

import com.torronor.TorroNor;

import io.papermc.paper.scoreboard.numbers.NumberFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.RenderType;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

/** Tab list score column (ping, health, kills or any placeholder). */
public final class TabObjectiveFeature extends Feature {

    static final String OBJECTIVE = "torronor_tab";

    private String value = "%ping%";
    private String format = "";
    private String title = "";
    private RenderType renderType = RenderType.INTEGER;

    public TabObjectiveFeature(TorroNor plugin) {
        super(plugin, "tab-objective");
    }

    @Override
    protected void read(ConfigurationSection sec) {
        value = sec.getString("value", "%ping%");
        format = sec.getString("format", "");
        title = sec.getString("title", "");
        renderType = "HEARTS".equals(sec.getString("render-type", "INTEGER").toUpperCase(Locale.ROOT))
                ? RenderType.HEARTS : RenderType.INTEGER;
    }

    @Override
    public void tick() {
        List<Player> online = new ArrayList<>(Bukkit.getOnlinePlayers());
        for (Player viewer : online) {
            Scoreboard board = plugin.boards().ensure(viewer);
            Objective objective = objective(board, OBJECTIVE, DisplaySlot.PLAYER_LIST, comp(viewer, title), renderType);
            for (Player target : online) {
                Score score = objective.getScore(target.getName());
                if (!active(target)) {
                    score.resetScore();
                    continue;
                }
                score.setScore(number(ph(target, value)));
                score.numberFormat(format.isEmpty() || renderType == RenderType.HEARTS
                        ? null : NumberFormat.fixed(comp(target, format)));
            }
        }
    }

    /** The objective of this name on the board, made and placed in the slot when missing. */
    static Objective objective(Scoreboard board, String name, DisplaySlot slot,
                               net.kyori.adventure.text.Component title, RenderType renderType) {
        Objective objective = board.getObjective(name);
        if (objective == null) {
            objective = board.registerNewObjective(name, Criteria.DUMMY, title, renderType);
        } else {
            objective.displayName(title);
            objective.setRenderType(renderType);
        }
        if (objective.getDisplaySlot() != slot) objective.setDisplaySlot(slot);
        return objective;
    }

    /** The whole number at the start of a text, rounded down; 0 when there is none. */
    static int number(String text) {
        try {
            return (int) Math.floor(Double.parseDouble(text.trim().replaceAll("[^0-9.+-].*$", "")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void unload() {
        removeObjective(plugin, OBJECTIVE);
    }

    /** Takes the objective of this name off every player's board. */
    static void removeObjective(TorroNor plugin, String name) {
        for (Scoreboard board : plugin.boards().all()) {
            Objective objective = board.getObjective(name);
            if (objective != null) objective.unregister();
        }
    }
}
