/*
 * A single holder for the host's utility service, used to look up resource strings. Unlike the
 * repository holder, it turns a missing service or a lookup failure into null, so callers cannot
 * tell those cases apart from an absent key.
 */
package com.valtarex.apcIpduPlugin.utils;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.UtilityService;

/**
 * Gives the plugin its resource strings through the host's utility service. The one instance
 * exists from class load; until createHandler hands it the service every lookup gives null.
 */
public class ResourceHandler
{
	private static final ResourceHandler m_instance = new ResourceHandler();

	private volatile UtilityService m_utilityService = null;

	private ResourceHandler()
	{
	}

	public static void createHandler(UtilityService utilityService)
	{
		m_instance.m_utilityService = utilityService;
	}

	public static ResourceHandler getInstance()
	{
		return m_instance;
	}

	/**
	 * Returns the string for the key, or null when there is no service yet, no such key, or the
	 * host fails to answer.
	 */
	public String getResource(String key)
	{
		// The volatile field is read once, so the null check and the lookup use the same service.
		UtilityService us = m_utilityService;
		if (us == null)
			return null;
		try
		{
			return us.getResource(key);
		}
		catch (DSViewException dse)
		{
			// Only DSViewException is turned into null. Runtime exceptions from the service still
			// reach the caller.
			return null;
		}
	}
}
