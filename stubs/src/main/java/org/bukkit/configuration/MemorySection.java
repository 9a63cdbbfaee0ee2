/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;


/** A section held in memory; values missing here fall back to the root defaults at the same path. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String fullPath;

    protected MemorySection() { this.root = this; this.fullPath = ""; }

    protected MemorySection(MemorySection parent, String key) {
        this.root = parent.root;
        this.fullPath = parent.fullPath.isEmpty() ? key : parent.fullPath + "." + key;
    }

    /** The defaults under the root, or null. */
    protected Configuration rootDefaults() { return null; }

    protected Map<String, List<String>> rootComments() { return root == this ? null : root.rootComments(); }

    private String full(String path) { return fullPath.isEmpty() ? path : fullPath + "." + path; }

    private Object own(String path) {
        MemorySection section = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.map.get(parts[i]) instanceof MemorySection next)) return null;
            section = next;
        }
        return section.map.get(parts[parts.length - 1]);
    }

    /** The value here, or with {@code defaults} the root defaults' value at the same path when none is set here. */
    private Object value(String path, boolean defaults) {
        if (path.isEmpty()) return this;
        Object value = own(path);
        if (value == null && defaults) {
            Configuration rootDefaults = root.rootDefaults();
            if (rootDefaults != null) value = rootDefaults.get(full(path), null);
        }
        return value;
    }

    private static String text(Object v, String def) { return v == null || v instanceof ConfigurationSection ? def : String.valueOf(v); }

    /**
     * A String is trimmed and parsed here, so getInt of "42" gives 42; Bukkit's getInt takes only
     * Number values and gives the default for a String.
     */
    private static int integer(Object v, int def) {
        if (v instanceof Number n) return n.intValue();
        try { return v instanceof String s ? Integer.parseInt(s.trim()) : def; } catch (NumberFormatException e) { return def; }
    }

    /**
     * Numeric strings are parsed here too, where Bukkit's getDouble returns the default for any
     * value that is not a Number.
     */
    private static double decimal(Object v, double def) {
        if (v instanceof Number n) return n.doubleValue();
        try { return v instanceof String s ? Double.parseDouble(s.trim()) : def; } catch (NumberFormatException e) { return def; }
    }

    @Override public Set<String> getKeys(boolean deep) { return getValues(deep).keySet(); }

    @Override public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), e.getValue());
            if (deep && e.getValue() instanceof MemorySection s) {
                for (Map.Entry<String, Object> c : s.getValues(true).entrySet()) out.put(e.getKey() + "." + c.getKey(), c.getValue());
            }
        }
        return out;
    }

    // As the Bukkit API documents: the one-argument forms fall back to the root defaults, the forms given a default do not.
    @Override public boolean contains(String path) { return value(path, true) != null; }
    @Override public boolean contains(String path, boolean ignoreDefault) { return value(path, !ignoreDefault) != null; }
    @Override public Object get(String path) { return value(path, true); }
    @Override public Object get(String path, Object def) { Object v = value(path, false); return v == null ? def : v; }

    @Override public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        MemorySection section = this;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.map.get(parts[i]);
            if (!(next instanceof MemorySection)) {
                if (value == null) return;
                next = new MemorySection(section, parts[i]);
                section.map.put(parts[i], next);
            }
            section = (MemorySection) next;
        }
        String key = parts[parts.length - 1];
        if (value == null) section.map.remove(key);
        else if (value instanceof Map<?, ?> m) section.createSection(key, m);
        else if (value instanceof ConfigurationSection s) section.createSection(key, s.getValues(false));
        else section.map.put(key, value);
    }

    @Override public String getString(String path) { return text(value(path, true), null); }
    @Override public String getString(String path, String def) { return text(value(path, false), def); }
    @Override public int getInt(String path) { return integer(value(path, true), 0); }
    @Override public int getInt(String path, int def) { return integer(value(path, false), def); }
    @Override public boolean getBoolean(String path) { return value(path, true) instanceof Boolean b && b; }
    @Override public boolean getBoolean(String path, boolean def) { return value(path, false) instanceof Boolean b ? b : def; }
    @Override public double getDouble(String path) { return decimal(value(path, true), 0); }
    @Override public double getDouble(String path, double def) { return decimal(value(path, false), def); }
    @Override public List<?> getList(String path) { return value(path, true) instanceof List<?> l ? l : null; }
    @Override public List<?> getList(String path, List<?> def) { return value(path, false) instanceof List<?> l ? l : def; }
    @Override public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (value(path, true) instanceof List<?> l) {
            for (Object o : l) if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(String.valueOf(o));
        }
        return out;
    }
    @Override public boolean isList(String path) { return value(path, true) instanceof List; }
    @Override public boolean isConfigurationSection(String path) { return value(path, true) instanceof ConfigurationSection; }
    @Override public ConfigurationSection getConfigurationSection(String path) { return value(path, true) instanceof ConfigurationSection s ? s : null; }

    @Override public ConfigurationSection createSection(String path) {
        int dot = path.lastIndexOf('.');
        MemorySection parent = this;
        if (dot >= 0) {
            if (!(own(path.substring(0, dot)) instanceof MemorySection)) createSection(path.substring(0, dot));
            parent = (MemorySection) own(path.substring(0, dot));
        }
        String key = path.substring(dot + 1);
        MemorySection section = new MemorySection(parent, key);
        parent.map.put(key, section);
        return section;
    }

    @Override public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        // Values that are ConfigurationSections are dropped here; Bukkit's createSection passes
        // every value that is not a Map to set.
        for (Map.Entry<?, ?> e : values.entrySet()) {
            if (e.getValue() instanceof Map<?, ?> m) section.createSection(String.valueOf(e.getKey()), m);
            else if (!(e.getValue() instanceof ConfigurationSection)) section.set(String.valueOf(e.getKey()), e.getValue());
        }
        return section;
    }

    @Override public List<String> getComments(String path) {
        Map<String, List<String>> comments = root.rootComments();
        List<String> c = comments == null ? null : comments.get(full(path));
        return c == null ? List.of() : List.copyOf(c);
    }

    /**
     * Comments are kept by full path in the root, even for a path with no value and after its
     * value is removed; Bukkit keeps comments on the value itself and ignores setComments for a
     * missing path.
     */
    @Override public void setComments(String path, List<String> comments) {
        Map<String, List<String>> all = root.rootComments();
        if (all == null) return;
        if (comments == null || comments.isEmpty()) all.remove(full(path));
        else all.put(full(path), new ArrayList<>(comments));
    }

    /** Plain nested maps and lists of this section, for writing out. */
    public Map<String, Object> toPlainMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), e.getValue() instanceof MemorySection s ? s.toPlainMap() : e.getValue());
        }
        return out;
    }

    @Override public String toString() { return getClass().getSimpleName() + "[path=" + fullPath + "]"; }

}
