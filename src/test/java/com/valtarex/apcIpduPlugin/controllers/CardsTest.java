package com.valtarex.apcIpduPlugin.controllers;

import static org.junit.Assert.*;

import com.valtarex.apcIpduPlugin.PluginFixture;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.standin.host.StandInWebHost;
import com.valtarex.standin.pdu.PduAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.snmp4j.smi.OctetString;

/** Each web card shown from, and saved to, a PDU stand-in through the stand-in web host. */
public class CardsTest
{
    /**
     * Table column prefixes are completed with the row index; the names ending in .0 are single
     * values and are used as they are.
     */
    private static final String OUTLET_STATE = "1.3.6.1.4.1.318.1.1.12.3.5.1.1.4.";
    private static final String OUTLET_NAME = "1.3.6.1.4.1.318.1.1.12.3.4.1.1.2.";
    private static final String POWER_ON_TIME = "1.3.6.1.4.1.318.1.1.12.3.4.1.1.4.";
    private static final String POWER_OFF_TIME = "1.3.6.1.4.1.318.1.1.12.3.4.1.1.5.";
    private static final String MONITORED_NAME = "1.3.6.1.4.1.318.1.1.12.3.4.3.1.2.";
    private static final String MONITORED_LOW = "1.3.6.1.4.1.318.1.1.12.3.4.3.1.4.";
    private static final String COLDSTART_DELAY = "1.3.6.1.4.1.318.1.1.12.3.1.2.0";
    private static final String POWER_FACTOR = "1.3.6.1.4.1.318.1.1.12.1.17.0";
    private static final String PHASE_OVERLOAD = "1.3.6.1.4.1.318.1.1.12.2.2.1.1.4.";
    private static final String BANK_OVERLOAD = "1.3.6.1.4.1.318.1.1.12.2.4.1.1.4.";
    private static final String TRAP_RECEIVER = "1.3.6.1.4.1.318.2.1.2.1.2.";

    private PluginFixture f;
    private StandInWebHost web;
    /**
     * The agents, used to check what a card wrote; switched and metered below are the stored units
     * the cards are opened on.
     */
    private PduAgent switchedPdu;
    private PduAgent meteredPdu;
    private Map switched;
    private Map metered;

    @Before
    public void setUp() throws Exception
    {
        f = new PluginFixture();
        web = new StandInWebHost(f.plugin, f.host);
        switchedPdu = f.startPdu("switched", PluginFixture.SWITCHED);
        meteredPdu = f.startPdu("metered", PluginFixture.METERED);
        switched = f.addPdu(PluginFixture.SWITCHED);
        metered = f.addPdu(PluginFixture.METERED);
    }

    @After
    public void tearDown() throws Exception
    {
        f.close();
    }

    /** Opens the deck's card of a PDU for the controller, at the given row index if any. */
    private ControllerData open(BaseController controller, String deck, Map pdu, String... index)
    {
        // The deck name serves as both card and form id, and the PDU as both unit and target. The
        // optional index strings become the target resource list, the row a settings card edits;
        // list cards get an empty list.
        ControllerData cd = web.openCard(controller, deck, deck, pdu, pdu);
        cd.setTargetResourceList(new ArrayList(Arrays.asList(index)));
        return cd;
    }

    @Test
    public void generalInfo() throws Exception
    {
        GeneralSettingsController c = new GeneralSettingsController();
        ControllerData cd = open(c, "generalInfo", switched);
        // A power factor of 0.95 is shown, and a cold-start delay of 0 is shown as "immediate".
        c.populateCard();
        FormData fd = cd.getCardForm();
        assertEquals("rack12-pdu-a", fd.getPropertyValue("pduName"));
        assertEquals("AP7900", fd.getPropertyValue("model"));
        assertEquals("0.95", fd.getPropertyValue("powerFactorPrompt"));
        assertEquals("immediate", fd.getPropertyValue("coldstartDelayPrompt"));

        fd.setPropertyValue("powerFactorPrompt", "0.9");
        fd.setPropertyValue("coldstartDelayPrompt", "wait");
        fd.setPropertyValue("waitColdstartDelayPrompt", "45");
        // 0.9 is written as 900, a factor of 1000, and "wait" with 45 writes 45.
        c.executeSave();
        assertEquals(0, cd.getErrorCount());
        assertEquals(45, switchedPdu.getValue(COLDSTART_DELAY).toInt());
        assertEquals(900, switchedPdu.getValue(POWER_FACTOR).toInt());

        // After populating again, a positive delay reads back as "wait"; "never" then writes -1.
        c.populateCard();
        assertEquals("wait", fd.getPropertyValue("coldstartDelayPrompt"));
        fd.setPropertyValue("coldstartDelayPrompt", "never");
        c.executeSave();
        assertEquals(-1, switchedPdu.getValue(COLDSTART_DELAY).toInt());
    }

    @Test
    public void coldStartWaitMustBe1To300() throws Exception
    {
        GeneralSettingsController c = new GeneralSettingsController();
        ControllerData cd = open(c, "generalInfo", switched);
        c.populateCard();
        FormData fd = cd.getCardForm();
        fd.setPropertyValue("coldstartDelayPrompt", "wait");
        // 301 is outside 1 to 300, so the wait field gets an error and nothing is written: the
        // delay stays 0 and the PDU name is unchanged, even though the name field was valid.
        fd.setPropertyValue("waitColdstartDelayPrompt", "301");
        fd.setPropertyValue("pduName", "renamed");
        c.executeSave();
        assertEquals(1, cd.getErrors("waitColdstartDelayPrompt").size());
        assertEquals(0, switchedPdu.getValue(COLDSTART_DELAY).toInt());
        assertEquals("rack12-pdu-a", switchedPdu.getValue("1.3.6.1.4.1.318.1.1.12.1.1.0").toString());
    }

    @Test
    public void outletsListAndButtons() throws Exception
    {
        OutletsController c = new OutletsController();
        ControllerData cd = open(c, "outlets", switched);
        c.populateCard();
        // Rows are keyed by outlet number. Column 1 is the name, 2 the number, 5 and 6 the
        // power-on and power-off delays as text, and 9 shows "---"; outlet 8's power-on delay
        // reads "Never".
        Map rows = cd.getCardForm().getPropertyOptionsMap("outletsList");
        assertEquals(8, rows.size());
        List row2 = (List) rows.get("2");
        assertEquals("Outlet 2", row2.get(1));
        assertEquals("2", row2.get(2));
        assertEquals("15 seconds", row2.get(5));
        assertEquals("Immediate", row2.get(6));
        assertEquals("Never", ((List) rows.get("8")).get(5));
        assertEquals("---", row2.get(9));

        FormData fd = cd.getCardForm();
        // Buttons act only on the selected rows: outlets 3 and 4 go off and outlet 5 stays on.
        fd.setPropertyValues("outletsList", Arrays.asList("3", "4"));
        c.executeOff();
        assertEquals(2, switchedPdu.getValue(OUTLET_STATE + 3).toInt());
        assertEquals(2, switchedPdu.getValue(OUTLET_STATE + 4).toInt());
        assertEquals(1, switchedPdu.getValue(OUTLET_STATE + 5).toInt());
        c.executeOn();
        assertEquals(1, switchedPdu.getValue(OUTLET_STATE + 3).toInt());

        fd.setPropertyValues("outletsList", Arrays.asList("3"));
        // Lock power off writes -1 to power-on time and switches the outlet off. Unlock sets
        // power-on time back to 0. Lock power on writes -1 to power-off time and switches the
        // outlet on.
        c.executeLockPowerOff();
        assertEquals(-1, switchedPdu.getValue(POWER_ON_TIME + 3).toInt());
        assertEquals(2, switchedPdu.getValue(OUTLET_STATE + 3).toInt());
        c.executeUnlockPower();
        assertEquals(0, switchedPdu.getValue(POWER_ON_TIME + 3).toInt());
        c.executeLockPowerOn();
        assertEquals(-1, switchedPdu.getValue(POWER_OFF_TIME + 3).toInt());
        assertEquals(1, switchedPdu.getValue(OUTLET_STATE + 3).toInt());

        // names: the database name goes to the PDU, and the PDU's name comes back
        renameTarget(switched, 3, "Database server");
        // Push copies the stored target's name onto the PDU's outlet name; pull copies the PDU's
        // outlet name back onto the stored target.
        c.executePushNames();
        assertEquals("Database server", switchedPdu.getValue(OUTLET_NAME + 3).toString());
        switchedPdu.setValue(OUTLET_NAME + 3, new OctetString("Set on the PDU"));
        c.executePullNames();
        assertEquals("Set on the PDU", f.target(switched, 3).get("AvctName"));
        assertEquals(0, cd.getErrorCount());
    }

    @Test
    public void cardsOfFeaturesThePduLacks() throws Exception
    {
        // Parallel arrays pair each list card with a PDU that lacks its table, and each such card
        // changes its id to unsupportedFeature.
        BaseController[] controllers = {new OutletsController(), new MonitoredOutletsController(), new BanksController()};
        String[] decks = {"outlets", "monitoredOutlets", "banks"};
        Map[] pdus = {metered, switched, metered};
        for (int i = 0; i < controllers.length; i++)
        {
            ControllerData cd = open(controllers[i], decks[i], pdus[i]);
            controllers[i].populateCard();
            assertEquals(decks[i], "unsupportedFeature", cd.getCardId());
        }
    }

    @Test
    public void outletSettings() throws Exception
    {
        OutletSettingsController c = new OutletSettingsController();
        // Row "2" is outlet 2. The target is renamed before populateCard, so nameInDatabase shows
        // the new name.
        ControllerData cd = open(c, "outletSettings", switched, "2");
        renameTarget(switched, 2, "Mail server");
        c.populateCard();
        FormData fd = cd.getCardForm();
        assertEquals("Mail server", fd.getPropertyValue("nameInDatabase"));
        // A power-on time of 15 is shown as "wait" with 15 in its companion field, and 0 as
        // "immediate".
        assertEquals("wait", fd.getPropertyValue("powerOnTime"));
        assertEquals("15", fd.getPropertyValue("waitPowerOnTime"));
        assertEquals("immediate", fd.getPropertyValue("powerOffTime"));

        fd.setPropertyValue("powerOnTime", "never");
        fd.setPropertyValue("powerOffTime", "wait");
        fd.setPropertyValue("waitPowerOffTime", "20");
        c.executeSave();
        // "never" writes -1 and "wait" with 20 writes 20.
        assertEquals(-1, switchedPdu.getValue(POWER_ON_TIME + 2).toInt());
        assertEquals(20, switchedPdu.getValue(POWER_OFF_TIME + 2).toInt());

        fd.setPropertyValue("powerOnTime", "wait");
        // A non-numeric wait gives an error, and power-on time keeps the -1 from the previous
        // save.
        fd.setPropertyValue("waitPowerOnTime", "later");
        c.executeSave();
        assertEquals(1, cd.getErrors("waitPowerOnTime").size());
        assertEquals(-1, switchedPdu.getValue(POWER_ON_TIME + 2).toInt());
    }

    @Test
    public void monitoredOutletsListAndNames() throws Exception
    {
        MonitoredOutletsController c = new MonitoredOutletsController();
        ControllerData cd = open(c, "monitoredOutlets", metered);
        c.populateCard();
        assertEquals("monitoredOutlets", cd.getCardId());
        Map rows = cd.getCardForm().getPropertyOptionsMap("monitoredOutletsList");
        assertEquals(6, rows.size());
        // Column 3 is the load, "1.2", and column 1 the outlet name.
        assertEquals("1.2", ((List) rows.get("1")).get(3));
        assertEquals("Outlet 1", ((List) rows.get("1")).get(1));

        cd.getCardForm().setPropertyValues("monitoredOutletsList", Arrays.asList("5"));
        renameTarget(metered, 5, "Storage array");
        c.executePushNames();
        assertEquals("Storage array", meteredPdu.getValue(MONITORED_NAME + 5).toString());
        meteredPdu.setValue(MONITORED_NAME + 5, new OctetString("Tape library"));
        c.executePullNames();
        assertEquals("Tape library", f.target(metered, 5).get("AvctName"));
    }

    @Test
    public void monitoredOutletSettings() throws Exception
    {
        MonitoredOutletSettingsController c = new MonitoredOutletSettingsController();
        ControllerData cd = open(c, "monitoredOutletSettings", metered, "2");
        c.populateCard();
        FormData fd = cd.getCardForm();
        // The maximum outlet load is 16. The watts load prompt is hidden, while the amps load
        // prompt has no classification.
        assertEquals("16", fd.getPropertyValue("devMaxOutletLoad"));
        assertEquals("Outlet 2", fd.getPropertyValue("nameInDatabase"));
        assertEquals(BaseController.PROMPT_HIDDEN, fd.getPromptClassification("monitoredLoadWatts"));
        assertNull(fd.getPromptClassification("monitoredLoad"));

        // The "monitored" prefix makes these the monitoredLowLoadThreshold,
        // monitoredNearOverloadThreshold and monitoredOverloadThreshold fields.
        setThresholds(fd, "monitored", "1", "8", "12");
        c.executeSave();
        assertEquals(0, cd.getErrorCount());
        assertEquals(1, meteredPdu.getValue(MONITORED_LOW + 2).toInt());
    }

    @Test
    public void thresholdOrderAndMaximum() throws Exception
    {
        MonitoredOutletSettingsController c = new MonitoredOutletSettingsController();
        ControllerData cd = open(c, "monitoredOutletSettings", metered, "2");
        c.populateCard();
        FormData fd = cd.getCardForm();

        // A low threshold of 9 above the near-overload threshold of 8 puts an error on both
        // fields.
        setThresholds(fd, "monitored", "9", "8", "12");
        c.executeSave();
        assertEquals(1, cd.getErrors("monitoredLowLoadThreshold").size());
        assertEquals(1, cd.getErrors("monitoredNearOverloadThreshold").size());

        // A newly opened card starts with no errors. -1 is below zero and 17 is above the maximum
        // of 16, so low and overload both fail and low stays 0.
        cd = open(c, "monitoredOutletSettings", metered, "2");
        setThresholds(cd.getCardForm(), "monitored", "-1", "8", "17");
        c.executeSave();
        assertEquals(1, cd.getErrors("monitoredLowLoadThreshold").size());
        assertEquals(1, cd.getErrors("monitoredOverloadThreshold").size());
        assertEquals(0, meteredPdu.getValue(MONITORED_LOW + 2).toInt());
    }

    @Test
    public void phasesAndPhaseSettings() throws Exception
    {
        PhasesController list = new PhasesController();
        ControllerData cd = open(list, "phases", metered);
        list.populateCard();
        Map rows = cd.getCardForm().getPropertyOptionsMap("phasesList");
        assertEquals(3, rows.size());
        // Phase rows are keyed by phase number, and column 1 is the load: 4.5 for phase 1.
        assertEquals("4.5", ((List) rows.get("1")).get(1));

        PhaseSettingsController c = new PhaseSettingsController();
        cd = open(c, "phaseSettings", metered, "2");
        c.populateCard();
        FormData fd = cd.getCardForm();
        assertEquals("3.8", fd.getPropertyValue("statusLoad"));
        // An empty prefix gives the field names lowLoadThreshold and so on; 15 is within the phase
        // maximum and is written.
        setThresholds(fd, "", "1", "10", "15");
        c.executeSave();
        assertEquals(15, meteredPdu.getValue(PHASE_OVERLOAD + 2).toInt());

        // above the maximum phase load (16 A): refused, nothing written
        setThresholds(fd, "", "1", "10", "20");
        c.executeSave();
        assertEquals(1, cd.getErrors("overloadThreshold").size());
        assertEquals(15, meteredPdu.getValue(PHASE_OVERLOAD + 2).toInt());
    }

    @Test
    public void banksAndBankSettings() throws Exception
    {
        BanksController list = new BanksController();
        ControllerData cd = open(list, "banks", switched);
        list.populateCard();
        Map rows = cd.getCardForm().getPropertyOptionsMap("banksList");
        assertEquals(2, rows.size());
        // Bank 2 shows a load of 1.4.
        assertEquals("1.4", ((List) rows.get("2")).get(1));

        BankSettingsController c = new BankSettingsController();
        cd = open(c, "bankSettings", switched, "1");
        c.populateCard();
        FormData fd = cd.getCardForm();
        assertEquals("2.1", fd.getPropertyValue("statusLoad"));
        setThresholds(fd, "", "2", "11", "14");
        c.executeSave();
        assertEquals(14, switchedPdu.getValue(BANK_OVERLOAD + 1).toInt());

        // A low threshold of 12 above the near-overload threshold of 11 is refused on the low
        // field.
        setThresholds(fd, "", "12", "11", "14");
        c.executeSave();
        assertEquals(1, cd.getErrors("lowLoadThreshold").size());
    }

    @Test
    public void powerSupplyStatus() throws Exception
    {
        PowerSupplyStatusController c = new PowerSupplyStatusController();
        ControllerData cd = open(c, "powerSupplyStatus", switched);
        c.populateCard();
        // The card reports the status of each supply as a fixed string, one field per supply.
        assertEquals("powerSupplyOneOk", cd.getCardForm().getPropertyValue("powerSupply1Status"));
        assertEquals("powerSupplyTwoNotPresent", cd.getCardForm().getPropertyValue("powerSupply2Status"));
    }

    @Test
    public void snmpSettingsAreStoredInTheRepository() throws Exception
    {
        SNMPSettingsController c = new SNMPSettingsController();
        ControllerData cd = open(c, "snmpSettings", switched);
        c.populateCard();
        FormData fd = cd.getCardForm();
        assertEquals("public", fd.getPropertyValue("read"));
        assertEquals("SNMPv1", fd.getPropertyValue("SNMPversionPrompt"));
        // Three security levels are offered as options.
        assertEquals(3, fd.getPropertyOptionsMap("securityLevel").size());

        // the host validates every field; the errors of the version not chosen are dropped
        fd.setRequired("read", "write", "userName", "authPassword", "privPassword");
        fd.setPropertyValue("SNMPversionPrompt", "SNMPv3");
        fd.setPropertyValue("read", "");
        fd.setPropertyValue("userName", "apcadmin");
        fd.setPropertyValue("authPassword", "authpass123");
        fd.setPropertyValue("privPassword", "privpass123");
        fd.setPropertyValue("securityLevel", "authPriv");
        c.executeSave();
        assertEquals(0, cd.getErrorCount());
        // This card writes to the stored unit, not to the PDU, so the result is read back from the
        // repository.
        Map ext = (Map) f.element("avctUnit", "AvctOid", switched.get("AvctOid")).get("AvctExtendedProperties");
        assertEquals("SNMPv3", ext.get("AvctSNMPversion"));
        assertEquals("apcadmin", ext.get("AvctUserName"));
        assertEquals("public", ext.get("AvctReadCommunity"));

        // an error on a field of the chosen version stays and nothing is stored
        cd = open(c, "snmpSettings", switched);
        fd = cd.getCardForm();
        // An empty user name under SNMPv3 is an error of the chosen version, so it stays.
        fd.setRequired("userName");
        fd.setPropertyValue("SNMPversionPrompt", "SNMPv3");
        fd.setPropertyValue("userName", "");
        c.executeSave();
        assertEquals(1, cd.getErrorCount());
    }

    @Test
    public void trapReceivers() throws Exception
    {
        TrapsController c = new TrapsController();
        ControllerData cd = open(c, "traps", switched);
        c.populateCard();
        FormData fd = cd.getCardForm();
        // Unused receivers show 0.0.0.0.
        assertEquals("0.0.0.0", fd.getPropertyValue("destination1"));

        fd.setPropertyValue("destination2", "10.1.2.3");
        c.executeSave();
        assertEquals("10.1.2.3", switchedPdu.getValue(TRAP_RECEIVER + 2).toString());

        fd.setPropertyValue("destination2", "10.9.9.9");
        fd.setPropertyValue("destination3", "10.1.2");
        c.executeSave();
        assertEquals(1, cd.getErrors("destination3").size());
        assertEquals("10.1.2.3", switchedPdu.getValue(TRAP_RECEIVER + 2).toString());
    }

    @Test
    public void multiThresholdsForOneAndForSeveralOutlets() throws Exception
    {
        // The outlet targets' AvctOids as strings; the card reads the selection as a
        // comma-separated list of them.
        String oid1 = "" + f.target(switched, 1).get("AvctOid");
        String oid2 = "" + f.target(switched, 2).get("AvctOid");
        MultiUnitThresholdsDeckController c = new MultiUnitThresholdsDeckController();
        ControllerData cd = open(c, "multiThresholds", switched);
        cd.getAuxDataMap().put("AvctOperationSelectedOids", oid2);
        c.populateCard();
        FormData fd = cd.getCardForm();
        assertEquals("wait", fd.getPropertyValue("powerOnTime"));
        assertEquals("15", fd.getPropertyValue("waitPowerOnTime"));
        // With one switched outlet selected, its own values are shown, and the monitored threshold
        // prompts are hidden but keep their section label.
        assertEquals(BaseController.PROMPT_HIDDEN_WITH_SECTION_LABEL, fd.getPromptClassification("monitoredLowLoadThreshold"));

        cd = open(c, "multiThresholds", switched);
        cd.getAuxDataMap().put("AvctOperationSelectedOids", oid1 + "," + oid2);
        c.populateCard();
        fd = cd.getCardForm();
        // Outlets 1 and 2 have different power-on waits (0 and 15), so the field shows "<multiple
        // values>"; both reboot durations are 5, so that value is shown plainly.
        assertEquals("<multiple values>", fd.getPropertyValue("waitPowerOnTime"));
        assertEquals("5", fd.getPropertyValue("rebootDuration"));

        // submit: the host applies the data to each selected outlet
        fd.setPropertyValue("powerOffTime", "wait");
        fd.setPropertyValue("waitPowerOffTime", "60");
        // execute hands the data to the host, which applies it to each selected outlet. Fields
        // left at "<multiple values>" keep their own values, so the power-on times stay 0 and 15.
        c.execute();
        assertEquals(0, cd.getErrorCount());
        assertEquals(60, switchedPdu.getValue(POWER_OFF_TIME + 1).toInt());
        assertEquals(60, switchedPdu.getValue(POWER_OFF_TIME + 2).toInt());
        assertEquals(0, switchedPdu.getValue(POWER_ON_TIME + 1).toInt());
        assertEquals(15, switchedPdu.getValue(POWER_ON_TIME + 2).toInt());

        // a wait outside 1..7200: the card's error, and the card sends nothing
        cd = open(c, "multiThresholds", switched);
        cd.getAuxDataMap().put("AvctOperationSelectedOids", oid1 + "," + oid2);
        c.populateCard();
        fd = cd.getCardForm();
        fd.setPropertyValue("powerOnTime", "wait");
        // A wait of 0 is outside 1 to 7200. The data receiver fails the test if the card sends
        // anything.
        fd.setPropertyValue("waitPowerOnTime", "0");
        cd.setDataReceiver(data -> fail("a card holding errors sends nothing"));
        c.execute();
        assertEquals(1, cd.getErrorCount());
        assertEquals(1, cd.getErrors("waitPowerOnTime").size());
        assertEquals(0, switchedPdu.getValue(POWER_ON_TIME + 1).toInt());
        assertEquals(15, switchedPdu.getValue(POWER_ON_TIME + 2).toInt());
    }

    @Test
    public void addUnitDiscoveryExtension() throws Exception
    {
        AvctAddUnitDiscExtController c = new AvctAddUnitDiscExtController();
        // A new unit has no stored map yet, so empty maps stand for both unit and target.
        ControllerData cd = web.openCard(c, AvctAddUnitDiscExtController.DECKID, "ipAddress", new HashMap(), new HashMap());
        cd.setFormId(AvctAddUnitDiscExtController.FORMID_IPADDR);
        cd.setCardSequence(Arrays.asList("ipAddress", "addUnitFoundUnits", "addUnitConfigUnit"));
        cd.getAuxDataMap().put("AvctUnitType", "apcRpdu");
        c.populateCard();
        FormData fd = cd.getDeckForm();
        // A new unit defaults to the public community and SNMPv1, and two auth protocols are
        // offered.
        assertEquals("public", fd.getPropertyValue("AvctReadCommunity"));
        assertEquals("SNMPv1", fd.getPropertyValue("AvctSNMPversion"));
        assertEquals(2, fd.getPropertyOptionsMap("AvctAuthProtocol").size());

        // AvctUserName is required but left empty, and with SNMPv1 selected the step still reports
        // no errors and moves on to addUnitFoundUnits.
        fd.setRequired("AvctAddress", "AvctUserName");
        fd.setPropertyValue("AvctAddress", PluginFixture.SWITCHED);
        c.executeNextOnIpAddress();
        assertEquals(0, cd.getErrorCount());
        assertEquals("addUnitFoundUnits", cd.getCardId());

        // no InitialIpConfig feature for APC: the found-units list stays empty
        c.populateCard();
        assertTrue(fd.getPropertyOptionsMap("foundUnitsList").isEmpty());
        assertEquals("addUnitFoundUnits", cd.getCardId());
    }

    private void renameTarget(Map pdu, int outlet, String name) throws Exception
    {
        // The target is updated in the repository by its AvctOid, so the outlet's stored name
        // changes without any SNMP call.
        Map update = new HashMap();
        update.put("AvctOid", f.target(pdu, outlet).get("AvctOid"));
        update.put("AvctName", name);
        f.host.getRepository().updateElement(update);
    }

    private static void setThresholds(FormData fd, String prefix, String low, String near, String over)
    {
        fd.setPropertyValue(name(prefix, "LowLoadThreshold"), low);
        fd.setPropertyValue(name(prefix, "NearOverloadThreshold"), near);
        fd.setPropertyValue(name(prefix, "OverloadThreshold"), over);
    }

    private static String name(String prefix, String field)
    {
        // An empty prefix lowercases the first letter, so "LowLoadThreshold" becomes
        // "lowLoadThreshold"; otherwise the prefix is prepended, giving
        // "monitoredLowLoadThreshold".
        return prefix.isEmpty() ? Character.toLowerCase(field.charAt(0)) + field.substring(1) : prefix + field;
    }
}
