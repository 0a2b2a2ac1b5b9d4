package com.valtarex.apcIpduPlugin.nmms.interfaces;

import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;

import java.util.Map;

/**
 * NMM feature "Session": ends a user session on a unit.
 */
public interface SessionFeatureInterface
{
    /**
     * @param target  the target device of the session; may be null
     */
    void disconnectSession(Unit unit, Unit target, Map sessionMap) throws NmmOperationException;
}
