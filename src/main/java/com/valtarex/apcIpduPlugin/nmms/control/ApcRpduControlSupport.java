/*
 * Implements the Control feature with one operation: "Reboot" writes restartCurrentAgent to the
 * restartAgent object through PluginAsmpHelper.setMibData. Any other operation name is refused
 * before the unit is contacted.
 */
package com.valtarex.apcIpduPlugin.nmms.control;

import com.valtarex.apcIpduPlugin.helpers.PluginAsmpHelper;
import com.valtarex.apcIpduPlugin.nmms.interfaces.ControlFeatureInterface;
import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.Map;

/**
 * Control feature of APC rack PDUs: "Reboot" restarts the unit's management agent (its outlets
 * keep their power).
 */
public class ApcRpduControlSupport implements ControlFeatureInterface
{
    public static final String TRACE_CONTEXT = "ApcRpduControlSupport";

    /**
     * Answers the same for every unit; the name is matched exactly, so "reboot" in lower case is
     * refused.
     */
    public boolean isOperationSupported(String operation, Unit unit)
    {
        return "Reboot".equals(operation);
    }

    public void performOperation(Unit unit, String operation, Map args) throws NmmOperationException
    {
        if (!isOperationSupported(operation, unit))
            throw new NmmOperationException("Operation " + operation + " is not supported");

        Trace.logInfo(TRACE_CONTEXT, "Restarting the agent of " + unit.getName());
        Map values = new HashMap();
        values.put("restartAgent", "restartCurrentAgent");
        try
        {
            // A write failure is wrapped in NmmOperationException naming the unit, with the cause
            // kept.
            PluginAsmpHelper.setMibData(unit.getEntityMap(), values);
        }
        catch (Exception ex)
        {
            throw new NmmOperationException("Unable to restart the agent of " + unit.getName(), ex);
        }
    }
}
