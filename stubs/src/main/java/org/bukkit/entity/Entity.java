/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataContainer;

public interface Entity extends Metadatable {
    UUID getUniqueId();
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    void remove();
    boolean isValid();
    void setPersistent(boolean persistent);
    PersistentDataContainer getPersistentDataContainer();
    void setVisibleByDefault(boolean visible);
}
