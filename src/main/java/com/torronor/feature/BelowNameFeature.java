/*
 * The line under every player's name tag. Each viewer's board holds one objective in the
 * BELOW_NAME slot. Style number shows the value placeholder (through format when one is set),
 * hearts shows a row of ten hearts filled from health, and text shows the format text.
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
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.RenderType;
import org.bukkit.scoreboard.Score;

/** Text, number or hearts below the name tag. */
public final class BelowNameFeature extends Feature {

    static final String OBJECTIVE = "torronor_below";

    private String style = "number";
    private String value = "%health%";
    private String format = "";
    private String title = "";

    public BelowNameFeature(TorroNor plugin) {
        super(plugin, "below-name");
    }

    @Override
    protected void read(ConfigurationSection sec) {
        style = sec.getString("style", "number").toLowerCase(Locale.ROOT);
        value = sec.getString("value", "%health%");
        format = sec.getString("format", "");
        title = sec.getString("title", "");
    }

    @Override
    public void tick() {
        List<Player> online = new ArrayList<>(Bukkit.getOnlinePlayers());
        for (Player viewer : online) {
            Objective objective = TabObjectiveFeature.objective(plugin.boards().ensure(viewer), OBJECTIVE,
                    DisplaySlot.BELOW_NAME, comp(viewer, title), RenderType.INTEGER);
            for (Player target : online) {
                Score score = objective.getScore(target.getName());
                if (!active(target)) {
                    score.resetScore();
                    continue;
                }
                int number = TabObjectiveFeature.number(ph(target, value));
                score.setScore(number);
                score.numberFormat(switch (style) {
                    case "hearts" -> NumberFormat.fixed(comp(target, hearts(number, target.getMaxHealth())));
                    case "text" -> NumberFormat.fixed(comp(target, format));
                    default -> format.isEmpty() ? null : NumberFormat.fixed(comp(target, format));
                });
            }
        }
    }

    /** Ten hearts, red up to the share of health out of max and gray after. */
    static String hearts(double health, double max) {
        int full = (int) Math.ceil(Math.max(0, Math.min(1, health / Math.max(1, max))) * 10);
        return "&c" + "❤".repeat(full) + "&7" + "❤".repeat(10 - full);
    }

    @Override
    public void unload() {
        TabObjectiveFeature.removeObjective(plugin, OBJECTIVE);
    }
}
