/*
 * Resolves the two ends of a name push or pull. getTargetInfo follows the unit's power connection
 * at an outlet to the device plugged in there. parseEntityString pulls the outlet number out of a
 * host entity string and wraps it, with the unit and the name, in a PushPullOutletObject.
 */
package com.valtarex.apcIpduPlugin.helpers;

import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.apcIpduPlugin.nmms.model.UnitConnection;
import com.valtarex.apcIpduPlugin.pushpull.PushPullObject;
import com.valtarex.apcIpduPlugin.pushpull.PushPullOutletObject;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds what a name push or pull works on: the target device plugged into an outlet, and the
 * outlet a host entity string stands for.
 */
public class PushPullHelper
{
    /**
     * Returns the entity map of the target device whose power connection from the unit has the
     * outlet number as its identifier, or an empty map when nothing is plugged in there.
     */
    public static Map getTargetInfo(DSViewInterface dsview, Unit unit, String outletNumber)
    {
        // Looks up the unit's connection whose identifier is the outlet number, for example "3".
        UnitConnection uc = unit.getTargetSideUnitMapping(outletNumber);
        if (uc == null)
            return new HashMap();

        // A connection may exist without a target-side unit, and that also gives an empty map.
        Unit target = uc.getTargetSideUnit();
        if (target == null)
            return new HashMap();

        return target.getEntityMap();
    }

    /**
     * Turns an outlet entity of the host, "avctRoot|&lt;n&gt;,&lt;type&gt;,&lt;n&gt;", into the
     * object that pushes the name to outlet n.
     *
     * @throws Exception when the entity string names no outlet
     */
    public static PushPullObject parseEntityString(DSViewInterface dsview, Unit unit, String entity, String name)
            throws Exception
    {
        int pos = entity.lastIndexOf('|');
        if (pos < 0)
            throw new Exception("Not an outlet entity: " + entity);

        // For "avctRoot|3,avctPower,3", the text after '|' is "3,avctPower,3", and its first comma
        // part gives "3".
        String outletNumber = entity.substring(pos + 1).split(",")[0].trim();
        // the outlet number must be a number
        Integer.parseInt(outletNumber);

        return new PushPullOutletObject(unit, name, outletNumber);
    }
}
