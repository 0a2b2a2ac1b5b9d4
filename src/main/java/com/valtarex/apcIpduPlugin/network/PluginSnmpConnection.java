/*
 * Holds at most one SnmpSession and builds it from a unit's entity map. The address comes from the
 * map, timeout and retries from the global properties, and the SNMPv3 or SNMPv1 credentials
 * through getSetting. Both constructors and both openConnection overloads end in
 * openConnection(Map), which replaces any session already held. get, getNext and getMibAccess all
 * go to that session, so openConnection must have succeeded before they are used; closeConnection
 * releases it and leaves the object ready to be opened again.
 */
package com.valtarex.apcIpduPlugin.network;

import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;
import com.valtarex.apcIpduPlugin.utils.PluginGlobalProperties;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.SnmpSession;
import com.valtarex.protocols.snmp.VarBind;

import java.net.UnknownHostException;
import java.util.Map;

/**
 * An SNMP connection to a unit: its AvctAddress, UDP port 161, SNMPv1 with the unit's communities
 * or SNMPv3 with its user and security settings. Open it, use getMibAccess() to read and write
 * MIB objects by name, and close it when done.
 */
public class PluginSnmpConnection
{
    private static final int SNMP_PORT = 161;

    /**
     * Null while closed; set only at the end of a successful openConnection and cleared by
     * closeConnection.
     */
    protected SnmpSession m_session = null;

    public PluginSnmpConnection()
    {
    }

    /**
     * Creates a connection already open to the unit.
     *
     * @throws NmmOperationException when the connection cannot be opened
     */
    public PluginSnmpConnection(Unit unit) throws NmmOperationException
    {
        try
        {
            openConnection(unit.getEntityMap());
        }
        catch (Exception ex)
        {
            // Any failure, including a missing AvctAddress, reaches the caller as one exception
            // type that names the unit, with the cause kept.
            throw new NmmOperationException("Unable to open an SNMP connection to " + unit.getName(), ex);
        }
    }

    public void openConnection(Unit unit) throws Exception
    {
        openConnection(unit.getEntityMap());
    }

    /**
     * Opens the connection from a unit's entity map. Each setting is taken from the map itself
     * first, then from its AvctExtendedProperties: AvctSNMPversion (SNMPv1 unless "SNMPv3"),
     * AvctReadCommunity / AvctWriteCommunity for SNMPv1, AvctUserName, AvctAuthProtocol,
     * AvctAuthPassword, AvctPrivProtocol, AvctPrivPassword and AvctSecurityLevel for SNMPv3.
     * A connection that was open is closed first.
     *
     * @throws UnknownHostException when the map has no AvctAddress
     */
    public void openConnection(Map entityMap) throws Exception
    {
        String host = (String) entityMap.get("AvctAddress");
        if (host == null)
            throw new UnknownHostException("The unit has no AvctAddress");

        // Timeout and retries default to 1500 and 1 when unset; a value that is not a whole number
        // after trimming throws NumberFormatException, and nothing is opened.
        int timeout = Integer.parseInt(PluginGlobalProperties.getProperty("snmp.timeout", "1500").trim());
        int retries = Integer.parseInt(PluginGlobalProperties.getProperty("snmp.retries", "1").trim());
        SnmpSession session = new SnmpSession(host, SNMP_PORT, timeout, retries);

        // Only a version setting equal to SNMPV3, ignoring case, selects SNMPv3; an absent or any
        // other value gives SNMPv1.
        if (Unit.SNMPV3.equalsIgnoreCase(getSetting(entityMap, "AvctSNMPversion", Unit.SNMPV1)))
        {
            session.useV3(getSetting(entityMap, "AvctUserName", ""),
                    getSetting(entityMap, "AvctAuthProtocol", null),
                    getSetting(entityMap, "AvctAuthPassword", ""),
                    getSetting(entityMap, "AvctPrivProtocol", null),
                    getSetting(entityMap, "AvctPrivPassword", ""),
                    getSetting(entityMap, "AvctSecurityLevel", Unit.SECURITY_LEVEL_NOAUTHNOPRIV));
        }
        else
        {
            // Communities found in neither the map nor its extended properties fall back to public
            // and private.
            session.useV1(getSetting(entityMap, "AvctReadCommunity", "public"),
                    getSetting(entityMap, "AvctWriteCommunity", "private"));
        }

        // The old session is closed only after the new one is fully set up, so a failure above
        // leaves an open connection open.
        closeConnection();
        m_session = session;
    }

    /**
     * Releases the connection; closing a connection that is not open does nothing.
     */
    public void closeConnection()
    {
        if (m_session != null)
        {
            m_session.close();
            m_session = null;
        }
    }

    /**
     * Returns the open session, which reads and writes MIB objects by name.
     */
    public SnmpSession getMibAccess()
    {
        return m_session;
    }

    /**
     * One GET; a failure shows as the response's error status.
     */
    public SnmpResponse get(VarBind vb)
    {
        return m_session.get(vb);
    }

    /**
     * One GETNEXT; a failure shows as the response's error status.
     */
    public SnmpResponse getNext(VarBind vb)
    {
        return m_session.getNext(vb);
    }

    /**
     * The one place that reads a connection setting of a unit: the entity map first, then its
     * extended properties, else the default.
     */
    private static String getSetting(Map entityMap, String key, String dflt)
    {
        Object value = entityMap.get(key);
        if (value == null)
        {
            Map extProps = (Map) entityMap.get("AvctExtendedProperties");
            if (extProps != null)
                value = extProps.get(key);
        }
        // Found values are turned to text with toString; for example AvctSNMPversion absent from
        // the map but "SNMPv3" in the extended properties yields "SNMPv3".
        return (value == null) ? dflt : value.toString();
    }
}
