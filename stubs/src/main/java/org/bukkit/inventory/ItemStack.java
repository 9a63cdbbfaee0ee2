/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** An item: a material, an amount and a copy-on-read meta. */
public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
        // Every material but AIR gets a plain meta, or a skull meta for PLAYER_HEAD, not Bukkit's
        // per-material meta kinds.
        this.meta = type == Material.AIR ? null : type == Material.PLAYER_HEAD ? new Head() : new Meta();
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public ItemMeta getItemMeta() { return meta == null ? null : meta.clone(); }
    /**
     * Null throws here, unlike Bukkit, where it clears the meta; the meta is kept as given,
     * without Bukkit's applicability check.
     */
    public boolean setItemMeta(ItemMeta newMeta) { if (meta == null) return false; meta = newMeta.clone(); return true; }

    private static class Meta implements ItemMeta {
        Component name;
        List<Component> lore;
        Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
        Boolean glint;

        @Override public Component displayName() { return name; }
        @Override public void displayName(Component name) { this.name = name; }
        @Override public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
        @Override public void lore(List<Component> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
        @Override public void addItemFlags(ItemFlag... add) { flags.addAll(List.of(add)); }
        @Override public Set<ItemFlag> getItemFlags() { return EnumSet.copyOf(flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : flags); }
        @Override public boolean getEnchantmentGlintOverride() { return glint != null && glint; }
        @Override public void setEnchantmentGlintOverride(Boolean glint) { this.glint = glint; }
        @Override public Meta clone() {
            try {
                Meta copy = (Meta) super.clone();
                copy.lore = lore == null ? null : new ArrayList<>(lore);
                copy.flags = flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags);
                return copy;
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final class Head extends Meta implements SkullMeta {
        OfflinePlayer owner;
        @Override public OfflinePlayer getOwningPlayer() { return owner; }
        @Override public boolean setOwningPlayer(OfflinePlayer owner) { this.owner = owner; return true; }
        @Override public Head clone() { return (Head) super.clone(); }
    }
}
