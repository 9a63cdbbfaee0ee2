/* Stand-in of the WorldGuard/WorldEdit API (a server plug-in no registry serves): only what TorroNor's WorldGuardHook reaches. */
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import org.bukkit.plugin.java.JavaPlugin;

/** The plug-in entry named WorldGuard; enabling it starts with no regions. */
public final class WorldGuardPlugin extends JavaPlugin {
    @Override public void onEnable() { WorldGuard.getInstance().setPlatform(new WorldGuardPlatform()); }
}
