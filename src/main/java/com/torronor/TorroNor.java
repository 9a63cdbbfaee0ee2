/*
 * The plug-in's main class. It owns every manager and feature, loads them from the config files,
 * registers the commands and listeners, and runs one tick task that ticks each feature at its own
 * interval while keeping per-feature timings for /btab timings.
 */
package com.torronor;

import com.torronor.feature.ActionbarFeature;
import com.torronor.feature.AnnouncerFeature;
import com.torronor.feature.BelowNameFeature;
import com.torronor.feature.BossbarFeature;
import com.torronor.feature.ChatFeature;
import com.torronor.feature.Feature;
import com.torronor.feature.JoinQuitFeature;
import com.torronor.feature.KillsFeature;
import com.torronor.feature.NametagLinesFeature;
import com.torronor.feature.NametagsFeature;
import com.torronor.feature.ServerListFeature;
import com.torronor.feature.SidebarFeature;
import com.torronor.feature.TabObjectiveFeature;
import com.torronor.feature.TabVisibilityFeature;
import com.torronor.feature.TablistFeature;
import com.torronor.menu.MenuListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class TorroNor extends JavaPlugin implements Listener {

    private final ConfigManager files = new ConfigManager(this);
    private final Messages messages = new Messages(this);
    private final PlayerDataStore data = new PlayerDataStore(this);
    private final ConditionEvaluator conditions = new ConditionEvaluator(this);
    private final PlaceholderManager placeholders = new PlaceholderManager(this);
    private final GroupManager groups = new GroupManager(this);
    private final AnimationManager animations = new AnimationManager(this);
    private final AfkManager afk = new AfkManager(this);
    private final BoardManager boards = new BoardManager();
    private final Leaderboards leaderboards = new Leaderboards(this);
    private final UpdateChecker updates = new UpdateChecker(this);
    private final AddonManager addons = new AddonManager(this);
    private final TorroNorCommand command = new TorroNorCommand(this);
    private final CommandRegistrar dynamicCommands = new CommandRegistrar(this, command);

    private final TablistFeature tablist = new TablistFeature(this);
    private final NametagsFeature nametags = new NametagsFeature(this);
    private final SidebarFeature sidebar = new SidebarFeature(this);
    private final BossbarFeature bossbar = new BossbarFeature(this);
    private final ActionbarFeature actionbar = new ActionbarFeature(this);
    private final AnnouncerFeature announcer = new AnnouncerFeature(this);
    private final ServerListFeature serverList = new ServerListFeature(this);
    private final ChatFeature chat = new ChatFeature(this);
    private final JoinQuitFeature joinQuit = new JoinQuitFeature(this);
    private final KillsFeature kills = new KillsFeature(this);
    /** The built-in features in FEATURE_NAMES order, followed by features added by addons. */
    private final List<Feature> features = new ArrayList<>(List.of(tablist, nametags,
            new TabObjectiveFeature(this), new BelowNameFeature(this), new NametagLinesFeature(this),
            sidebar, bossbar, actionbar, new TabVisibilityFeature(this), chat,
            joinQuit, serverList, announcer, kills));

    /**
     * Nanoseconds summed per feature key plus "total" since the last resetTimings; insertion order
     * sets the order that timings lists them in.
     */
    private final Map<String, Long> nanos = new LinkedHashMap<>();
    /**
     * Counts ticks since the last reset and is the divisor in timings. ticks below is never reset
     * and drives the interval checks.
     */
    private long timedTicks;
    private long ticks;
    private boolean debug;

    @Override
    public void onEnable() {
        // Files must be initialized before data.load and loadAll read them.
        files.initialize();
        data.load();
        // Runs before commands and listeners are registered; it also calls join for players
        // already online, such as during a server reload.
        loadAll();
        for (String name : List.of("torronor", "sbtoggle", "bbtoggle", "abtoggle")) {
            PluginCommand cmd = getCommand(name);
            // A name that getCommand does not find is skipped instead of failing the enable.
            if (cmd == null) continue;
            cmd.setExecutor(command);
            cmd.setTabCompleter(command);
        }
        for (Listener listener : List.of(this, new MenuListener(this), new SettingsMenu(this), updates, serverList, afk,
                chat, joinQuit, kills)) {
            Bukkit.getPluginManager().registerEvents(listener, this);
        }
        addons.loadAll();
        // Calls tick once every server tick, starting after a one-tick delay.
        Bukkit.getScheduler().runTaskTimer(this, this::tick, 1L, 1L);
    }

    @Override
    public void onDisable() {
        // Addons are unloaded before the features, and leaderboards and player data are saved
        // last, after everything that might still change them.
        addons.unloadAll();
        for (Feature feature : features) feature.unload();
        dynamicCommands.unregisterAll();
        updates.stopTask();
        leaderboards.save();
        data.saveNow();
    }

    /** Reloads every file and applies it to the messages, conditions, features and commands. */
    public void loadAll() {
        files.reload();
        var config = files.get("config.yml");
        debug = config.getBoolean("debug", false);
        messages.load(files.get("messages.yml"));
        conditions.load(config.getConfigurationSection("conditions"));
        placeholders.load(files.get("symbols.yml"), config.getConfigurationSection("conditional-placeholders"));
        groups.load(files.get("groups.yml"));
        animations.load(files.get("animations.yml"));
        afk.load(config.getConfigurationSection("afk"));
        leaderboards.load(files.get("leaderboards.yml"));
        for (Feature feature : features) {
            // Unloading before each load removes what the feature showed under the old config
            // before the new settings take effect.
            feature.unload();
            feature.load(files.get(ConfigManager.featurePath(feature.key())));
        }
        dynamicCommands.applyConfig(files.get("commands.yml"));
        updates.configure(config);
        // Re-running join for online players applies the new config to them straight away.
        for (Player player : Bukkit.getOnlinePlayers()) join(player);
    }

    private void tick() {
        // ticks reaches 1 on the first call, so a feature with interval 20 first runs on tick 20,
        // then tick 40, and so on.
        ticks++;
        long start = System.nanoTime();
        animations.tick();
        // Iterating over a copy lets the feature list change during a tick without a
        // ConcurrentModificationException.
        for (Feature feature : new ArrayList<>(features)) {
            // Reads as: skip if disabled, or if not alwaysTick and this tick is off the interval.
            // alwaysTick bypasses the interval but not the enabled check.
            if (!feature.enabled() || !feature.alwaysTick() && ticks % feature.interval() != 0) continue;
            long before = System.nanoTime();
            feature.safeTick();
            // Only ticks that actually run add time, yet timings divides by every timed tick. A 2
            // ms announcer run once per 1200 ticks therefore shows about 0.0017 ms per tick.
            nanos.merge(feature.key(), System.nanoTime() - before, Long::sum);
        }
        // Total also covers animations.tick, so it can exceed the sum of the feature entries.
        nanos.merge("total", System.nanoTime() - start, Long::sum);
        timedTicks++;
    }

    /** Milliseconds per server tick for each feature over the sampled ticks, plus "total". */
    public Map<String, Double> timings() {
        Map<String, Double> out = new LinkedHashMap<>();
        for (var entry : nanos.entrySet()) {
            // 50,000,000 ns over 100 ticks gives 0.5 ms per tick; with no ticks sampled, every
            // entry is 0.
            out.put(entry.getKey(), timedTicks == 0 ? 0 : entry.getValue() / 1_000_000.0 / timedTicks);
        }
        return out;
    }

    public long timedTicks() { return timedTicks; }

    public void resetTimings() {
        nanos.clear();
        timedTicks = 0;
    }

    private void join(Player player) {
        for (Feature feature : new ArrayList<>(features)) {
            if (!feature.enabled()) continue;
            feature.join(player);
            // refreshOnJoin runs a full tick of the feature right away, so the new player does not
            // wait for the next interval.
            if (feature.refreshOnJoin()) feature.safeTick();
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        join(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // quit reaches disabled features too, so state they kept from before being disabled is
        // still cleared.
        for (Feature feature : new ArrayList<>(features)) feature.quit(event.getPlayer());
        groups.setPreview(event.getPlayer(), null);
        conditions.getRegions().clearCache(event.getPlayer());
        boards.remove(event.getPlayer());
    }

    public boolean debug() { return debug; }
    public ConfigManager files() { return files; }
    public Messages messages() { return messages; }
    public PlayerDataStore data() { return data; }
    public ConditionEvaluator conditions() { return conditions; }
    public PlaceholderManager placeholders() { return placeholders; }
    public GroupManager groups() { return groups; }
    public AnimationManager animations() { return animations; }
    public AfkManager afk() { return afk; }
    public BoardManager boards() { return boards; }
    public Leaderboards leaderboards() { return leaderboards; }
    public UpdateChecker updates() { return updates; }
    public AddonManager addons() { return addons; }
    public CommandRegistrar dynamicCommands() { return dynamicCommands; }
    /**
     * Returns the live list; changes made through it affect ticking, join and quit.
     */
    public List<Feature> features() { return features; }
    public TablistFeature tablist() { return tablist; }
    public NametagsFeature nametags() { return nametags; }
    public SidebarFeature sidebar() { return sidebar; }
    public BossbarFeature bossbar() { return bossbar; }
    public ActionbarFeature actionbar() { return actionbar; }
    public AnnouncerFeature announcer() { return announcer; }
    public KillsFeature kills() { return kills; }
}
