/*
 * Edits load thresholds and power on/off delays for one or several selected outlets. populateCard
 * reads the selected OIDs and looks for a comma to pick the single or the multi path. The single
 * path reads MIB values for the port of the outlet's first user-side connection. The multi path
 * reads up to ten outlets and merges their values with compareMaps, putting m_szMultipleValues
 * wherever outlets disagree. Before display, setPowerOnOffTime turns numeric delays into dropdown
 * words; on submit, execute turns them back with setPowerOnOffDelay, drops validation errors on
 * fields that still hold the marker, and sends every form property.
 */
package com.valtarex.apcIpduPlugin.controllers;

import com.valtarex.apcIpduPlugin.helpers.PluginAsmpHelper;
import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.apcIpduPlugin.nmms.model.UnitConnection;
import com.valtarex.apcIpduPlugin.utils.ResourceHandler;
import com.valtarex.dsview.external.nmmapi.RepositoryService;
import com.valtarex.dsview.external.nmmapi.UtilityService;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * <p>
 * Controller for editing the thresholds and power on/off settings of one or more selected
 * outlets. Values that differ between the selected outlets are shown as multiple values.
 * </p>
 */
public class MultiUnitThresholdsDeckController extends BaseController {

    private static final String TRACE_CONTEXT = "ThresholdsDeckController";

    /* VALTAREX service handles */
    private RepositoryService repositoryService;
    private UtilityService utilityService;
    /**
     * The text shown in a field whose value differs between the selected outlets. Merging and
     * delay conversion compare it ignoring case; removeMultiValueErrors compares it exactly.
     */
    String m_szMultipleValues;

    // Form Id
    public static final String FORMID = "multiThresholds";

    static
    {
        PanelDefinition.loadXmlPanel(FORMID);
    }

    public MultiUnitThresholdsDeckController()
    {
        try
        {
            // If the resource lookup throws anything at all, the literal "<multiple values>" is
            // used instead.
            this.m_szMultipleValues =
                    ResourceHandler.getInstance().getResource("form.thresholds.multiplevalues");
        }
        catch (Throwable t)
        {
            Trace.logError(TRACE_CONTEXT, "populateCardMulti form.thresholds.multiplevalues", t);
            this.m_szMultipleValues = "<multiple values>";
        }
    }

    private boolean updateMoreThan1()
    {
        ControllerData cd = getControllerData();
        Map mapAuxData = cd.getAuxDataMap();
        String szOids = (String) mapAuxData.get("AvctOperationSelectedOids");
        // The OIDs arrive as one comma-separated string, so a comma means more than one outlet is
        // selected. A missing entry throws NullPointerException.
        if (szOids.contains(","))
            return true;
        return false;
    }

    public void populateCard()
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: populateCard");

        if (updateMoreThan1())
        {
            populateCardMulti();
        }
        else
        {
            populateCardSingle();
        }
    }

    public void populateCardSingle()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        String deckID = cd.getDeckId();
        String cardID = cd.getCardId();

        if (deckID.equals(FORMID) && cardID.equals(FORMID))
        {
            PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());
            Map mapAuxData = cd.getAuxDataMap();
            String sOid = (String) mapAuxData.get("AvctOperationSelectedOids");

            Map mibValues = null;

            try
            {
                // sOid must be a single decimal number. A parse or lookup failure goes to
                // handleException, and the card is left unfilled.
                Long oid = new Long(sOid);
                Unit tu = new Unit(null, oid.longValue());
                List conns = tu.getUserSideUnitMappings();
                // Only the first user-side connection is used. Its port number becomes the MIB
                // index, and an empty list throws here, which ends up in the catch below.
                UnitConnection uc = (UnitConnection) conns.get(0);
                String idx = "" + uc.getUserPort();
                mibValues =
                        PluginAsmpHelper.getMibData(cd.getControllerEntityMap(), panel, idx);
                if (mibValues != null)
                    mibDataToForm(mibValues, fd);
            }
            catch (Exception exception)
            {
                handleException(exception);
                return;
            }
            if (mibValues == null)
                return;

            // "---" means the value is not reported. Both keys are expected in the MIB result.
            String onTime = mibValues.get("powerOnTime").toString();
            String lowThres = mibValues.get(LOW_LOAD).toString();
            if (onTime.equalsIgnoreCase("---"))
            {
                /*
                 * if no low threshold is reported either, fill in default thresholds
                 */
                if (lowThres.equalsIgnoreCase("---"))
                {
                    // Defaults are filled only when neither delays nor a low threshold are
                    // reported. The LOW_LOAD check below then sees "4", so the threshold prompts
                    // stay visible. If only the low threshold is missing, they are hidden instead.
                    fd.setPropertyValue(LOW_LOAD, "4");
                    fd.setPropertyValue(NEAR_LOAD, "10");
                    fd.setPropertyValue(OVER_LOAD, "12");
                }
                hidePromptAndSectionLabel(fd, "powerOnTime");
                hidePrompt(fd, "powerOffTime");
                hidePrompt(fd, "rebootDuration");
            }
            else
            {
                // The delays are reported, so their numbers are replaced by dropdown words.
                setPowerOnOffTime("powerOnTime", "waitPowerOnTime");
                setPowerOnOffTime("powerOffTime", "waitPowerOffTime");
            }

            /*
             * if low threshold is --- then hide the threshold prompts
             */
            if (fd.getPropertyValue(LOW_LOAD).equalsIgnoreCase("---"))
            {
                // Reached when the low threshold is unreported and not defaulted, which happens
                // when power delays are reported.
                hidePromptAndSectionLabel(fd, LOW_LOAD);
                hidePrompt(fd, NEAR_LOAD);
                hidePrompt(fd, OVER_LOAD);
            }
        }
    }


    /**
     * Set the power on/off time in the dropdown
     * 
     * @param szPowerTime formid of the powertime
     * @param szWaitPowerTime formid of the waittime
     */
    protected void setPowerOnOffTime(String szPowerTime, String szWaitPowerTime)
    {
        ResourceHandler rh = ResourceHandler.getInstance();
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        String szPowerOnOffTime = fd.getPropertyValue(szPowerTime);
        // A merged field holding the marker shows the wait word in the dropdown.
        if (szPowerOnOffTime.equalsIgnoreCase(this.m_szMultipleValues)) {
            szWaitPowerTime = m_szMultipleValues;
            szPowerOnOffTime = rh.getResource("data.symbols.powerDelay.wait");
        }
        else
        {
            // -1 maps to the never word and blanks the wait field; 0 maps to immediate; any other
            // number maps to wait. For example, "15" becomes the wait word, and the wait field
            // keeps what the form already holds. Text that is not numeric throws
            // NumberFormatException.
            int nPowerOnOffTime = Integer.parseInt(szPowerOnOffTime);
            if (nPowerOnOffTime == -1)
            {
                szPowerOnOffTime = rh.getResource("data.symbols.powerDelay.never");
                fd.setPropertyValue(szWaitPowerTime, "");
            }
            else if (nPowerOnOffTime == 0)
            {
                szPowerOnOffTime = rh.getResource("data.symbols.powerDelay.immediate");
            }
            else
            {
                szPowerOnOffTime = rh.getResource("data.symbols.powerDelay.wait");
            }
        }
        fd.setPropertyValue(szPowerTime, szPowerOnOffTime);
    }

    /**
     * Set the actual power on/off time from the drop down
     * 
     * @param szPowerDelay formid of power on/off delay (dropdown)
     * @param szWaitPowerOnTime formid of the duration
     */
    protected void setPowerOnOffDelay(String szPowerDelay, String szWaitPowerOnTime)
    {
        // Given the words, set the actual value
        ResourceHandler rh = ResourceHandler.getInstance();
        // Reverses setPowerOnOffTime on submit. The checks run in order: wait plus a marker-valued
        // duration keeps the marker, immediate gives "0", never gives "-1", and wait copies the
        // duration after it is checked. A word that matches none of these leaves the field
        // unchanged.
        String szErrorDurMessage = rh.getResource("errors.duration");
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        String szPowerOnTime = fd.getPropertyValue(szPowerDelay);
        String szWaitPowerOnTimeValue = fd.getPropertyValue(szWaitPowerOnTime);
        if (szPowerOnTime.equalsIgnoreCase(rh.getResource("data.symbols.powerDelay.wait"))
                && szWaitPowerOnTimeValue.equalsIgnoreCase(m_szMultipleValues))
        {
            fd.setPropertyValue(szPowerDelay, m_szMultipleValues);
        }
        else if (szPowerOnTime.equalsIgnoreCase(rh.getResource("data.symbols.powerDelay.immediate")))
        {
            fd.setPropertyValue(szPowerDelay, "0");
        }
        else if (szPowerOnTime.equalsIgnoreCase(rh.getResource("data.symbols.powerDelay.never")))
        {
            fd.setPropertyValue(szPowerDelay, "-1");
        }
        else if (szPowerOnTime.equalsIgnoreCase(rh.getResource("data.symbols.powerDelay.wait")))
        {

            // Whatever this check records on cd is counted by execute, which returns before
            // sending if the count is above zero.
            checkPowerOnOffDelay(
                    cd,
                    szWaitPowerOnTime,
                    rh.getResource("form.outletSettings.powerOnOffTime.label") + " "
                            + szErrorDurMessage);

            // The dropdown field ends up holding the duration itself, which is the value that gets
            // sent.
            fd.setPropertyValue(szPowerDelay, fd.getPropertyValue(szWaitPowerOnTime));
        }
    }

    /**
     * Fills the card with the values of all selected outlets, merging differing values.
     */
    public void populateCardMulti()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());

        Map mapAuxData = cd.getAuxDataMap();
        String szOids = (String) mapAuxData.get("AvctOperationSelectedOids");

        // At most ten outlets are read. Tokens that are skipped because they are not a target
        // device, have no connection or sit on a unit that is not an APC rPDU do not count towards
        // the ten.
        int outletCount = 0;
        HashMap savedValues = null;
        StringTokenizer st = new StringTokenizer(szOids, ",");
        while (st.hasMoreTokens() && outletCount < 10)
        {
            String szOid = st.nextToken();
            Map mibValues = null;

            try
            {
                Long oid = new Long(szOid);
                Unit tu = new Unit(null, oid.longValue());
                List conns = tu.getUserSideUnitMappings();
                if (!tu.isTargetDevice() || conns.isEmpty())
                    continue;
                UnitConnection uc = (UnitConnection) conns.get(0);
                String idx = "" + uc.getUserPort();
                Unit cu = uc.getUserSideUnit();
                if (!cu.isApcRpdu())
                    continue;
                // Each outlet is read through its own user-side unit's entity map, so outlets on
                // different units can be merged together.
                mibValues = PluginAsmpHelper.getMibData(cu.getEntityMap(), panel, idx);
                outletCount++;
                // The first outlet that returns data becomes the baseline copy, and every later
                // outlet is merged into it.
                if (savedValues == null && mibValues != null)
                {
                    savedValues = new HashMap(mibValues);
                }
                else
                {
                    if (mibValues != null)
                        compareMaps(savedValues, mibValues);
                }
            }
            catch (Exception exception)
            {
                // A single failing outlet stops the whole fill, and no merged values reach the
                // form.
                handleException(exception);
                return;
            }
        } // while more tokens

        // If no outlet returned data, the form is left as the base panel holds it.
        if (savedValues != null)
        {
            mibDataToForm(savedValues, fd);
        }

        String onTime = fd.getPropertyValue("powerOnTime");
        if (onTime.equalsIgnoreCase("---"))
        {
            hidePromptAndSectionLabel(fd, "powerOnTime");
            hidePrompt(fd, "powerOffTime");
            hidePrompt(fd, "rebootDuration");
        }
        else
        {
            setPowerOnOffTime("powerOnTime", "waitPowerOnTime");
            setPowerOnOffTime("powerOffTime", "waitPowerOffTime");
        }

        if (fd.getPropertyValue(LOW_LOAD).equalsIgnoreCase("---"))
        {
            // Unlike the single path, each unreported threshold gets its own default and no prompt
            // is hidden. For example, a merged "---" low threshold becomes "4" on its own.
            fd.setPropertyValue(LOW_LOAD, "4");
        }
        if (fd.getPropertyValue(NEAR_LOAD).equalsIgnoreCase("---"))
        {
            fd.setPropertyValue(NEAR_LOAD, "10");
        }
        if (fd.getPropertyValue(OVER_LOAD).equalsIgnoreCase("---"))
        {
            fd.setPropertyValue(OVER_LOAD, "12");
        }

    }

    /**
     * Compare the values in the newMap to those in savedMap
     * 
     * If a value differs, set that to <multiple values> If the value doesn't yet exist in
     * savedMap, copy the one from newMap (unless it's ---)
     * 
     * @param savedMap previous map (to be modified)
     * @param newMap map with new attributes to compare with
     */
    protected void compareMaps(HashMap savedMap, Map newMap)
    {
        // The merge works key by key. With a saved "5" and a new "7" the result is the marker. A
        // saved "---" takes the new value, while a new "---" leaves the saved value alone. A saved
        // marker stays the marker. A new key is added only when its value is not "---". Equality
        // ignores case, so "ON" and "on" count as the same value.
        Iterator<String> it = newMap.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            String newValue = newMap.get(key).toString();

            if (savedMap.containsKey(key)) {
                String savedValue = savedMap.get(key).toString();

                // existing key
                if (!savedValue.equalsIgnoreCase(m_szMultipleValues)
                        && !savedValue.equalsIgnoreCase(newValue))
                {

                    /*
                     * if the value from the existing map is --- then use the new value
                     */
                    if (savedValue.equalsIgnoreCase("---"))
                    {
                        savedMap.put(key, newValue);
                    }
                    else if (!newValue.equalsIgnoreCase("---"))
                    {
                        // multiple values, unless newValue is ---
                        savedMap.put(key, m_szMultipleValues);
                    }
                } // if key != multiple and key != value
            }
            else
            {
                // was not a key previously
                if (!newValue.equalsIgnoreCase("---")) {
                    savedMap.put(key, newValue);
                }
            } // if savedMap.containsKey(key)
        } // while it.hasNext
    }

    public void execute()
    {
        Trace.logInfo(TRACE_CONTEXT, "Submit entered");
        ControllerData cd = getControllerData();
        ResourceHandler rh = ResourceHandler.getInstance();

        // The first request only shows the card, so there is nothing to save.
        if (cd.isInitialRequest())
        {
            return;
        }

        cd.performDefaultCardValidation();
        FormData fd = cd.getCardForm();

        if (cd.getFormId().equals(FORMID))
        {

            // Default validation can flag fields that only hold the marker. Clearing those errors
            // lets a merged field the user did not touch pass.
            removeMultiValueErrors(fd, cd);

            if (cd.getErrorCount() == 0)
            {
                // The delay conversion runs only when the card carries a powerOnTime property.
                if (fd.getPropertyValue("powerOnTime") != null)
                {
                    setPowerOnOffDelay("powerOnTime", "waitPowerOnTime");
                    setPowerOnOffDelay("powerOffTime", "waitPowerOffTime");

                    // Check if reboot duration was entered correctly
                    checkRebootDuration(cd, "rebootDuration", rh.getResource("error.rebootDuration"));

                }
                // Errors from the delay and reboot-duration checks stop the send.
                if (cd.getErrorCount() > 0)
                    return;

                /*
                 * Collect all values directly off the card and send them.
                 */
                HashMap values = new HashMap();

                // Every property is sent exactly as it stands on the card. A field that still
                // holds the marker is sent with the marker text.
                Iterator iter = fd.getPropertyNames().iterator();
                while (iter.hasNext())
                {
                    String szProperty = (String) iter.next();
                    String dataValue = fd.getPropertyValue(szProperty);
                    values.put(szProperty, dataValue);
                }
                HashMap operData = new HashMap();
                operData.put("avctOperationData", values);
                cd.sendData(operData);

            }
        }
    }

    private void removeMultiValueErrors(FormData fd, ControllerData cd)
    {
        // Only fields whose value exactly equals the marker lose their errors, and each listed
        // message for such a field is removed.
        Iterator iter = fd.getPropertyNames().iterator();
        while (iter.hasNext())
        {
            String szProperty = (String) iter.next();
            String szValue = fd.getPropertyValue(szProperty);
            if (szValue != null && szValue.equals(this.m_szMultipleValues))
            {
                List lstErrors = cd.getErrors(szProperty);
                ListIterator iterErrs = lstErrors.listIterator();
                while (iterErrs.hasNext())
                {
                    String szMessage = (String) iterErrs.next();
                    cd.removeError(szProperty, szMessage);
                }
            }
        }
    }

    // constants
    /* Threshold form ids */
    private static final String LOW_LOAD = "monitoredLowLoadThreshold";
    /**
     * These are form property ids, shared by the default, hide and merge steps for the thresholds.
     */
    private static final String NEAR_LOAD = "monitoredNearOverloadThreshold";
    private static final String OVER_LOAD = "monitoredOverloadThreshold";
}
