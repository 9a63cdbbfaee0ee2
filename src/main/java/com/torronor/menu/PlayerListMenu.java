/*
 * Two menus. The first is a paged list of online players, each shown as a head with its group and
 * the number of its own settings. The second, PlayerEditMenu, edits one player chosen by UUID. The
 * list keeps its page index in a field across refreshes, and each head opens PlayerEditMenu with
 * the list as parent. The edit menu reads own values from plugin.data() and inherited values from
 * plugin.groups(). Group and value edits are written to plugin.data() and stored through saveAndRefresh,
 * while the four feature switches go through TorroNorCommand.toggleFeature.
 */
package com.torronor.menu;

import com.torronor.TorroNor;
import com.torronor.TorroNorCommand;
import com.torronor.ComponentUtil;
import com.torronor.GroupManager.PermissionGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

/**
 * Jugadores en linea, por paginas; cada uno abre su propio menu con grupo,
 * valores propios e interruptores por jugador.
 */
public final class PlayerListMenu extends BaseMenu {

    private final BaseMenu parentMenu;
    /**
     * Zero-based page index, kept between builds and clamped in build.
     */
    private int page;

    public PlayerListMenu(TorroNor tab, Player player, BaseMenu parentMenu) {
        super(tab, player);
        this.parentMenu = parentMenu;
    }

    @Override
    protected String getTitle() { return "Players"; }

    @Override
    protected void build() {
        fillBorder();

        // A copy of the online players, so indexing stays stable for this build.
        List<Player> online = new ArrayList<>(Bukkit.getOnlinePlayers());
        int perPage = CONTENT_SLOTS.length;
        // Ceiling division with a floor of one page. With 0 players it gives 1, so page 0 stays
        // valid and no next button appears.
        int maxPage = Math.max(1, (online.size() + perPage - 1) / perPage);
        // Pulls the page back when players leave and the last page disappears.
        page = Math.min(page, maxPage - 1);

        setItem(4, MenuItems.createItem(Material.PLAYER_HEAD, "&b&lPlayers &7(" + online.size() + " online)",
                List.of("&7Click a player to edit them.")));

        for (int i = 0; i < perPage; i++) {
            int index = page * perPage + i;
            if (index >= online.size()) break;
            Player target = online.get(index);

            ConfigurationSection own = plugin.data().getOverrides(target.getUniqueId());
            // Counts only top-level keys of the player's own section; a missing section counts as
            // 0.
            int ownCount = own == null ? 0 : own.getKeys(false).size();

            setButton(CONTENT_SLOTS[i], MenuItems.createHead(target, "&f" + target.getName(),
                            List.of("&7Group: &f" + plugin.groups().groupOf(target).name(),
                                    "&7Own settings: &f" + ownCount,
                                    "", "&e▸ Click &7to edit")),
                    type -> { playClickSound(); new PlayerEditMenu(plugin, player, target.getUniqueId(), this).open(); });
        }

        // Each arrow appears only when there is a page in that direction. page is changed before
        // refresh, so the next build uses it.
        if (page > 0) {
            setButton(48, MenuItems.createItem(Material.SPECTRAL_ARROW, "&ePrevious page", List.of()),
                    type -> { page--; refresh(); });
        }
        if (page < maxPage - 1) {
            setButton(50, MenuItems.createItem(Material.SPECTRAL_ARROW, "&eNext page", List.of()),
                    type -> { page++; refresh(); });
        }

        addNavigation(parentMenu);
        addCloseButton();
    }

    /**
     * Ajustes de un jugador concreto: grupo, textos propios y los interruptores
     * por jugador.
     */
    public static final class PlayerEditMenu extends BaseMenu {

        /**
         * Eight per-player value keys, paired by index with the eight slots in build. The reset
         * button also clears each of them.
         */
        private static final String[] VALUE_KEYS = {
            "tab-prefix", "tab-name", "tab-suffix", "tag-prefix", "tag-suffix",
            "name-color", "chat-prefix", "chat-color",
        };

        private final UUID targetId;
        private final BaseMenu parentMenu;

        PlayerEditMenu(TorroNor tab, Player player, UUID targetId, BaseMenu parentMenu) {
            super(tab, player);
            this.targetId = targetId;
            this.parentMenu = parentMenu;
        }

        @Override
        protected String getTitle() {
            // Falls back to a plain title when the target is offline.
            Player target = Bukkit.getPlayer(targetId);
            return target == null ? "Player" : target.getName();
        }

        @Override
        protected void build() {
            fillBorder();
            Player target = Bukkit.getPlayer(targetId);
            // A player who has left gets only a notice and navigation; nothing else is built, so
            // no handler can act on a missing Player.
            if (target == null) {
                setItem(22, MenuItems.createItem(Material.BARRIER, "&cThis player left", List.of()));
                addNavigation(parentMenu);
                return;
            }

            setItem(4, MenuItems.createHead(target, "&f&l" + target.getName(),
                    List.of("&7Group: &f" + plugin.groups().groupOf(target).name(),
                            "&8Own values win over the group's.")));

            // ---- Grupo ----
            String ownGroup = plugin.data().getOverride(targetId, "group");
            setButton(10, MenuItems.createItem(Material.NAME_TAG, "&6&lGroup",
                    List.of("&7Now: &f" + plugin.groups().groupOf(target).name()
                                    + (ownGroup == null ? " &8(from permissions)" : " &e(set by hand)"),
                            "", "&e▸ Left &7next group",
                            "&e▸ Right &7back to permissions")), type -> {
                // Right click removes the manual group. Left click moves to the next group in list
                // order and wraps from last to first: with 3 groups, index 2 goes to 0. If the
                // current group is not in the list, indexOf gives -1 and the first group is
                // chosen.
                if (type.isRightClick()) {
                    plugin.data().setOverride(targetId, "group", null);
                } else {
                    List<PermissionGroup> groups = plugin.groups().all();
                    // With no groups nothing is written and nothing is saved.
                    if (groups.isEmpty()) return;
                    int index = groups.indexOf(plugin.groups().groupOf(target));
                    plugin.data().setOverride(targetId, "group", groups.get((index + 1) % groups.size()).name());
                }
                saveAndRefresh();
            });

            // ---- Valores propios ----
            int[] slots = {12, 13, 14, 15, 16, 21, 22, 23};
            // slots[i] shows VALUE_KEYS[i], so both arrays must stay the same length and order.
            for (int i = 0; i < VALUE_KEYS.length; i++) {
                String key = VALUE_KEYS[i];
                String own = plugin.data().getOverride(targetId, key);
                String group = plugin.groups().valueOf(target, key);

                List<Component> lore = new ArrayList<>();
                lore.add(MenuItems.toComponent(own == null ? "&7From group:" : "&eOwn value:"));
                // The second lore line and the preview both show the value in use (the own value,
                // else the group's), passed through the placeholder engine for the preview.
                lore.add(MenuItems.coloredText("  " + (group.isEmpty() ? "(empty)" : group), NamedTextColor.WHITE));
                lore.add(MenuItems.toComponent("&7Preview: &r")
                        .append(ComponentUtil.toComponent(plugin.placeholders().apply(target, group))));
                lore.add(Component.empty());
                lore.add(MenuItems.toComponent("&e▸ Left &7type a value"));
                lore.add(MenuItems.toComponent("&e▸ Right &7use the group's value"));
                setButton(slots[i], MenuItems.withGlint(
                                MenuItems.createItemWithComponents(Material.PAPER,
                                        MenuItems.toComponent((own == null ? "&f" : "&e&l") + key), lore),
                                own != null),
                        type -> {
                            // Right click drops the own value so the group's value applies again.
                            if (type.isRightClick()) {
                                plugin.data().setOverride(targetId, key, null);
                                saveAndRefresh();
                                return;
                            }
                            // The prompt starts with the own value, or the group's value when
                            // there is none. Submitting stores the text, saves, and reopens this
                            // menu; cancelling just reopens it.
                            InputPrompt.ask(plugin, player, key + " of " + target.getName(),
                                    own == null ? group : own,
                                    value -> { plugin.data().setOverride(targetId, key, value); saveAndRefresh(); open(); },
                                    PlayerEditMenu.this::open);
                        });
            }

            // ---- Interruptores por jugador ----
            String[] flags = {"scoreboard", "bossbar", "actionbar", "nametags"};
            int[] flagSlots = {29, 30, 32, 33};
            // flagSlots[i] holds flags[i]; slot 31 is left between the two pairs.
            for (int i = 0; i < flags.length; i++) {
                String flag = flags[i];
                // nametags is checked by UUID, the other three by the Player.
                boolean enabled = switch (flag) {
                    case "scoreboard" -> plugin.sidebar().isEnabledFor(target);
                    case "bossbar" -> plugin.bossbar().isEnabledFor(target);
                    case "actionbar" -> plugin.actionbar().isEnabledFor(target);
                    default -> plugin.nametags().isEnabledFor(targetId);
                };
                setButton(flagSlots[i], MenuItems.createItem(
                                enabled ? Material.LIME_DYE : Material.GRAY_DYE,
                                (enabled ? "&a" : "&c") + flag + (flag.equals("nametags") ? " (sees others)" : ""),
                                List.of("&7Now: " + (enabled ? "&aON" : "&cOFF"), "",
                                        "&e▸ Click &7to switch")), type -> {
                            // Toggles go through the command helper rather than plugin.data(), so no
                            // data save happens here; refresh reads the new state back.
                            TorroNorCommand.toggleFeature(plugin, target, flag);
                            playSuccessSound();
                            refresh();
                        });
            }

            setButton(40, MenuItems.createItem(Material.LAVA_BUCKET, "&c&lReset everything",
                            List.of("&7Remove all own values of this player", "", "&e▸ Shift+Right-click")), type -> {
                        // Only shift-right-click resets; any other click just plays the error
                        // sound.
                        if (type != ClickType.SHIFT_RIGHT) { playErrorSound(); return; }
                        // Clears the eight value keys, the manual group and the hide-nametag
                        // entry, then saves once.
                        for (String key : VALUE_KEYS) plugin.data().setOverride(targetId, key, null);
                        plugin.data().setOverride(targetId, "group", null);
                        plugin.data().setOverride(targetId, "hide-nametag", null);
                        saveAndRefresh();
                    });

            addNavigation(parentMenu);
        }

        /**
         * Saves the whole data store, confirms in the action bar, and rebuilds the menu so the
         * glint and lore match the stored values.
         */
        private void saveAndRefresh() {
            plugin.data().saveAsync();
            playSuccessSound();
            player.sendActionBar(MenuItems.toComponent("&a✔ Saved"));
            refresh();
        }
    }
}
