/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public interface Display extends Entity {
    enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }
    void setBillboard(Billboard billboard);
    void setTransformation(Transformation transformation);
    void setTeleportDuration(int ticks);
}
