package com.valtarex.apcIpduPlugin;

import com.valtarex.apcIpduPlugin.helpers.PluginAsmpHelper;
import com.valtarex.apcIpduPlugin.nmms.interfaces.SessionFeatureInterface;
import com.valtarex.apcIpduPlugin.nmms.model.ConnectionStatus;
import com.valtarex.apcIpduPlugin.nmms.model.Outlet;
import com.valtarex.apcIpduPlugin.nmms.model.Session;
import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;
import com.valtarex.apcIpduPlugin.utils.ResourceHandler;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.FaultManagementInterface;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Interface which is responsible for fault management operations and is implemented by the add-on
 */

public class apcIpduPluginFaultManagementInterface
	implements FaultManagementInterface,
								DSViewConstantsInterface
{
	public static final String TRACE_CONTEXT = "apcIpduPluginFaultManagementInterface";

	private apcIpduPlugin m_pluginIFace;
	private static int m_StatusCounter = 0;


	public apcIpduPluginFaultManagementInterface (apcIpduPlugin pluginIFace)
	{
		this.m_pluginIFace = pluginIFace;
	}

	/**
	 * Retrieve status information for the given entity
	 *
	 * @param   entityMap Map containing information for the given entity
	 * @returns Map of name/value pairs corresponding to "AvctAttribute" XML tags
	 */
	public Map getStatusInformation (Map entityMap)
		throws DSViewException
	{
		// An empty map is returned for any classification other than avctUnit, and for avctTrap
		// without an AvctSpecificId.
		Map mapStatusData = new HashMap ();
		
		List outlets = Collections.EMPTY_LIST;
		
		// Read classification
		String szClassification = (String) entityMap.get ("AvctClassification");
		// AvctClassification is required, because a null value fails at the equals call.
		// AvctSpecificId must be an Integer or absent.
		Integer specificId = (Integer) entityMap.get ("AvctSpecificId");

		if ( szClassification.equals ("avctUnit") )
		{
			try {
				// Here the unit is built from the entity map itself. The trap branch instead uses
				// the nested AvctUnit map.
				Unit unit = new Unit (entityMap);
				
				// set outlet status
				outlets = getOutletStatus (unit);
				
				// The root is always reported as responding and on. Only the outlet entries vary.
				mapStatusData.put ("avctRoot", getStatusMap ("avctResponding", null, "avctOn"));
				Map addStatusData = getOutletStatusMap (unit, outlets);
				mapStatusData.putAll(addStatusData);
			} catch ( NmmOperationException noe ) {
				Trace.logError ("apcIpduPluginFaultManagementInterface", "getStatusInformation - sfi", noe);
				// Both failure kinds are rethrown as DSViewException with the original as cause.
				throw new DSViewException (noe.getMessage(), noe);
			} catch ( Exception e ) {
				Trace.logError ("apcIpduPluginFaultManagementInterface", "getStatusInformation - getMibData", e);
				throw new DSViewException (e.getMessage(), e);
			}
		} else if ( ( szClassification.equals ("avctTrap") ) &&
				( specificId != null ) ) {
			// Trap entities may carry the address only as AvctAgentAddress. It is copied into
			// AvctAddress of the caller's map, which mutates the argument.
			String ipAddress = (String) entityMap.get ("AvctAddress");
			// Trap properties are stored with different property.
			if ( ipAddress == null ) {
				ipAddress = (String) entityMap.get ("AvctAgentAddress");
				entityMap.put("AvctAddress", ipAddress);
			}

			try {
				// The Unit comes from the nested AvctUnit map, so the address copied above does
				// not reach it.
				Map m = (Map)entityMap.get("AvctUnit");
				Unit unit = new Unit (m);
				
				// set outlet status
				outlets = getOutletStatus (unit);
				
				mapStatusData.put ("avctRoot", getStatusMap ("avctResponding", null, "avctOn"));
				Map addStatusData = getOutletStatusMap (unit, outlets);
				mapStatusData.putAll(addStatusData);
			} catch ( NmmOperationException noe ) {
				Trace.logError ("apcIpduPluginFaultManagementInterface", "getStatusInformation - sfi", noe);
				throw new DSViewException (noe.getMessage(), noe);
			} catch ( Exception e ) {
				Trace.logError ("apcIpduPluginFaultManagementInterface", "getStatusInformation - getMibData", e);
				throw new DSViewException (e.getMessage(), e);
			}
		}

		return mapStatusData;
	}
	
	/**
	 * Retrieve status information for multiple entities in one call
	 *
	 * @param   entityMap Map containing information for the given entity
	 * @param   connList List of Maps containing the connection list for the entity
	 * @returns Map of name/value pairs corresponding to "AvctAttribute" XML tags
	 */
	public Map getStatusInformation(Map entityMap, List connList)
		throws DSViewException
	{
		// Batch status is not supported. This always throws DSViewException(1005).
		throw new DSViewException(1005);
	}
	
	//Retrieve outlet status information
	protected List getOutletStatus (Unit unit)
		throws NmmOperationException
	{
		List outletInfoList = new ArrayList ();
		ResourceHandler rh = ResourceHandler.getInstance();
		
		//Use different methods to read the status so we can get the 
		//correct status information.  Each one is relative to the mib
		//vars that are presented to us.
		if ( unit.getTotalNumStatusOutlets() > 0 )
		{
			ArrayList vars = new ArrayList ();
			vars.add ("outletStatusIndex[]");
			vars.add ("outletStatusName[]");
			vars.add ("outletStatusState[]");
			vars.add ("outletStatusPhase[]");
			vars.add ("outletStatusBank[]");
			try {
				// Each map value is one table row, with columns in the order of vars. Column 0
				// must be a Long, or the cast fails.
				Map outlets = PluginAsmpHelper.getMibTableData (unit.getEntityMap(),vars);

				//the keys don't matter, just get the values
				Iterator dataIter = outlets.values().iterator();
				while ( dataIter.hasNext() )
				{
					ArrayList dl=(ArrayList)dataIter.next();

					Outlet oi = new Outlet(
							((Long)dl.get(0)).intValue(),
							dl.get(1).toString(),
							dl.get(2).toString(),
							dl.get(3).toString(),
							dl.get(4).toString());
					outletInfoList.add(oi);
				}
			} catch ( Exception ex ) {
				Trace.logError("getStatusInformation:getOutletStatus", "Error reading outlet status...", ex);
				// Any failure, including a bad cast or a short row, becomes an
				// NmmOperationException.
				throw new NmmOperationException(ex.getMessage(), ex);
			}
		} else if ( unit.getTotalNumSwitchedOutlets() > 0 ) {
			ArrayList vars = new ArrayList ();
			vars.add ("configIndex[]");
			vars.add ("configOutletName[]");
			try {
				Map outlets = PluginAsmpHelper.getMibTableData (unit.getEntityMap(),vars);

				//the keys don't matter, just get the values
				Iterator dataIter = outlets.values().iterator();
				while ( dataIter.hasNext() )
				{
					ArrayList dl=(ArrayList)dataIter.next();

					Outlet oi = new Outlet(
							((Long)dl.get(0)).intValue(),
							dl.get(1).toString(), "on", "1", "0");
					outletInfoList.add(oi);
				}
			} catch ( Exception ex ) {
				Trace.logError("getStatusInformation:getOutletStatus", "Error reading outlet status...", ex);
				throw new NmmOperationException(ex.getMessage(), ex);
			}
		} else if ( unit.getTotalNumMonitoredOutlets() > 0 ) {
			ArrayList vars = new ArrayList ();
			vars.add ("configMonitoredIndex[]");
			vars.add ("configMonitoredOutletName[]");
			try {
				Map outlets = PluginAsmpHelper.getMibTableData (unit.getEntityMap(),vars);

				//the keys don't matter, just get the values
				Iterator dataIter = outlets.values().iterator();
				while ( dataIter.hasNext() )
				{
					ArrayList dl=(ArrayList)dataIter.next();

					Outlet oi = new Outlet(
							((Long)dl.get(0)).intValue(),
							dl.get(1).toString(), "on", "1", "0");
					outletInfoList.add(oi);
				}
			} catch ( Exception ex ) {
				Trace.logError("getStatusInformation:getOutletStatus", "Error reading outlet status...", ex);
				throw new NmmOperationException(ex.getMessage(), ex);
			}
		} else {
			// If the resource were "Outlet" and the unit had 3 outlets, the names would be "Outlet
			// 1", "Outlet 2" and "Outlet 3". With zero outlets the list is empty.
			String outProperty = rh.getResource("outlet.default.name");
			int outletCount=unit.getTotalNumOutlets();
			for ( int i=1; i<=outletCount; i++ ) {
				String szName = outProperty + " " + i;
				Outlet outletInfo = new Outlet(i, szName, "on", "1", "0");
				outletInfoList.add(outletInfo);
			}
		}
		
		return outletInfoList;
	}
	
	protected Map getOutletStatusMap(Unit unit, List outletInfo)
	{
		Map retMap = new HashMap();
		String connType = "avctPower";
		// The type depends only on the status-outlet count, even when the outlets came from the
		// switched or monitored table.
		if ( unit.getTotalNumStatusOutlets() == 0 ) {
			connType = "powerConnectionMeteredOnly";
		}
		
		Iterator outletIter = outletInfo.iterator();
		while ( outletIter.hasNext() ) {
			Outlet outlet = (Outlet)outletIter.next();
			String status=outlet.isOutletOn() ? "avctOn" : "avctOff";
			// The socket number appears twice in the key. For example, socket 4 with avctPower
			// gives "avctRoot|4,avctPower,4". Outlets sharing a socket number overwrite each
			// other.
			retMap.put("avctRoot|"+outlet.getSocketNumber()+","+connType+","+outlet.getSocketNumber(),
					getStatusMap("avctResponding", null, status)
			);
		}
		
		return retMap;
	}

	/**
	 * Builds a map of session status keyed by session type (KVM or virtual media).
	 * Defaults to an idle KVM entry when there are no sessions.
	 *
	 * @param   cs Connection status holding the sessions
	 * @returns Map of session type to session status
	 */
	private Map getSessionStatusMap (ConnectionStatus cs)
	{
		HashMap sessionStatus = new HashMap ();

		Iterator iter = cs.getSessions().iterator();
		while ( iter.hasNext() ) {
			ConnectionStatus.SessionInfo si = (ConnectionStatus.SessionInfo) iter.next();
			// Only types 2 and 3 are mapped; other types are ignored. Status 2 counts as active
			// and any other status as idle. A later session of the same type overwrites an earlier
			// one.
			if ( si.getType() == 2 ) {
				if ( si.getStatus() == 2 ) {
					sessionStatus.put("avctKvm", "avctActive");
				} else {
					sessionStatus.put("avctKvm", "avctIdle");
				}
			} else if ( si.getType() == 3 ) {
				if ( si.getStatus() == 2 ) {
					sessionStatus.put("avctVm", "avctActive");
				} else {
					sessionStatus.put("avctVm", "avctIdle");
				}
			}
		}

		if ( sessionStatus.isEmpty() ) {
			sessionStatus.put("avctKvm", "avctIdle");
		}

		return sessionStatus;
	}

	/**
	 * Helper function to generate a status map
	 *
	 * @param   szOperationalStatus Device operational status
	 * @param   mapSessionStatusByType Session status map
	 * @param   szPowerStatus Power status
	 * @returns Map of name/value pairs corresponding to "AvctAttribute" XML tags
	 */
	private Map getStatusMap (String szOperationalStatus, Map mapSessionStatusByType, String szPowerStatus)
	{
		// Create Map
		Map map = new HashMap ();

		// Store values
		map.put ("AvctOperationalStatus", szOperationalStatus);
		// The session map may be null; getStatusInformation always passes null.
		map.put ("avctSessionStatus",     mapSessionStatusByType);
		map.put ("AvctPowerStatus",       szPowerStatus);

		return (map);
	}


	/**
	 * Retrieve session information for the given entity
	 *
	 * @param   entityMap Map containing information for the given entity
	 * @returns Map of name/value pairs corresponding to "AvctAttribute" XML tags
	 */
	public Map getSessionInformation(Map controllerMap, Map entityMap)
		throws DSViewException
	{
		// Always returns an empty AvctList, whatever the arguments.
		Map sessionData = new HashMap ();

		List listSessions=new ArrayList();

		sessionData.put("AvctList", listSessions);

		return sessionData;
	}

	/**
	* Returns map of session details
	*
	* @returns Map
	*/
    public Map getSessionsAtributesMap(Session session)
    {
		// A null switch channel is treated as 0, which leaves out the second path segment.
		int channel = 0;
		Integer ssc = session.getSwitchChannel();
		if ( ssc != null ) {
			channel = ssc.intValue();
		}
		
		String entity = "";
		if ( channel != 0 ) {
			// For example, port 3, rip 5 and channel 2 give "avctRoot|3,avctKvm,5|2,avctKvm,2".
			entity =
				"avctRoot" +
				"|" + session.getPort().toString() + "," + "avctKvm" + "," + session.getRip() +
				"|" + channel + "," + "avctKvm" + "," + channel;
		} else {
			entity =
				"avctRoot" +
				"|" + session.getPort().toString() + "," + "avctKvm" + "," + session.getRip();
		}

		Map mapSessionInfo = new HashMap();
		
		mapSessionInfo.put("AvctId", "" + session.getSessionIndex());
		mapSessionInfo.put("AvctPort", session.getPort());
		mapSessionInfo.put("AvctSwitchPort", new Integer(channel));
		mapSessionInfo.put("AvctUser", session.getUserName());
		mapSessionInfo.put("AvctIpAddress", session.getIpAddress().toString());	
		mapSessionInfo.put("AvctPreemptionLevel", session.getPreemptionLevelObject());

		mapSessionInfo.put("AvctStartTime", new Long(session.getStartDate().getTime()));

		if ( session.getOwner() != null ) {
			mapSessionInfo.put("AvctOwner", session.getOwner());
		}
		String sessionMode = session.getMode();
		// The session type must be non-null. The mode must also be non-null unless the type is
		// virtualMedia. The mode is matched by substring in this order and the first match wins,
		// so "exclusive" beats "active". An unmatched mode maps to avctNormal.
		if ( session.getSessionType().equals("virtualMedia") ) {
			mapSessionInfo.put("AvctType", "avctVm");
			mapSessionInfo.put("AvctMode", "avctVirtualMedia");
		} else {
			if ( sessionMode.indexOf("exclusive") >= 0 ) {
				mapSessionInfo.put("AvctType", "avctKvm");
				mapSessionInfo.put("AvctMode", "avctExclusive");
			} else if ( sessionMode.indexOf("active") >= 0 ) {
				mapSessionInfo.put("AvctType", "avctKvm");
				mapSessionInfo.put("AvctMode", "avctShare");
			} else if ( sessionMode.indexOf("passive") >= 0 ) {
				mapSessionInfo.put("AvctType", "avctKvm");
				mapSessionInfo.put("AvctMode", "avctPassive");
			} else if ( sessionMode.indexOf("scanning") >= 0 ) {
				mapSessionInfo.put("AvctType", "avctKvm");
				mapSessionInfo.put("AvctMode", "avctScan");
			} else if ( sessionMode.indexOf("stealth") >= 0 ) {
				mapSessionInfo.put("AvctType", "avctKvm");
				mapSessionInfo.put("AvctMode", "avctStealth");
			} else {
				mapSessionInfo.put("AvctType", "avctKvm");
				mapSessionInfo.put("AvctMode", "avctNormal");
			}
		}

		Map sessionMap = new HashMap();

		sessionMap.put("avctId", entity);
		sessionMap.put("AvctAttributes", mapSessionInfo);

		return sessionMap;
    }

	/**
	 * Disconnect a session for a given target on the controller.
	 *
	 * @param   controllerMap Map containing information for the given controller
	 * @param   targetMap Map containing information for the given target
	 * @param   sessionMap Map containing information for the given session
	 */
	public void disconnectSession (Map controllerMap, Map targetMap, Map sessionMap)
		throws DSViewException
	{
		try {
			// Only controllerMap is used. The session feature receives null in place of the
			// target.
			Unit unit = new Unit (controllerMap);

			// Get Session feature plugin for the given unit
            SessionFeatureInterface sfi = (SessionFeatureInterface) unit.getNmm().getFeatureInterface("Session");

            //Use default sfi to disconnect a session
            sfi.disconnectSession (unit, null, sessionMap);
		} catch ( NmmOperationException noe ) {
			Trace.logError ("apcIpduPluginFaultManagementInterface", "disconnectSession - sfi", noe);
			throw new DSViewException(noe.getMessage(), noe);
		}
	}

	/**
	 * Configure traps on the given controller; currently does nothing.
	 *
	 * @param   controllerMap Map containing information for the given controller
	 * @param   trapConfigList List of Maps containing the trap (device specific) and action (enable/disable/remove)
	 */
	public void configureTraps(Map controllerMap, List trapConfigList)
	{
	}

	/**
	 * Get the list of configurable traps (non-configured) for this device
	 *
	 * @param   controllerMap Map containing information for the given controller
	 * @returns always null, no configurable traps are provided
	 */
	public List getConfigurableTraps(Map controllerMap)
	{
		return null;
	}
}
