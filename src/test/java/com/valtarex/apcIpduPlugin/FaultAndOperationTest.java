package com.valtarex.apcIpduPlugin;

import static org.junit.Assert.*;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DialupManagementInterface;
import com.valtarex.dsview.external.nmmapi.FaultManagementInterface;
import com.valtarex.dsview.external.nmmapi.OperationInterface;
import com.valtarex.standin.pdu.PduAgent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.snmp4j.smi.Integer32;

/** Status, support queries, power, reboot, thresholds, trap events and dial-up. */
public class FaultAndOperationTest
{
    /**
     * Column prefixes of the outlet tables; the outlet number completes them, as in OUTLET_STATE +
     * 3. In the state column the assertions read 1 as on and 2 as off.
     */
    private static final String OUTLET_STATE = "1.3.6.1.4.1.318.1.1.12.3.5.1.1.4.";
    private static final String POWER_ON_TIME = "1.3.6.1.4.1.318.1.1.12.3.4.1.1.4.";
    private static final String POWER_OFF_TIME = "1.3.6.1.4.1.318.1.1.12.3.4.1.1.5.";
    private static final String REBOOT_DURATION = "1.3.6.1.4.1.318.1.1.12.3.4.1.1.6.";
    /**
     * These two columns belong to the monitored outlet table of the metered profile, and the
     * outlet number completes them too.
     */
    private static final String LOW_LOAD = "1.3.6.1.4.1.318.1.1.12.3.4.3.1.4.";
    private static final String OVERLOAD = "1.3.6.1.4.1.318.1.1.12.3.4.3.1.6.";

    private PluginFixture f;
    /**
     * Taken from the plug-in started in setUp and shared by all operation calls of a test.
     */
    private OperationInterface op;

    @Before
    public void setUp() throws Exception
    {
        f = new PluginFixture();
        op = f.plugin.getOperationInterface();
    }

    @After
    public void tearDown() throws Exception
    {
        f.close();
    }

    @Test
    public void statusOfUnitAndTrapEntities() throws Exception
    {
        PduAgent pdu = f.startPdu("switched", PluginFixture.SWITCHED);
        Map unit = f.addPdu(PluginFixture.SWITCHED);
        // Outlet 3 is switched off before the status read, so two outlets show off: 3, and 8,
        // which the profile starts off.
        pdu.setValue(OUTLET_STATE + 3, new Integer32(2));
        FaultManagementInterface fault = f.plugin.getFaultManagementInterface();

        // Nine entries: the avctRoot entry for the PDU plus one per outlet, keyed as
        // "avctRoot|n,avctPower,n".
        Map status = fault.getStatusInformation(unit);
        assertEquals(9, status.size());
        assertEquals("avctOn", ((Map) status.get("avctRoot")).get("AvctPowerStatus"));
        assertEquals("avctOff", power(status, "avctRoot|3,avctPower,3"));
        assertEquals("avctOn", power(status, "avctRoot|4,avctPower,4"));
        assertEquals("avctOff", power(status, "avctRoot|8,avctPower,8"));

        // A trap entity that carries the stored unit gives the same status map as the unit itself.
        Map trap = new HashMap();
        trap.put("AvctClassification", "avctTrap");
        trap.put("AvctSpecificId", Integer.valueOf(269));
        trap.put("AvctAgentAddress", PluginFixture.SWITCHED);
        trap.put("AvctUnit", unit);
        assertEquals(status, fault.getStatusInformation(trap));

        try
        {
            // The list form throws with code 1005 instead of returning a status.
            fault.getStatusInformation(unit, new ArrayList());
            fail("the list form is not supported");
        }
        catch (DSViewException expected)
        {
            assertEquals(1005, expected.getErrorCode());
        }
        assertTrue(((List) fault.getSessionInformation(unit, unit).get("AvctList")).isEmpty());
    }

    @Test
    public void statusOfTheMeteredPdu() throws Exception
    {
        f.startPdu("metered", PluginFixture.METERED);
        Map unit = f.addPdu(PluginFixture.METERED);

        Map status = f.plugin.getFaultManagementInterface().getStatusInformation(unit);
        // Seven entries: the root plus six monitored outlets, keyed with
        // powerConnectionMeteredOnly instead of avctPower.
        assertEquals(7, status.size());
        assertEquals("avctOn", power(status, "avctRoot|6,powerConnectionMeteredOnly,6"));
    }

    @Test
    public void supportQueries() throws Exception
    {
        f.startPdu("switched", PluginFixture.SWITCHED);
        f.startPdu("metered", PluginFixture.METERED);
        Map switched = f.addPdu(PluginFixture.SWITCHED);
        Map metered = f.addPdu(PluginFixture.METERED);
        Map switchedTarget = f.target(switched, 2);
        Map meteredTarget = f.target(metered, 2);

        // Without an element, support is decided by the operation name alone; with one, it depends
        // on whether the PDU is switched or metered.
        assertTrue(op.isOperationSupported("avctReboot"));
        assertFalse(op.isOperationSupported("apcPowerOn"));

        assertTrue(op.isOperationSupportedByElement("avctReboot", switched));
        assertTrue(op.isOperationSupportedByElement("apcPowerCycle", switched));
        assertFalse(op.isOperationSupportedByElement("apcPowerCycle", metered));
        assertTrue(op.isOperationSupportedByElement("avctPowerOff", switched));
        assertFalse(op.isOperationSupportedByElement("avctPowerOff", metered));
        assertTrue(op.isOperationSupportedByElement("avctDataMonitoring", metered));
        assertFalse(op.isOperationSupportedByElement("multiThresholds", switched));

        // On outlet targets the two profiles split: switched outlets take power operations but not
        // data monitoring, and metered outlets take data monitoring, thresholds and delete but not
        // power.
        assertTrue(op.isOperationSupportedByElement("avctPowerOn", switchedTarget));
        assertFalse(op.isOperationSupportedByElement("avctDataMonitoring", switchedTarget));
        assertFalse(op.isOperationSupportedByElement("avctPowerOn", meteredTarget));
        assertTrue(op.isOperationSupportedByElement("avctDataMonitoring", meteredTarget));
        assertTrue(op.isOperationSupportedByElement("multiThresholds", meteredTarget));
        assertTrue(op.isOperationSupportedByElement("avctDelete", meteredTarget));
    }

    @Test
    public void wholePduPowerSwitchesEveryOutlet() throws Exception
    {
        PduAgent pdu = f.startPdu("switched", PluginFixture.SWITCHED);
        Map unit = f.addPdu(PluginFixture.SWITCHED);

        // With the unit as its own target the operation reaches all eight outlets. The avct and
        // apc names and both performOperation forms have the same effect, and a power cycle ends
        // with every outlet on, even from all off.
        op.performOperation(unit, unit, "avctPowerOff");
        assertOutlets(pdu, 2, 2, 2, 2, 2, 2, 2, 2);
        op.performOperationWithStatus(unit, unit, new HashMap(), "apcPowerOn");
        assertOutlets(pdu, 1, 1, 1, 1, 1, 1, 1, 1);
        op.performOperation(unit, unit, "apcPowerOff");
        op.performOperationWithStatus(unit, unit, new HashMap(), "avctPowerCycle");
        assertOutlets(pdu, 1, 1, 1, 1, 1, 1, 1, 1);
    }

    @Test
    public void outletPowerSwitchesOnlyThatOutlet() throws Exception
    {
        PduAgent pdu = f.startPdu("switched", PluginFixture.SWITCHED);
        Map unit = f.addPdu(PluginFixture.SWITCHED);

        // Only outlet 3 changes; outlet 8 is still off from the profile's start state.
        op.performOperation(unit, f.target(unit, 3), "avctPowerOff");
        assertOutlets(pdu, 1, 1, 2, 1, 1, 1, 1, 2);
        op.performOperation(unit, f.target(unit, 8), "avctPowerOn");
        op.performOperation(unit, f.target(unit, 3), "avctPowerCycle");
        assertOutlets(pdu, 1, 1, 1, 1, 1, 1, 1, 1);
        op.performOperationWithStatus(unit, f.target(unit, 3), new HashMap(), "avctPowerOff");
        assertOutlets(pdu, 1, 1, 2, 1, 1, 1, 1, 1);

        // performTargetPower is reached through a cast to the plug-in's own interface class, and
        // both lock operations throw DSViewException.
        for (String lock : new String[] {"avctPowerLock", "avctPowerUnlock"})
        {
            try
            {
                ((apcIpduPluginOperationInterface) op).performTargetPower(unit, f.target(unit, 3), lock);
                fail(lock + " is refused");
            }
            catch (DSViewException expected)
            {
                // refused by the power feature
            }
        }
    }

    @Test
    public void rebootRestartsTheManagementCard() throws Exception
    {
        PduAgent pdu = f.startPdu("switched", PluginFixture.SWITCHED);
        Map unit = f.addPdu(PluginFixture.SWITCHED);

        op.performOperation(unit, unit, "avctReboot");
        assertEquals(1, pdu.getRestartCount());
    }

    @Test
    public void thresholdsOfASwitchedOutlet() throws Exception
    {
        PduAgent pdu = f.startPdu("switched", PluginFixture.SWITCHED);
        Map unit = f.addPdu(PluginFixture.SWITCHED);
        Map target = f.target(unit, 5);

        // The string values in avctOperationData go into outlet 5's row: 15 to power-on time, 30
        // to power-off time and 10 to reboot duration.
        op.performOperationWithStatus(unit, target, thresholds("powerOnTime", "15", "powerOffTime", "30", "rebootDuration", "10"), "multiThresholds");
        assertEquals(15, pdu.getValue(POWER_ON_TIME + 5).toInt());
        assertEquals(30, pdu.getValue(POWER_OFF_TIME + 5).toInt());
        assertEquals(10, pdu.getValue(REBOOT_DURATION + 5).toInt());

        try
        {
            // One non-numeric value fails the whole request, so the 45 sent with it is never
            // written and power-off time stays 30.
            op.performOperationWithStatus(unit, target, thresholds("powerOnTime", "soon", "powerOffTime", "45"), "multiThresholds");
            fail("a time that is not a number is refused");
        }
        catch (DSViewException expected)
        {
            assertEquals(30, pdu.getValue(POWER_OFF_TIME + 5).toInt());
        }

        // "<multiple values>" leaves power-on time at 15, while the 45 in the same request is
        // written.
        op.performOperationWithStatus(unit, target, thresholds("powerOnTime", "<multiple values>", "powerOffTime", "45"), "multiThresholds");
        assertEquals(15, pdu.getValue(POWER_ON_TIME + 5).toInt());
        assertEquals(45, pdu.getValue(POWER_OFF_TIME + 5).toInt());
    }

    @Test
    public void thresholdsOfAMonitoredOutlet() throws Exception
    {
        PduAgent pdu = f.startPdu("metered", PluginFixture.METERED);
        Map unit = f.addPdu(PluginFixture.METERED);

        // Metered outlets take the monitored thresholds; the "---" given for powerOnTime, which
        // this table lacks, does not make the call fail.
        op.performOperationWithStatus(unit, f.target(unit, 4), thresholds("monitoredLowLoadThreshold", "1",
                "monitoredNearOverloadThreshold", "9", "monitoredOverloadThreshold", "11", "powerOnTime", "---"), "multiThresholds");
        assertEquals(1, pdu.getValue(LOW_LOAD + 4).toInt());
        assertEquals(11, pdu.getValue(OVERLOAD + 4).toInt());
    }

    @Test
    public void trapsBecomeEvents() throws Exception
    {
        // The unit map needs only AvctOid, which the stored event keeps as its AvctEventUnit.
        Map unit = new HashMap();
        unit.put("AvctOid", Long.valueOf(1000));
        // Keys carry a leading dot. The event arguments come back in the order serial, PDU name,
        // outlet index, outlet name; the message binding is not among them.
        Map bindings = new HashMap();
        bindings.put(".1.3.6.1.4.1.318.1.1.12.1.6.0", "ZA1124001234");
        bindings.put(".1.3.6.1.4.1.318.1.1.12.1.1.0", "rack12-pdu-a");
        bindings.put(".1.3.6.1.4.1.318.1.1.12.3.3.1.1.1.0", Integer.valueOf(3));
        bindings.put(".1.3.6.1.4.1.318.1.1.12.3.3.1.1.2.0", "Outlet 3");
        bindings.put(".1.3.6.1.4.1.318.2.3.3.0", "Outlet 3 turned on");
        // Starts from the cold-start map and makes it enterprise-specific trap 268 (generic 6),
        // which is stored as the event rpduEvent268.
        Map trap = PluginLifeTest.coldStart();
        trap.put("AvctUnit", unit);
        trap.put("AvctGenericId", Integer.valueOf(6));
        trap.put("AvctSpecificId", Integer.valueOf(268));
        trap.put("AvctSnmpVarBindings", bindings);
        f.host.getNotifications().deliver(trap);

        Map event = f.element("avctEvent", "AvctEventName", "rpduEvent268");
        // The Integer binding 3 comes back as the string "3".
        assertArrayEquals(new String[] {"ZA1124001234", "rack12-pdu-a", "3", "Outlet 3"}, (String[]) event.get("AvctEventArgs"));
        assertEquals(Long.valueOf(1000), ((Map) event.get("AvctEventUnit")).get("AvctOid"));

        f.host.getNotifications().deliver(PluginLifeTest.coldStart());
        assertNotNull(f.element("avctEvent", "AvctEventName", "avctColdStart"));

        // A different enterprise id with generic 1 adds no event, so the count stays at two: event
        // 268 and the cold start.
        Map foreign = PluginLifeTest.coldStart();
        foreign.put("AvctEnterpriseId", "1.3.6.1.4.1.9");
        foreign.put("AvctGenericId", Integer.valueOf(1));
        f.host.getNotifications().deliver(foreign);
        assertEquals(2, f.host.getRepository().getElements(PluginFixture.query("avctEvent", "AvctClassification", "avctEvent")).size());
    }

    @Test
    public void dialupCallbacksOnlyLog() throws Exception
    {
        DialupManagementInterface dialup = f.plugin.getDialupManagementInterface();
        // nanoTime makes the community value unique, so finding it in the log could only come from
        // this test.
        String secret = "dialup-secret-" + System.nanoTime();
        Map unit = new HashMap();
        unit.put("AvctReadCommunity", secret);
        dialup.disconnectModemSession(unit, unit, new HashMap());
        dialup.dialRequestComplete(unit, unit, new HashMap());
        dialup.dialbackNumberChanged(new HashMap(), new ArrayList());
        assertTrue(dialup.isNetworkUp(unit));
        // The log file in the working directory must never contain the community string passed to
        // the dial-up callbacks.
        assertFalse(new String(Files.readAllBytes(Paths.get("apcIpduPlugin.log"))).contains(secret));
    }

    /**
     * A missing entity key gives a NullPointerException, which also fails the test.
     */
    private static Object power(Map status, String entity)
    {
        return ((Map) status.get(entity)).get("AvctPowerStatus");
    }

    /**
     * states[i] is the expected value for outlet i + 1, since the table index is 1-based.
     */
    private static void assertOutlets(PduAgent pdu, int... states)
    {
        for (int i = 0; i < states.length; i++)
        {
            assertEquals("outlet " + (i + 1), states[i], pdu.getValue(OUTLET_STATE + (i + 1)).toInt());
        }
    }

    /**
     * Pairs consecutive arguments as key and value, so an odd count throws
     * ArrayIndexOutOfBoundsException. The result is wrapped under avctOperationData, the shape
     * multiThresholds reads.
     */
    private static Map thresholds(String... keysAndValues)
    {
        Map data = new HashMap();
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Map info = new HashMap();
        info.put("avctOperationData", data);
        return info;
    }
}
