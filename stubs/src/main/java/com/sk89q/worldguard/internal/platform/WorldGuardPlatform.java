/* Stand-in of the WorldGuard/WorldEdit API (a server plug-in no registry serves): only what TorroNor's WorldGuardHook reaches. */
package com.sk89q.worldguard.internal.platform;

import com.sk89q.worldguard.protection.regions.RegionContainer;

/** The running platform, which holds the regions. */
public class WorldGuardPlatform {
    private final RegionContainer regionContainer = new RegionContainer();

    public RegionContainer getRegionContainer() { return regionContainer; }
}
