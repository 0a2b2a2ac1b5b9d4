/*
 * Keeps a registry of card panel definitions read from XML resources, keyed by each root element's
 * name attribute. loadXmlPanel reads a file from the classpath and hands it to loadFile, which
 * parses it and stores one definition built from the root element. Each definition maps form
 * properties to data names for its field children and holds nested definitions for its beans
 * children. getPanelDefinition looks up entries in a read-only view of the same map that
 * loadXmlPanel writes to.
 */
package com.valtarex.apcIpduPlugin.controllers;

import com.valtarex.apcIpduPlugin.helpers.XmlHelper;
import com.valtarex.lib.debug.Trace;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Card Panels can be defined in XML format with this nested
 * containers utility class. Each definition maps form
 * properties to data names and holds nested bean panels.
 *
 */
public class PanelDefinition
{
	private static final String PANEL_PATH = "com/valtarex/apcIpduPlugin/panels/";

	/**
	 * Writable registry; loadFile fills it, and a later panel with the same name replaces the
	 * earlier one.
	 */
	private static final Map m_Rpanels;
	static
	{
		Map panels = new HashMap();
		m_Rpanels = panels;
	}
	/**
	 * Read-only view over m_Rpanels, not a copy, so panels loaded after class init still show up
	 * in getPanelDefinition.
	 */
	private static final Map m_panels = Collections.unmodifiableMap(m_Rpanels);

	public static void loadXmlPanel(String formid)
	{
		// Callers may pass the bare form id, for example "phaseSettings", which becomes
		// "phaseSettings.xml" under PANEL_PATH.
		if(!formid.endsWith(".xml"))
		{
			formid += ".xml";
		}

		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(PANEL_PATH + formid);
		loadFile(m_Rpanels, formid, is);
	}

	private static void loadFile(Map panels, String file, InputStream is)
	{
		Document doc = null;
		InputStreamReader isr = null;
		try
		{
			isr = new InputStreamReader(is);
			doc = XmlHelper.readDocument(isr);
		}
		catch (Exception ex)
		{
			// A parse failure, or a missing resource (a null stream makes the reader constructor
			// throw), is logged and nothing is registered.
			Trace.logError("Load file:<clinit>", "Error Reading File: " + file);
			return;
		}
		finally
		{
			try
			{
				isr.close();
			}
			catch (Exception e)
			{
			}
		}

		Element rootElem = doc.getDocumentElement();
		if (rootElem.getTagName().equals("panel"))
		{
			String szName = rootElem.getAttribute("name");
			new ArrayList();
			// The key is the name attribute, not the file name, so lookups must use that
			// attribute's value.
			panels.put(szName, new PanelDefinition(szName, rootElem));
		}
		else
		{
			Trace.logError("PanelDefinition:<clinit>", "Error Invalid Root Tag Detected: " + rootElem.getTagName());
		}
	}

	public static PanelDefinition getPanelDefinition(String szName)
	{
		return (PanelDefinition)m_panels.get(szName);
	}

	private String m_name;
	private Map m_fields;
	private Map m_beans;

	private PanelDefinition(String name, Element config)
	{
		m_name = name;

		Map fields = new LinkedHashMap();
		Map beans = new LinkedHashMap();
		NodeList children = config.getChildNodes();
		// Text and comment nodes are skipped; only element children count.
		for(int n=0;n<children.getLength();n++)
		{
			Node node = children.item(n);
			if (node instanceof Element)
			{
				Element e = (Element)node;
				if(e.getTagName().equals("field"))
				{
					fields.put(e.getAttribute("property"), e.getAttribute("dataName"));
				}
				else if(e.getTagName().equals("beans"))
				{
					// Nested bean panels reuse the parent's name and are built recursively from
					// the same tag rules.
					beans.put(e.getAttribute("property"), new PanelDefinition(name, e));
				}
				else
				{
					Trace.logError("AmpDefinition:<init>", "Error Invalid Tag Detected: " + e.getTagName());
				}
			}
		}
		// LinkedHashMap keeps document order; a repeated property keeps its first position but
		// takes the last dataName.
		m_fields = Collections.unmodifiableMap(fields);
		m_beans = Collections.unmodifiableMap(beans);
	}

	/**
	 * Gets the name of the panel
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * Gets a Property=VirtualName map
	 */
	public Map getFields()
	{
		return m_fields;
	}

	/**
	 * Gets a Property=PanelDefinition map
	 */
	public Map getBeans()
	{
		return m_beans;
	}
}
