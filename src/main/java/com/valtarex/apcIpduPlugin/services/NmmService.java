/*
 * A process-wide singleton that loads NMM descriptors from the class path and finds the one
 * matching a unit. setBaseDirectory has to run before addNmm, because the folder is joined to the
 * file name when the file is loaded. Loaded NMMs are kept in a LinkedHashMap keyed by file name,
 * and both finders scan them in that order and return the first match. Every public method is
 * synchronized on the one instance.
 */
package com.valtarex.apcIpduPlugin.services;

import com.valtarex.apcIpduPlugin.helpers.XmlHelper;
import com.valtarex.apcIpduPlugin.utils.Utils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The NMMs of this plugin, one per descriptor file loaded with addNmm from the base directory
 * (a class path folder). Lookups go through the NMMs in the order they were added.
 */
public class NmmService
{
	private static final NmmService m_instance = new NmmService();

	/**
	 * Starts empty, so until a folder is set, descriptor names are resolved from the class path
	 * root.
	 */
	private String m_baseDirectory = "";

	// descriptor file name -> Nmm
	private Map m_nmms = new LinkedHashMap();

	private NmmService()
	{
	}

	public static NmmService getInstance()
	{
		return m_instance;
	}

	/**
	 * Sets the class path folder the descriptor names of addNmm are relative to, for example
	 * "com/valtarex/apcIpduPlugin/xml/nmms/".
	 */
	public synchronized void setBaseDirectory(String classpathDir)
	{
		m_baseDirectory = classpathDir;
	}

	/**
	 * Loads one descriptor. Loading the same file again replaces the NMM read earlier, so setup
	 * may run more than once.
	 */
	public synchronized void addNmm(String fileName) throws NmmOperationException
	{
		InputStream in = null;
		try
		{
			in = Utils.openResource(m_baseDirectory + fileName);
			// The stream is decoded as UTF-8 before the XML reader sees any of it.
			Nmm nmm = new Nmm(XmlHelper.readDocument(new InputStreamReader(in, "UTF-8")).getDocumentElement());
			// Putting a key that already exists into a LinkedHashMap keeps that key's original
			// place, so a reloaded descriptor keeps its position in the lookup order.
			m_nmms.put(fileName, nmm);
		}
		catch (Exception ex)
		{
			// Any failure, including a missing resource, is wrapped here. Nothing is stored, so an
			// NMM loaded earlier under the same name stays in place.
			throw new NmmOperationException("Unable to load the NMM descriptor " + m_baseDirectory + fileName, ex);
		}
		finally
		{
			try
			{
				// Errors while closing the stream are ignored, so they cannot hide the load's own
				// result or exception.
				if (in != null)
					in.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Returns the first NMM that lists the sysObjectID among its "snmp" ids, or null.
	 */
	public synchronized Nmm findNmmBySysObjId(String oid)
	{
		for (Iterator iter = m_nmms.values().iterator(); iter.hasNext();)
		{
			Nmm nmm = (Nmm) iter.next();
			// This is an exact string match against every snmp id of the NMM, and getIds builds a
			// new set for each NMM on every call.
			if (nmm.getIds("snmp").contains(oid))
				return nmm;
		}
		return null;
	}

	/**
	 * Returns the first NMM whose "nmmApiType" id matches the entity type (ignoring case), or
	 * null when none does.
	 */
	public synchronized Nmm findNmmByEntityType(String type) throws NmmOperationException
	{
		// A null type is rejected with an exception, whereas a type that matches nothing returns
		// null.
		if (type == null)
			throw new NmmOperationException("No entity type given");

		for (Iterator iter = m_nmms.values().iterator(); iter.hasNext();)
		{
			Nmm nmm = (Nmm) iter.next();
			// Only the first nmmApiType value of each NMM is compared. An NMM without that id is
			// skipped, because equalsIgnoreCase(null) is false.
			if (type.equalsIgnoreCase(nmm.getId("nmmApiType")))
				return nmm;
		}
		return null;
	}
}
