/*
 * Gives each player a scoreboard of their own, so the sidebar, name tag teams and tab numbers can
 * differ per viewer.
 */
package com.torronor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;

public final class BoardManager {

    private final Map<UUID, Scoreboard> boards = new HashMap<>();

    /** The player's own board, or null when none was made. */
    public Scoreboard boardOf(Player player) {
        return boards.get(player.getUniqueId());
    }

    /** The player's own board, made and shown on first use. */
    public Scoreboard ensure(Player player) {
        Scoreboard board = boards.computeIfAbsent(player.getUniqueId(),
                id -> Bukkit.getScoreboardManager().getNewScoreboard());
        if (player.getScoreboard() != board) player.setScoreboard(board);
        return board;
    }

    public Collection<Scoreboard> all() {
        return boards.values();
    }

    public void remove(Player player) {
        boards.remove(player.getUniqueId());
    }
}
