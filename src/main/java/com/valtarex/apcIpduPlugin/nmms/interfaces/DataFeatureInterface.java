package com.valtarex.apcIpduPlugin.nmms.interfaces;

import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;

import java.util.Map;
import java.util.Set;

/**
 * NMM feature "Data": reads named data of a unit (for example "firmwareRev").
 */
public interface DataFeatureInterface
{
    /**
     * @return the values keyed by the names asked for
     */
    Map get(Unit unit, Set names) throws NmmOperationException;
}
