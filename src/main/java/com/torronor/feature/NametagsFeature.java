/*
 * Puts every online player in a team of their own on every player's board. The team name starts
 * with the sort key (group order, then name), so the tab list sorts by group, and carries the
 * group keys tag-prefix and tag-suffix. A viewer who turned name tags off sees the teams without
 * prefix and suffix; a player whose hide-nametag override is true has their tag hidden.
 */
package com.torronor.feature;

import com.torronor.TorroNor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/** Name tag prefixes and suffixes, and tab sorting, through scoreboard teams. */
public final class NametagsFeature extends Feature {

    private static final String TEAM_PREFIX = "tn";

    private Team.OptionStatus visibility = Team.OptionStatus.ALWAYS;
    private boolean collision = true;

    public NametagsFeature(TorroNor plugin) {
        super(plugin, "nametags");
    }

    @Override
    protected void read(ConfigurationSection sec) {
        visibility = switch (sec.getString("visibility", "always").toLowerCase(Locale.ROOT)) {
            case "never" -> Team.OptionStatus.NEVER;
            case "own-team" -> Team.OptionStatus.FOR_OWN_TEAM;
            case "other-teams" -> Team.OptionStatus.FOR_OTHER_TEAMS;
            default -> Team.OptionStatus.ALWAYS;
        };
        collision = sec.getBoolean("collision", true);
    }

    /** Whether this viewer wants to see name tag prefixes and suffixes. */
    public boolean isEnabledFor(UUID uuid) {
        return plugin.data().getToggle(uuid, "nametags", true);
    }

    /** The key players are sorted by: group order, padded, then the lowercase name. */
    public String sortKey(Player player) {
        return String.format("%03d", Math.max(0, Math.min(999, plugin.groups().groupOf(player).order())))
                + player.getName().toLowerCase(Locale.ROOT);
    }

    public boolean isHidden(Player player) {
        return "true".equalsIgnoreCase(plugin.data().getOverride(player.getUniqueId(), "hide-nametag"));
    }

    /** Re-applies every team on this player's board and this player's team on every board. */
    public void refresh(Player player) {
        if (!enabled) return;
        List<Player> online = new ArrayList<>(Bukkit.getOnlinePlayers());
        for (Player target : online) apply(player, target);
        for (Player viewer : online) if (viewer != player) apply(viewer, player);
    }

    @Override
    public void tick() {
        List<Player> online = new ArrayList<>(Bukkit.getOnlinePlayers());
        for (Player viewer : online) {
            for (Player target : online) apply(viewer, target);
        }
    }

    private void apply(Player viewer, Player target) {
        Scoreboard board = plugin.boards().ensure(viewer);
        String name = teamName(target);
        Team old = board.getEntryTeam(target.getName());
        if (old != null && !old.getName().equals(name) && old.getName().startsWith(TEAM_PREFIX)) old.unregister();
        if (!active(target)) {
            Team team = board.getTeam(name);
            if (team != null) team.unregister();
            return;
        }
        Team team = board.getTeam(name);
        if (team == null) team = board.registerNewTeam(name);
        boolean show = isEnabledFor(viewer.getUniqueId());
        team.prefix(show ? comp(target, plugin.groups().valueOf(target, "tag-prefix")) : Component.empty());
        team.suffix(show ? comp(target, plugin.groups().valueOf(target, "tag-suffix")) : Component.empty());
        team.setOption(Team.Option.NAME_TAG_VISIBILITY, isHidden(target) ? Team.OptionStatus.NEVER : visibility);
        team.setOption(Team.Option.COLLISION_RULE, collision ? Team.OptionStatus.ALWAYS : Team.OptionStatus.NEVER);
        if (!team.hasEntry(target.getName())) team.addEntry(target.getName());
    }

    private String teamName(Player target) {
        String key = TEAM_PREFIX + sortKey(target);
        return key.length() > 64 ? key.substring(0, 64) : key;
    }

    @Override
    public void quit(Player p) {
        for (Scoreboard board : plugin.boards().all()) {
            Team team = board.getEntryTeam(p.getName());
            if (team != null && team.getName().startsWith(TEAM_PREFIX)) team.unregister();
        }
    }

    @Override
    public void unload() {
        for (Scoreboard board : plugin.boards().all()) {
            for (Team team : new ArrayList<>(board.getTeams())) {
                if (team.getName().startsWith(TEAM_PREFIX)) team.unregister();
            }
        }
    }
}
