/* Stand-in of the WorldGuard/WorldEdit API (a server plug-in no registry serves): only what TorroNor's WorldGuardHook reaches. */
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;

/** The WorldGuard entry point; its plug-in sets the platform when it is enabled. */
public final class WorldGuard {
    private static final WorldGuard INSTANCE = new WorldGuard();
    private WorldGuardPlatform platform;

    public static WorldGuard getInstance() { return INSTANCE; }
    public WorldGuardPlatform getPlatform() { return platform; }
    public void setPlatform(WorldGuardPlatform platform) { this.platform = platform; }
}
