/*
 * Declares a two-step feature: discover returns the unconfigured units a search map finds, and
 * setIpConfiguration applies the configuration a map describes.
 */
package com.valtarex.apcIpduPlugin.nmms.interfaces;

import com.valtarex.apcIpduPlugin.nmms.discover.DiscoveredUnit;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;

import java.util.List;
import java.util.Map;

/**
 * NMM feature "InitialIpConfig": finds units that have no IP configuration yet and gives them
 * one.
 */
public interface InitialIpConfigFeatureInterface
{
    List<DiscoveredUnit> discover(Map searchMap) throws NmmOperationException;

    void setIpConfiguration(Map configMap) throws NmmOperationException;
}
