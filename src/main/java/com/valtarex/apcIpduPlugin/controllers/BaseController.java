/*
 * Base of the card controllers. The host sets the card's ControllerData, then calls populateCard
 * to fill the form or executeSave to write it back. Both look up the PanelDefinition of the card's
 * deck, take the row index from the target resource list, and go through PluginAsmpHelper, which
 * maps form properties to data names and talks to the unit. Read values enter the form through
 * mibDataToForm, and saved values leave it through formDataToMibValues. The check methods add
 * errors to the ControllerData, and a write happens only while its error count is zero. Any
 * exception during a read or a save ends in handleException, which turns it into a card error.
 */
package com.valtarex.apcIpduPlugin.controllers;

import com.valtarex.apcIpduPlugin.apcIpduPlugin;
import com.valtarex.apcIpduPlugin.helpers.IndexHelper;
import com.valtarex.apcIpduPlugin.helpers.IndexHelperPRCI;
import com.valtarex.apcIpduPlugin.helpers.PluginAsmpHelper;
import com.valtarex.apcIpduPlugin.utils.ResourceHandler;
import com.valtarex.apcIpduPlugin.utils.Utils;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base of the plug-in's web card controllers. The host hands each controller the ControllerData of
 * the card it shows. By default a card shows the values of its deck's panel read from the unit, and
 * a save writes the card's writable panel values back to the unit.
 */
public class BaseController
{
    /** Prompt classifications the card form uses for prompts that are not shown. */
    public static final String PROMPT_HIDDEN = "avctHidden";
    public static final String PROMPT_HIDDEN_WITH_SECTION_LABEL = "avctHiddenWithSectionLabel";

    /** Allowed power on/off delays in seconds (-1 never and 0 immediate are chosen separately). */
    public static final int MIN_POWER_DELAY = 1;
    public static final int MAX_POWER_DELAY = 7200;

    /** Allowed reboot durations in seconds. */
    public static final int MIN_REBOOT_DURATION = 5;
    public static final int MAX_REBOOT_DURATION = 60;

    /**
     * Every method that works on the card reads this through getControllerData, so
     * setControllerData has to be called first.
     */
    private ControllerData m_controllerData;

    public static String getShortClassName(Object obj)
    {
        // Used as the trace context, so log lines carry the concrete subclass name rather than
        // BaseController.
        return obj.getClass().getSimpleName();
    }

    /**
     * Called by the host before it asks the controller to show a card or to run a button.
     */
    public void setControllerData(ControllerData cd)
    {
        m_controllerData = cd;
    }

    public ControllerData getControllerData()
    {
        return m_controllerData;
    }

    public DSViewInterface getDsViewInstance() throws DSViewException
    {
        // Comes from the plugin's static accessor, not from the ControllerData.
        return apcIpduPlugin.getDSViewInterface();
    }

    /**
     * Logs the failure and reports it on the card, so a save that failed leaves an error behind.
     */
    public void handleException(Exception ex)
    {
        Trace.logError(getShortClassName(this), "Card operation failed", ex);
        // An exception with no message still gets shown: its toString gives at least the class
        // name, so the card never gets a blank error.
        String szMessage = ex.getMessage() == null ? ex.toString() : ex.getMessage();
        // Filed under the key errorMessage rather than under a form property, and it counts in
        // getErrorCount.
        getControllerData().addError("errorMessage", szMessage);
    }

    /**
     * Shows the values of the deck's panel, read from the target unit at the card's index.
     */
    public void populateCard()
    {
        ControllerData cd = getControllerData();
        // The deck id selects the panel, which says which form properties exist and which data
        // names they map to.
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());
        try
        {
            // One request reads every field and beans list of the panel. For a column field the
            // index (for example "3") picks the row, while scalar fields ignore it.
            Map mibValues = PluginAsmpHelper.getMibData(cd.getTargetEntityMap(), panel, getTargetIndex(cd));
            // Only properties present in the result are touched, so fields with an empty data name
            // keep whatever the form held.
            mibDataToForm(mibValues, cd.getCardForm());
        }
        catch (Exception ex)
        {
            // A failed read records a card error instead of throwing to the host; the form may be
            // left unfilled.
            handleException(ex);
        }
    }

    /**
     * Writes the card after the default validation passes.
     */
    public void executeSave()
    {
        ControllerData cd = getControllerData();
        // Validation may add errors, and the count checked next includes them, so nothing is
        // written to the unit while any error stands.
        cd.performDefaultCardValidation();
        if (cd.getErrorCount() == 0)
        {
            try
            {
                saveCard(cd);
            }
            catch (Exception ex)
            {
                handleException(ex);
            }
        }
    }

    /**
     * Writes the writable panel values of the card to the target unit.
     */
    protected void saveCard(ControllerData cd) throws Exception
    {
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());
        // Only writable, non-empty, supported values survive this step, so a read-only field shown
        // on the card is never sent back.
        Map mibValueMap = formDataToMibValues(cd.getTargetEntityMap(), panel, cd.getCardForm(), getTargetIndex(cd));
        // An empty map returns without opening a connection. A value whose data name the device
        // lacks throws before anything is written.
        PluginAsmpHelper.setMibData(cd.getTargetEntityMap(), mibValueMap);
    }

    /**
     * The index of the card's row: the last entry of the target resource list, reduced to its index
     * part when it is a compound one; "" when there is none.
     */
    protected String getTargetIndex(ControllerData cd)
    {
        List indices = cd.getTargetResourceList();
        if (indices == null || indices.isEmpty())
        {
            // With an empty index, toMibKey leaves every data name unindexed.
            return "";
        }
        // Only the last entry is used. For example ["7", "3,avctPower,3"] gives "3,avctPower,3",
        // which holds the delimiter and is cut down to "3", while a plain "5" is returned as it
        // is.
        String idx = (String) indices.get(indices.size() - 1);
        if (idx.indexOf(IndexHelper.getDelimiter()) >= 0)
        {
            idx = new IndexHelperPRCI(idx).getIndex();
        }
        return idx;
    }

    public void hidePrompt(FormData fd, String property)
    {
        fd.setPromptClassification(property, PROMPT_HIDDEN);
    }

    public void hidePromptAndSectionLabel(FormData fd, String property)
    {
        fd.setPromptClassification(property, PROMPT_HIDDEN_WITH_SECTION_LABEL);
    }

    /**
     * Copies values keyed by form property into the form. A Map value is a list: its rows replace
     * the list's options.
     */
    public void mibDataToForm(Map mibValues, FormData fd)
    {
        for (Iterator iter = mibValues.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            String szProperty = (String) entry.getKey();
            Object value = entry.getValue();
            // Option lists arrive as a Map of option key to label and are replaced wholesale, so
            // old options missing from the new map disappear.
            if (value instanceof Map)
            {
                Map options = fd.getPropertyOptionsMap(szProperty);
                options.clear();
                options.putAll((Map) value);
            }
            else
            {
                // Null becomes an empty string and other values their toString: an Integer 120
                // shows as "120", and an object the device lacks shows as "---".
                fd.setPropertyValue(szProperty, value == null ? "" : value.toString());
            }
        }
    }

    /**
     * The panel's writable values from the form, keyed by data name (with the index for a column).
     * Empty values and "---" (not supported by the unit) are left out.
     */
    public Map formDataToMibValues(Map entityMap, PanelDefinition panel, FormData fd, String idx)
    {
        Map mibValues = new HashMap();
        for (Iterator iter = panel.getFields().entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            String szDataName = (String) entry.getValue();
            String szValue = fd.getPropertyValue((String) entry.getKey());
            // Blank values and "---" are skipped, so a field the unit could not report is not
            // written back as literal text.
            if (szValue == null || szValue.length() == 0 || szValue.equals("---")
                    || !PluginAsmpHelper.isWritable(szDataName))
            {
                continue;
            }
            // A column field gets the card's index, so data name x with idx "3" becomes key
            // "x[3]"; scalar fields keep the bare name.
            mibValues.put(PluginAsmpHelper.toMibKey(szDataName, idx), szValue);
        }
        return mibValues;
    }

    public void checkIpAddress(ControllerData cd, String property, String szErrorMessage)
    {
        // A null value fails isValidIPv4Address and is reported, as are IPv6 text and anything
        // containing a colon.
        if (!isValidIPv4Address(cd.getCardForm().getPropertyValue(property)))
        {
            cd.addError(property, szErrorMessage);
        }
    }

    /**
     * The wait value of a power on/off delay must be a whole number of seconds in range.
     */
    public void checkPowerOnOffDelay(ControllerData cd, String property, String szErrorMessage)
    {
        // For example "30" passes, while "0", "-1", "7201" and "abc" all get the error, because
        // never (-1) and immediate (0) are not set through this check.
        checkRange(cd, property, MIN_POWER_DELAY, MAX_POWER_DELAY, szErrorMessage);
    }

    /**
     * A reboot duration still showing "---" (not supported) or the multiple-values text (left as
     * it is) is not checked.
     */
    public void checkRebootDuration(ControllerData cd, String property, String szErrorMessage)
    {
        String szValue = cd.getCardForm().getPropertyValue(property);
        // Null counts as nothing to check here, whereas checkRange reports it as an error.
        if (szValue == null || szValue.equals("---")
                || szValue.equals(ResourceHandler.getInstance().getResource("form.thresholds.multiplevalues")))
        {
            return;
        }
        checkRange(cd, property, MIN_REBOOT_DURATION, MAX_REBOOT_DURATION, szErrorMessage);
    }

    private void checkRange(ControllerData cd, String property, int nMin, int nMax, String szErrorMessage)
    {
        String szValue = cd.getCardForm().getPropertyValue(property);
        try
        {
            // trim allows surrounding spaces. A null value throws inside the try and so ends in
            // the error, the same as non-numeric text. With the range 5..60, " 30 " passes, while
            // "61" and "4.5" fail.
            int nValue = Integer.parseInt(szValue.trim());
            if (nValue >= nMin && nValue <= nMax)
            {
                return;
            }
        }
        catch (Exception ex)
        {
            // not a number: reported below
        }
        // Reached for both out-of-range and unparsable values, so one message covers both.
        cd.addError(property, szErrorMessage);
    }

    /**
     * Checks the card's low, near overload and overload thresholds against each other and the
     * maximum load (0 <= low < near <= over <= max) and writes the card when they pass.
     */
    public void checkThreshold(ControllerData cd, int nMaxLoad) throws Exception
    {
        FormData fd = cd.getCardForm();
        // Parsing starts only after default validation reports no errors. A value that
        // Integer.parseInt rejects still throws NumberFormatException to the caller rather than
        // becoming a card error.
        cd.performDefaultCardValidation();
        if (cd.getErrorCount() > 0)
        {
            return;
        }
        ResourceHandler rh = ResourceHandler.getInstance();
        int nLow = Integer.parseInt(fd.getPropertyValue("lowLoadThreshold"));
        int nNear = Integer.parseInt(fd.getPropertyValue("nearOverloadThreshold"));
        int nOver = Integer.parseInt(fd.getPropertyValue("overloadThreshold"));

        // Every check runs, so one bad value can raise several errors. With max 16, low 10, near
        // 10 and over 12, both near (not above low) and low (not below near) are flagged; low 2,
        // near 10, over 12 passes.
        if (nOver < nNear)
        {
            cd.addError("overloadThreshold", rh.getResource("error.overload"));
        }
        if (nOver > nMaxLoad)
        {
            cd.addError("overloadThreshold", rh.getResource("error.overloadMax"));
        }
        if (nNear <= nLow || nNear > nOver)
        {
            cd.addError("nearOverloadThreshold", rh.getResource("error.nearOverload"));
        }
        if (nLow >= nNear)
        {
            cd.addError("lowLoadThreshold", rh.getResource("error.lowLoad"));
        }
        if (nLow < 0)
        {
            cd.addError("lowLoadThreshold", rh.getResource("error.lowLoadMin"));
        }
        // Errors added here or by the default validation both block the save.
        if (cd.getErrorCount() == 0)
        {
            saveCard(cd);
        }
    }

    /**
     * Turns a trap receiver address read from the unit back into the form's dotted text. A value
     * that is not an IPv4 address (an unit that did not answer gives "---") throws
     * IllegalArgumentException.
     */
    public void reverseIpAddress(FormData fd, String property)
    {
        String szValue = fd.getPropertyValue(property);
        // The check comes before the split, so the four parts parsed below are known to exist.
        if (!isValidIPv4Address(szValue))
        {
            throw new IllegalArgumentException("Not an IPv4 address: " + szValue);
        }
        String[] parts = szValue.trim().split("\\.");
        // Each part is rebuilt through Integer.parseInt, which normalizes its digits, so a part
        // written "007" comes out as "7".
        fd.setPropertyValue(property, Integer.parseInt(parts[0]) + "." + Integer.parseInt(parts[1]) + "."
                + Integer.parseInt(parts[2]) + "." + Integer.parseInt(parts[3]));
    }

    public boolean isValidIPv4Address(String szAddress)
    {
        // The colon test rejects the IPv6 forms that Utils.isValidIPv4v6 would accept, leaving
        // only IPv4.
        return szAddress != null && szAddress.indexOf(':') < 0 && Utils.isValidIPv4v6(szAddress.trim());
    }
}
