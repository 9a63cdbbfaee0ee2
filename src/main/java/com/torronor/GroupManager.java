/*
 * Permission groups from groups.yml, in file order. A player's group is the previewed one, else
 * the "group" override, else the first group whose permission the player has, else the last
 * group. valueOf gives a group value with the player's own override taking its place.
 */
package com.torronor;

import com.torronor.api.event.GroupChangeEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public final class GroupManager {

    /** The values a group (or a player override) can set. */
    public static final String[] GROUP_KEYS = {
            "display", "tab-prefix", "tab-name", "tab-suffix", "tag-prefix", "tag-suffix",
            "name-color", "chat-prefix", "chat-color",
    };

    /** One group; order is its zero-based place in groups.yml. */
    public record PermissionGroup(String name, int order, String permission, Map<String, String> values) {}

    private static final PermissionGroup NONE = new PermissionGroup("default", 0, "", Map.of());

    private final TorroNor plugin;
    private final List<PermissionGroup> groups = new ArrayList<>();
    private final Map<UUID, String> previews = new HashMap<>();
    private final Map<UUID, String> last = new HashMap<>();

    public GroupManager(TorroNor plugin) {
        this.plugin = plugin;
    }

    public void load(ConfigurationSection file) {
        groups.clear();
        ConfigurationSection section = file == null ? null : file.getConfigurationSection("groups");
        if (section == null) return;
        for (String name : section.getKeys(false)) {
            ConfigurationSection group = section.getConfigurationSection(name);
            if (group == null) continue;
            Map<String, String> values = new LinkedHashMap<>();
            for (String key : GROUP_KEYS) {
                if (group.contains(key)) values.put(key, group.getString(key, ""));
            }
            groups.add(new PermissionGroup(name, groups.size(),
                    group.getString("permission", "torronor.group." + name), values));
        }
    }

    public List<PermissionGroup> all() {
        return groups;
    }

    public PermissionGroup find(String name) {
        for (PermissionGroup group : groups) {
            if (group.name().equalsIgnoreCase(name)) return group;
        }
        return null;
    }

    /** The group this player is shown as; fires a GroupChangeEvent when it differs from before. */
    public PermissionGroup groupOf(Player player) {
        PermissionGroup group = resolve(player);
        String old = last.put(player.getUniqueId(), group.name());
        if (old != null && !old.equals(group.name())) {
            Bukkit.getPluginManager().callEvent(new GroupChangeEvent(player, old, group.name()));
        }
        return group;
    }

    private PermissionGroup resolve(Player player) {
        PermissionGroup preview = find(previews.getOrDefault(player.getUniqueId(), ""));
        if (preview != null) return preview;
        String override = plugin.data().getOverride(player.getUniqueId(), "group");
        PermissionGroup chosen = override == null ? null : find(override);
        if (chosen != null) return chosen;
        for (PermissionGroup group : groups) {
            if (group.permission().isEmpty() || player.hasPermission(group.permission())) return group;
        }
        return groups.isEmpty() ? NONE : groups.get(groups.size() - 1);
    }

    /** The player's override for key, else the group's value, else "". */
    public String valueOf(Player player, String key) {
        String override = plugin.data().getOverride(player.getUniqueId(), key);
        if (override != null) return override;
        return groupOf(player).values().getOrDefault(key, "");
    }

    public String previewOf(Player player) {
        return previews.get(player.getUniqueId());
    }

    /** Shows the player everything as the named group; null ends the preview. */
    public void setPreview(Player player, String group) {
        if (group == null) previews.remove(player.getUniqueId());
        else previews.put(player.getUniqueId(), group);
    }
}
