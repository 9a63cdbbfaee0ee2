/*
 * Walks a YAML tree of sections, maps and lists by a path of keys (String) and list indexes
 * (Integer), for the section editor.
 */
package com.torronor.menu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class YamlTree {

    /** One child: name is the key for maps and "#n" (1-based) for list items, whose key is the index. */
    public record Entry(Object key, Object value, String name) {}

    private YamlTree() {
    }

    /**
     * An empty path returns root. Sections and maps look a step up by its string form, so an
     * Integer 0 on a map looks for key "0"; a list needs an Integer within its size, and any other
     * mismatch returns null.
     */
    public static Object valueAt(Object root, List<Object> path) {
        Object node = root;
        for (Object step : path) {
            if (node instanceof ConfigurationSection s) node = s.get(String.valueOf(step));
            else if (node instanceof Map<?, ?> m) node = m.get(String.valueOf(step));
            else if (node instanceof List<?> l && step instanceof Integer i && i >= 0 && i < l.size()) node = l.get(i);
            else return null;
        }
        return node;
    }

    public static List<Entry> entries(Object node) {
        List<Entry> out = new ArrayList<>();
        if (node instanceof ConfigurationSection s) {
            for (String key : s.getKeys(false)) out.add(new Entry(key, s.get(key), key));
        } else if (node instanceof Map<?, ?> m) {
            // Map keys are turned into strings for both the key and the shown name.
            for (var e : m.entrySet()) out.add(new Entry(String.valueOf(e.getKey()), e.getValue(), String.valueOf(e.getKey())));
        } else if (node instanceof List<?> l) {
            // The key is the 0-based index and the name is 1-based, so item 0 is shown as "#1".
            for (int i = 0; i < l.size(); i++) out.add(new Entry(i, l.get(i), "#" + (i + 1)));
        }
        return out;
    }

    public static boolean isListLike(Object node) {
        // True for each of the three container kinds, sections and maps as well as lists.
        return node instanceof ConfigurationSection || node instanceof Map || node instanceof List;
    }

    /** A plain, editable copy: sections become maps (deeply), lists a mutable list. */
    public static Object unwrap(Object node) {
        if (node instanceof ConfigurationSection s) {
            Map<String, Object> map = new LinkedHashMap<>();
            // LinkedHashMap keeps the section's key order in the copy.
            for (String key : s.getKeys(false)) map.put(key, unwrap(s.get(key)));
            return map;
        }
        if (node instanceof Map<?, ?> m) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (var e : m.entrySet()) map.put(String.valueOf(e.getKey()), unwrap(e.getValue()));
            return map;
        }
        if (node instanceof List<?> l) {
            List<Object> list = new ArrayList<>();
            for (Object o : l) list.add(unwrap(o));
            return list;
        }
        // Scalars are returned as they are.
        return node;
    }

    public static String joinPath(List<Object> path) {
        StringBuilder sb = new StringBuilder();
        // Joins steps with dots, indexes included: [boards, main, 2] gives "boards.main.2".
        for (Object step : path) sb.append(sb.length() > 0 ? "." : "").append(step);
        return sb.toString();
    }

    /** Sets the value at path; a path through a list replaces that list with an edited copy. */
    @SuppressWarnings("unchecked")
    public static void setValue(YamlConfiguration cfg, List<Object> path, Object value) {
        // Finds the first list index in the path; a path with none is a plain dotted key that
        // cfg.set can handle directly.
        int firstIndex = -1;
        for (int i = 0; i < path.size(); i++) if (path.get(i) instanceof Integer) { firstIndex = i; break; }
        if (firstIndex < 0) {
            cfg.set(joinPath(path), value);
            return;
        }
        // The steps before the first index lead to the list itself: for [designs, header-list, 2]
        // the list path is [designs, header-list].
        List<Object> listPath = path.subList(0, firstIndex);
        // unwrap gives a mutable copy of the whole list subtree, so the edit below can change it
        // in place before it is written back.
        Object list = unwrap(valueAt(cfg, listPath));
        Object parent = list;
        // Walks inside the copy to the parent of the last step; steps between may be further
        // indexes or map keys.
        for (int i = firstIndex; i < path.size() - 1; i++) parent = valueAt(parent, List.of(path.get(i)));
        Object last = path.get(path.size() - 1);
        if (parent instanceof List<?> l && last instanceof Integer i) {
            // null removes the item and shifts later ones down; otherwise set replaces it, which
            // needs an index already inside the list.
            if (value == null) ((List<Object>) l).remove((int) i); else ((List<Object>) l).set(i, value);
        } else if (parent instanceof Map<?, ?> m) {
            // A map parent is edited the same way: null removes the key, anything else puts it.
            if (value == null) m.remove(String.valueOf(last)); else ((Map<String, Object>) m).put(String.valueOf(last), value);
        }
        // Writes the whole edited copy back over the original list; when the parent was neither a
        // list with an index nor a map, the copy is written back unchanged.
        cfg.set(joinPath(listPath), list);
    }
}
