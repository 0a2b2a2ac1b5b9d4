/*
 * Reads the outlet index, state and load columns in one table request and turns each row into an
 * OutletLoad keyed by outlet number.
 */
package com.valtarex.apcIpduPlugin.helpers;

import com.valtarex.apcIpduPlugin.nmms.model.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads the outlet status table of a PDU: state and load of every outlet.
 */
public class OutletStatusHelper
{
    /**
     * Returns the outlets keyed by outlet number ("3"). The device reports loads in tenths of an
     * amp, so 12 becomes 1.2 A; an outlet without a load reading gets 0.0.
     */
    public static HashMap<String, OutletLoad> getOutletStatus(Unit unit) throws Exception
    {
        // The column order fixes the cell positions used below: 0 is the index, 1 the state, 2 the
        // load.
        List columns = new ArrayList();
        columns.add("outletStatusIndex[]");
        columns.add("outletStatusState[]");
        columns.add("outletStatusLoad[]");
        Map rows = PluginAsmpHelper.getMibTableData(unit.getEntityMap(), columns);

        HashMap<String, OutletLoad> outlets = new HashMap<String, OutletLoad>();
        for (Iterator iter = rows.values().iterator(); iter.hasNext();)
        {
            List row = (List) iter.next();
            int socket = ((Long) row.get(0)).intValue();
            // Any state label other than outletStatusOn, including "---", counts as off.
            boolean on = "outletStatusOn".equals(row.get(1));
            double load = 0.0;
            if (row.get(2) instanceof Number)
            {
                // Number covers both Long and Integer cells; a "---" cell is a String and leaves
                // the load at 0.0.
                load = ((Number) row.get(2)).doubleValue() / 10.0;
            }
            // The key is the decimal text of the outlet number, for example "3".
            outlets.put("" + socket, new OutletLoad(socket, Double.valueOf(load), on));
        }
        return outlets;
    }
}
