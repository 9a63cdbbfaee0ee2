/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.List;

/** Options of a YAML file: its header comment lines. */
public final class YamlConfigurationOptions {
    private List<String> header = new ArrayList<>();

    public List<String> getHeader() { return header; }

    public YamlConfigurationOptions setHeader(List<String> lines) {
        header = lines == null ? new ArrayList<>() : new ArrayList<>(lines);
        return this;
    }
}
