/*
 * Answers a Data feature request by reading all requested names from the unit in one
 * PluginAsmpHelper.getMibData call and returning that map unchanged.
 */
package com.valtarex.apcIpduPlugin.nmms.data;

import com.valtarex.apcIpduPlugin.helpers.PluginAsmpHelper;
import com.valtarex.apcIpduPlugin.nmms.interfaces.DataFeatureInterface;
import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Data feature of APC rack PDUs: reads data names (such as "firmwareRev") from the unit.
 */
public class ApcRpduDataSupport implements DataFeatureInterface
{
    /**
     * Returns the values keyed by data name; "---" for what the unit does not have.
     */
    public Map get(Unit unit, Set names) throws NmmOperationException
    {
        try
        {
            // The set is copied into a list because getMibData takes a list; the list follows the
            // set's iteration order.
            return PluginAsmpHelper.getMibData(unit.getEntityMap(), new ArrayList(names));
        }
        catch (Exception ex)
        {
            throw new NmmOperationException("Unable to read " + names + " from " + unit.getName(), ex);
        }
    }
}
