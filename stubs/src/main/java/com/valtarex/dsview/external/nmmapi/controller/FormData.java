/*
 * Stand-in for the DSView host's web form data (com.valtarex.dsview.external.nmmapi.controller):
 * the values, list selections, option lists and required flags of one web card's form, as the
 * plug-in's controllers read and write them. The real host supplies this type.
 */
package com.valtarex.dsview.external.nmmapi.controller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class FormData
{
    private final Map<String, String> m_values = new HashMap<String, String>();
    private final Set<String> m_propertyNames = new LinkedHashSet<String>();
    private final Map<String, Collection> m_selections = new HashMap<String, Collection>();
    private final Map<String, Map> m_options = new HashMap<String, Map>();
    private final Map<String, String> m_promptClassifications = new HashMap<String, String>();
    private final Set<String> m_required = new LinkedHashSet<String>();

    /** The property's value, or null when it was never set. */
    public String getPropertyValue(String property)
    {
        return m_values.get(property);
    }

    public void setPropertyValue(String property, String value)
    {
        m_values.put(property, value);
        m_propertyNames.add(property);
    }

    /** The selected rows of a list property; an empty list when none are selected. */
    public Collection getPropertyValues(String listProperty)
    {
        Collection values = m_selections.get(listProperty);
        if (values == null)
            return new ArrayList();
        return values;
    }

    public void setPropertyValues(String listProperty, Collection values)
    {
        m_selections.put(listProperty, new ArrayList(values));
    }

    /** The live options map of a property (created empty on first use). */
    public Map getPropertyOptionsMap(String property)
    {
        Map options = m_options.get(property);
        if (options == null)
        {
            options = new LinkedHashMap();
            m_options.put(property, options);
        }
        return options;
    }

    /** Live ordered set of every property that has a value. */
    public Collection getPropertyNames()
    {
        return m_propertyNames;
    }

    public String getPromptClassification(String property)
    {
        return m_promptClassifications.get(property);
    }

    public void setPromptClassification(String property, String classification)
    {
        m_promptClassifications.put(property, classification);
    }

    public void setRequired(String... properties)
    {
        for (String property : properties)
            m_required.add(property);
    }

    /** The required properties, in the order they were marked (used by default card validation). */
    Collection<String> getRequiredProperties()
    {
        return m_required;
    }
}
