/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit;

import java.util.Collection;
import java.util.function.Consumer;
import org.bukkit.entity.Entity;

public interface World {
    String getName();
    <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> setup);
    <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type);
}
