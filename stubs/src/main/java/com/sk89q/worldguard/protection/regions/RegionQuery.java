/* Stand-in of the WorldGuard/WorldEdit API (a server plug-in no registry serves): only what TorroNor's WorldGuardHook reaches. */
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Finds the regions that hold a location. */
public class RegionQuery {
    private final List<ProtectedRegion> regions;

    RegionQuery(List<ProtectedRegion> regions) { this.regions = regions; }

    public ApplicableRegionSet getApplicableRegions(Location location) {
        Set<ProtectedRegion> found = new LinkedHashSet<>();
        for (ProtectedRegion region : regions) if (region.contains(location)) found.add(region);
        return new ApplicableRegionSet(found);
    }
}
