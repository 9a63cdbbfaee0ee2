/* Stand-in of a Paper server's inventories and inventory views (no registry serves Paper). */
package standin;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public final class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    final Component title;

    StandInInventory(InventoryHolder holder, int size, Component title) {
        // Sizes 1 to 5 also pass this check, while Bukkit's createInventory rejects any size that
        // is not a multiple of 9 from 9 to 54.
        if (size <= 0 || (size > 5 && size % 9 != 0) || size > 54) throw new IllegalArgumentException("Inventory size must be a multiple of 9 up to 54, was " + size);
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int slot) { return items[slot]; }
    @Override public void setItem(int slot, ItemStack item) { items[slot] = item; }
    @Override public void clear() { java.util.Arrays.fill(items, null); }
    @Override public InventoryHolder getHolder() { return holder; }

    /** What one player has open: a top inventory over the player's own. */
    static final class View implements InventoryView {
        private final StandInPlayer player;
        private final StandInInventory top;
        View(StandInPlayer player, StandInInventory top) { this.player = player; this.top = top; }
        @Override public Inventory getTopInventory() { return top; }
        @Override public Inventory getBottomInventory() { return player.own; }
        @Override public HumanEntity getPlayer() { return player; }
        @Override public Component title() { return top.title; }
    }
}
