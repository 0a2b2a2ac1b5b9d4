/*
 * Turns the variable bindings of a device trap into an ordered argument array for an event. A
 * static table maps each known specific trap id, as a decimal string, to the list of binding OIDs
 * whose values become the arguments. getArgsFromTraps looks the id up there and reads each OID
 * from the bindings in list order.
 */
package com.valtarex.apcIpduPlugin.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ApcRpduEventHandler implements EventHandlerInterface {
	/**
	 * OID constants keep their leading dot and are built by plain string concatenation; for
	 * example, rpdu2Base + ".10.0" gives ".1.3.6.1.4.1.318.2.3.10.0". Binding keys must use
	 * exactly this form to match.
	 */
	public final static String rpduIdentBase		 = ".1.3.6.1.4.1.318.1.1.12.1.";
	public final static String rpduControlBase	 = ".1.3.6.1.4.1.318.1.1.12.3.3.1.1.";
	public final static String mibPduName		 	 = rpduIdentBase + "1.0";
	public final static String mibSerialNumber	 	 = rpduIdentBase + "6.0";
	public final static String mibControlOutletIdx   = rpduControlBase + "1.0";
	public final static String mibControlOutletName  = rpduControlBase + "2.0";
	public final static String mibLoadStatusPhaseNumber = ".1.3.6.1.4.1.318.1.1.12.2.3.1.1.4.0";
	public final static String mibLoadPhaseConfigIdx= ".1.3.6.1.4.1.318.1.1.12.2.2.1.1.1.0";
	public final static String mibOutletStatusIdx 	 = ".1.3.6.1.4.1.318.1.1.12.3.5.1.1.1.0";
	public final static String mibTrapArgsString	   = ".1.3.6.1.4.1.318.2.3.3.0";
	public final static String rpdu2Base				 = ".1.3.6.1.4.1.318.2.3";
	public final static String mibSerialNumber2		 = rpdu2Base + ".10.0";
	public final static String mibDeviceName		 	 = rpdu2Base + ".11.0";
	public final static String mibErrorNumber		    = rpdu2Base + ".1.0";
	public final static String mibDeviceNumber		 = rpdu2Base + ".6.0";
	public final static String mibInstanceNumber		 = rpdu2Base + ".7.0";
	public final static String mibTextMessage			 = rpdu2Base + ".3.0";
	
	/**
	 * Several ids share the same list instance, and the map is a mutable static shared by every
	 * handler instance.
	 */
	protected static Map trapLookup = new HashMap();
	
	static {
		// The order within each list is the order of the resulting arguments, so moving an entry
		// here shifts the argument positions for every trap id that uses the list.
		ArrayList serialName = new ArrayList();
		serialName.add(mibSerialNumber);
		serialName.add(mibPduName);
		
		ArrayList outletChange = new ArrayList();
		outletChange.add(mibSerialNumber);
		outletChange.add(mibPduName);
		outletChange.add(mibControlOutletIdx);
		outletChange.add(mibControlOutletName);
		
		ArrayList loadValues = new ArrayList();
		loadValues.add(mibSerialNumber);
		loadValues.add(mibPduName);
		loadValues.add(mibLoadStatusPhaseNumber);
		
		ArrayList phaseConfig = new ArrayList();
		phaseConfig.add(mibSerialNumber);
		phaseConfig.add(mibPduName);
		phaseConfig.add(mibLoadPhaseConfigIdx);
		
		ArrayList outletLoad = new ArrayList();
		outletLoad.add(mibSerialNumber);
		outletLoad.add(mibPduName);
		outletLoad.add(mibOutletStatusIdx);
		
		ArrayList pduCondition = new ArrayList();
		pduCondition.add(mibSerialNumber2);
		pduCondition.add(mibDeviceName);
		pduCondition.add(mibErrorNumber);
		pduCondition.add(mibDeviceNumber);
		pduCondition.add(mibInstanceNumber);
		pduCondition.add(mibTextMessage);
				
		trapLookup.put("266", serialName);
		trapLookup.put("267", serialName);
		trapLookup.put("268", outletChange);
		trapLookup.put("269", outletChange);
		trapLookup.put("270", serialName);
		trapLookup.put("271", outletChange);
		trapLookup.put("272", loadValues);
		trapLookup.put("273", loadValues);
		trapLookup.put("274", loadValues);
		trapLookup.put("275", loadValues);
		trapLookup.put("276", loadValues);
		trapLookup.put("277", loadValues);
		trapLookup.put("278", serialName);
		trapLookup.put("279", serialName);
		trapLookup.put("280", serialName);
		trapLookup.put("281", serialName);
		trapLookup.put("282", phaseConfig);
		trapLookup.put("283", outletChange);
		trapLookup.put("630", outletLoad);
		trapLookup.put("631", outletLoad);
		trapLookup.put("632", outletLoad);
		trapLookup.put("633", outletLoad);
		trapLookup.put("634", outletLoad);
		trapLookup.put("635", outletLoad);
		trapLookup.put("750", pduCondition);
		trapLookup.put("751", pduCondition);
		trapLookup.put("752", pduCondition);
		trapLookup.put("753", pduCondition);
		trapLookup.put("754", pduCondition);
		trapLookup.put("755", pduCondition);
	}
	
	@Override
	public String[] getArgsFromTraps(Integer evtId, Map varBindings) {
		String [] strs;
		// The Integer id is turned into its string form for the lookup, so id 272 finds the
		// three-entry loadValues list.
		ArrayList list = (ArrayList)trapLookup.get(evtId.toString());
		// For an id not in the table the result still has one empty string per binding: three
		// bindings give {"", "", ""}, and no bindings give an empty array.
		if (list == null) {
			strs = new String[varBindings.size()];
			
			for (int i = 0; i < strs.length; i++) {
				strs[i] = "";
			}
			return strs;
		}
		
		strs = new String[list.size()];
		
		String key;
		Iterator iter = list.iterator();
		// The index advances once per list entry in both branches, so a binding missing from the
		// trap yields "" at its position instead of shifting later values down.
		for (int i = 0; iter.hasNext(); ) {
			key = (String)iter.next();
			if (varBindings.containsKey(key)) {
				Object o = varBindings.get(key);
				strs[i++] = o.toString();
			}
			else {
				strs[i++] = "";
			}
		}
		return strs;
	}
}
