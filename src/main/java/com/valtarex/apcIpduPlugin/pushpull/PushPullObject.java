package com.valtarex.apcIpduPlugin.pushpull;

import com.valtarex.apcIpduPlugin.network.PluginSnmpConnection;

/**
 * Something whose name the host keeps and the unit also stores, so the name can be pushed to the
 * unit.
 */
public interface PushPullObject
{
    /**
     * Writes the name to the unit over the open connection.
     */
    void pushName(PluginSnmpConnection conn) throws Exception;
}
