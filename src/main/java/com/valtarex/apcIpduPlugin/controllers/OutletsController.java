package com.valtarex.apcIpduPlugin.controllers;

import com.valtarex.apcIpduPlugin.helpers.PluginAsmpHelper;
import com.valtarex.apcIpduPlugin.helpers.PushPullHelper;
import com.valtarex.apcIpduPlugin.network.PluginSnmpConnection;
import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.apcIpduPlugin.nmms.model.UnitConnection;
import com.valtarex.apcIpduPlugin.pushpull.PushPullOutletObject;
import com.valtarex.apcIpduPlugin.utils.ResourceHandler;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Controller for the outlets list: power commands, power locks, and name push and pull for the
 * selected outlets.
 */
public class OutletsController extends BaseController {

	private final String TRACE_CONTEXT = getShortClassName(this);

	public static final String FORMID = "outlets";

	public static final String OUTLETS_LIST = "outletsList";

	public static final String POWER_IM_ON = "immediateOn";
	public static final String POWER_IM_OFF = "immediateOff";
	public static final String POWER_IM_REBOOT = "immediateReboot";
	public static final String CONFIG_POWER_ON = "configPowerOnTime";
	public static final String CONFIG_POWER_OFF = "configPowerOffTime";

	static {
		// Register this controller's panel as soon as the class is loaded.
		PanelDefinition.loadXmlPanel(FORMID);
	}

	/**
	 * Supported only when the unit reports at least one switched outlet. A failure to build the
	 * Unit counts as unsupported.
	 */
	private boolean isSupported() {
		ControllerData cd = getControllerData();
		Map entityMap = cd.getTargetEntityMap();

		try {
			Unit unit = new Unit(entityMap);
			return unit.getTotalNumSwitchedOutlets() > 0;
		}
		catch (Exception ex) {
			Trace.logError(FORMID, "Could not create a unit object: " + ex);
			return false;
		}
	}


	@Override
	public void populateCard() {
		Trace.logInfo(TRACE_CONTEXT, "Entered method: populateCard");
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();

		if (!isSupported()) {
			// Switches to the unsupportedFeature card before super.populateCard, so the outlets
			// form is never filled.
			cd.setCardId("unsupportedFeature");
			return;
		}

		super.populateCard();

		String deckID = cd.getDeckId();
		String cardID = cd.getCardId();

		if (deckID.equals(FORMID) && cardID.equals(FORMID)) {

			HashMap newMap = new HashMap(); // Set up newMap

			Map mapListData = fd.getPropertyOptionsMap(OUTLETS_LIST);

			// Collect the converted rows in a new map and copy them back afterwards
			for (Iterator iter = mapListData.keySet().iterator(); iter.hasNext();) { // Run through all outlets in loop
				String mibIdx = (String)iter.next();
				// Row columns used here: 1 name, 2 outlet number, 5 to 7 on, off and reboot
				// seconds, 9 total load. A row needs at least 10 entries.
				ArrayList lColumnContents = (ArrayList)mapListData.get(mibIdx);  //Collect this outlets' data into an array list
				String szNumber = lColumnContents.get(2).toString(); // Get outlet number
				String szOnTime = lColumnContents.get(5).toString(); //get outlet's power on time (in seconds)
				String szOffTime = lColumnContents.get(6).toString(); //get outlet's power off time (in seconds)
				String szRebootTime = lColumnContents.get(7).toString(); //get outlet's reboot time (in seconds)
				// getOnOffTime throws NumberFormatException on a non-numeric time, and
				// populateCard does not catch it.
				lColumnContents.set(5, getOnOffTime(szOnTime));
				lColumnContents.set(6, getOnOffTime(szOffTime));
				lColumnContents.set(7, getOnOffTime(szRebootTime));

				// The total load may not be available, so the conversion is wrapped in a try/catch.
				try {
					Integer nTotalLoad = Integer.parseInt(lColumnContents.get(9).toString());
					// The load is reported in tenths
					float nLoad = nTotalLoad / (float) 10;
					String szTotalLoad = "" + nLoad;
					lColumnContents.set(9, szTotalLoad);
				} catch(NumberFormatException nfe) {
					Trace.logInfo(TRACE_CONTEXT, "Total load not available for outlet.");
					// If the total load is not available, show a dash.
					lColumnContents.set(9, "---");
				}

		try {
			Unit unit = new Unit(cd.getControllerEntityMap());

			// Any failure to find the linked target leaves the name column blank.
			Map targetMap = PushPullHelper.getTargetInfo(getDsViewInstance(), unit, szNumber);
			String name = (String) targetMap.get("AvctName");

			if (name == null || name.equals("")) {
				// No linked target, or no name.
				lColumnContents.set(1, "");
			} else {
				// Set name
				lColumnContents.set(1, name);
			}

		} catch (Exception ex) {
			lColumnContents.set(1, "");
		}

				//Add the arrayList back to the Map instance
				List lColumnContentsToString = new ArrayList();
					// Every cell is stored back as a String.
					for (Iterator iterator = lColumnContents.iterator(); iterator.hasNext();) {
						lColumnContentsToString.add(iterator.next().toString());
					}
				newMap.put(mibIdx, lColumnContentsToString);

			}

			fd.getPropertyOptionsMap(OUTLETS_LIST).clear();  // Replace the old rows
			fd.getPropertyOptionsMap(OUTLETS_LIST).putAll(newMap); // with the converted ones.

		}
	}  // Endof populate card

	public void executeOn() throws DSViewException {
		setPower(POWER_IM_ON);
	}

	public void executeOff() throws DSViewException {
		setPower(POWER_IM_OFF);
	}

	public void executeReboot() throws DSViewException {
		setPower(POWER_IM_REBOOT);
	}


	public void executeLockPowerOn() throws DSViewException {
		// Locks power on: off time becomes -1 and the outlet is switched on. Skipped when the on
		// time is already -1.
		setLockPower(CONFIG_POWER_OFF, CONFIG_POWER_ON, POWER_IM_ON);
	}

	public void executeLockPowerOff() throws DSViewException {
		// Locks power off: on time becomes -1 and the outlet is switched off. Skipped when the off
		// time is already -1.
		setLockPower(CONFIG_POWER_ON, CONFIG_POWER_OFF, POWER_IM_OFF);
	}

	/**
	 * Resets a -1 on time to 0, or else a -1 off time to 0, so at most one setting changes per
	 * outlet. If the read fails, both values stay 0 and nothing is reset for that outlet.
	 */
	public void executeUnlockPower() throws DSViewException {
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		Collection selectedOutlets = fd.getPropertyValues(OUTLETS_LIST);

		Map mibValueMap = new HashMap();

		for (Iterator iter = selectedOutlets.iterator(); iter.hasNext();) {
			String outletNumber = (String) iter.next();
			int nOnValue = 0;
			int nOffValue = 0;
			ArrayList<String> alMibVars = new ArrayList<String>();
			String szOnKey = CONFIG_POWER_ON + "[" + outletNumber + "]";
			String szOffKey = CONFIG_POWER_OFF + "[" + outletNumber + "]";
			alMibVars.add(szOnKey);
			alMibVars.add(szOffKey);

			try {
				Map data = PluginAsmpHelper.getMibData(cd.getControllerEntityMap(), alMibVars);
				// A missing value fails on unboxing and goes to handleException.
				nOnValue = (Integer) data.get(szOnKey);
				nOffValue = (Integer) data.get(szOffKey);
			}
			catch (Exception ex)
			{
				Trace.logError(TRACE_CONTEXT, "Exception in method getUserAccessLevel:  " + ex);
				handleException(ex);
			}

			if(nOnValue == -1)
			{
				// Write the config property that should be set to zero
				mibValueMap.put(CONFIG_POWER_ON+"["+ outletNumber+"]", "0");
			} else if (nOffValue == -1)
			{
				mibValueMap.put(CONFIG_POWER_OFF+"["+ outletNumber+"]", "0");
			}
			try {
				// mibValueMap is shared across the loop, so each write also resends the entries of
				// earlier outlets.
				PluginAsmpHelper.setMibData(cd.getControllerEntityMap(), mibValueMap);
			} catch (Exception ex)
			{
				handleException(ex);
			}
		}
	}


	/*
	 * Receives a string. Turns on, off or reboots outlets based on passed string value.
	 */
	private void setPower(String szvalue) throws DSViewException {
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		Collection selectedOutlets = fd.getPropertyValues(OUTLETS_LIST);

		// set the MIB properties with value
		Map mibValueMap = new HashMap();

		// one MIB set for each selected outlet
		for (Iterator iter = selectedOutlets.iterator(); iter.hasNext();) {
			String outletNumber = (String) iter.next();
			// For example, outlet 3 gives controlOutletCommand[3].
			String key = "controlOutletCommand" + "["+ outletNumber + "]"; // assemble MIB variable
			mibValueMap.put(key, szvalue); // write the set immediate power state value to key in map
		}

		try {
			PluginAsmpHelper.setMibData(cd.getControllerEntityMap(), mibValueMap);
			// Blocks for two seconds after the write. An interrupt during the wait goes to
			// handleException.
			Thread.sleep(2000);
		} catch (Exception ex) {
			handleException(ex);
		}

	}

	/**
	 * szProperty is set to -1 and szPower is sent only when szCheckProperty is not already -1.
	 */
	private void setLockPower(String szProperty, String szCheckProperty, String szPower) { //property is lock, check is opposite of lock property
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		Collection selectedOutlets = fd.getPropertyValues(OUTLETS_LIST);

		Map mibValueMap = new HashMap();
		for (Iterator iter = selectedOutlets.iterator(); iter.hasNext();) {
			int nCheckValue = 0;
			String outletNumber = (String) iter.next();
			ArrayList<String> alMibVars = new ArrayList<String>();
			String key = szCheckProperty + "["+ outletNumber+"]";
			alMibVars.add(key);

			try { //get the given property to check for enablement
				Map data = PluginAsmpHelper.getMibData(cd.getControllerEntityMap(), alMibVars);
				// If the read fails, nCheckValue stays 0, which is not -1, so the lock is still
				// applied.
				nCheckValue = (Integer) data.get(key);
			}
			catch (Exception ex)
			{
				Trace.logError(TRACE_CONTEXT, "Exception in method getUserAccessLevel:  " + ex);
				handleException(ex);
			}

			if(nCheckValue != -1)
			{
				mibValueMap.put((szProperty+"["+ outletNumber+"]"), "-1"); //power off or lock
				mibValueMap.put(("controlOutletCommand"+ "["+ outletNumber+"]"), szPower);
				try {
					// The map accumulates across outlets, so earlier outlets are written again on
					// each pass.
					PluginAsmpHelper.setMibData(cd.getControllerEntityMap(), mibValueMap);
				} catch (Exception ex)
				{
					handleException(ex);
				}
			}
		}
	}


	/**
	 * Converts a MIB seconds value to the text shown in the outlet list.
	 * @param szOnOffTime the seconds value as reported by the device
	 * @return the display text
	 */
	private String getOnOffTime(String szOnOffTime) {
		ResourceHandler rh = ResourceHandler.getInstance();

		int nPowerOnTime = Integer.parseInt(szOnOffTime); //get seconds value from device

		if(nPowerOnTime == -1) {
			szOnOffTime = rh.getResource("data.symbols.powerOnTime.never");
		} else if(nPowerOnTime == 0) {
			szOnOffTime = rh.getResource("data.symbols.powerOnTime.immediate");
		} else if(nPowerOnTime == 1) {
			szOnOffTime += " " + rh.getResource("data.symbols.powerOnTime.second");
		} else {
			szOnOffTime += " " + rh.getResource("data.symbols.powerOnTime.seconds");
		}

		return szOnOffTime; //send back string description based on value
	}


	/**
	 * Pushes each selected outlet's linked target name to the device over one SNMP connection.
	 * Outlets with no linked name are skipped. The first failure stops the remaining outlets, and
	 * the connection is always closed.
	 */
	public void executePushNames()
	{
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		Collection selectedItems = fd.getPropertyValues(OUTLETS_LIST);

		PluginSnmpConnection conn = new PluginSnmpConnection();
		try
		{
			Unit unit = new Unit(cd.getControllerEntityMap());
			conn.openConnection(unit);

			for (Iterator iter = selectedItems.iterator(); iter.hasNext();)
			{
				String outletNumber = (String) iter.next();

				Map targetMap = PushPullHelper.getTargetInfo(getDsViewInstance(), unit, outletNumber);
				String name = (String) targetMap.get("AvctName");

				if (name == null || name.equals("") )
				{
					// No cross-linked target.
				}
				else
				{
					PushPullOutletObject po = new PushPullOutletObject(unit, name, outletNumber);
					po.pushName(conn);
				}
			}

			Thread.sleep(2000);
		}
		catch (Exception ex)
		{
			handleException(ex);
		}
		finally
		{
			try
			{
				conn.closeConnection();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads each selected outlet's name from the device and sets it on the target-side unit. It
	 * uses the same skip, stop and close rules as executePushNames.
	 */
	public void executePullNames()
	{
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		Collection selectedItems = fd.getPropertyValues(OUTLETS_LIST);

		PluginSnmpConnection conn = new PluginSnmpConnection();
		try
		{
			Unit unit = new Unit(cd.getControllerEntityMap());
			conn.openConnection(unit);

			for (Iterator iter = selectedItems.iterator(); iter.hasNext();)
			{
				String outletNumber = (String) iter.next();

				Map targetMap = PushPullHelper.getTargetInfo(getDsViewInstance(), unit, outletNumber);
				String socketName = (String) targetMap.get("AvctName");

				if (socketName == null || socketName.equals(""))
				{
					// No cross-linked target.
				}
				else
				{
					PushPullOutletObject po = new PushPullOutletObject(unit, socketName, outletNumber);
					String szPulledName = po.pullName(conn);

					UnitConnection uc = unit.getTargetSideUnitMapping(outletNumber);
					Unit targetUnit = uc.getTargetSideUnit();

					targetUnit.setName(szPulledName);
				}
			}

			Thread.sleep(2000);
		}
		catch (Exception ex)
		{
			handleException(ex);
		}
		finally
		{
			try
			{
				conn.closeConnection();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}
