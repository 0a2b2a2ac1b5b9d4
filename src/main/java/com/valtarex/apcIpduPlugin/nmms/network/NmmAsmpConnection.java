/*
 * Lets the plugin's ASMP connection be opened from a Unit model object by passing the unit's
 * entity map to the inherited openConnection. The connection details therefore come entirely from
 * that map.
 */
package com.valtarex.apcIpduPlugin.nmms.network;

import com.valtarex.apcIpduPlugin.network.PluginAsmpConnection;
import com.valtarex.apcIpduPlugin.nmms.model.Unit;

import java.io.IOException;
import java.net.UnknownHostException;

public class NmmAsmpConnection extends PluginAsmpConnection
{
    // /////////////////////////////////////////////////////////////////////////////
    // The following constants are trace Contexts that are used in trace calls.
    // /////////////////////////////////////////////////////////////////////////////
    public static final String TRACE_CONTEXT = "NmmAsmpConnection";

    public void openConnection(Unit p_unit) throws UnknownHostException, IOException, Exception
    {
        // The unit must be non-null, and its entity map supplies what the inherited overload needs
        // to reach the device.
        this.openConnection(p_unit.getEntityMap());
    }
}
