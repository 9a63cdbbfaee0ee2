/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
