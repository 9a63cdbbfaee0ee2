/* Stand-in of a Paper server (no registry serves Paper): a console program that loads plug-in jars
 * from plugins/ through their plugin.yml, runs ticks, and lets the user play the part of players. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.destroystokyo.paper.event.server.PaperServerListPingEvent;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import io.papermc.paper.event.player.AsyncChatEvent;
import io.papermc.paper.plugin.configuration.PluginMeta;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server {
    final StandInScoreboards scoreboards = new StandInScoreboards();
    final Map<String, String> permissionDefaults = new HashMap<>();
    /** Ops and permissions set by name, kept across quit and join as an op list and a permissions plug-in keep them. */
    final Set<String> ops = new HashSet<>();
    private final Map<String, Map<String, Boolean>> permissions = new HashMap<>();
    final Plugins plugins = new Plugins();
    private final Map<String, PluginLoader> loaders = new HashMap<>();
    private final Scheduler scheduler = new Scheduler();
    private final Commands commands = new Commands();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final Set<String> seen = new HashSet<>();
    private final File root;
    private final PrintStream out;
    private final long[] tickNanos = new long[100];
    private int tick;
    private boolean running = true;

    public StandInServer(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        worlds.put("world", new StandInWorld("world"));
        Bukkit.setServer(this);
        HandlerList.addRemover(plugins::unregister);
        // The stand-in's WorldGuard (stubs/com/sk89q), an enabled plug-in as on a server that has it.
        JavaPlugin.prepare(meta("WorldGuard", "7.0", WorldGuardPlugin.class.getName(), List.of()), new File(root, "plugins/WorldGuard"), getClass().getClassLoader(), new HashMap<>());
        JavaPlugin worldGuard = new WorldGuardPlugin();
        plugins.list.add(worldGuard);
        worldGuard.setEnabled(true);
    }

    public static String plain(Component c) { return c == null ? "" : PlainTextComponentSerializer.plainText().serialize(c); }
    void out(String line) { out.println(line); }
    Map<String, Boolean> permissionsOf(String name) { return permissions.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new HashMap<>()); }
    public boolean isRunning() { return running; }

    // ---- plug-in loading --------------------------------------------------------------------

    /** Loads and enables every jar (or classes folder) in plugins/, dependencies first. */
    public void start() {
        File dir = new File(root, "plugins");
        dir.mkdirs();
        File[] jars = dir.listFiles(f -> f.getName().endsWith(".jar"));
        List<File> sources = jars == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(jars));
        sources.sort(Comparator.comparing(File::getName));
        load(sources);
    }

    /** Loads the given jars or class folders as plug-ins, calls onLoad, then enables them. */
    @SuppressWarnings("unchecked")
    public void load(List<File> sources) {
        List<Object[]> found = new ArrayList<>();
        for (File source : sources) {
            try {
                PluginLoader loader = new PluginLoader(source.toURI().toURL(), getClass().getClassLoader());
                URL yml = loader.findResource("plugin.yml");
                if (yml == null) { out("[Server] " + source.getName() + " has no plugin.yml"); continue; }
                Map<String, Object> desc;
                try (InputStream in = yml.openStream()) { desc = new Yaml().load(in); }
                found.add(new Object[]{loader, desc});
            } catch (Exception e) {
                out("[Server] Could not read " + source.getName() + ": " + e);
            }
        }
        List<JavaPlugin> loaded = new ArrayList<>();
        Set<String> names = new HashSet<>(loaders.keySet());
        while (!found.isEmpty()) {
            // A plug-in waits for its depend entries, and for its softdepend entries that are still to load.
            Set<String> pending = new HashSet<>();
            for (Object[] f : found) pending.add(String.valueOf(((Map<String, Object>) f[1]).get("name")).toLowerCase(Locale.ROOT));
            Object[] next = found.stream().filter(f -> names.containsAll(lower(((Map<String, Object>) f[1]).get("depend")))
                    && lower(((Map<String, Object>) f[1]).get("softdepend")).stream().noneMatch(pending::contains)).findFirst().orElse(null);
            if (next == null) { out("[Server] Missing dependencies for " + found.size() + " plug-in(s)"); break; }
            found.remove(next);
            JavaPlugin plugin = create((PluginLoader) next[0], (Map<String, Object>) next[1]);
            if (plugin != null) { loaded.add(plugin); names.add(plugin.getName().toLowerCase(Locale.ROOT)); }
        }
        for (JavaPlugin plugin : loaded) {
            out("[Server] Enabling " + plugin.getName() + " v" + plugin.getPluginMeta().getVersion());
            try { plugin.setEnabled(true); } catch (Throwable e) { out("[Server] Error enabling " + plugin.getName() + ": " + e); e.printStackTrace(out); }
        }
    }

    @SuppressWarnings("unchecked")
    private JavaPlugin create(PluginLoader loader, Map<String, Object> desc) {
        String name = String.valueOf(desc.get("name"));
        for (String key : List.of("depend", "softdepend")) {
            for (String dep : lower(desc.get(key))) if (loaders.containsKey(dep)) loader.deps.add(loaders.get(dep));
        }
        loaders.put(name.toLowerCase(Locale.ROOT), loader);
        String version = String.valueOf(desc.get("version"));
        String main = String.valueOf(desc.get("main"));
        List<String> authors = new ArrayList<>(list(desc.get("authors")));
        if (desc.get("author") != null) authors.add(0, String.valueOf(desc.get("author")));
        PluginMeta meta = meta(name, version, main, authors);
        try {
            Map<String, PluginCommand> declared = new LinkedHashMap<>();
            JavaPlugin.prepare(meta, new File(new File(root, "plugins"), name), loader, declared);
            JavaPlugin plugin = (JavaPlugin) Class.forName(main, true, loader).getDeclaredConstructor().newInstance();
            Map<String, Object> cmds = (Map<String, Object>) desc.getOrDefault("commands", Map.of());
            for (Map.Entry<String, Object> e : (cmds == null ? Map.<String, Object>of() : cmds).entrySet()) {
                Map<String, Object> c = e.getValue() instanceof Map ? (Map<String, Object>) e.getValue() : Map.of();
                PluginCommand command = new PluginCommand(e.getKey(), String.valueOf(c.getOrDefault("description", "")),
                        String.valueOf(c.getOrDefault("usage", "")), list(c.get("aliases")), plugin);
                if (c.get("permission") != null) command.setPermission(String.valueOf(c.get("permission")));
                declared.put(e.getKey().toLowerCase(Locale.ROOT), command);
                commands.register(name.toLowerCase(Locale.ROOT), command);
            }
            Map<String, Object> perms = (Map<String, Object>) desc.getOrDefault("permissions", Map.of());
            for (Map.Entry<String, Object> e : (perms == null ? Map.<String, Object>of() : perms).entrySet()) {
                Object def = e.getValue() instanceof Map<?, ?> p ? p.get("default") : null;
                // Only the default is read; children listed under a permission are ignored,
                // whereas Bukkit grants them along with their parent.
                permissionDefaults.put(e.getKey().toLowerCase(Locale.ROOT), def == null ? "op" : String.valueOf(def).toLowerCase(Locale.ROOT));
            }
            plugins.list.add(plugin);
            plugin.onLoad();
            return plugin;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            out("[Server] Could not load " + name + ": " + e);
            return null;
        }
    }

    private static PluginMeta meta(String name, String version, String main, List<String> authors) {
        return new PluginMeta() {
            @Override public String getName() { return name; }
            @Override public String getVersion() { return version; }
            @Override public String getMainClass() { return main; }
            @Override public List<String> getAuthors() { return authors; }
        };
    }

    private static List<String> lower(Object value) { return list(value).stream().map(s -> s.toLowerCase(Locale.ROOT)).toList(); }

    /** A plug-in's class loader; as on Paper, it also sees the classes of the plug-ins named in its depend and softdepend. */
    static final class PluginLoader extends URLClassLoader {
        final List<ClassLoader> deps = new ArrayList<>();
        PluginLoader(URL source, ClassLoader parent) { super(new URL[]{source}, parent); }
        @Override protected Class<?> findClass(String name) throws ClassNotFoundException {
            try { return super.findClass(name); } catch (ClassNotFoundException e) {
                for (ClassLoader dep : deps) { try { return dep.loadClass(name); } catch (ClassNotFoundException ignored) { } }
                throw e;
            }
        }
    }

    private static List<String> list(Object value) {
        if (value == null) return List.of();
        if (value instanceof List<?> l) return l.stream().map(String::valueOf).toList();
        return List.of(String.valueOf(value));
    }

    /** Disables every plug-in (last loaded first) and ends the ticks. */
    public void stop() {
        if (!running) return;
        running = false;
        List<Plugin> all = new ArrayList<>(plugins.list);
        java.util.Collections.reverse(all);
        for (Plugin p : all) {
            out("[Server] Disabling " + p.getName());
            try { ((JavaPlugin) p).setEnabled(false); } catch (Throwable e) { out("[Server] Error disabling " + p.getName() + ": " + e); }
            scheduler.cancelTasks(p);
        }
        scheduler.async.shutdown();
        try { scheduler.async.awaitTermination(10, TimeUnit.SECONDS); } catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }
    }

    // ---- ticks --------------------------------------------------------------------------------

    public synchronized void tick(int count) {
        for (int i = 0; i < count && running; i++) {
            long start = System.nanoTime();
            tick++;
            scheduler.runDue();
            tickNanos[(tick - 1) % tickNanos.length] = System.nanoTime() - start;
        }
    }

    @Override public int getCurrentTick() { return tick; }
    @Override public double getAverageTickTime() {
        int n = Math.min(tick, tickNanos.length);
        if (n == 0) return 0;
        long sum = 0;
        for (int i = 0; i < n; i++) sum += tickNanos[i];
        return sum / (double) n / 1_000_000.0;
    }
    @Override public double[] getTPS() {
        // All three values are one figure from the mean tick time: a mean of 50 ms or less gives
        // 20, and a mean of 100 ms gives 1000 / 100 = 10, whereas Paper gives separate 1, 5 and
        // 15-minute averages.
        double tps = Math.min(20.0, 1000.0 / Math.max(50.0, getAverageTickTime()));
        return new double[]{tps, tps, tps};
    }

    // ---- server ---------------------------------------------------------------------------------

    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    @Override public Player getPlayerExact(String name) {
        for (StandInPlayer p : players.values()) if (p.name.equalsIgnoreCase(name)) return p;
        return null;
    }
    @Override public Player getPlayer(UUID id) {
        for (StandInPlayer p : players.values()) if (p.id.equals(id)) return p;
        return null;
    }
    @Override public PluginManager getPluginManager() { return plugins; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public CommandMap getCommandMap() { return commands; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public boolean dispatchCommand(CommandSender sender, String line) { return commands.dispatch(sender, line); }
    @Override public Inventory createInventory(InventoryHolder holder, int size, Component title) { return new StandInInventory(holder, size, title); }
    @Override public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    @Override public org.bukkit.scoreboard.ScoreboardManager getScoreboardManager() { return scoreboards; }
    @Override public Iterable<? extends Audience> audiences() {
        List<Audience> all = new ArrayList<>(players.values());
        all.add(console);
        return all;
    }

    /** The console as a command sender; the server itself, as an audience, reaches every player and the console. */
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public boolean isOp() { return true; }
        @Override public void sendMessage(Component message) { out(plain(message)); }
    };

    // ---- console ----------------------------------------------------------------------------------

    /** Runs one console line: a command of this stand-in, or else a server command as the console. */
    public synchronized void console(String line) {
        String[] a = line.trim().split("\\s+");
        if (a[0].isEmpty()) return;
        String rest2 = a.length > 2 ? line.trim().split("\\s+", 3)[2] : "";
        StandInPlayer p = a.length > 1 ? players.get(a[1].toLowerCase(Locale.ROOT)) : null;
        boolean needsPlayer = Set.of("quit", "as", "chat", "world", "move", "click", "close", "look", "kill", "vanish", "region").contains(a[0]);
        if (needsPlayer && p == null) { out("[Server] No player " + (a.length > 1 ? a[1] : "given") + " is online"); return; }
        switch (a[0]) {
            case "join" -> {
                if (a.length < 2) { out("[Server] Usage: join <name>"); return; }
                if (players.containsKey(a[1].toLowerCase(Locale.ROOT))) { out("[Server] " + a[1] + " is already online"); return; }
                StandInPlayer joined = new StandInPlayer(this, a[1], new Location(worlds.get("world"), 0, 64, 0));
                joined.playedBefore = !seen.add(joined.name.toLowerCase(Locale.ROOT));
                players.put(joined.name.toLowerCase(Locale.ROOT), joined);
                PlayerJoinEvent event = new PlayerJoinEvent(joined, Component.text(joined.name + " joined the game", NamedTextColor.YELLOW));
                plugins.callEvent(event);
                if (event.joinMessage() != null) sendMessage(event.joinMessage());
            }
            case "quit" -> {
                p.closeInventory(InventoryCloseEvent.Reason.DISCONNECT);
                PlayerQuitEvent event = new PlayerQuitEvent(p, Component.text(p.name + " left the game", NamedTextColor.YELLOW));
                plugins.callEvent(event);
                p.online = false;
                players.remove(p.name.toLowerCase(Locale.ROOT));
                if (event.quitMessage() != null) sendMessage(event.quitMessage());
            }
            case "as" -> {
                String cmd = rest2.startsWith("/") ? rest2.substring(1) : rest2;
                if (!dispatchCommand(p, cmd)) p.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            }
            case "chat" -> {
                Set<Audience> viewers = new LinkedHashSet<>(players.values());
                viewers.add(console);
                // The event is built as async but is fired here on the console's thread, inside
                // this synchronized method, while Paper fires chat off the main thread.
                AsyncChatEvent event = new AsyncChatEvent(true, p, viewers, Component.text(rest2));
                plugins.callEvent(event);
                if (!event.isCancelled()) for (Audience v : event.viewers()) v.sendMessage(event.renderer().render(p, p.displayName(), event.message(), v));
            }
            case "op" -> {
                if (a.length < 2) { out("[Server] Usage: op <name> [true|false]"); return; }
                boolean op = a.length < 3 || Boolean.parseBoolean(a[2]);
                if (op) ops.add(a[1].toLowerCase(Locale.ROOT)); else ops.remove(a[1].toLowerCase(Locale.ROOT));
                out("[Server] " + a[1] + (op ? " is now an operator" : " is no longer an operator"));
            }
            case "perm" -> {
                if (a.length < 3) { out("[Server] Usage: perm <name> <permission> [true|false]"); return; }
                boolean value = a.length < 4 || Boolean.parseBoolean(a[3]);
                permissionsOf(a[1]).put(a[2].toLowerCase(Locale.ROOT), value);
                out("[Server] " + a[1] + " " + a[2] + " = " + value);
            }
            case "world" -> {
                if (a.length < 3) { out("[Server] Usage: world <name> <world>"); return; }
                StandInWorld w = worlds.computeIfAbsent(a[2], StandInWorld::new);
                // A world change fires only PlayerMoveEvent here, while on Paper it comes as a
                // teleport, with PlayerTeleportEvent and PlayerChangedWorldEvent.
                move(p, new Location(w, 0, 64, 0));
                out("[Server] " + p.name + " is now in " + w.getName());
            }
            case "move" -> move(p, p.getLocation().add(1, 0, 0));
            case "region" -> {
                if (a.length < 3) { out("[Server] Usage: region <name> <id>"); return; }
                Location at = p.getLocation();
                int[] block = ProtectedRegion.blockOf(BukkitAdapter.adapt(at));
                WorldGuard.getInstance().getPlatform().getRegionContainer().addRegion(new ProtectedRegion(a[2], at.getWorld().getName(), block, block));
                out("[Server] Region " + a[2] + " is the block at " + block[0] + " " + block[1] + " " + block[2] + " in " + at.getWorld().getName());
            }
            case "vanish" -> {
                // As a vanish plug-in marks a hidden player: the "vanished" metadata.
                boolean vanished = a.length < 3 || Boolean.parseBoolean(a[2]);
                p.metadata.put("vanished", new ArrayList<>(List.of(new org.bukkit.metadata.FixedMetadataValue(null, vanished))));
                out("[Server] " + p.name + (vanished ? " is now vanished" : " is no longer vanished"));
            }
            case "kill" -> {
                // The player is dead only while the event runs and is alive again at once, with no
                // respawn or PlayerRespawnEvent as on Paper.
                p.dead = true;
                p.killer = a.length > 2 ? players.get(a[2].toLowerCase(Locale.ROOT)) : null;
                PlayerDeathEvent event = new PlayerDeathEvent(p, Component.text(p.name + (p.killer == null ? " died" : " was slain by " + p.killer.getName())));
                plugins.callEvent(event);
                if (event.deathMessage() != null) sendMessage(event.deathMessage());
                p.dead = false;
                p.killer = null;
            }
            case "click" -> {
                if (p.view == null) { out("[Server] " + p.name + " has no inventory open"); return; }
                int slot;
                try { slot = Integer.parseInt(a.length > 2 ? a[2] : ""); } catch (NumberFormatException e) { out("[Server] Usage: click <name> <slot> [left|right|shift]"); return; }
                ClickType type = switch (a.length > 3 ? a[3].toLowerCase(Locale.ROOT) : "left") {
                    case "right" -> ClickType.RIGHT;
                    case "shift" -> ClickType.SHIFT_LEFT;
                    case "shift-right" -> ClickType.SHIFT_RIGHT;
                    default -> ClickType.LEFT;
                };
                // Whatever the handlers do, the click itself moves no items, while a server
                // applies an uncancelled click to the inventory.
                plugins.callEvent(new InventoryClickEvent(p.view, slot, type));
            }
            case "close" -> p.closeInventory(InventoryCloseEvent.Reason.PLAYER);
            case "tick" -> {
                int n = 1;
                try { if (a.length > 1) n = Integer.parseInt(a[1]); } catch (NumberFormatException e) { out("[Server] Usage: tick [n]"); return; }
                tick(n);
                out("[Server] Tick " + tick);
            }
            case "ping" -> {
                PaperServerListPingEvent event = new PaperServerListPingEvent(Component.text("A Minecraft Server"), players.size(), 20, "Paper 1.21", 767);
                for (StandInPlayer online : players.values()) event.getListedPlayers().add(new PaperServerListPingEvent.ListedPlayerInfo(online.name, online.id));
                plugins.callEvent(event);
                out("[Ping] motd: " + plain(event.motd()).replace("\n", " / "));
                out("[Ping] players: " + event.getNumPlayers() + "/" + event.getMaxPlayers() + "  version: " + event.getVersion());
                if (!event.shouldHidePlayers()) out("[Ping] listed: " + event.getListedPlayers().stream().map(PaperServerListPingEvent.ListedPlayerInfo::name).toList());
            }
            case "look" -> look(p);
            case "stop" -> stop();
            case "help" -> out("[Server] join, quit, as, chat, op, perm, world, move, region, vanish, kill, click, close, tick, ping, look, stop; anything else runs as a console command");
            default -> {
                String cmd = line.trim().startsWith("/") ? line.trim().substring(1) : line.trim();
                if (!dispatchCommand(console, cmd)) out("Unknown command. Type \"help\" for help.");
            }
        }
    }

    private void move(StandInPlayer p, Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(p, p.getLocation(), to);
        plugins.callEvent(event);
        if (!event.isCancelled()) p.teleport(to);
    }

    private void look(StandInPlayer p) {
        out("== " + p.name + " (" + p.getWorld().getName() + ")");
        out("chat: " + (p.chat.isEmpty() ? "-" : ""));
        for (String line : p.chat) out("  " + line);
        p.chat.clear();
        Scoreboard board = p.scoreboard;
        Objective side = board.getObjective(DisplaySlot.SIDEBAR);
        if (side != null) {
            out("sidebar: " + plain(side.displayName()));
            List<StandInScoreboards.ScoreImpl> scores = new ArrayList<>(((StandInScoreboards.Obj) side).scores.values());
            scores.sort(Comparator.comparingInt(StandInScoreboards.ScoreImpl::getScore).reversed());
            for (StandInScoreboards.ScoreImpl s : scores) if (s.isScoreSet()) out("  " + (s.customName() != null ? plain(s.customName()) : entryText(board, s.getEntry())));
        }
        for (DisplaySlot slot : new DisplaySlot[]{DisplaySlot.PLAYER_LIST, DisplaySlot.BELOW_NAME}) {
            Objective o = board.getObjective(slot);
            if (o == null) continue;
            StringBuilder sb = new StringBuilder(slot.name().toLowerCase(Locale.ROOT) + ": " + plain(o.displayName()));
            for (StandInPlayer other : players.values()) if (o.getScore(other.name).isScoreSet()) sb.append("  ").append(other.name).append('=').append(o.getScore(other.name).getScore());
            out(sb.toString());
        }
        for (BossBar bar : p.bossBars) out("boss bar: " + plain(bar.name()) + " [" + Math.round(bar.progress() * 100) + "% " + bar.color().name().toLowerCase(Locale.ROOT) + "]");
        if (!plain(p.actionBar).isEmpty()) out("action bar: " + plain(p.actionBar));
        if (p.title != null) out("title: " + plain(p.title.title()) + " / " + plain(p.title.subtitle()));
        out("tab header: " + plain(p.header).replace("\n", " / "));
        out("tab footer: " + plain(p.footer).replace("\n", " / "));
        List<StandInPlayer> listed = new ArrayList<>();
        for (StandInPlayer other : players.values()) if (!p.unlisted.contains(other.id)) listed.add(other);
        listed.sort(Comparator.comparing((StandInPlayer o) -> { Team t = board.getEntryTeam(o.name); return t == null ? "~" : t.getName(); }).thenComparing(o -> o.name.toLowerCase(Locale.ROOT)));
        out("tab list:");
        for (StandInPlayer other : listed) {
            out("  " + plain(other.playerListName()) + (board.getEntryTeam(other.name) == null ? "" : "   [tag: " + entryText(board, other.name) + "]"));
        }
        for (TextDisplay d : p.getWorld().getEntitiesByClass(TextDisplay.class)) {
            if (d.isValid() && !p.hiddenEntities.contains(d.getUniqueId())) out("text display: " + plain(d.text()).replace("\n", " / "));
        }
        if (p.view != null) {
            out("inventory: " + plain(p.view.title()));
            Inventory top = p.view.getTopInventory();
            for (int i = 0; i < top.getSize(); i++) {
                ItemStack item = top.getItem(i);
                if (item == null) continue;
                ItemMeta meta = item.getItemMeta();
                String name = meta != null && meta.displayName() != null ? plain(meta.displayName()) : item.getType().name().toLowerCase(Locale.ROOT);
                StringBuilder sb = new StringBuilder("  [" + i + "] " + name);
                if (meta != null && meta.lore() != null) for (Component l : meta.lore()) sb.append(" | ").append(plain(l));
                out(sb.toString());
            }
        }
    }

    private static String entryText(Scoreboard board, String entry) {
        Team t = board.getEntryTeam(entry);
        return t == null ? entry : plain(t.prefix()) + entry + plain(t.suffix());
    }

    /** Reads console lines; ticks run 20 times a second, or only on `tick` with --manual-ticks. */
    public static void main(String[] args) throws Exception {
        boolean manual = Arrays.asList(args).contains("--manual-ticks");
        StandInServer server = new StandInServer(new File("."), System.out);
        server.start();
        if (!manual) {
            Thread ticker = new Thread(() -> {
                while (server.running) {
                    server.tick(1);
                    try { Thread.sleep(50); } catch (InterruptedException e) { return; }
                }
            }, "Server thread");
            ticker.setDaemon(true);
            ticker.start();
        }
        server.out("[Server] Done. Type help for the stand-in's commands.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (server.running && (line = in.readLine()) != null) {
            try { server.console(line); } catch (RuntimeException e) { server.out("[Server] " + e); e.printStackTrace(server.out); }
        }
        server.stop();
    }

    // ---- plug-in manager: events by priority ------------------------------------------------------

    final class Plugins implements PluginManager {
        final List<Plugin> list = new ArrayList<>();
        private record Handler(Listener listener, Plugin plugin, Method method, Class<?> type, EventHandler meta) {}
        private final List<Handler> handlers = new ArrayList<>();

        @Override public synchronized void registerEvents(Listener listener, Plugin plugin) {
            for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    EventHandler meta = m.getAnnotation(EventHandler.class);
                    if (meta == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
                    m.setAccessible(true);
                    handlers.add(new Handler(listener, plugin, m, m.getParameterTypes()[0], meta));
                }
            }
            handlers.sort(Comparator.comparingInt(h -> h.meta().priority().ordinal()));
        }

        synchronized void unregister(Listener listener) { handlers.removeIf(h -> h.listener() == listener); }

        /**
         * No thread checks are made here, while Bukkit throws IllegalStateException for a
         * synchronous event fired off the main thread or an async one fired from synchronized
         * code.
         */
        @Override public void callEvent(Event event) {
            List<Handler> now;
            synchronized (this) { now = new ArrayList<>(handlers); }
            for (Handler h : now) {
                if (!h.type().isInstance(event) || !h.plugin().isEnabled()) continue;
                if (h.meta().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
                try {
                    h.method().invoke(h.listener(), event);
                } catch (InvocationTargetException e) {
                    out("[Server] Could not pass " + event.getEventName() + " to " + h.plugin().getName() + ": " + e.getCause());
                    e.getCause().printStackTrace(out);
                } catch (IllegalAccessException e) {
                    out("[Server] " + e);
                }
            }
        }

        @Override public Plugin getPlugin(String name) {
            for (Plugin p : list) if (p.getName().equalsIgnoreCase(name)) return p;
            return null;
        }
        @Override public Plugin[] getPlugins() { return list.toArray(new Plugin[0]); }
        @Override public boolean isPluginEnabled(String name) { Plugin p = getPlugin(name); return p != null && p.isEnabled(); }
    }

    // ---- scheduler: sync tasks run on ticks, async ones on a pool -----------------------------------

    final class Scheduler implements BukkitScheduler {
        final ExecutorService async = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "Async task"); t.setDaemon(true); return t; });
        private final List<Task> tasks = new ArrayList<>();
        private int ids;

        final class Task implements BukkitTask {
            final int id = ++ids;
            final Plugin plugin;
            final Runnable body;
            final long period;
            final boolean concurrent;
            long next;
            volatile boolean cancelled;
            Task(Plugin plugin, Runnable body, long delay, long period, boolean concurrent) {
                this.plugin = plugin; this.body = body; this.period = period; this.concurrent = concurrent;
                this.next = tick + Math.max(1, delay);
            }
            @Override public int getTaskId() { return id; }
            @Override public boolean isCancelled() { return cancelled; }
            @Override public void cancel() { cancelled = true; }
        }

        private Task task(Plugin plugin, Runnable body, long delay, long period, boolean concurrent) {
            // Throws IllegalStateException, where Bukkit throws IllegalPluginAccessException for a
            // disabled plug-in.
            if (!plugin.isEnabled()) throw new IllegalStateException("Plugin " + plugin.getName() + " is not enabled");
            return new Task(plugin, body, delay, period, concurrent);
        }

        private synchronized BukkitTask add(Plugin plugin, Runnable body, long delay, long period, boolean concurrent) {
            Task t = task(plugin, body, delay, period, concurrent);
            tasks.add(t);
            return t;
        }

        void runDue() {
            List<Task> due = new ArrayList<>();
            synchronized (this) {
                tasks.removeIf(t -> t.cancelled);
                for (Task t : tasks) if (t.next <= tick) due.add(t);
                for (Task t : due) { if (t.period > 0) t.next = tick + t.period; else t.cancelled = true; }
            }
            for (Task t : due) {
                if (t.concurrent) { async.execute(() -> run(t)); continue; }
                run(t);
            }
        }

        private void run(Task t) {
            try { t.body.run(); } catch (Throwable e) { out("[Server] Task " + t.id + " of " + t.plugin.getName() + " failed: " + e); e.printStackTrace(out); }
        }

        @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, task, 0, -1, false); }
        @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, task, delay, -1, false); }
        /**
         * Any period below 1 becomes 1 and repeats every tick, so -1 gives a task each tick, while
         * Bukkit treats 0 as 1 but -1 or lower as a single run.
         */
        @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, delay, Math.max(1, period), false); }
        /**
         * The task goes to the pool at once rather than on the next tick, is kept out of the task
         * list, and run ignores its cancelled flag, so neither cancel nor cancelTasks stops it, as
         * they can in Bukkit before it starts.
         */
        @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
            Task t = task(plugin, task, 0, -1, true);
            async.execute(() -> run(t));
            return t;
        }
        @Override public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, delay, Math.max(1, period), true); }
        @Override public synchronized void cancelTasks(Plugin plugin) { for (Task t : tasks) if (t.plugin == plugin) t.cancelled = true; }

        /** Waits until every async task handed to the pool so far has ended. */
        public void awaitAsync() throws InterruptedException {
            java.util.concurrent.Future<?> f = async.submit(() -> { });
            try { f.get(10, TimeUnit.SECONDS); } catch (Exception e) { throw new InterruptedException(e.toString()); }
        }
    }

    // ---- command map ----------------------------------------------------------------------------------

    final class Commands implements CommandMap {
        private final Map<String, Command> known = new LinkedHashMap<>();

        @Override public synchronized boolean register(String fallbackPrefix, Command command) {
            String name = command.getName().toLowerCase(Locale.ROOT);
            known.put(fallbackPrefix.toLowerCase(Locale.ROOT) + ":" + name, command);
            boolean free = !known.containsKey(name);
            if (free) known.put(name, command);
            for (String alias : command.getAliases()) known.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
            command.register(this);
            return free;
        }
        @Override public synchronized Command getCommand(String name) { return known.get(name.toLowerCase(Locale.ROOT)); }
        @Override public Map<String, Command> getKnownCommands() { return known; }
        @Override public boolean dispatch(CommandSender sender, String commandLine) {
            String[] parts = commandLine.trim().split(" ", -1);
            Command command = getCommand(parts[0]);
            if (command == null) return false;
            String[] args = Arrays.copyOfRange(parts, 1, parts.length);
            if (args.length == 1 && args[0].isEmpty()) args = new String[0];
            try {
                command.execute(sender, parts[0], args);
            } catch (RuntimeException e) {
                sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command", NamedTextColor.RED));
                out("[Server] Command " + commandLine + " failed: " + e);
                e.printStackTrace(out);
            }
            return true;
        }
        @Override public List<String> tabComplete(CommandSender sender, String commandLine) {
            String[] parts = commandLine.split(" ", -1);
            if (parts.length == 1) return known.keySet().stream().filter(k -> k.startsWith(parts[0].toLowerCase(Locale.ROOT))).toList();
            Command command = getCommand(parts[0]);
            return command == null ? List.of() : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        }
    }

    /** For tests: what a player saw in chat since the last look, the player object, and async tasks. */
    public List<String> chatOf(String name) { StandInPlayer p = players.get(name.toLowerCase(Locale.ROOT)); return p == null ? List.of() : p.chat; }
    public void awaitAsync() throws InterruptedException { scheduler.awaitAsync(); }
}
