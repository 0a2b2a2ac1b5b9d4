/*
 * Exercises the plugin's configuration interface against a PduAgent answering SNMP. Each test
 * starts a PDU of a given kind, stores its unit map through the fixture, and calls one interface
 * method. It then checks both the returned maps and the values the agent now holds. The areas
 * covered are enrolment, pushing names, unit and power data, template files, file categories
 * without a feature, and empty indicator and range results.
 */
package com.valtarex.apcIpduPlugin;

import static org.junit.Assert.*;

import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.standin.pdu.PduAgent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.snmp4j.smi.OctetString;

/** The configuration interface's jobs on a stored PDU. */
public class ConfigurationTest
{
    private static final String OUTLET_NAME_3 = "1.3.6.1.4.1.318.1.1.12.3.4.1.1.2.3";

    private PluginFixture f;
    private ConfigManagementInterface cfg;

    /**
     * Each test gets a fresh fixture and configuration interface, so changes to agent values never
     * carry over from one test to the next.
     */
    @Before
    public void setUp() throws Exception
    {
        f = new PluginFixture();
        cfg = f.plugin.getConfigManagementInterface();
    }

    /**
     * Runs even when a test fails, so the fixture is always closed.
     */
    @After
    public void tearDown() throws Exception
    {
        f.close();
    }

    @Test
    public void enrollMakesThisServerTrapReceiver1() throws Exception
    {
        PduAgent pdu = f.startPdu("switched", PluginFixture.SWITCHED);
        Map unit = f.addPdu(PluginFixture.SWITCHED);

        // Besides returning an avctUnit map, enrolment must leave the two agent cells read below
        // holding the loopback address and 1.
        assertEquals("avctUnit", cfg.enroll(unit, new HashMap()).get("AvctClassification"));
        assertEquals("127.0.0.1", pdu.getValue("1.3.6.1.4.1.318.2.1.2.1.2.1").toString());
        assertEquals(1, pdu.getValue("1.3.6.1.4.1.318.2.1.2.1.5.1").toInt());

        // de-enrolment and migration only log
        cfg.deenroll(unit);
        // System.nanoTime makes the value unique, so a match in the log can only come from this
        // migrate call.
        String secret = "old-write-secret-" + System.nanoTime();
        Map oldProperties = new HashMap();
        oldProperties.put("AvctWriteCommunity", secret);
        cfg.migrate(unit, oldProperties);
        // The log is read back as text to prove that migrate does not write the old write
        // community to it.
        assertFalse(new String(Files.readAllBytes(Paths.get("apcIpduPlugin.log"))).contains(secret));
        // Neither de-enrolment nor migration may undo the enrolment setting.
        assertEquals("127.0.0.1", pdu.getValue("1.3.6.1.4.1.318.2.1.2.1.2.1").toString());
    }

    @Test
    public void pushNamesReportsEachEntity() throws Exception
    {
        PduAgent pdu = f.startPdu("switched", PluginFixture.SWITCHED);
        Map unit = f.addPdu(PluginFixture.SWITCHED);
        Map names = new HashMap();
        names.put("avctRoot|3,avctPower,3", "Web server");
        // This name is longer than the device accepts, and the test expects only this entry to
        // fail.
        names.put("avctRoot|4,avctPower,4", "A name far too long for the PDU");

        Map result = cfg.pushNames(unit, names);
        assertEquals("avctSuccess", result.get("avctRoot|3,avctPower,3"));
        assertEquals("avctFailed", result.get("avctRoot|4,avctPower,4"));
        // The result holds exactly one status per name that was pushed, and nothing else.
        assertEquals(2, result.size());
        assertEquals("Web server", pdu.getValue(OUTLET_NAME_3).toString());
        // The failed push leaves outlet 4 with its existing name.
        assertEquals("Outlet 4", pdu.getValue("1.3.6.1.4.1.318.1.1.12.3.4.1.1.2.4").toString());
    }

    @Test
    public void unitData() throws Exception
    {
        f.startPdu("switched", PluginFixture.SWITCHED);
        Map unit = f.addPdu(PluginFixture.SWITCHED);

        Map versions = cfg.getData(unit, unit, Arrays.asList("AvctVersions"));
        assertEquals("v3.7.3", ((Map) versions.get("AvctVersions")).get("AvctVersionApp"));
        Map mac = cfg.getData(unit, unit, Arrays.asList("AvctMacInfo"));
        assertEquals("00:C0:B7:12:34:56", ((Map) mac.get("AvctMacInfo")).get("AvctMacInfo"));
        assertEquals(Boolean.FALSE, cfg.getData(unit, unit, Arrays.asList("AvctRebootRequired")).get("AvctRebootRequired"));
        // An unknown data key returns a map that holds only its AvctClassification.
        Map none = cfg.getData(unit, unit, Arrays.asList("AvctSomethingElse"));
        assertEquals(1, none.size());
        assertEquals("avctData", none.get("AvctClassification"));
    }

    @Test
    public void powerDataOfTheBankPdu() throws Exception
    {
        f.startPdu("switched", PluginFixture.SWITCHED);
        Map unit = f.addPdu(PluginFixture.SWITCHED);

        Map power = (Map) cfg.getExtendedData(unit, unit, new HashMap()).get("AvctPowerInfo");
        Map overall = (Map) power.get("avctPowerOverall");
        // The amps value must equal 720 / 208, about 3.4615. The estimated watts must equal 720 ×
        // 0.95 = 684, which matches the watts read below.
        assertEquals(720.0 / 208.0, Double.parseDouble((String) overall.get("avctPowerAmps")), 0.0001);
        assertEquals(720.0 * 0.95, Double.parseDouble((String) overall.get("avctPowerWattsEst")), 0.001);
        assertEquals("684.0", overall.get("avctPowerWattsRead"));
        Map banks = (Map) power.get("avctPowerPerCircuit");
        assertEquals(2, banks.size());
        assertEquals("2.1", ((Map) banks.get("1")).get("avctPowerAmps"));
        // This PDU reports power per circuit, with 2 entries, and no per-outlet power.
        assertNull(power.get("avctPowerPerOutlet"));

        Map noHistory = new HashMap();
        noHistory.put("avctDataCurrentValues", Boolean.FALSE);
        // Turning avctDataCurrentValues off leaves nothing to report, so the whole result map is
        // empty.
        assertTrue(cfg.getExtendedData(unit, unit, noHistory).isEmpty());
    }

    @Test
    public void powerDataOfTheMeteredPduAndOfATarget() throws Exception
    {
        f.startPdu("metered", PluginFixture.METERED);
        Map unit = f.addPdu(PluginFixture.METERED);

        Map power = (Map) cfg.getExtendedData(unit, unit, new HashMap()).get("AvctPowerInfo");
        Map phases = (Map) power.get("avctPowerPerPhase");
        assertEquals(3, phases.size());
        assertEquals("4.5", ((Map) phases.get("1")).get("avctPowerAmps"));
        Map outlets = (Map) power.get("avctPowerPerOutlet");
        assertEquals(6, outlets.size());
        assertEquals("1.2", ((Map) outlets.get("1")).get("avctPowerAmps"));

        // f.target(unit, 1) gives a target whose overall reading must equal outlet 1's amps, 1.2,
        // and must report an online PDU status.
        Map target = f.target(unit, 1);
        Map targetPower = (Map) cfg.getExtendedData(unit, target, new HashMap()).get("AvctPowerInfo");
        Map outlet = (Map) targetPower.get("avctPowerOverall");
        assertEquals("1.2", outlet.get("avctPowerAmps"));
        assertEquals("avctOnline", outlet.get("avctPowerPduStatus"));
    }

    @Test
    public void configurationTemplateRestoresTheSettings() throws Exception
    {
        PduAgent pdu = f.startPdu("switched", PluginFixture.SWITCHED);
        Map unit = f.addPdu(PluginFixture.SWITCHED);

        Map pulled = cfg.pullFile(unit, unit, fileMap("avctConfigTemplate", null));
        assertEquals("apcRpduConfigTemplate", pulled.get("AvctFileType"));
        // The pulled stream is read completely once. Each push below wraps the same bytes in a new
        // stream, because a stream cannot be read twice.
        byte[] template = ((InputStream) pulled.get("AvctFileDataInputstream")).readAllBytes();
        assertTrue(new String(template).contains("configOutletName[3]=Outlet 3"));

        for (String reason : new String[] {"avctFilePushReasonProvisioning", "avctFilePushReasonReplacement"})
        {
            // Outlet 3's name is changed on the agent before each push, so the assertion proves
            // the template wrote "Outlet 3" back.
            pdu.setValue(OUTLET_NAME_3, new OctetString("Changed"));
            Map push = fileMap("avctConfigTemplate", new ByteArrayInputStream(template));
            push.put("AvctFilePushReason", reason);
            assertEquals("avctFileOperation", cfg.pushFile(unit, unit, push).get("AvctClassification"));
            assertEquals(reason, "Outlet 3", pdu.getValue(OUTLET_NAME_3).toString());
        }
        try
        {
            // The same push without AvctFilePushReason must throw a DSViewException instead of
            // returning a result.
            cfg.pushFile(unit, unit, fileMap("avctConfigTemplate", new ByteArrayInputStream(template)));
            fail("a template push without a push reason fails");
        }
        catch (DSViewException expected)
        {
            // reported, not taken for a success
        }
    }

    @Test
    public void filesWithoutAFeature() throws Exception
    {
        f.startPdu("switched", PluginFixture.SWITCHED);
        Map unit = f.addPdu(PluginFixture.SWITCHED);

        for (String category : new String[] {"avctConfig", "avctUserConfig"})
        {
            try
            {
                cfg.pullFile(unit, unit, fileMap(category, null));
                fail(category + " has no ConfigFile feature");
            }
            catch (DSViewException expected)
            {
                // For each failing category, the error message must include "rack12-pdu-a".
                assertTrue(expected.getMessage().contains("rack12-pdu-a"));
            }
        }
        try
        {
            cfg.pushFile(unit, unit, fileMap("avctConfig", new ByteArrayInputStream(new byte[10])));
            fail("avctConfig has no ConfigFile feature to restore it");
        }
        catch (DSViewException expected)
        {
            assertTrue(expected.getMessage().contains("rack12-pdu-a"));
        }
        Map firmware = fileMap("avctFirmware", new ByteArrayInputStream(new byte[10]));
        // A firmware push in this setup returns AvctReboot as FALSE instead of throwing.
        assertEquals(Boolean.FALSE, cfg.pushFile(unit, unit, firmware).get("AvctReboot"));
    }

    @Test
    public void indicatorsAndRangeDiscovery() throws Exception
    {
        // No PDU is started here. Only a bare unit map is passed in.
        Map unit = new HashMap();
        unit.put("AvctClassification", "avctUnit");
        assertTrue(cfg.getIndicators(unit).isEmpty());
        assertNull(cfg.discoveryByRange(unit, new HashMap()));
    }

    /**
     * The data stream key is added only when a stream is given, so pull maps do not contain it at
     * all.
     */
    private static Map fileMap(String category, InputStream data)
    {
        Map file = new HashMap();
        file.put("AvctFileCategory", category);
        if (data != null)
        {
            file.put("AvctFileDataInputstream", data);
        }
        return file;
    }
}
