package com.valtarex.apcIpduPlugin.controllers;

import com.valtarex.apcIpduPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.Map;

public class PowerSupplyStatusController extends BaseController {
    private final String TRACE_CONTEXT = getShortClassName(this);

    public static final String FORMID = "powerSupplyStatus";

    // Write static block to load the XMLPanel for this card
    static {
        PanelDefinition.loadXmlPanel(FORMID);
    }

    /**
     * Reads all MIB objects of the deck's panel and copies them into the form. A null result
     * leaves the form as it was.
     */
    public void populateCard() {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: populateCard");

        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.
                getDeckId());

        try {
            Trace.logInfo(TRACE_CONTEXT, "populateCard: Getting MIB data.");

            // get the MIB data for all objects in this panel
            Map mibValues = PluginAsmpHelper.getMibData(cd.
                    getTargetEntityMap(),
                    panel, "");

            if (mibValues != null) {
                // update the card form data with the values from the MIB
                mibDataToForm(mibValues, fd);
            }
        }
        catch (Exception ex) {
            Trace.logError(TRACE_CONTEXT, "Error in populateCard", ex);

            // On any failure the card id is never set, because the method returns here.
            handleException(ex);

            return;
        }

        // The card id is set only after the MIB read has succeeded.
        cd.setCardId(FORMID);
    }
}
