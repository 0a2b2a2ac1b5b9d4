/*
 * Wraps a PluginSnmpConnection of its own for one discovery pass: the constructor opens it from
 * the entity map, get sends a whole set of names through its session, and close releases it.
 */
package com.valtarex.apcIpduPlugin.nmms.discover;

import com.valtarex.apcIpduPlugin.network.PluginSnmpConnection;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.util.Map;
import java.util.Set;

/**
 * The SNMP session discovery reads an appliance through. It is open from construction until
 * close().
 */
public class ApplianceSnmpSession
{
    private PluginSnmpConnection m_connection = new PluginSnmpConnection();
    private String m_szAddress;

    /**
     * Opens a session to the unit of the entity map (its AvctAddress and access settings).
     */
    public ApplianceSnmpSession(Map entityMap) throws Exception
    {
        // Kept for getAddress; openConnection reads the same AvctAddress and throws when it is
        // missing.
        m_szAddress = (String) entityMap.get("AvctAddress");
        m_connection.openConnection(entityMap);
    }

    public String getAddress()
    {
        return m_szAddress;
    }

    /**
     * Reads MIB objects in one request (whole columns as "name[]"); what the appliance lacks maps
     * to null.
     */
    public MibMap get(Set names) throws SnmpOperationException
    {
        return m_connection.getMibAccess().get(names);
    }

    public void close()
    {
        m_connection.closeConnection();
    }
}
