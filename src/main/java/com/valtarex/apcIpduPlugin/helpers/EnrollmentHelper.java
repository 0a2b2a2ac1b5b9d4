/*
 * Points a unit's traps at this server during enrollment. setTrapDestination works out this
 * server's address toward the unit from the entity map's AvctAddress. It writes that address, the
 * unit's read community and an on/off flag into the unit's first trap receiver entry through
 * PluginAsmpHelper. The security and certificate steps do nothing for this device, and updateCerts
 * hands the empty credential map to the unit's model.
 */
package com.valtarex.apcIpduPlugin.helpers;

import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.lib.debug.Trace;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Enrolls a unit with this server: makes the unit send its traps here, and handles the security
 * settings of the enrollment.
 */
public class EnrollmentHelper
{
    public static final String TRACE_CONTEXT = "EnrollmentHelper";

    /**
     * Only used to aim the socket: connecting a UDP socket sends no packet, it just lets the
     * system choose the local interface that routes to the unit.
     */
    private static final int SNMP_PORT = 161;

    private Map m_entityMap;

    /**
     * The host and the security mode are not kept: an APC rack PDU is enrolled the same way
     * either way.
     */
    public EnrollmentHelper(DSViewInterface dsview, Map entityMap, boolean secure)
    {
        m_entityMap = entityMap;
    }

    /**
     * Writes this server into the unit's first trap receiver entry, with the unit's read
     * community, and turns the entry on (enable) or off. The address written is this server's
     * address as the unit sees it: the local end of a socket aimed at the unit.
     */
    public void setTrapDestination(boolean enable) throws Exception
    {
        String trapReceiver;
        DatagramSocket socket = new DatagramSocket();
        try
        {
            // Throws if the address cannot be resolved; the finally still closes the socket.
            socket.connect(InetAddress.getByName((String) m_entityMap.get("AvctAddress")), SNMP_PORT);
            trapReceiver = socket.getLocalAddress().getHostAddress();
        }
        finally
        {
            socket.close();
        }

        Trace.logInfo(TRACE_CONTEXT, "setTrapDestination " + trapReceiver + " enable=" + enable);

        Map values = new LinkedHashMap();
        values.put("trapReceiverAddr[1]", trapReceiver);
        values.put("trapCommunity[1]", Unit.getReadCommunity(m_entityMap));
        // Writing "no" keeps the address and community but disables the entry, so the same call
        // serves both enrolling and unenrolling.
        values.put("trapAccept[1]", enable ? "yes" : "no");
        // setMibData keeps the LinkedHashMap's insertion order when it maps the names for the
        // single write.
        PluginAsmpHelper.setMibData(m_entityMap, values);
    }

    /**
     * Nothing to set: an APC rack PDU has no secure enrollment mode over SNMP.
     */
    public void setSecurityMode(boolean secure)
    {
    }

    /**
     * Returns the credentials to record for the unit: none, an APC rack PDU takes no certificates
     * over SNMP.
     */
    public Map setCertificates()
    {
        return new HashMap();
    }

    /**
     * Adds the credentials to the unit's entity map.
     */
    public void updateCerts(Map certs) throws DSViewException
    {
        new Unit(null, m_entityMap).updateCerts(certs);
    }
}
