/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/** A metadata value that never changes. */
public class FixedMetadataValue implements MetadataValue {
    private final Plugin owner;
    private final Object value;

    public FixedMetadataValue(Plugin owner, Object value) { this.owner = owner; this.value = value; }

    @Override public Object value() { return value; }
    @Override public boolean asBoolean() { return value instanceof Boolean b ? b : value != null && Boolean.parseBoolean(String.valueOf(value)); }
    @Override public Plugin getOwningPlugin() { return owner; }
}
