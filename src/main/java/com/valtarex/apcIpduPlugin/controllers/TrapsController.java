/*
 * Edits the trap destination card. Loading runs the base population and then passes each of the
 * four destination fields through reverseIpAddress. Saving validates the card, checks the four
 * destinations as IP addresses, converts the form to MIB values and writes them to the target
 * unit.
 */
package com.valtarex.apcIpduPlugin.controllers;

import com.valtarex.apcIpduPlugin.helpers.PluginAsmpHelper;
import com.valtarex.apcIpduPlugin.utils.ResourceHandler;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;

import java.util.Map;

public class TrapsController extends BaseController {
    public static final String FORMID = "traps";

    // For initializing Xmlpanel
    static {
        // load the panel definition
        PanelDefinition.loadXmlPanel(FORMID);
    }

    public void executeSave() {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.
                getDeckId());

        // Verify we don't already have an error
        cd.performDefaultCardValidation();

        // The IP checks run only when default validation passed, and a failure in any of them
        // stops the save before anything is converted or written.
        if (cd.getErrorCount() == 0) {
            ResourceHandler rh = ResourceHandler.getInstance();
            String szErrorMessage = rh.getResource("errors.ipAddr");

            // Each error text is the field's resource label followed by a space and the shared
            // IP-address error text.
            checkIpAddress(cd, "destination1",
                    rh.getResource("form.traps.text.destination_1.label") +
                    " " + szErrorMessage);
            checkIpAddress(cd, "destination2",
                    rh.getResource("form.traps.text.destination_2.label") +
                    " " + szErrorMessage);
            checkIpAddress(cd, "destination3",
                    rh.getResource("form.traps.text.destination_3.label") +
                    " " + szErrorMessage);
            checkIpAddress(cd, "destination4",
                    rh.getResource("form.traps.text.destination_4.label") +
                    " " + szErrorMessage);

            if (cd.getErrorCount() > 0) {
                return;
            }

            // convert form data to mib values

            Map mibValueMap = formDataToMibValues(cd.getTargetEntityMap(),
                    panel, fd, "");

            // save the mib data via ASMP
            try {
                PluginAsmpHelper.setMibData(cd.getTargetEntityMap(), mibValueMap);
            }
            catch (Exception e) {
                handleException(e);
            }
        }
    }

    public void populateCard() {
        // The base population must run first, since the destination values it loads are what
        // reverseIpAddress works on; a failure on one destination skips the ones after it.
        super.populateCard();

        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        try {
            reverseIpAddress(fd, "destination1");
            reverseIpAddress(fd, "destination2");
            reverseIpAddress(fd, "destination3");
            reverseIpAddress(fd, "destination4");
        }
        catch (IllegalArgumentException iae) {
            try {
                String errorMessage = getDsViewInstance().getUtilityService().
                        getResource(
                                "form.errorGeneral.communications.label");

                fd.setPropertyValue("errorMessage", errorMessage);
            }
            catch (Exception ex) {
                handleException(ex);
            }
        }
        catch (Exception ex) {
            handleException(ex);
        }
    }
}
