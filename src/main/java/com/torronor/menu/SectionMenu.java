/*
 * Shows one YAML node of a plugin config file (the whole file when the path is empty) as a paged
 * inventory menu, with one button per key or list element, and turns clicks into edits. build
 * reads the node through YamlTree, createEntryItem picks an icon and tooltip by value type, and
 * handleClick sends each click to a toggle, number step, option cycle, text prompt, move, delete
 * or a child SectionMenu one level deeper. Edits go through saveValue, which writes the value at a
 * key path, saves the file, reloads the plugin and rebuilds the menu if it is still open. The
 * config is fetched through cfg() at each step rather than kept in a field.
 */
package com.torronor.menu;

import com.torronor.TorroNor;
import com.torronor.ComponentUtil;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * Click-through editor over any part of a config file. Values can be
 * changed, and lines and entries added, moved and deleted, without
 * touching YAML.
 */
public final class SectionMenu extends BaseMenu {

    /**
     * Value sets cycled by left and right clicks; findOptionSet returns the first set that holds
     * the value as written, else the first that holds it in any case, so "hearts" cycles through
     * number, hearts and text while "HEARTS" cycles between INTEGER and HEARTS.
     */
    private static final String[][] OPTION_SETS = {
            {"INTEGER", "HEARTS"},
            {"number", "hearts", "text"},
            {"PROGRESS", "NOTCHED_6", "NOTCHED_10", "NOTCHED_12", "NOTCHED_20"},
            {"PINK", "BLUE", "RED", "GREEN", "YELLOW", "PURPLE", "WHITE"},
            {"always", "never", "own-team", "other-teams"},
            {"permission", "vault"},
            {"chat", "actionbar", "title", "bossbar"}
    };

    /**
     * Parent keys whose direct children can be deleted with Q; isSectionPath compares them with
     * the second-to-last path element, so in boards.lobby the entry lobby qualifies but
     * boards.lobby.title does not.
     */
    private static final java.util.List<String> SECTION_KEYS = java.util.List.of(
            "boards", "designs", "bars", "groups", "animations", "formats",
            "custom", "conditions", "conditional-placeholders", "world-groups", "toggles");

    private final String file;
    /**
     * Key path from the file root to the shown node: String elements for map keys and Integer
     * elements for list indices; an empty list means the whole file.
     */
    private final java.util.List<Object> path;
    /**
     * Menu the navigation button returns to; child menus opened from here receive this instance.
     */
    private final BaseMenu back;
    private final String title;
    /**
     * Zero-based page index; build clamps it into range on every rebuild, so it stays valid after
     * deletes shrink the entry count.
     */
    private int page;

    public SectionMenu(TorroNor plugin, Player player, String file, java.util.List<Object> path,
                       String title, BaseMenu back) {
        super(plugin, player);
        this.file = file;
        // Copied, so this menu's path does not depend on the list the caller passed in.
        this.path = new java.util.ArrayList<>(path);
        this.title = title;
        this.back = back;
    }

    @Override protected String getTitle() { return title; }

    /**
     * Looked up on each call instead of being stored, so every build and edit works on whatever
     * copy the file registry holds after saveValue's reload.
     */
    private YamlConfiguration cfg() { return plugin.files().get(file); }

    private Object target(YamlConfiguration cfg) {
        // An empty path addresses the configuration itself; otherwise YamlTree resolves the node,
        // which may be a section, a map or a list.
        return path.isEmpty() ? cfg : YamlTree.valueAt(cfg, path);
    }

    @Override protected void build() {
        fillBorder();
        YamlConfiguration cfg = cfg();
        Object root = target(cfg);
        var entries = YamlTree.entries(root);
        boolean rootSeq = root instanceof java.util.List;
        int contentSlots = CONTENT_SLOTS.length;
        // Ceiling division with a minimum of one page, so an empty node still renders. With 28
        // content slots and 30 entries, (30 + 27) / 28 = 2 pages; with 0 entries the result 0 is
        // raised to 1.
        int pages = Math.max(1, (entries.size() + contentSlots - 1) / contentSlots);
        // Clamps page to 0..pages-1; after deleting the only entry on page 2 of 2, page 1 of now 1
        // page falls back to 0.
        page = Math.max(0, Math.min(page, pages - 1));

        java.util.List<String> headLore = new java.util.ArrayList<>();
        headLore.add("&7File: &f" + file);
        if (!path.isEmpty()) headLore.add("&7Inside: &f" + YamlTree.joinPath(path));
        headLore.add("&7Entries: &f" + entries.size() + (pages > 1 ? "  &7Page: &f" + (page + 1) + "/" + pages : ""));
        headLore.add("");
        headLore.add("&8Changes are saved to the file");
        headLore.add("&8and applied right away.");
        setItem(4, MenuItems.createItem(Material.KNOWLEDGE_BOOK, "&6&l" + title, headLore));

        for (int i = 0; i < contentSlots; i++) {
            // Absolute index of the entry for slot i on the current page; the loop stops at the
            // first slot past the end.
            int idx = page * contentSlots + i;
            if (idx >= entries.size()) break;
            var entry = entries.get(idx);
            java.util.List<Object> entryPath = new java.util.ArrayList<>(path);
            entryPath.add(entry.key());
            // The handler captures the entry, its path and the entry count from this build, and
            // acts on that snapshot until a refresh rebuilds the buttons.
            setButton(CONTENT_SLOTS[i], createEntryItem(cfg, entry, entryPath, rootSeq),
                    type -> handleClick(entry, entryPath, rootSeq, type, entries.size()));
        }

        addNavigation(back);
        // page is zero-based, so the number shown here is the previous page's one-based number;
        // the next-page button likewise shows page + 2.
        if (page > 0) setButton(48, MenuItems.createItem(Material.SPECTRAL_ARROW, "&ePrevious page",
                java.util.List.of("&7Page " + page + "/" + pages)), t -> { page--; playClickSound(); refresh(); });
        if (page < pages - 1) setButton(50, MenuItems.createItem(Material.SPECTRAL_ARROW, "&eNext page",
                java.util.List.of("&7Page " + (page + 2) + "/" + pages)), t -> { page++; playClickSound(); refresh(); });
        addCloseButton();

        // add key / add line
        if (YamlTree.isListLike(root) || path.isEmpty()) {
            // Shown when YamlTree treats the node as list-like or when this is the file root; the
            // click passes the node read during this build to addEntry.
            setButton(53, MenuItems.createItem(Material.LIME_DYE, rootSeq ? "&a&l+ Add a line" : "&a&l+ Add new",
                            java.util.List.of(rootSeq ? "&7Add a new line at the end" : "&7Add a new entry here",
                                    "&8(a copy of the first one, renamed)", "",
                                    "&eClick")),
                    t -> addEntry(root));
        }
    }

    // ---- entry item ----

    private ItemStack createEntryItem(YamlConfiguration cfg, YamlTree.Entry entry, java.util.List<Object> entryPath,
                                      boolean inList) {
        // Builds the tooltip by value type: booleans, numbers, lists, sections or maps, and
        // everything else as text. The hints listed match the branches handleClick and its helpers
        // take for the same value.
        Object value = entry.value();
        // List elements have Integer keys, so key is empty for them and the key-based icon choices
        // fall through to their defaults.
        String key = entry.key() instanceof String k ? k : "";
        java.util.List<net.kyori.adventure.text.Component> lore = new java.util.ArrayList<>();

        // comment above the key becomes part of the menu tooltip
        if (!inList && allStrings(entryPath)) {
            // Comments are looked up by the dotted joined path, which is only attempted for
            // all-string paths of map keys. Any failure is swallowed so a comment never stops the
            // item from rendering; lines wrap at 42 characters.
            try {
                java.util.List<String> comments = cfg.getComments(YamlTree.joinPath(entryPath));
                for (String c : comments) {
                    if (c == null || c.isBlank()) continue;
                    for (String w : MenuItems.wrapLines(c.trim(), 42))
                        lore.add(MenuItems.coloredText(w, net.kyori.adventure.text.format.NamedTextColor.DARK_GRAY));
                }
            } catch (Throwable ignored) {}
            // A blank separator follows the comment block, but only when at least one comment line
            // was added.
            if (!lore.isEmpty()) lore.add(net.kyori.adventure.text.Component.empty());
        }

        String nameColor;
        Material icon;
        // For list elements the label drops the first character of the entry name; map keys go
        // through humanize instead.
        String label = inList ? "Line " + entry.name().substring(1) : humanize(entry.name());

        if (value instanceof Boolean b) {
            icon = b ? Material.LIME_DYE : Material.GRAY_DYE;
            lore.add(MenuItems.toComponent("&7Status: " + (b ? "&a&lON" : "&c&lOFF")));
            lore.add(net.kyori.adventure.text.Component.empty());
            lore.add(MenuItems.toComponent("&e▸ Click &7to turn " + (b ? "off" : "on")));
            nameColor = b ? "&a" : "&c";
        } else if (value instanceof Number n) {
            // Keys mentioning tick, interval, seconds or delay get a clock icon; this changes only
            // the icon, not the step size.
            boolean timing = (key.contains("tick") || key.contains("interval") || key.contains("seconds") || key.contains("delay"));
            icon = timing ? Material.CLOCK : Material.REPEATER;
            lore.add(MenuItems.toComponent("&7Value: &f&l" + formatNumber(n)));
            lore.add(net.kyori.adventure.text.Component.empty());
            // The step is 0.1 for Double or Float values and 1 otherwise, matching what
            // handleNumberClick applies.
            lore.add(MenuItems.toComponent("&e▸ Left &7+" + stepSize(n) + "   &e▸ Right &7-" + stepSize(n)));
            lore.add(MenuItems.toComponent("&e▸ Shift+Left &7type a value"));
            nameColor = "&b";
        } else if (value instanceof java.util.List<?> list) {
            // The first element decides the list's kind: a list of lists reads as pages, a list of
            // maps as entries, anything else as lines.
            boolean nested = !list.isEmpty() && list.get(0) instanceof java.util.List;
            boolean maps = !list.isEmpty() && list.get(0) instanceof java.util.Map;
            icon = nested ? Material.BOOKSHELF : maps ? Material.CHEST_MINECART : Material.WRITABLE_BOOK;
            lore.add(MenuItems.toComponent("&7List with &f" + list.size() + " &7" + (nested ? "pages" : maps ? "entries" : "lines")));
            int shown = 0;
            for (Object o : list) {
                // At most six elements are previewed. The seventh adds the ellipsis and stops the
                // loop, so a list of exactly six shows no ellipsis.
                if (shown++ >= 6) { lore.add(MenuItems.toComponent("&8...")); break; }
                if (o instanceof String s) lore.add(MenuItems.toComponent("&8- &r").append(placeholderText(s)));
                else lore.add(MenuItems.toComponent("&8- &7" + describeValue(o)));
            }
            lore.add(net.kyori.adventure.text.Component.empty());
            lore.add(MenuItems.toComponent("&e▸ Click &7to open"));
            nameColor = "&d";
        } else if (value instanceof org.bukkit.configuration.ConfigurationSection || value instanceof java.util.Map) {
            icon = iconForSection(key, entryPath);
            // Plain maps are copied into a throwaway configuration only so the lookups below can
            // use one API for both kinds.
            org.bukkit.configuration.ConfigurationSection s = toSection(value);
            lore.add(MenuItems.toComponent("&7Contains &f" + YamlTree.entries(value).size() + " &7settings"));
            // The first of these keys that holds a non-empty string, or a list starting with a
            // string, is shown as a one-line preview; the remaining keys are skipped.
            for (String look : new String[]{"display", "title", "text", "format", "header"}) {
                Object v = YamlTree.valueAt(s, java.util.List.of(look));
                if (v instanceof String str && !str.isEmpty()) {
                    lore.add(MenuItems.toComponent("&7" + humanize(look) + ": &r").append(placeholderText(str)));
                    break;
                } else if (v instanceof java.util.List<?> l && !l.isEmpty() && l.get(0) instanceof String str) {
                    lore.add(MenuItems.toComponent("&7" + humanize(look) + ": &r").append(placeholderText(str)));
                    break;
                }
            }
            Object cond = YamlTree.valueAt(s, java.util.List.of("condition"));
            if (cond instanceof String cs && !cs.isEmpty()) lore.add(MenuItems.toComponent("&7When: &f" + cs));
            Object enabled = YamlTree.valueAt(s, java.util.List.of("enabled"));
            if (enabled instanceof Boolean b) lore.add(MenuItems.toComponent("&7Status: " + (b ? "&aON" : "&cOFF")));
            lore.add(net.kyori.adventure.text.Component.empty());
            lore.add(MenuItems.toComponent("&e▸ Click &7to open"));
            nameColor = "&6";
        } else {
            // A null value is shown as empty text.
            String text = value == null ? "" : String.valueOf(value);
            // A value that belongs to an option set is cycled instead of typed, so it gets the
            // option hints and no live preview.
            String[] options = findOptionSet(text);
            icon = iconForKey(key);
            lore.add(MenuItems.toComponent("&7Value:"));
            if (text.isEmpty()) lore.add(MenuItems.coloredText("  (empty)", net.kyori.adventure.text.format.NamedTextColor.DARK_GRAY));
            for (String part : MenuItems.wrapLines(text, 40)) {
                if (!part.isEmpty()) lore.add(MenuItems.coloredText("  " + part, net.kyori.adventure.text.format.NamedTextColor.WHITE));
            }
            // live preview with current placeholder values
            if (options == null && !text.isEmpty()
                    && (text.contains("&") || text.contains("<") || text.contains("%") || text.contains("{"))) {
                // The preview runs the text through placeholder and markup parsing only when it
                // contains &, <, % or {. Each newline-separated part becomes its own preview line.
                lore.add(MenuItems.toComponent("&7Preview:"));
                for (String part : text.split("\n")) {
                    lore.add(net.kyori.adventure.text.Component.text("  ").append(placeholderText(part)));
                }
            }
            lore.add(net.kyori.adventure.text.Component.empty());
            if (options != null) {
                lore.add(MenuItems.toComponent("&7Options: &f" + String.join("&7, &f", options)));
                lore.add(MenuItems.toComponent("&e▸ Left &7next   &e▸ Right &7previous"));
                lore.add(MenuItems.toComponent("&e▸ Shift+Left &7type a value"));
            } else {
                lore.add(MenuItems.toComponent("&e▸ Click &7to type a new value"));
                // Clearing is offered only for map keys, because inside a list Shift+Right moves
                // the line down instead.
                if (!inList) lore.add(MenuItems.toComponent("&e▸ Shift+Right &7clear"));
            }
            nameColor = "&f";
        }
        // The delete hint appears exactly where handleClick accepts the drop key: list elements
        // and children of a SECTION_KEYS parent.
        if (inList) {
            lore.add(MenuItems.toComponent("&e▸ Shift+Left &7move up   &e▸ Shift+Right &7move down"));
            lore.add(MenuItems.toComponent("&e▸ Q &7delete"));
        } else if (isSectionPath(entryPath)) {
            lore.add(MenuItems.toComponent("&e▸ Q &7delete"));
        }
        return MenuItems.createItemWithComponents(icon, MenuItems.toComponent(nameColor + label), lore);
    }

    /**
     * Also true for the empty path.
     */
    private static boolean allStrings(java.util.List<Object> p) {
        for (Object o : p) if (!(o instanceof String)) return false;
        return true;
    }

    // value rendered with live placeholder values
    private net.kyori.adventure.text.Component placeholderText(String text) {
        // If placeholder expansion or parsing throws, the raw text is shown instead, so a broken
        // value still renders.
        try {
            return ComponentUtil.toComponent(plugin.placeholders().apply(player, text));
        } catch (Throwable t) {
            return net.kyori.adventure.text.Component.text(text);
        }
    }

    private static org.bukkit.configuration.ConfigurationSection toSection(Object value) {
        if (value instanceof org.bukkit.configuration.ConfigurationSection s) return s;
        org.bukkit.configuration.file.YamlConfiguration tmp = new org.bukkit.configuration.file.YamlConfiguration();
        // Keys are turned into strings; values are set as they are.
        if (value instanceof java.util.Map<?, ?> m) for (var e : m.entrySet()) tmp.set(String.valueOf(e.getKey()), e.getValue());
        return tmp;
    }

    private static String describeValue(Object o) {
        if (o instanceof java.util.Map<?, ?> m) {
            // A map element is summarised by its text entry, else its type entry, shown without
            // color codes, else by its size.
            Object t = m.get("text");
            if (t == null) t = m.get("type");
            return t == null ? m.size() + " settings" : ComponentUtil.plain(String.valueOf(t));
        }
        if (o instanceof java.util.List<?> l) return l.size() + " lines";
        return String.valueOf(o);
    }

    private Material iconForSection(String key, java.util.List<Object> p) {
        String k = key.toLowerCase(java.util.Locale.ROOT);
        // The parent is the second-to-last path element when it is a String. A parent icon takes
        // priority over the key's own icon, so boards.title gets a painting rather than a name
        // tag.
        String parent = p.size() >= 2 && p.get(p.size() - 2) instanceof String s ? s : "";
        switch (parent) {
            case "boards": return Material.PAINTING;
            case "designs": return Material.ITEM_FRAME;
            case "bars": return Material.DRAGON_BREATH;
            case "groups": return Material.NAME_TAG;
            case "animations": return Material.FIREWORK_ROCKET;
            case "formats": return Material.WRITABLE_BOOK;
            case "custom": return Material.COMMAND_BLOCK;
            case "toggles": return Material.LEVER;
        }
        return switch (k) {
            case "title" -> Material.NAME_TAG;
            case "hearts" -> Material.RED_DYE;
            case "world-groups" -> Material.GRASS_BLOCK;
            case "sorting" -> Material.HOPPER;
            case "placeholders" -> Material.OAK_SIGN;
            case "mentions" -> Material.BELL;
            case "conditions" -> Material.COMPARATOR;
            default -> Material.CHEST;
        };
    }

    private static Material iconForKey(String key) {
        String k = key.toLowerCase(java.util.Locale.ROOT);
        // Checks run in order and the first match wins: title-color contains color and gets the
        // orange dye before the title check is reached, and display-name gets the name tag through
        // name.
        if (k.contains("condition") || k.contains("hide-when")) return Material.COMPARATOR;
        if (k.contains("permission") || k.equals("perm")) return Material.TRIPWIRE_HOOK;
        if (k.contains("sound")) return Material.NOTE_BLOCK;
        if (k.contains("color") || k.equals("background")) return Material.ORANGE_DYE;
        if (k.contains("prefix") || k.contains("suffix") || k.contains("name") || k.equals("display")) return Material.NAME_TAG;
        if (k.equals("title") || k.equals("subtitle")) return Material.OAK_HANGING_SIGN;
        if (k.equals("progress")) return Material.EXPERIENCE_BOTTLE;
        if (k.equals("value")) return Material.GOLD_NUGGET;
        if (k.contains("style") || k.contains("type")) return Material.PAINTING;
        if (k.contains("format") || k.contains("text") || k.contains("message")) return Material.PAPER;
        if (k.contains("time") || k.contains("date")) return Material.CLOCK;
        if (k.contains("world")) return Material.GRASS_BLOCK;
        return Material.OAK_SIGN;
    }

    private static String humanize(String key) {
        // hide-when becomes Hide when; an empty key is returned unchanged.
        String s = key.replace('-', ' ').replace('_', ' ');
        return s.isEmpty() ? key : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static String[] findOptionSet(String value) {
        for (String[] set : OPTION_SETS) {
            for (String o : set) if (o.equals(value)) return set;
        }
        for (String[] set : OPTION_SETS) {
            for (String o : set) if (o.equalsIgnoreCase(value)) return set;
        }
        return null;
    }

    private static double stepSize(Number n) {
        return n instanceof Double || n instanceof Float ? 0.1 : 1;
    }

    private static String formatNumber(Number n) {
        if (n instanceof Double || n instanceof Float) {
            double d = n.doubleValue();
            // Always two decimals with a dot, whatever the server locale, so 0.5 shows as 0.50 and
            // parses back with Double.parseDouble when prefilled in the typing prompt.
            return String.format(java.util.Locale.US, "%.2f", d);
        }
        return String.valueOf(n);
    }

    // ---- interactions ----

    private boolean isSectionPath(java.util.List<Object> entryPath) {
        // A one-element path is a top-level key and can never be deleted here.
        if (entryPath.size() < 2) return false;
        return entryPath.get(entryPath.size() - 2) instanceof String s && SECTION_KEYS.contains(s);
    }

    private void handleClick(YamlTree.Entry entry, java.util.List<Object> entryPath, boolean inList,
                             ClickType type, int total) {
        Object value = entry.value();
        // Drop clicks on entries that cannot be deleted are ignored rather than treated as other
        // clicks.
        if (type == ClickType.DROP || type == ClickType.CONTROL_DROP) {
            if (inList || isSectionPath(entryPath)) confirmDelete(entryPath, entry.name());
            return;
        }
        if (inList && (type == ClickType.SHIFT_LEFT || type == ClickType.SHIFT_RIGHT)) {
            // Moving swaps the element with its neighbour in the list read fresh from the config,
            // then saves the whole list at this menu's path. From index 0, Shift+Left gives -1 and
            // only plays the error sound; total is the count from the build that created the
            // button.
            int index = (Integer) entry.key();
            int target = type == ClickType.SHIFT_LEFT ? index - 1 : index + 1;
            if (target < 0 || target >= total) { playErrorSound(); return; }
            YamlConfiguration cfg = cfg();
            Object root = target(cfg);
            if (YamlTree.unwrap(root) instanceof java.util.List<?> list) {
                java.util.Collections.swap(list, index, target);
                saveValue(cfg, path, list);
            }
            return;
        }

        // Any click toggles a boolean.
        if (value instanceof Boolean b) {
            saveValue(cfg(), entryPath, !b);
        } else if (value instanceof Number n) {
            handleNumberClick(entry, entryPath, n, type);
        } else if (YamlTree.isListLike(value)) {
            playClickSound();
            // List elements get the title #n, with n the one-based index, and map keys get their
            // humanized name; the child receives this menu as its back target.
            String childTitle = inList ? title + " #" + ((Integer) entry.key() + 1) : humanize(entry.name());
            new SectionMenu(plugin, player, file, entryPath, childTitle, this).open();
        } else {
            // A null value is passed on as empty text.
            handleTextClick(entry, entryPath, value == null ? "" : String.valueOf(value), inList, type);
        }
    }

    private void handleNumberClick(YamlTree.Entry entry, java.util.List<Object> entryPath, Number n, ClickType type) {
        // Whether the value is decimal comes from the stored value, so typed text must parse as
        // the same kind: typing 2.5 into an integer setting reports bad-number and leaves the
        // value unchanged.
        boolean dbl = n instanceof Double || n instanceof Float;
        if (type == ClickType.SHIFT_LEFT) {
            InputPrompt.ask(plugin, player, humanize(entry.name()), formatNumber(n), text -> {
                // The prompt answers later, so the config is fetched again inside the callback
                // rather than reused from before the prompt opened.
                YamlConfiguration c = cfg();
                try {
                    saveValue(c, entryPath, dbl ? (Object) Double.parseDouble(text) : Integer.parseInt(text));
                } catch (NumberFormatException e) {
                    plugin.messages().sendMessage(player, "bad-number", text);
                    playErrorSound();
                }
                // Reopens the menu whether or not the parse succeeded.
                open();
            }, this::open);
            return;
        }
        // Right-click variants subtract; every other click adds.
        boolean minus = type.isRightClick();
        YamlConfiguration c = cfg();
        if (dbl) {
            double next = n.doubleValue() + (minus ? -0.1 : 0.1);
            // Rounding to two decimals stops floating error from piling up: 0.2 + 0.1 is
            // 0.30000000000000004, and times 100 that rounds to 30, giving 0.3.
            saveValue(c, entryPath, Math.round(next * 100) / 100.0);
        } else {
            saveValue(c, entryPath, n.intValue() + (minus ? -1 : 1));
        }
    }

    private void handleTextClick(YamlTree.Entry entry, java.util.List<Object> entryPath, String current,
                                 boolean inList, ClickType type) {
        String[] options = findOptionSet(current);
        // Shift+Left skips the cycle and opens the prompt, so a value outside the set can be
        // typed.
        if (options != null && type != ClickType.SHIFT_LEFT) {
            int idx = 0;
            for (int i = 0; i < options.length; i++) {
                if (options[i].equalsIgnoreCase(current)) idx = i;
            }
            // Adding length - 1 steps backward without a negative remainder: with four options at
            // index 0, a right click gives (0 + 3) % 4 = 3, the last option.
            int next = (idx + (type.isRightClick() ? options.length - 1 : 1)) % options.length;
            saveValue(cfg(), entryPath, options[next]);
            return;
        }
        // Only reached for values outside option sets, because option values cycle backward on
        // Shift+Right above.
        if (type == ClickType.SHIFT_RIGHT && !inList) {
            saveValue(cfg(), entryPath, "");
            return;
        }
        String label = inList ? title + " line " + entry.name().substring(1) : humanize(entry.name());
        // The prompt is prefilled with the current text; the second callback just reopens the
        // menu.
        InputPrompt.ask(plugin, player, label, current, input -> {
            saveValue(cfg(), entryPath, input);
            open();
        }, this::open);
    }

    private void addEntry(Object root) {
        if (root instanceof java.util.List<?> list) {
            // For lists the last element is the template. An empty list or a string template
            // prompts for a new line; any other template is appended as the unwrapped element,
            // without a prompt.
            Object template = list.isEmpty() ? null : list.get(list.size() - 1);
            if (template == null || template instanceof String) {
                InputPrompt.ask(plugin, player, "new line for " + title, "", input -> {
                    YamlConfiguration c = cfg();
                    // The list is rebuilt from the config as it stands when the prompt answers,
                    // then saved as a whole at this menu's path.
                    java.util.List<Object> l = new java.util.ArrayList<>((java.util.List<?>) YamlTree.unwrap(target(c)));
                    l.add(input);
                    saveValue(c, path, l);
                    open();
                }, this::open);
            } else {
                Object copy = YamlTree.unwrap(template);
                YamlConfiguration c = cfg();
                java.util.List<Object> l = new java.util.ArrayList<>((java.util.List<?>) YamlTree.unwrap(target(c)));
                l.add(copy);
                saveValue(c, path, l);
            }
            return;
        }
        InputPrompt.ask(plugin, player, "name of the new entry in " + title + " (letters, numbers, - and _)",
                null, raw -> {
                    // Spaces become underscores before validation, so "my board" is stored as
                    // my_board, while a name such as a.b fails the pattern and is rejected.
                    String key = raw.trim().replace(' ', '_');
                    if (!key.matches("[A-Za-z0-9_\\-]+")) {
                        plugin.messages().sendPrefixed(player, "&cOnly letters, numbers, - and _ please.");
                        playErrorSound();
                        open();
                        return;
                    }
                    YamlConfiguration c = cfg();
                    java.util.List<YamlTree.Entry> existing = YamlTree.entries(target(c));
                    for (YamlTree.Entry e : existing) {
                        // Duplicates are compared case-insensitively, so Lobby is refused when
                        // lobby already exists.
                        if (e.name().equalsIgnoreCase(key)) {
                            plugin.messages().sendPrefixed(player, "&c" + key + " already exists.");
                            playErrorSound();
                            open();
                            return;
                        }
                    }
                    // default value: a copy of the first list or section sibling, else false/0 after the siblings' types
                    Object template = "";
                    // The first list-like sibling, unwrapped, wins and ends the scan. Otherwise
                    // the last boolean or number sibling seen sets false or 0, and with neither
                    // the new key holds an empty string. Siblings enabled: true then interval: 20
                    // give 0.
                    for (YamlTree.Entry e : existing) {
                        if (YamlTree.isListLike(e.value())) { template = YamlTree.unwrap(e.value()); break; }
                        if (e.value() instanceof Boolean) template = false;
                        else if (e.value() instanceof Number) template = 0;
                    }
                    java.util.List<Object> childPath = new java.util.ArrayList<>(path);
                    childPath.add(key);
                    saveValue(c, childPath, template);
                    // A list or map default opens straight into a child menu for the new entry.
                    if (template instanceof java.util.List<?> || template instanceof java.util.Map) {
                        new SectionMenu(plugin, player, file, childPath, humanize(key), this).open();
                    } else {
                        open();
                    }
                }, this::open);
    }

    private void confirmDelete(java.util.List<Object> entryPath, String name) {
        // The confirm menu gets this menu as its back target, so declining returns here.
        new ConfirmMenu(plugin, player, "Delete " + name + "?", () -> {
            YamlConfiguration c = cfg();
            // An Integer last element means a list element, which is removed from the list in
            // place before the whole list is saved back. A String key is set to null, which
            // removes it from a Bukkit configuration.
            Object last = entryPath.get(entryPath.size() - 1);
            if (last instanceof Integer idx) {
                Object root = target(c);
                if (YamlTree.unwrap(root) instanceof java.util.List<?> list) {
                    list.remove((int) idx);
                    saveValue(c, path, list);
                }
            } else {
                saveValue(c, entryPath, null);
            }
            open();
        }, this).open();
    }

    private void saveValue(YamlConfiguration cfg, java.util.List<Object> keyPath, Object value) {
        try {
            // An empty path is ignored, so the file root itself is never replaced.
            if (keyPath.isEmpty()) return;
            YamlTree.setValue(cfg, keyPath, value);
            plugin.files().save(file, cfg);
            // The plugin reloads after each edit, which is what makes a change apply at once as
            // the header tooltip states.
            plugin.loadAll();
            playSuccessSound();
            player.sendActionBar(ComponentUtil.toComponent("&a✔ Saved &7" + file + " &8» &f" + YamlTree.joinPath(keyPath)));
        } catch (Exception e) {
            playErrorSound();
            plugin.messages().sendPrefixed(player, "&cCould not save: " + e.getMessage());
        }
        // Refreshes only when this menu is still the open inventory. While a prompt, confirm menu
        // or child menu is showing, their callbacks call open() themselves instead.
        if (player.getOpenInventory().getTopInventory().getHolder() == this) refresh();
    }
}
