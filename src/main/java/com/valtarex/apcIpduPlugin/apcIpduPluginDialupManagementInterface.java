package com.valtarex.apcIpduPlugin;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DialupManagementInterface;
import com.valtarex.lib.debug.Trace;

import java.util.List;
import java.util.Map;

/**
 * Interface which is responsible for dialup management operations and is implemented by the add-on.
 */
public class apcIpduPluginDialupManagementInterface
		implements DialupManagementInterface
{
	private apcIpduPlugin m_addOnIface;

	public apcIpduPluginDialupManagementInterface (apcIpduPlugin addOnIface)
	{
		m_addOnIface = addOnIface;
	}

	/**
	 * These callbacks only trace their arguments, units by their oid alone, since a unit's map
	 * holds its communities and passwords. No modem or session state is kept or changed.
	 */
	public void disconnectModemSession (Map controllerMap, Map targetMap, Map sessionMap)
			throws DSViewException
	{
		Trace.logInfo ("apcIpduPluginDialupManagementInterface:disconnectModemSession", "called");
		Trace.logInfo ("apcIpduPluginDialupManagementInterface:disconnectModemSession", "controller = " + controllerMap.get("AvctOid"));
		Trace.logInfo ("apcIpduPluginDialupManagementInterface:disconnectModemSession", "target = " + targetMap.get("AvctOid"));
		Trace.logInfo ("apcIpduPluginDialupManagementInterface:disconnectModemSession", "sessionMap = " + sessionMap);
	}

	public void	dialRequestComplete(Map controllerMap, Map targetMap, Map sessionMap)
			throws DSViewException
	{
		Trace.logInfo ("apcIpduPluginDialupManagementInterface:dialRequestComplete", "called");
		Trace.logInfo ("apcIpduPluginDialupManagementInterface:dialRequestComplete", "controller = " + controllerMap.get("AvctOid"));
		Trace.logInfo ("apcIpduPluginDialupManagementInterface:dialRequestComplete", "target = " + targetMap.get("AvctOid"));
		Trace.logInfo ("apcIpduPluginDialupManagementInterface:dialRequestComplete", "sessionMap = " + sessionMap);
	}

	public void	dialbackNumberChanged(Map dialbackMap, List unitList)
			throws DSViewException
	{
		Trace.logInfo ("apcIpduPluginDialupManagementInterface:dialbackNumberChanged", "called");
		Trace.logInfo ("apcIpduPluginDialupManagementInterface:dialRequestComplete", "dialbackMap = " + dialbackMap);
		Trace.logInfo ("apcIpduPluginDialupManagementInterface:dialRequestComplete", "units = " + unitList.size());
	}

	/**
	 * Always returns true whatever unitMap holds, so callers never see the network as down.
	 */
	public boolean isNetworkUp(Map unitMap)
			throws DSViewException
	{
		Trace.logInfo ("apcIpduPluginDialupManagementInterface:isNetworkUp", "called");
		Trace.logInfo ("apcIpduPluginDialupManagementInterface:isNetworkUp", "unit = " + unitMap.get("AvctOid"));
		// the network is always reported as up
		return true;
	}

}
