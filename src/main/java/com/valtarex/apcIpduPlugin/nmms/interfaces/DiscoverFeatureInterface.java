package com.valtarex.apcIpduPlugin.nmms.interfaces;

import com.valtarex.apcIpduPlugin.nmms.discover.DiscoveredUnit;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;

import java.util.Map;

/**
 * NMM feature "Discover": finds out what the unit at an address is, with its outlets.
 */
public interface DiscoverFeatureInterface
{
    /**
     * @param entityMap  the unit's address and access settings
     * @param info       discovery information of the host
     */
    DiscoveredUnit discover(Map entityMap, Map info) throws NmmOperationException;
}
