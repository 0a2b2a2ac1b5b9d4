/*
 * Drives the phases card by checking first that the target unit reports at least one phase and
 * otherwise switching to the unsupported-feature card. For a supported unit it runs the base card
 * population. It then rewrites the phases list so its second column is shown scaled down by ten.
 * The unit check comes before the base population, so nothing is loaded for a unit without phases.
 */
package com.valtarex.apcIpduPlugin.controllers;

import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhasesController extends BaseController {
    private final String TRACE_CONTEXT = getShortClassName(this);

    public static final String FORMID = "phases";
    public static final String PHASES_LIST = "phasesList";
    public static final int STATUS = 1;
    public static final int UPGRADESTATUS = 11;

    // Write static block to load the XMLPanel for this card
    static {
        PanelDefinition.loadXmlPanel(FORMID);
    }

    /**
     * Builds a Unit from the target entity map and reports whether it has any phases; any failure
     * while building or reading it is logged and counted as unsupported, so the card is skipped
     * rather than failing.
     */
    private boolean isSupported() {
        ControllerData cd = getControllerData();

        Map entityMap = cd.getTargetEntityMap();

        try {
            Unit unit = new Unit(entityMap);

            return unit.getNumPhases() > 0;
        }
        catch (Exception ex) {
            Trace.logError(FORMID, "Could not create a unit object: " + ex);
        }

        return false;
    }

    public void populateCard() {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: populateCard");

        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        // skip this card if the unit has no phases
        if (!isSupported()) {
            // this changes the card under focus
            cd.setCardId("unsupportedFeature");

            return;
        }

        // run the default card logic in BaseController
        super.populateCard();

        String deckID = cd.getDeckId();
        String cardID = cd.getCardId();

        // The list rewrite runs only when both the deck and the current card are this form; any
        // other deck or card id leaves the list as the base logic filled it.
        if (deckID.equals(FORMID) && cardID.equals(FORMID)) {
            // Create new HashMap to hold modified key value pairs
            HashMap newMap = new HashMap();

            // Fetch list data
            Map mapListData = fd.getPropertyOptionsMap(PHASES_LIST);

            Iterator iter = mapListData.keySet().iterator();

            while (iter.hasNext()) {
                String mibIdx = (String) iter.next();
                ArrayList lColumnContents = (ArrayList) mapListData.get(mibIdx);

                Integer nTotalLoad = Integer.parseInt(
                        lColumnContents.get(1).toString());

                // The stored load is in tenths: a column value of "123" becomes 12.3 and is
                // written back as "12.3". A value that is not an integer throws
                // NumberFormatException out of this method.
                float nLoad = nTotalLoad.floatValue() / 10;
                String szTotalLoad = "" + nLoad;

                lColumnContents.set(1, szTotalLoad);

                List lColumnContentsToString = new ArrayList();

                Iterator iterator = lColumnContents.iterator();

                while (iterator.hasNext()) {
                    lColumnContentsToString.add(iterator.next().toString());
                }

                newMap.put(mibIdx, lColumnContentsToString);
            }

            // Rows are built in a separate map during the loop and swapped in only afterwards, so
            // the options map is not cleared while its key set is being walked.
            fd.getPropertyOptionsMap(PHASES_LIST).clear();
            fd.getPropertyOptionsMap(PHASES_LIST).putAll(newMap);
        }
    }
}
