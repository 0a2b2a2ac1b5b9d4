/*
 * Adjusts the phase settings card after the base populate step and checks the device's maximum
 * phase load on save. populateCard hides the overload restriction prompt when it has no value or
 * shows "---", and rescales the reported load from tenths for display. executeSave reads
 * loadDevMaxPhaseLoad from the device and passes it to checkThreshold; any read or check failure
 * is logged and sent to handleException.
 */
package com.valtarex.apcIpduPlugin.controllers;

import com.valtarex.apcIpduPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Map;

/**
 * PhaseSettingsController
 */
public class PhaseSettingsController extends BaseController
{
	private final String TRACE_CONTEXT = getShortClassName(this);
	public static final String FORMID = "phaseSettings";

	/**
	 * Loads the panel when the class loads, so getPanelDefinition finds it before any card is
	 * built.
	 */
	static
	{
		// Register this controller's panel as soon as the class is loaded.
		PanelDefinition.loadXmlPanel(FORMID);
	}


	public PhaseSettingsController()
	{
	}

	@Override
	public void populateCard()
	{
		Trace.logInfo(TRACE_CONTEXT, "Entered method: populateCard");
	    // Must run first: the base step fills the form values that the checks below read.
	    super.populateCard();
		ControllerData cd = this.getControllerData();
		FormData fd = cd.getCardForm();
		String deckID = cd.getDeckId();
		String cardID = cd.getCardId();

		// This hiding applies to every deck and card, not only the phaseSettings one.
		if (fd.getPropertyNames().contains("phaseOverloadRestriction") &&
				(fd.getPropertyValue("phaseOverloadRestriction") == null ||
						fd.getPropertyValue("phaseOverloadRestriction").equalsIgnoreCase("---")))
		{
			hidePrompt(fd, "phaseOverloadRestriction");
		}

		if (deckID.equals(PhaseSettingsController.FORMID) && cardID.equals(PhaseSettingsController.FORMID))
		{
			// The value must parse as an integer, for example "123", which shows as "12.3".
			Integer nTotalLoad = Integer.parseInt(fd.getPropertyValue("statusLoad").toString());
			// The load is reported in tenths
			float nLoad = nTotalLoad / (float) 10;
			String szTotalLoad = "" + nLoad;
			fd.setPropertyValue("statusLoad",szTotalLoad);
		}
	}

	@Override
	public void executeSave()
	{


		ControllerData cd = getControllerData();

		//Check threshold
		ArrayList<String> alMibVars = new ArrayList<String>();
		String szMaxPhaseLoad = "loadDevMaxPhaseLoad";
		alMibVars.add(szMaxPhaseLoad);
		try
		{
			Map data = PluginAsmpHelper.getMibData(cd.getControllerEntityMap(), alMibVars);

			// Unboxing a missing value throws; the catch below handles it like any other read
			// failure.
			int nMaxPhaseLoad = (Integer) data.get(szMaxPhaseLoad);

			checkThreshold(cd, nMaxPhaseLoad);

		}
		catch (Exception exc)
		{
			Trace.logError(TRACE_CONTEXT, "executeSave failed to save phase  settings to the database.");
			handleException(exc);
		}

	}

}
