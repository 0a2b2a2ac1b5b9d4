package com.valtarex.apcIpduPlugin;

import com.valtarex.standin.host.StandInDSView;
import com.valtarex.standin.pdu.PduAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper doing the host's part: a stand-in host, the plug-in set up and started in it, and
 * PDU stand-ins (the switched profile on 127.0.0.2, the metered one on 127.0.0.3).
 */
public class PluginFixture
{
    public static final String SWITCHED = "127.0.0.2";
    public static final String METERED = "127.0.0.3";

    /**
     * Handed to the plug-in as "dsviewInterface" during setup; tests also use it to read and
     * change the repository and to deliver traps.
     */
    public final StandInDSView host = new StandInDSView();
    public final apcIpduPlugin plugin = new apcIpduPlugin();
    private final List<PduAgent> m_pdus = new ArrayList<PduAgent>();

    /**
     * Setup must come before start, because start needs the DSView interface that setup stores;
     * PluginLifeTest shows start failing without it.
     */
    public PluginFixture() throws Exception
    {
        Map setupMap = new HashMap();
        setupMap.put("dsviewInterface", host);
        plugin.setup(setupMap);
        plugin.getNmmManagementInterface().start();
    }

    public PduAgent startPdu(String profile, String address) throws Exception
    {
        PduAgent pdu = PduAgent.start(profile, address);
        m_pdus.add(pdu);
        return pdu;
    }

    public void close() throws Exception
    {
        plugin.getNmmManagementInterface().stop();
        for (PduAgent pdu : m_pdus)
        {
            pdu.stop();
        }
    }

    /** The entity map the host hands to discovery for an address. */
    public static Map discoveryEntity(String address)
    {
        Map entity = new HashMap();
        entity.put("AvctClassification", "avctConfiguredDiscovery");
        entity.put("AvctAddress", address);
        return entity;
    }

    public List discover(Map entity) throws Exception
    {
        return plugin.getConfigManagementInterface().discovery(entity, new HashMap());
    }

    /** Discovers the PDU at the address, stores it as the host does and returns the stored unit. */
    public Map addPdu(String address) throws Exception
    {
        Map unit = (Map) discover(discoveryEntity(address)).get(0);
        host.getRepository().addElement(unit);
        return element("avctUnit", "AvctOid", unit.get("AvctOid"));
    }

    /** The stored target device plugged into an outlet of the PDU. */
    public Map target(Map pdu, int outlet) throws Exception
    {
        Map aEnd = new HashMap();
        aEnd.put("AvctOid", pdu.get("AvctOid"));
        // Selects connections whose AEnd has the PDU's AvctOid. AvctIdentifier holds the outlet
        // number as a string, so outlet 3 matches "3".
        for (Object conn : host.getRepository().getElements(query("avctConnection", "AvctAEnd", aEnd)))
        {
            if (("" + outlet).equals(((Map) conn).get("AvctIdentifier")))
            {
                return element("avctUnit", "AvctOid", ((Map) ((Map) conn).get("AvctZEnd")).get("AvctOid"));
            }
        }
        throw new IllegalArgumentException("no target on outlet " + outlet);
    }

    public Map element(String classification, String key, Object value) throws Exception
    {
        return host.getRepository().getElement(query(classification, key, value));
    }

    /**
     * Builds a query filter on one attribute: the classification to search plus a single key and
     * value.
     */
    public static Map query(String classification, String key, Object value)
    {
        Map attributes = new HashMap();
        attributes.put(key, value);
        Map query = new HashMap();
        query.put("AvctClassification", "avctQueryFilter");
        query.put("AvctQueryClassification", classification);
        query.put("AvctQueryAttributes", attributes);
        return query;
    }
}
