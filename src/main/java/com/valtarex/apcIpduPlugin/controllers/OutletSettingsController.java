package com.valtarex.apcIpduPlugin.controllers;

import com.valtarex.apcIpduPlugin.helpers.IndexHelper;
import com.valtarex.apcIpduPlugin.helpers.IndexHelperPRCI;
import com.valtarex.apcIpduPlugin.helpers.PluginAsmpHelper;
import com.valtarex.apcIpduPlugin.helpers.PushPullHelper;
import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.apcIpduPlugin.utils.ResourceHandler;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.List;
import java.util.Map;

/**
 * Controller for the outletSettings panel. The device stores outlet power on and off times as
 * seconds, and the form shows them as 'never', 'immediate' or 'wait' plus a wait field.
 */
public class OutletSettingsController extends BaseController {

	private final String TRACE_CONTEXT = getShortClassName(this);

	// The controller id matches the panel name
	public static final String FORMID = "outletSettings";

	static {
		// Register this controller's panel as soon as the class is loaded.
		PanelDefinition.loadXmlPanel(FORMID);
	}


	// Override executeSave because the outlet power on/off time is a seconds value taken from the wait properties
	@Override
	public void executeSave() {
		ControllerData cd = this.getControllerData();
		FormData fd = cd.getCardForm();

		PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());

		List indices = cd.getTargetResourceList();
		String idx = "";
		try {
			// An empty target list makes get(-1) throw, and the empty catch then leaves idx as "".
			idx = (String) indices.get(indices.size()-1); // Last list item is the index
			// Use the PRCI index if the value is a compound one
			if( idx.indexOf( IndexHelper.getDelimiter() ) >= 0 ) {
				IndexHelperPRCI idxH = new IndexHelperPRCI( idx );
				idx = idxH.getIndex();
			}  // end if
		} catch (Exception e) {
		}
		// Guarantees formDataToMibValues never receives a null index.
		if(idx == null) idx = "";

		// Validate the mandatory fields
		cd.performDefaultCardValidation();

		// Convert the power on/off choices back to MIB seconds values
		setPowerOnOffDelay("powerOnTime", "waitPowerOnTime");
		// The conversions rewrite the form values in place, so they must run before
		// formDataToMibValues reads the form. They also run before the error check, so a bad wait
		// value stops the save.
		setPowerOnOffDelay("powerOffTime", "waitPowerOffTime");


		// check for errors
		if (cd.getErrorCount() > 0) {
			// On any validation error nothing is written to the MIB.
			return;
		}

		Map mibValueMap = formDataToMibValues( cd.getTargetEntityMap(), panel, fd, idx);

		try {
			PluginAsmpHelper.setMibData(cd.getTargetEntityMap(), mibValueMap);
		} catch (Exception exc) {
			Trace.logError(TRACE_CONTEXT, "executeSave failed to save Outlet Settings to the MIB.");
			handleException(exc);
		}

	}


// Override populateCard to get Outlet name
	@Override
	public void populateCard() {
		Trace.logInfo(TRACE_CONTEXT, "Entered method: populateCard");
		super.populateCard();
		ControllerData cd = this.getControllerData();

		FormData fd = cd.getCardForm();

		String deckID = cd.getDeckId();
		String cardID = cd.getCardId();

		if (deckID.equals(OutletSettingsController.FORMID) && cardID.equals(OutletSettingsController.FORMID)) {

			try {
				Unit unit = new Unit(cd.getControllerEntityMap());

				// use oid idx
				String outletNumber = fd.getPropertyValue("controlIndex");

				Map targetMap = PushPullHelper.getTargetInfo(getDsViewInstance(), unit, outletNumber);
				String name = (String) targetMap.get("AvctName");

				if (name == null || name.equals("")) {
					// No linked target, or no name.
					fd.setPropertyValue("nameInDatabase", "");
				} else {
					// Set name
					fd.setPropertyValue("nameInDatabase", name);
				}

			} catch (Exception ex) {
				//the given device does not support this features so just use default values
				fd.setPropertyValue("nameInDatabase", "");
			}


			// The MIB reports power on/off time as seconds; show it as 'never', 'immediate' or 'wait'
			setPowerOnOffTime("powerOnTime", "waitPowerOnTime");
			setPowerOnOffTime("powerOffTime", "waitPowerOffTime");

		} // End if on correct formids

	}  // Endof populate card

	/**
	 * Maps the device seconds in szPowerTime to a choice: -1 becomes never and clears the wait
	 * field, 0 becomes immediate, and any other number becomes wait with the wait field left as
	 * is. A non-numeric value throws NumberFormatException, which populateCard does not catch.
	 */
	protected void setPowerOnOffTime(String szPowerTime, String szWaitPowerTime) {
		ControllerData cd = this.getControllerData();
		FormData fd = cd.getCardForm();

		String szPowerOnOffTime = fd.getPropertyValue(szPowerTime); //get seconds value from device
		int nPowerOnOffTime = Integer.parseInt(szPowerOnOffTime);

		if(nPowerOnOffTime == -1) {
			szPowerOnOffTime = "never";
			fd.setPropertyValue(szWaitPowerTime, "");
		} else if(nPowerOnOffTime == 0) {
			szPowerOnOffTime = "immediate";
		} else {
			szPowerOnOffTime = "wait";
		}

		fd.setPropertyValue(szPowerTime, szPowerOnOffTime); //send back string description based on value
	}

	/**
	 * Inverse of setPowerOnOffTime, matched case-insensitively: immediate becomes "0", never
	 * becomes "-1", and wait copies the wait field after checking it, so wait with "30" becomes
	 * "30". Any other value is left unchanged.
	 */
	protected void setPowerOnOffDelay(String szPowerDelay, String szWaitPowerOnTime) {
		ResourceHandler rh = ResourceHandler.getInstance();
		String szErrorDurMessage = rh.getResource("errors.duration");
		ControllerData cd = this.getControllerData();
		FormData fd = cd.getCardForm();

		String szPowerOnTime = fd.getPropertyValue(szPowerDelay);

		if(szPowerOnTime.equalsIgnoreCase("immediate")) {
			fd.setPropertyValue(szPowerDelay, "0");
		} else if(szPowerOnTime.equalsIgnoreCase("never")) {
			fd.setPropertyValue(szPowerDelay, "-1");
		} else if(szPowerOnTime.equalsIgnoreCase("wait")) {
			checkPowerOnOffDelay(cd, szWaitPowerOnTime, rh.getResource("form.outletSettings.powerOnOffTime.label") + " " + szErrorDurMessage );
			// Copied even when the check failed. executeSave then stops on the error count.
			fd.setPropertyValue(szPowerDelay, fd.getPropertyValue(szWaitPowerOnTime) );
		}
	}


}
