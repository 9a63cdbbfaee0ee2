/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.scoreboard;

public enum RenderType { INTEGER, HEARTS }
