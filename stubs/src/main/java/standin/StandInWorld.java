/* Stand-in of a Paper server's world and its text-display entities (no registry serves Paper). */
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TextDisplay;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Transformation;

/**
 * Keeps spawned text displays in a list in memory, which getEntitiesByClass filters and remove
 * shrinks.
 */
public final class StandInWorld implements World {
    private final String name;
    final List<Entity> entities = new ArrayList<>();

    StandInWorld(String name) { this.name = name; }

    @Override public String getName() { return name; }

    @Override public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> setup) {
        // Only text displays spawn here; Paper spawns any spawnable entity class.
        if (type != TextDisplay.class) throw new IllegalArgumentException("This stand-in spawns only text displays");
        Text display = new Text(new Location(this, location.getX(), location.getY(), location.getZ()));
        T entity = type.cast(display);
        if (setup != null) setup.accept(entity);
        entities.add(display);
        return entity;
    }

    @Override public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) if (type.isInstance(e)) out.add(type.cast(e));
        return out;
    }

    /** A floating text entity. */
    final class Text implements TextDisplay {
        private final UUID id = UUID.randomUUID();
        private Location location;
        private Component text = Component.empty();
        private boolean valid = true;
        private final Map<NamespacedKey, Object> data = new HashMap<>();
        private final PersistentDataContainer container = new PersistentDataContainer() {
            // Values are stored as given, not converted through the type's primitive form as Paper
            // does, so get returns the very object that was set.
            @Override public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> t, C value) { data.put(key, value); }
            @Override public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> t) { return t.getComplexType().isInstance(data.get(key)); }
            @Override public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> t) { return has(key, t) ? t.getComplexType().cast(data.get(key)) : null; }
        };

        Text(Location location) { this.location = location; }

        @Override public UUID getUniqueId() { return id; }
        @Override public Location getLocation() { return location.clone(); }
        @Override public World getWorld() { return location.getWorld(); }
        @Override public boolean teleport(Location to) { location = to.clone(); return true; }
        @Override public void remove() { valid = false; entities.remove(this); }
        @Override public boolean isValid() { return valid; }
        @Override public void setPersistent(boolean persistent) { }
        @Override public PersistentDataContainer getPersistentDataContainer() { return container; }
        @Override public void setVisibleByDefault(boolean visible) { }
        @Override public Component text() { return text; }
        @Override public void text(Component text) { this.text = text; }
        @Override public void setShadowed(boolean shadowed) { }
        @Override public void setSeeThrough(boolean seeThrough) { }
        @Override public void setDefaultBackground(boolean defaultBackground) { }
        @Override public void setBackgroundColor(Color color) { }
        @Override public void setAlignment(TextAlignment alignment) { }
        @Override public void setLineWidth(int width) { }
        @Override public void setBillboard(Billboard billboard) { }
        @Override public void setTransformation(Transformation transformation) { }
        @Override public void setTeleportDuration(int ticks) { }
        /**
         * Metadata is dropped and always reads as absent, unlike Bukkit, which keeps it per
         * plugin.
         */
        @Override public void setMetadata(String key, MetadataValue value) { }
        @Override public List<MetadataValue> getMetadata(String key) { return List.of(); }
        @Override public boolean hasMetadata(String key) { return false; }
        @Override public void removeMetadata(String key, Plugin owner) { }
    }
}
