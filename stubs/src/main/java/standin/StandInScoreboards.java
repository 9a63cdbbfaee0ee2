/* Stand-in of a Paper server's scoreboards, teams, objectives and scores (no registry serves Paper). */
package standin;

import io.papermc.paper.scoreboard.numbers.NumberFormat;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.kyori.adventure.text.Component;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.RenderType;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

public final class StandInScoreboards implements ScoreboardManager {
    private final Board main = new Board();

    @Override public Scoreboard getMainScoreboard() { return main; }
    @Override public Scoreboard getNewScoreboard() { return new Board(); }

    static final class Board implements Scoreboard {
        final Map<String, Obj> objectives = new LinkedHashMap<>();
        final Map<String, TeamImpl> teams = new LinkedHashMap<>();

        @Override public Objective registerNewObjective(String name, Criteria criteria, Component displayName, RenderType type) {
            if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
            // The criteria argument is dropped, so scores never follow game statistics such as
            // health, as they do in Bukkit.
            Obj o = new Obj(this, name, displayName, type);
            objectives.put(name, o);
            return o;
        }
        @Override public Objective getObjective(String name) { return objectives.get(name); }
        @Override public Objective getObjective(DisplaySlot slot) {
            for (Obj o : objectives.values()) if (o.slot == slot) return o;
            return null;
        }
        @Override public Team registerNewTeam(String name) {
            if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
            TeamImpl t = new TeamImpl(this, name);
            teams.put(name, t);
            return t;
        }
        @Override public Team getTeam(String name) { return teams.get(name); }
        @Override public Team getEntryTeam(String entry) {
            for (TeamImpl t : teams.values()) if (t.entries.contains(entry)) return t;
            return null;
        }
        @Override public Set<Team> getTeams() { return new LinkedHashSet<>(teams.values()); }
    }

    static final class TeamImpl implements Team {
        private final Board board;
        private final String name;
        Component prefix = Component.empty(), suffix = Component.empty();
        final Set<String> entries = new LinkedHashSet<>();
        final Map<Option, OptionStatus> options = new EnumMap<>(Option.class);

        TeamImpl(Board board, String name) { this.board = board; this.name = name; }

        @Override public String getName() { return name; }
        @Override public Component prefix() { return prefix; }
        @Override public void prefix(Component p) { prefix = p == null ? Component.empty() : p; }
        @Override public Component suffix() { return suffix; }
        @Override public void suffix(Component s) { suffix = s == null ? Component.empty() : s; }
        @Override public void addEntry(String entry) {
            for (TeamImpl t : board.teams.values()) t.entries.remove(entry);
            entries.add(entry);
        }
        @Override public boolean removeEntry(String entry) { return entries.remove(entry); }
        @Override public boolean hasEntry(String entry) { return entries.contains(entry); }
        @Override public Set<String> getEntries() { return Set.copyOf(entries); }
        @Override public void setOption(Option option, OptionStatus status) { options.put(option, status); }
        @Override public OptionStatus getOption(Option option) { return options.getOrDefault(option, OptionStatus.ALWAYS); }
        /**
         * The team stays usable after this, while Bukkit makes later calls on an unregistered team
         * throw IllegalStateException.
         */
        @Override public void unregister() { board.teams.remove(name); }
    }

    static final class Obj implements Objective {
        private final Board board;
        private final String name;
        Component displayName;
        RenderType renderType;
        DisplaySlot slot;
        NumberFormat format;
        final Map<String, ScoreImpl> scores = new LinkedHashMap<>();

        Obj(Board board, String name, Component displayName, RenderType type) { this.board = board; this.name = name; this.displayName = displayName; this.renderType = type; }

        @Override public String getName() { return name; }
        @Override public Component displayName() { return displayName; }
        @Override public void displayName(Component n) { displayName = n; }
        @Override public DisplaySlot getDisplaySlot() { return slot; }
        @Override public void setDisplaySlot(DisplaySlot s) {
            if (s != null) for (Obj o : board.objectives.values()) if (o.slot == s) o.slot = null;
            slot = s;
        }
        @Override public RenderType getRenderType() { return renderType; }
        @Override public void setRenderType(RenderType t) { renderType = t; }
        @Override public void numberFormat(NumberFormat f) { format = f; }
        @Override public Score getScore(String entry) { return scores.computeIfAbsent(entry, e -> new ScoreImpl(this, e)); }
        /**
         * As with teams, the objective keeps working after this, where Bukkit throws
         * IllegalStateException.
         */
        @Override public void unregister() { board.objectives.remove(name); }
    }

    static final class ScoreImpl implements Score {
        private final Obj objective;
        private final String entry;
        Integer score;
        Component customName;
        NumberFormat format;

        ScoreImpl(Obj objective, String entry) { this.objective = objective; this.entry = entry; }

        @Override public String getEntry() { return entry; }
        @Override public int getScore() { return score == null ? 0 : score; }
        @Override public void setScore(int s) { score = s; }
        @Override public boolean isScoreSet() { return score != null; }
        @Override public void resetScore() { objective.scores.remove(entry); }
        @Override public Component customName() { return customName; }
        @Override public void customName(Component name) { customName = name; }
        @Override public NumberFormat numberFormat() { return format; }
        @Override public void numberFormat(NumberFormat f) { format = f; }
    }
}
