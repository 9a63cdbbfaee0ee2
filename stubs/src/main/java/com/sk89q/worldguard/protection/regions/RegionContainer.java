/* Stand-in of the WorldGuard/WorldEdit API (a server plug-in no registry serves): only what TorroNor's WorldGuardHook reaches. */
package com.sk89q.worldguard.protection.regions;

import java.util.ArrayList;
import java.util.List;

/** Every defined region, of all worlds. */
public class RegionContainer {
    private final List<ProtectedRegion> regions = new ArrayList<>();

    public RegionQuery createQuery() { return new RegionQuery(List.copyOf(regions)); }

    /** Defines a region; here the stand-in console's region line does it. */
    public void addRegion(ProtectedRegion region) {
        regions.removeIf(r -> r.getId().equalsIgnoreCase(region.getId()) && r.world.equals(region.world));
        regions.add(region);
    }
}
