/*
 * Reads sysObjectID from a unit with a short-lived PluginSnmpConnection that is opened from the
 * entity map and always closed, whether the read succeeds or not.
 */
package com.valtarex.apcIpduPlugin.nmms.discover;

import com.valtarex.apcIpduPlugin.network.PluginSnmpConnection;
import com.valtarex.apcIpduPlugin.services.NmmCommunicationException;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;

import java.util.Map;

/**
 * Helpers for discovery before the NMM of a unit is known.
 */
public class DiscoverHelper
{
    /**
     * Reads the sysObjectID of the unit at ip, which tells which NMM manages it.
     *
     * @param community  the read community, already placed in the entity map by the caller
     * @param entityMap  the unit's address and access settings
     * @return the dotted sysObjectID, for example "1.3.6.1.4.1.318.1.3.4.5"
     * @throws NmmOperationException when the unit does not answer with one
     */
    public static String getSysObjectIdViaSnmp(String ip, String community, Map info, Map entityMap)
            throws NmmOperationException
    {
        Object sysObjectId;
        PluginSnmpConnection conn = new PluginSnmpConnection();
        try
        {
            conn.openConnection(entityMap);
            sysObjectId = conn.getMibAccess().get("sysObjectID");
        }
        catch (Exception ex)
        {
            // Open and read failures become NmmCommunicationException; an answer without a value
            // is reported separately below as NmmOperationException.
            throw new NmmCommunicationException(ex);
        }
        finally
        {
            conn.closeConnection();
        }

        // A null value from the session means the unit gave no sysObjectID; any other value is
        // returned through toString.
        if (sysObjectId == null)
            throw new NmmOperationException("No sysObjectID from " + ip);
        return sysObjectId.toString();
    }
}
