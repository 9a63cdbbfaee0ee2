/* Stand-in of a Paper server's player (no registry serves Paper): keeps what the player would see. */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

public final class StandInPlayer implements Player {
    final StandInServer server;
    final String name;
    final UUID id;
    Location location;
    boolean online = true, playedBefore, sneaking, dead;
    double health = 20;
    Player killer;
    final Map<String, Boolean> permissions;
    final Set<PotionEffectType> effects = new HashSet<>();
    final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    final List<String> chat = new ArrayList<>();
    Component actionBar = Component.empty(), listName, header = Component.empty(), footer = Component.empty();
    Title title;
    final Set<BossBar> bossBars = new LinkedHashSet<>();
    final Set<UUID> unlisted = new HashSet<>(), hiddenEntities = new HashSet<>();
    Scoreboard scoreboard;
    StandInInventory.View view;
    final StandInInventory own;

    StandInPlayer(StandInServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        this.location = location;
        this.permissions = server.permissionsOf(name);
        this.scoreboard = server.scoreboards.getMainScoreboard();
        this.own = new StandInInventory(null, 36, Component.text("Inventory"));
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public boolean isOnline() { return online; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
    @Override public boolean isOp() { return server.ops.contains(name.toLowerCase(java.util.Locale.ROOT)); }
    @Override public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission.toLowerCase(java.util.Locale.ROOT));
        if (set != null) return set;
        String def = server.permissionDefaults.get(permission.toLowerCase(java.util.Locale.ROOT));
        if (def == null) return isOp();
        // Only "true", "false" and "not op" are read as such; spellings that Bukkit also takes for
        // a not-op default, such as "notop" or "!op", fall to the op-only default here.
        return switch (def) { case "true" -> true; case "false" -> false; case "not op" -> !isOp(); default -> isOp(); };
    }

    @Override public void sendMessage(Component message) { String text = StandInServer.plain(message); chat.add(text); server.out(name + " | " + text); }
    @Override public void sendActionBar(Component message) { actionBar = message; }
    @Override public void showTitle(Title t) { title = t; }
    @Override public void showBossBar(BossBar bar) { bossBars.add(bar); }
    @Override public void hideBossBar(BossBar bar) { bossBars.remove(bar); }
    @Override public void sendPlayerListHeaderAndFooter(Component h, Component f) { header = h; footer = f; }
    @Override public void playSound(net.kyori.adventure.sound.Sound sound) { hear(sound.name().asString(), sound.volume(), sound.pitch()); }
    @Override public void playSound(Location at, Sound sound, float volume, float pitch) { hear(sound.name(), volume, pitch); }
    /** Prints what the player hears, as chat lines are printed. */
    private void hear(String sound, float volume, float pitch) { server.out(name + " hears " + sound + " (volume " + volume + ", pitch " + pitch + ")"); }

    @Override public Component displayName() { return Component.text(name); }
    @Override public void playerListName(Component n) { listName = n; }
    @Override public Component playerListName() { return listName == null ? Component.text(name) : listName; }
    /**
     * Always survival, unlike Bukkit, which gives the player's current mode.
     */
    @Override public GameMode getGameMode() { return GameMode.SURVIVAL; }
    @Override public boolean performCommand(String command) { return server.dispatchCommand(this, command); }
    @Override public void updateCommands() { }
    @Override public Scoreboard getScoreboard() { return scoreboard; }
    @Override public void setScoreboard(Scoreboard board) { scoreboard = board; }
    @Override public boolean isDead() { return dead; }
    @Override public double getHealth() { return health; }
    /**
     * Fixed at 20, where Bukkit reads the player's max health attribute.
     */
    @Override public double getMaxHealth() { return 20; }
    @Override public boolean hasPotionEffect(PotionEffectType type) { return effects.contains(type); }
    @Override public boolean isSneaking() { return sneaking; }
    @Override public double getHeight() { return sneaking ? 1.5 : 1.8; }
    /**
     * A fixed figure for each name, from 20 to 99, where Bukkit reports the measured latency.
     */
    @Override public int getPing() { return 20 + Math.abs(name.hashCode() % 80); }
    @Override public Player getKiller() { return killer; }
    /**
     * Always true, even for a player passed to hideEntity; in Bukkit a hidden player gives false.
     */
    @Override public boolean canSee(Player other) { return true; }
    @Override public boolean unlistPlayer(Player other) { return other != this && unlisted.add(other.getUniqueId()); }
    @Override public boolean listPlayer(Player other) { return unlisted.remove(other.getUniqueId()); }
    @Override public void hideEntity(Plugin plugin, Entity entity) { hiddenEntities.add(entity.getUniqueId()); }
    @Override public void showEntity(Plugin plugin, Entity entity) { hiddenEntities.remove(entity.getUniqueId()); }

    @Override public InventoryView openInventory(Inventory inventory) {
        if (view != null) closeInventory(InventoryCloseEvent.Reason.OPEN_NEW);
        view = new StandInInventory.View(this, (StandInInventory) inventory);
        return view;
    }
    /**
     * With nothing open, each call makes a new, empty five-slot view, so items put in it are lost,
     * unlike the player's lasting crafting grid in Bukkit.
     */
    @Override public InventoryView getOpenInventory() { return view != null ? view : new StandInInventory.View(this, new StandInInventory(null, 5, Component.text("Crafting"))); }
    @Override public void closeInventory() { closeInventory(InventoryCloseEvent.Reason.PLUGIN); }
    void closeInventory(InventoryCloseEvent.Reason reason) {
        if (view == null) return;
        StandInInventory.View closing = view;
        view = null;
        server.plugins.callEvent(new InventoryCloseEvent(closing, reason));
    }

    @Override public Location getLocation() { return location.clone(); }
    @Override public org.bukkit.World getWorld() { return location.getWorld(); }
    /**
     * Always succeeds and fires no PlayerTeleportEvent, unlike Bukkit's teleport.
     */
    @Override public boolean teleport(Location to) { location = to.clone(); return true; }
    @Override public void remove() { }
    @Override public boolean isValid() { return online && !dead; }
    @Override public void setPersistent(boolean persistent) { }
    @Override public PersistentDataContainer getPersistentDataContainer() { throw new UnsupportedOperationException("players keep no data here"); }
    @Override public void setVisibleByDefault(boolean visible) { }
    /**
     * Each call adds one more value, where Bukkit keeps one value per key and plug-in and replaces
     * the old one.
     */
    @Override public void setMetadata(String key, MetadataValue value) { metadata.computeIfAbsent(key, k -> new ArrayList<>()).add(value); }
    @Override public List<MetadataValue> getMetadata(String key) { return metadata.getOrDefault(key, List.of()); }
    @Override public boolean hasMetadata(String key) { return !getMetadata(key).isEmpty(); }
    @Override public void removeMetadata(String key, Plugin owner) { List<MetadataValue> l = metadata.get(key); if (l != null) l.removeIf(v -> v.getOwningPlugin() == owner); }
}
