package com.valtarex.apcIpduPlugin;

import static org.junit.Assert.*;

import com.valtarex.apcIpduPlugin.nmms.discover.ApcRpduDiscoverSupport;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;
import com.valtarex.apcIpduPlugin.services.NmmService;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.standin.pdu.PduAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

/** Discovery of a PDU by address over SNMPv1 and SNMPv3, and its error answers. */
public class DiscoveryTest
{
    private PluginFixture f;

    @Before
    public void setUp() throws Exception
    {
        f = new PluginFixture();
    }

    @After
    public void tearDown() throws Exception
    {
        f.close();
    }

    @Test
    public void discoversSwitchedPduOverSnmpV1() throws Exception
    {
        f.startPdu("switched", PluginFixture.SWITCHED);
        List units = f.discover(PluginFixture.discoveryEntity(PluginFixture.SWITCHED));

        assertEquals(1, units.size());
        Map unit = (Map) units.get(0);
        assertEquals("rack12-pdu-a", unit.get("AvctName"));
        assertEquals("apcRpdu", unit.get("AvctType"));
        assertEquals("00:C0:B7:12:34:56", unit.get("AvctMacAddress"));
        assertEquals("ZA1124001234", unit.get("AvctSerialNumber"));
        assertEquals("AP7900", unit.get("AvctModel"));
        // Flags come back as Boolean and counts as String, so the assertions compare against
        // exactly those types.
        Map ext = (Map) unit.get("AvctExtendedProperties");
        assertEquals(Boolean.TRUE, ext.get("apcRpduSwitched"));
        assertEquals("8", ext.get("apcRpduSwitchedOutlets"));
        assertEquals("2", ext.get("apcRpduTotalBanks"));
        assertEquals("SNMPv1", ext.get("AvctSNMPversion"));

        // Connections are in outlet order, so index 2 is outlet 3 and index 7 is outlet 8, which
        // the switched profile reports off while the others are on.
        List conns = (List) unit.get("AvctZConnections");
        assertEquals(8, conns.size());
        Map conn3 = (Map) conns.get(2);
        assertEquals("3", conn3.get("AvctIdentifier"));
        assertEquals("Outlet 3", ((Map) conn3.get("AvctZEnd")).get("AvctName"));
        assertEquals("avctOn", ((Map) conn3.get("AvctZEnd")).get("AvctPowerStatus"));
        assertEquals("avctOff", ((Map) ((Map) conns.get(7)).get("AvctZEnd")).get("AvctPowerStatus"));
    }

    @Test
    public void discoversMeteredPduFromItsMonitoredTable() throws Exception
    {
        f.startPdu("metered", PluginFixture.METERED);
        // The metered profile has no switched outlets, so its six connections come from the
        // monitored table and are all reported on.
        Map unit = (Map) f.discover(PluginFixture.discoveryEntity(PluginFixture.METERED)).get(0);

        Map ext = (Map) unit.get("AvctExtendedProperties");
        assertEquals(Boolean.FALSE, ext.get("apcRpduSwitched"));
        assertEquals(Boolean.TRUE, ext.get("apcRpduMonitored"));
        assertEquals("3", ext.get("apcRpduTotalPhases"));
        List conns = (List) unit.get("AvctZConnections");
        assertEquals(6, conns.size());
        for (Object conn : conns)
        {
            assertEquals("avctOn", ((Map) ((Map) conn).get("AvctZEnd")).get("AvctPowerStatus"));
        }
    }

    @Test
    public void discoversOverSnmpV3AndKeepsTheSettings() throws Exception
    {
        f.startPdu("switched", PluginFixture.SWITCHED);
        Map entity = v3Entity("authpass123");

        Map unit = (Map) f.discover(entity).get(0);
        Map ext = (Map) unit.get("AvctExtendedProperties");
        assertEquals("SNMPv3", ext.get("AvctSNMPversion"));
        assertEquals("apcadmin", ext.get("AvctUserName"));
        assertEquals(8, ((List) unit.get("AvctZConnections")).size());

        // a wrong password gets no answer from the PDU
        assertTrue(f.discover(v3Entity("wrongpass999")).isEmpty());
    }

    @Test
    public void descriptionIsCutToItsFirst64Characters() throws Exception
    {
        PduAgent pdu = f.startPdu("switched", PluginFixture.SWITCHED);
        // Seventy characters, so the 64-character cut is visible: AvctDescription gets characters
        // 0 to 63 and AvctNotes keeps all 70.
        String longText = "0123456789012345678901234567890123456789012345678901234567890123456789";
        pdu.setValue("1.3.6.1.2.1.1.1.0", new OctetString(longText));

        Map unit = (Map) f.discover(PluginFixture.discoveryEntity(PluginFixture.SWITCHED)).get(0);
        assertEquals(longText.substring(0, 64), unit.get("AvctDescription"));
        assertEquals(longText, unit.get("AvctNotes"));
    }

    @Test
    public void errorAnswers() throws Exception
    {
        // Both a trap classification and no classification at all give error code 1001, whereas
        // the avctConfiguredDiscovery entity from discoveryEntity is discovered in the other
        // tests.
        Map entity = PluginFixture.discoveryEntity(PluginFixture.SWITCHED);
        entity.put("AvctClassification", "avctTrap");
        assertErrorCode(1001, entity, new HashMap());
        entity.remove("AvctClassification");
        assertErrorCode(1001, entity, new HashMap());

        Map info = new HashMap();
        info.put("AvctAsmpStatus", "avctNotResponding");
        try
        {
            f.plugin.getConfigManagementInterface().discovery(PluginFixture.discoveryEntity(PluginFixture.SWITCHED), info);
            fail("a unit that is not responding is refused");
        }
        catch (DSViewException expected)
        {
            assertEquals("avctNotResponding", expected.getMessage());
        }

        // a device that answers with a sysObjectID no NMM supports is not an APC rack PDU
        PduAgent pdu = f.startPdu("switched", PluginFixture.SWITCHED);
        // The agent still answers, but with a replaced sysObjectID that matches no NMM, so
        // discovery returns an empty list instead of throwing.
        pdu.setValue("1.3.6.1.2.1.1.2.0", new OID("1.3.6.1.4.1.9.1.1"));
        assertTrue(f.discover(PluginFixture.discoveryEntity(PluginFixture.SWITCHED)).isEmpty());

        // an IPv6 range whose prefix length is not a number
        Map range = new HashMap();
        // The prefix length is a word, so parsing it fails.
        range.put("AvctDiscoverIpv6Network", "fd00::");
        range.put("AvctDiscoverIpv6Bits", "sixty-four");
        // Fetches the Discover feature straight from NmmService by entity type, bypassing the
        // config management interface.
        ApcRpduDiscoverSupport dfi = (ApcRpduDiscoverSupport) NmmService.getInstance().findNmmByEntityType("apcRpdu").getFeatureInterface("Discover");
        try
        {
            dfi.discoverByRange(range, new HashMap());
            fail("a prefix length that is not a number is refused");
        }
        catch (NmmOperationException expected)
        {
            // an operation error, not a NumberFormatException
        }
    }

    /**
     * Only a DSViewException with exactly this code passes; a normal return from discovery fails
     * the test.
     */
    private void assertErrorCode(int code, Map entity, Map info)
    {
        try
        {
            f.plugin.getConfigManagementInterface().discovery(entity, info);
            fail("expected DSViewException " + code);
        }
        catch (DSViewException expected)
        {
            assertEquals(code, expected.getErrorCode());
        }
    }

    /**
     * Builds an authPriv SNMPv3 entity for the switched address. Everything is fixed except the
     * auth password, so the same helper builds both the working request and the one the PDU
     * ignores.
     */
    private static Map v3Entity(String authPassword)
    {
        Map entity = PluginFixture.discoveryEntity(PluginFixture.SWITCHED);
        entity.put("AvctSNMPversion", "SNMPv3");
        entity.put("AvctUserName", "apcadmin");
        entity.put("AvctAuthProtocol", "SHA");
        entity.put("AvctAuthPassword", authPassword);
        entity.put("AvctPrivProtocol", "AES");
        entity.put("AvctPrivPassword", "privpass123");
        entity.put("AvctSecurityLevel", "authPriv");
        return entity;
    }
}
