/*
 * Loads and saves a unit's SNMP access settings, with the SNMPversionPrompt radio button choosing
 * between the two community strings of version 1 and the user and security fields of version 3.
 * Loading fills every field of both versions from a Unit built on the controller entity map, plus
 * the option lists for the protocol and security-level drop-downs. Saving validates the card,
 * drops errors that belong to the version not chosen, writes only the chosen version's fields plus
 * the version itself to the Unit, and then persists them.
 */
package com.valtarex.apcIpduPlugin.controllers;

import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.List;

public class SNMPSettingsController extends BaseController {
    private final String TRACE_CONTEXT = getShortClassName(this);
    /**
     * Form fields that belong to each SNMP version; cleanupValidation clears the errors recorded
     * on the list for the version that was not selected.
     */
    private static final List<String> snmpv1Properties = new ArrayList<String>();
    private static final List<String> snmpv3Properties = new ArrayList<String>();

    static {
        snmpv1Properties.add("read");
        snmpv1Properties.add("write");

        snmpv3Properties.add("userName");
        snmpv3Properties.add("authPassword");
        snmpv3Properties.add("privPassword");
        snmpv3Properties.add("authProtocol");
        snmpv3Properties.add("privProtocol");
        snmpv3Properties.add("securityLevel");
    }

    public void executeSave() {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        // Verify we don't already have an error
        cd.performDefaultCardValidation();

        // Errors on fields of the unselected version are removed first, so the following check
        // sees only errors that matter for the chosen version.
        if (cd.getErrorCount() > 0) {
            cleanupValidation(cd, fd);
        }

        if (cd.getErrorCount() == 0) {
            try {
                Unit unit = new Unit(cd.getControllerEntityMap());
                // Any radio value other than exactly "SNMPv1", including null, takes the version 3
                // branch and saves the user and security fields.
                String radioButtonValue = fd.getPropertyValue(
                        "SNMPversionPrompt");

                // save in the local cache
                if ("SNMPv1".equals(radioButtonValue)) {
                    unit.setReadCommunity(fd.getPropertyValue("read"));
                    unit.setWriteCommunity(fd.getPropertyValue("write"));
                }
                else {
                    unit.setUserName(fd.getPropertyValue("userName"));
                    unit.setAuthPassword(fd.getPropertyValue("authPassword"));
                    unit.setPrivPassword(fd.getPropertyValue("privPassword"));
                    unit.setAuthProtocol(fd.getPropertyValue("authProtocol"));
                    unit.setPrivProtocol(fd.getPropertyValue("privProtocol"));
                    unit.setSecurityLevel(fd.getPropertyValue("securityLevel"));
                }

                unit.setSNMPversion(fd.getPropertyValue("SNMPversionPrompt"));

                // save in persistent properties
                unit.updateExtendedProperties();
            }
            catch (Exception e) {
                Trace.logError(TRACE_CONTEXT,
                        "executeSave:  Error encountered retrieving unit information.",
                        e);
                e.printStackTrace();
                handleException(e);
            }
        }
    }

    public void populateCard() {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        // Retrieve unit data and populate the form
        try {
            // Fields of both versions are filled whatever the stored version is.
            Unit unit = new Unit(cd.getControllerEntityMap());

            fd.setPropertyValue("read", unit.getReadCommunity());
            fd.setPropertyValue("write", unit.getWriteCommunity());
            fd.setPropertyValue("userName", unit.getUserName());
            fd.setPropertyValue("authPassword", unit.getAuthPassword());
            fd.setPropertyValue("privPassword", unit.getPrivPassword());
            // Option lists are added with putAll into the form's existing options map, so entries
            // already there stay and matching keys from Unit.authProtocolsMap overwrite them.
            fd.getPropertyOptionsMap("authProtocol").putAll(Unit.authProtocolsMap);
            fd.setPropertyValue("authProtocol", unit.getAuthProtocol());
            fd.getPropertyOptionsMap("privProtocol").putAll(Unit.privProtocolsMap);
            fd.setPropertyValue("privProtocol", unit.getPrivProtocol());
            fd.getPropertyOptionsMap("securityLevel").putAll(Unit.securityLevelMap);
            fd.setPropertyValue("securityLevel", unit.getSecurityLevel());
            fd.setPropertyValue("SNMPversionPrompt", unit.getSNMPversion());
        }
        catch (Exception e) {
            Trace.logError(TRACE_CONTEXT,
                    "populateCard:  Error encountered retrieving unit information.",
                    e);
            e.printStackTrace();
            handleException(e);
        }
    }

    /**
     * Removes every error recorded against each field of the version not selected. With a radio
     * value that is neither "SNMPv1" nor "SNMPv3", nothing is removed and all errors stay.
     */
    private void cleanupValidation(ControllerData cd, FormData fd) {
        String radioButtonValue = fd.getPropertyValue("SNMPversionPrompt");

        if ("SNMPv1".equals(radioButtonValue)) {
            for (String szProperty : snmpv3Properties) {
                List<String> lstErrors = cd.getErrors(szProperty);

                for (String er : lstErrors) {
                    cd.removeError(szProperty, er);
                }
            }
        }
        else if ("SNMPv3".equals(radioButtonValue)) {
            for (String szProperty : snmpv1Properties) {
                List<String> lstErrors = cd.getErrors(szProperty);

                for (String er : lstErrors) {
                    cd.removeError(szProperty, er);
                }
            }
        }
    }
}
