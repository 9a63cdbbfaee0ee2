/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.entity;

import org.bukkit.inventory.InventoryView;

public interface HumanEntity extends Entity {
    String getName();
    InventoryView getOpenInventory();
    void closeInventory();
}
