/*
 * A single holder for the host's repository service. createHandler stores the service in a
 * volatile field, and a later call replaces it. Each query reads the field once through
 * getService, which throws until a service has been set.
 */
package com.valtarex.apcIpduPlugin.utils;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.RepositoryService;

import java.util.List;
import java.util.Map;

/**
 * Gives the plugin the host's repository (units, connections, events). createHandler hands it
 * the service during setup; before that every call fails with a DSViewException.
 */
public class RepositoryHandler
{
	private static final RepositoryHandler m_instance = new RepositoryHandler();

	private volatile RepositoryService m_repositoryService = null;

	private RepositoryHandler()
	{
	}

	public static void createHandler(RepositoryService repositoryService)
	{
		m_instance.m_repositoryService = repositoryService;
	}

	public static RepositoryHandler getInstance()
	{
		return m_instance;
	}

	/**
	 * Returns the elements matching the query map (AvctClassification avctQueryFilter).
	 */
	public List getElements(Map query) throws DSViewException
	{
		// Whatever DSViewException the service throws reaches the caller unchanged.
		return getService().getElements(query);
	}

	/**
	 * Replaces the given keys of the stored element with the same AvctOid.
	 */
	public void updateElement(Map element) throws DSViewException
	{
		getService().updateElement(element);
	}

	private RepositoryService getService() throws DSViewException
	{
		// Reading the volatile field once into a local means the null check and the call that
		// follows use the same service, even if createHandler runs in between.
		RepositoryService rs = m_repositoryService;
		if (rs == null)
			throw new DSViewException("No repository service: the plugin is not set up");
		return rs;
	}
}
