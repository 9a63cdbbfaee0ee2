/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Set;
import net.kyori.adventure.text.Component;
import org.bukkit.inventory.ItemFlag;

public interface ItemMeta extends Cloneable {
    Component displayName();
    void displayName(Component name);
    List<Component> lore();
    void lore(List<Component> lore);
    void addItemFlags(ItemFlag... flags);
    Set<ItemFlag> getItemFlags();
    boolean getEnchantmentGlintOverride();
    void setEnchantmentGlintOverride(Boolean glint);
    ItemMeta clone();
}
