/*
 * Tracks the plugin's operational status as avctNmmActive or avctNmmInactive and reports it to
 * callers in a map under AvctNmmOperationalStatus. start needs the plugin's setup to have stored
 * the DSView interface first. It then registers rpdu event listeners through a Notifications
 * object kept across calls and begins trace logging, while stop unregisters those listeners.
 */
package com.valtarex.apcIpduPlugin;

import com.valtarex.apcIpduPlugin.events.Notifications;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.NmmManagementInterface;
import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.Map;

/**
 * Interface which is responsible for managing the PDU plugin and is implemented by the plugin.
 */
public class apcIpduPluginManagementInterface
		implements NmmManagementInterface, DSViewConstantsInterface
{
	private apcIpduPlugin m_addOnIface;
	private  String m_status = "avctNmmInactive";
	private Notifications notifications = null;

	public apcIpduPluginManagementInterface (apcIpduPlugin addOnIface)
	{
		m_addOnIface = addOnIface;
	}
	
	public Map getOperationalStatus ()
			throws DSViewException
	{
		
		Map map = new HashMap ();
		map.put("AvctNmmOperationalStatus",m_status);
		return map;
	}

	public Map start ()
			throws DSViewException
	{
		// The plugin's setup stores this interface, so calling start before setup throws here.
		if ( m_addOnIface.getDSViewInterface() == null )
		{
			throw new DSViewException ("Unable to start, NMM not properly setup.  No DSView Interface");
		}

		try {
			// Built once and reused, so later starts and stop act on the same Notifications
			// object.
			if ( notifications == null ){
				notifications = new Notifications(m_addOnIface.getDSViewInterface());
			}
			notifications.registerListeners("rpduEvent");
		} catch ( DSViewException dse ) {
			// listener registration failures do not prevent the start
		}

		// Set to active even when listener registration threw.
		m_status ="avctNmmActive";
		
		java.util.Map map = new HashMap ();
		map.put("AvctNmmOperationalStatus",m_status);
		
		String pluginName = m_addOnIface.getDSViewInterface().getUtilityService().getResource("nmm.id");

		// With no nmm.id resource, the log file falls back to apcIpduPlugin.log.
		if (pluginName == null )
			Trace.startLogging("apcIpduPlugin.log",null);
		else
			Trace.startLogging(pluginName+".log", null);

		return map;
	}

	public Map stop ()
			throws DSViewException
	{
		//Unregister all event listeners.
		if ( notifications != null )
			notifications.unregisterListeners();

		m_status ="avctNmmInactive";

		java.util.Map map = new HashMap ();
		map.put("AvctNmmOperationalStatus",m_status);
		return map;
	}
	
	public Map upgrade (Map upgradeDataMap)
			throws DSViewException
	{
		// Only the status changes here; listeners registered by start stay registered.
		m_status ="avctNmmInactive";
		
		java.util.Map map = new HashMap ();
		map.put("AvctNmmOperationalStatus",m_status);
		return map;
	}

	public Map consolidate (Map consolidateDataMap)
			throws DSViewException
	{
		//nothing to consolidate
		java.util.Map map = new HashMap ();
		return map;
	}
}
