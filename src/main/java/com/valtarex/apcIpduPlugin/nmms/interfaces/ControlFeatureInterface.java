/*
 * Declares the Control feature; callers may check isOperationSupported for a unit before asking
 * performOperation to run the named operation on it.
 */
package com.valtarex.apcIpduPlugin.nmms.interfaces;

import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;

import java.util.Map;

/**
 * NMM feature "Control": operations on the unit itself, such as "Reboot".
 */
public interface ControlFeatureInterface
{
    boolean isOperationSupported(String operation, Unit unit);

    /**
     * @param args  extra arguments of the operation; may be null
     */
    void performOperation(Unit unit, String operation, Map args) throws NmmOperationException;
}
