/*
 * Sends the announcements in turn, one every refresh-ticks, to everyone online. An announcement is
 * one text or a list of lines; type picks chat, actionbar, title (first line title, second
 * subtitle) or bossbar. With random on, the next one is picked at random.
 */
package com.torronor.feature;

import com.torronor.ConfigManager;
import com.torronor.TorroNor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/** Timed announcements. */
public final class AnnouncerFeature extends Feature {

    /**
     * Each announcement is a list of lines; a single-text entry is a one-line list.
     */
    private final List<List<String>> announcements = new ArrayList<>();
    private String type = "chat";
    private boolean random;
    private int next;

    public AnnouncerFeature(TorroNor plugin) {
        super(plugin, "announcer");
    }

    @Override
    protected int defaultInterval() {
        // 1200 ticks is one minute at the game's 20 ticks per second.
        return 1200;
    }

    @Override
    protected void read(ConfigurationSection sec) {
        announcements.clear();
        for (Object entry : sec.getList("announcements", List.of())) {
            // A nested list becomes a multi-line announcement, with each element turned to text by
            // String.valueOf; null entries are skipped.
            if (entry instanceof List<?> lines) {
                announcements.add(lines.stream().map(String::valueOf).toList());
            } else if (entry != null) {
                announcements.add(List.of(String.valueOf(entry)));
            }
        }
        type = sec.getString("type", "chat").toLowerCase(Locale.ROOT);
        random = sec.getBoolean("random", false);
        // A reload restarts the rotation at the first announcement.
        next = 0;
    }

    public int count() {
        return announcements.size();
    }

    /** Sends the next announcement to everyone online. */
    public void sendNext() {
        if (announcements.isEmpty()) return;
        // With three announcements in order, index runs 0, 1, 2 and then wraps to 0 through the
        // modulo.
        int index = random ? ThreadLocalRandom.current().nextInt(announcements.size()) : next % announcements.size();
        next = index + 1;
        List<String> lines = announcements.get(index);
        for (Player player : new ArrayList<>(Bukkit.getOnlinePlayers())) {
            if (!active(player)) continue;
            switch (type) {
                case "actionbar" -> player.sendActionBar(comp(player, lines.get(0)));
                case "title" -> player.showTitle(Title.title(comp(player, lines.get(0)),
                        comp(player, lines.size() > 1 ? lines.get(1) : "")));
                // The bossbar file's announce-color is read on every send, and the bar is shown
                // for 10 seconds.
                case "bossbar" -> plugin.bossbar().show(lines.get(0), plugin.files()
                        .get(ConfigManager.featurePath("bossbar")).getString("announce-color", "YELLOW"), 10, player);
                // Any unrecognized type falls back to chat, sending each line as its own message.
                default -> lines.forEach(line -> player.sendMessage(comp(player, line)));
            }
        }
    }

    @Override
    public void tick() {
        sendNext();
    }

    @Override
    public boolean refreshOnJoin() {
        // Refreshing on join would send the next announcement to everyone each time a player
        // joins.
        return false;
    }
}
