/*
 * Lets the plugin's SNMP connection be opened straight from a Unit by forwarding the unit's entity
 * map to the inherited openConnection. The power features in this package open, use and close one
 * such connection per request.
 */
package com.valtarex.apcIpduPlugin.nmms.network;

import com.valtarex.apcIpduPlugin.network.PluginSnmpConnection;
import com.valtarex.apcIpduPlugin.nmms.model.Unit;

import java.io.IOException;
import java.net.UnknownHostException;

public class NmmSnmpConnection extends PluginSnmpConnection
{
    // /////////////////////////////////////////////////////////////////////////////
    // The following constants are trace Contexts that are used in trace calls.
    // /////////////////////////////////////////////////////////////////////////////
    public static final String TRACE_CONTEXT = "NmmSnmpConnection";

    /**
     * This overrides a Unit-taking openConnection declared in PluginSnmpConnection, so callers
     * holding the base type also reach this forwarding.
     */
    @Override
    public void openConnection(Unit p_unit) throws UnknownHostException, IOException, Exception
    {
        this.openConnection(p_unit.getEntityMap());
    }
}
