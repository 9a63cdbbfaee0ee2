/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
