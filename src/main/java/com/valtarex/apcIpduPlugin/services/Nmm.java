/*
 * Reads one NMM descriptor's root element into two maps: id type to the list of values in document
 * order, and feature name to its element. getFeatureInterface later builds feature objects from
 * those elements. It does this by reflection on the class attribute, calls init on Power and
 * Discover features, and caches each object on success. The method is synchronized, so concurrent
 * callers asking for the same feature get one shared instance.
 */
package com.valtarex.apcIpduPlugin.services;

import com.valtarex.apcIpduPlugin.nmms.discover.AbstractDiscoverSupport;
import com.valtarex.apcIpduPlugin.nmms.interfaces.PowerFeatureInterface;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One NMM (network managed module) as its descriptor XML declares it: the ids it answers to
 * (&lt;id type=".." value=".."/&gt;, a type may repeat) and the features it offers
 * (&lt;feature name=".." class=".."/&gt;). A feature's object is created on first use and kept.
 */
public class Nmm
{
	public static final String TRACE_CONTEXT = "Nmm";

	// id type -> List of values, in document order
	private Map m_ids = new HashMap();

	// feature name -> its <feature> element
	private Map m_featureElements = new HashMap();

	// feature name -> the feature object created from it
	private Map m_features = new HashMap();

	/**
	 * Reads the ids and features of the descriptor's root element. Other elements are ignored.
	 */
	public Nmm(Element nmmElement)
	{
		// Only direct children of the root are examined. An id or feature element nested deeper is
		// never seen.
		NodeList children = nmmElement.getChildNodes();
		for (int n = 0; n < children.getLength(); n++)
		{
			Node node = children.item(n);
			// Text, whitespace and comment nodes between the elements are skipped.
			if (!(node instanceof Element))
				continue;

			Element e = (Element) node;
			if (e.getTagName().equals("id"))
			{
				// For <id type="snmp" value="A"/> followed by <id type="snmp" value="B"/>, the map
				// ends up with snmp -> [A, B], so getId returns "A".
				List values = (List) m_ids.get(e.getAttribute("type"));
				if (values == null)
				{
					values = new ArrayList();
					m_ids.put(e.getAttribute("type"), values);
				}
				values.add(e.getAttribute("value"));
			}
			else if (e.getTagName().equals("feature"))
			{
				// If two features share a name, the later element replaces the earlier one.
				m_featureElements.put(e.getAttribute("name"), e);
			}
		}
	}

	/**
	 * Returns the first value declared for the id type, or null when there is none.
	 */
	public String getId(String type)
	{
		List values = (List) m_ids.get(type);
		if (values == null || values.isEmpty())
			return null;
		return (String) values.get(0);
	}

	/**
	 * Returns every value declared for the id type; an empty set when there is none.
	 */
	public Set getIds(String type)
	{
		List values = (List) m_ids.get(type);
		if (values == null)
			return new HashSet();
		// The values are copied into a new set, so callers cannot change the stored list, and
		// repeated values collapse into one.
		return new HashSet(values);
	}

	public boolean isFeatureSupported(String name)
	{
		// Reports only whether a feature is declared. It does not check whether the feature's
		// class can be loaded or created.
		return m_featureElements.containsKey(name);
	}

	/**
	 * Returns the object of a declared feature, or null when the feature is not declared or its
	 * class cannot be created. Power and Discover features get their &lt;feature&gt; element
	 * through init once, when they are created.
	 */
	public synchronized Object getFeatureInterface(String name)
	{
		// A cached object is returned as it is, with no fresh init call.
		Object feature = m_features.get(name);
		if (feature != null)
			return feature;

		Element config = (Element) m_featureElements.get(name);
		// An undeclared feature returns null and caches nothing.
		if (config == null)
			return null;

		String className = config.getAttribute("class");
		try
		{
			// The named class must have a no-argument constructor that this code can call. Any
			// reflection failure ends up in the catch block below.
			feature = Class.forName(className).getDeclaredConstructor().newInstance();

			// The two instanceof checks are independent, so an object of a class matching both
			// types gets init from each.
			if (feature instanceof PowerFeatureInterface)
				((PowerFeatureInterface) feature).init(this, config);
			if (feature instanceof AbstractDiscoverSupport)
				((AbstractDiscoverSupport) feature).init(this, config);
		}
		catch (Exception ex)
		{
			// A failure is logged and null is returned without caching anything, so the next call
			// tries to create the feature again.
			Trace.logError(TRACE_CONTEXT, "Unable to create feature " + name + " (" + className + ")", ex);
			return null;
		}

		// The object is cached only after its init calls have succeeded.
		m_features.put(name, feature);
		return feature;
	}
}
