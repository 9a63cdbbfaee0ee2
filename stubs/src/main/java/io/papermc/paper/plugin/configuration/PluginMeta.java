/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package io.papermc.paper.plugin.configuration;

import java.util.List;

public interface PluginMeta {
    String getName();
    String getVersion();
    String getMainClass();
    List<String> getAuthors();
}
