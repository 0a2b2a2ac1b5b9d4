/*
 * Fills and acts on a card that lists a unit's monitored outlets. populateCard first confirms that
 * the unit reports at least one monitored outlet. It then probes one MIB variable to choose
 * between the amps card and the watts card, and lets the base class fill the form. Last, it
 * rewrites every row of the outlet list in place: load values, watt values and the name of the
 * connected target. executePushNames and executePullNames share one SNMP connection across the
 * selected outlet numbers. Push sends each target's name to its outlet; pull stores each outlet's
 * name on the connected target unit.
 */
package com.valtarex.apcIpduPlugin.controllers;

import com.valtarex.apcIpduPlugin.helpers.PluginAsmpHelper;
import com.valtarex.apcIpduPlugin.helpers.PushPullHelper;
import com.valtarex.apcIpduPlugin.network.PluginSnmpConnection;
import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.apcIpduPlugin.nmms.model.UnitConnection;
import com.valtarex.apcIpduPlugin.pushpull.PushPullOutletObject;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MonitoredOutletsController extends BaseController {

	private final String TRACE_CONTEXT = getShortClassName(this);

	public static final String FORMID = "monitoredOutlets";
	public static final String OUTLETS_LIST = "monitoredOutletsList";

	static
	{
		// The panel layout is loaded once, when the class is initialised, so that every instance
		// can use it.
		PanelDefinition.loadXmlPanel(FORMID);
	}

	/**
	 * Checks whether the target unit has any monitored outlets.
	 * 
	 * @return true if at least one monitored outlet exists
	 */
	private boolean isSupported()
	{
		ControllerData cd = getControllerData();
		Map entityMap = cd.getTargetEntityMap();

		try {
			// This builds the unit from the target entity map, while the other methods use the
			// controller entity map. Any failure to build it counts as unsupported.
			Unit unit = new Unit(entityMap);
			return unit.getTotalNumMonitoredOutlets() > 0;
		} catch (Exception ex) {
			Trace.logError(FORMID, "Could not create a unit object: " + ex);
			return false;
		}
	}

	public void populateCard()
	{
		Trace.logInfo(TRACE_CONTEXT, "Entered method: populateCard");

		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();

		// First check if monitoredOutlets are supported on this unit
		if (!isSupported()) {
			// show "Unsupported feature" message card
			cd.setCardId("unsupportedFeature");
			return;
		}

		ArrayList<String> alMibVars = new ArrayList<String>();
		// Index 1 is enough to tell the unit's mode. A value of "---" means watts are not
		// reported, so the amps card stays selected.
		alMibVars.add("devMaxOutletLoadWatts[1]");
		boolean useAmps = true;
		try {
			Map data = PluginAsmpHelper.getMibData(cd.getControllerEntityMap(), alMibVars);
			if (!data.get("devMaxOutletLoadWatts[1]").toString().equalsIgnoreCase("---")) {
				// we're in watts
				useAmps = false;
				cd.setCardId("monitoredOutletsWatts");
			}
		} catch (Exception ex) {
			// If the probe fails, useAmps stays true and the card id is left unchanged.
			handleException(ex);
		}
		// The card id must be chosen before this call, because the base class fills the form for
		// whichever card is current.
		super.populateCard();

		String deckID = cd.getDeckId();
		String cardID = cd.getCardId();

		if (deckID.equals(FORMID)
			&& (cardID.equals(FORMID) || cardID.equals("monitoredOutletsWatts"))) {
			HashMap newMap = new HashMap();
			// get the select multiListBox and modify the displayed contents
			Map mapListData = fd.getPropertyOptionsMap(OUTLETS_LIST);
			Iterator iter = mapListData.keySet().iterator();
			while (iter.hasNext()) {
				String mibIdx = (String) iter.next();
				ArrayList lColumnContents = (ArrayList) mapListData.get(mibIdx);

				if (useAmps) {
					// In amps mode, column 3 holds tenths of an amp. For example, "57" becomes
					// 5.7f and is stored as "5.7". A value that is not an integer throws
					// NumberFormatException, which this loop does not catch.
					Integer nTotalLoad = Integer.parseInt(lColumnContents.get(3).toString());
					float nLoad = nTotalLoad.floatValue() / 10.0F;
					String szTotalLoad = Float.toString(nLoad);
					lColumnContents.set(3, szTotalLoad);
				} else {
					// Get watt values instead
					alMibVars = new ArrayList<String>();
					// Each row costs its own MIB query keyed by the row's index. The maximum goes
					// to column 8 and the load to column 3. A missing value is stored as the text
					// "null".
					alMibVars.add("devMaxOutletLoadWatts[" + mibIdx + "]");
					alMibVars.add("configMonitoredLoadWatts[" + mibIdx + "]");
					try {
						Map data = PluginAsmpHelper.getMibData(cd.getControllerEntityMap(), alMibVars);
						String loadMax = "" + data.get("devMaxOutletLoadWatts[" + mibIdx + "]");
						lColumnContents.set(8, loadMax);
						String load = "" + data.get("configMonitoredLoadWatts[" + mibIdx + "]");
						lColumnContents.set(3, load);
					} catch (Exception ex) {
						handleException(ex);
					}
				}

				// Populate the outlet name
				try {
					Unit unit = new Unit(cd.getControllerEntityMap());
					// Column 2 holds the outlet number used to look up the connected target.
					String szNumber = lColumnContents.get(2).toString();
					Map targetMap =
						PushPullHelper.getTargetInfo(getDsViewInstance(), unit, szNumber);
					String name = (String) targetMap.get("AvctName");
					// Ensure that a valid target name was retrieved
					if (name != null && !name.equals("")) {
						lColumnContents.set(1, name);
					} else {
						// set the target name to ""
						lColumnContents.set(1, "");
					}
				} catch (Exception ex) {
					// Any failure in the lookup leaves the name column empty rather than stopping
					// the loop.
					lColumnContents.set(1, "");
				}

				// convert all column values to strings
				List lColumnContentsToString = new ArrayList();
				java.util.Iterator iterator = lColumnContents.iterator();
				while (iterator.hasNext()) {
					lColumnContentsToString.add(iterator.next().toString());
				}
				newMap.put(mibIdx, lColumnContentsToString);
			}

			// The rebuilt rows are collected in a separate map and swapped in only after the loop,
			// so the options map is not changed while its key iterator is still in use.
			fd.getPropertyOptionsMap(OUTLETS_LIST).clear();
			fd.getPropertyOptionsMap(OUTLETS_LIST).putAll(newMap);
		}
	}

	public void executePushNames()
	{
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		Collection selectedItems = fd.getPropertyValues(OUTLETS_LIST);
		PluginSnmpConnection conn = new PluginSnmpConnection();
		try {
			Unit unit = new Unit(cd.getControllerEntityMap());
			// A single connection, opened once, carries every push. The finally block always
			// closes it.
			conn.openConnection(unit);

			// Push all the names
			Iterator iter = selectedItems.iterator();
			while (iter.hasNext()) {
				String outletNumber = (String) iter.next();
				Map targetMap =
					PushPullHelper.getTargetInfo(getDsViewInstance(), unit, outletNumber);
				String name = (String) targetMap.get("AvctName");
				if (name == null || name.equals("")) {
					// Outlets whose target has no name are skipped, so an empty name is never
					// written.
					continue; // disallow empty name
				}
				// PushPull the name
				PushPullOutletObject po = new PushPullOutletObject(unit, name, outletNumber);
				po.pushName(conn);
			}
			// Pauses two seconds after the last push, before the connection is closed in finally.
			Thread.sleep(2000);
		} catch (Exception ex) {
			// The first exception ends the loop, so any remaining selected outlets are not pushed.
			handleException(ex);
		} finally {
			try {
				conn.closeConnection();
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
	}

	// pull Name action
	public void executePullNames()
	{

		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		Collection selectedItems = fd.getPropertyValues(OUTLETS_LIST);
		PluginSnmpConnection conn = new PluginSnmpConnection();
		try {
			Unit unit = new Unit(cd.getControllerEntityMap());
			conn.openConnection(unit);

			Iterator iter = selectedItems.iterator();
			while (iter.hasNext()) {
				String outletNumber = (String) iter.next();
				Map targetMap =
					PushPullHelper.getTargetInfo(getDsViewInstance(), unit, outletNumber);
				String socketName = (String) targetMap.get("AvctName");
				if (socketName == null || socketName.equals("")) {
					continue; // disallow empty name
				}

				// PushPull the name
				PushPullOutletObject po = new PushPullOutletObject(unit, socketName, outletNumber);
				// The name read from the outlet replaces the target unit's name. If the outlet has
				// no target mapping, uc is null, and the resulting NullPointerException ends the
				// loop through handleException.
				String szPulledName = po.pullName(conn);

				// get target connection
				UnitConnection uc = unit.getTargetSideUnitMapping(outletNumber);

				Unit targetUnit = uc.getTargetSideUnit();
				targetUnit.setName(szPulledName);
			}
			Thread.sleep(2000);
		} catch (Exception ex) {
			handleException(ex);
		} finally {
			try {
				conn.closeConnection();
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
	}
} // MonitoredOutletsController
