/*
 * Wraps a Properties object holding what discovery learned about a unit, plus three flags and a
 * list of DiscoveredConnection objects. Getters read fixed keys such as name, ipAddress1 and
 * macAddress1; most return null when the key is absent, while getMacAddress and getSysDescription
 * return "". Appliances keep the caller's Properties; target devices get a new one holding only
 * name and type.
 */
package com.valtarex.apcIpduPlugin.nmms.discover;

import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.protocols.snmp.TypeConversion;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A unit found by discovery: an appliance with the properties read from it (name, type,
 * ipAddress1, macAddress1, sysDescr, modelNumber, serialNumber, outlet counts, ...) and its
 * connections, or a target device plugged into one of its outlets.
 */
public class DiscoveredUnit
{
    private Properties m_properties;
    /**
     * New units start manageable, not default-named and online until discovery sets otherwise.
     */
    private boolean m_bManagable = true;
    private boolean m_bDefaultName = false;
    private boolean m_bStatusOnline = true;
    private List m_connections = new ArrayList();

    /**
     * An appliance with the properties discovery read from it.
     */
    public DiscoveredUnit(Properties properties)
    {
        // The caller's Properties is kept by reference, so later changes to it show through every
        // getter.
        m_properties = properties;
    }

    /**
     * A target device; type is a Unit.TYPE_... value.
     */
    public DiscoveredUnit(String name, int type)
    {
        m_properties = new Properties();
        // A null name leaves the name key absent, so getFullName and getName return null.
        if (name != null)
            m_properties.setProperty("name", name);
        m_properties.setProperty("type", String.valueOf(type));
    }

    public String getProperty(String key)
    {
        return m_properties.getProperty(key);
    }

    public String getFullName()
    {
        return getProperty("name");
    }

    /**
     * Returns the name cut to the longest name a unit may have.
     */
    public String getName()
    {
        String name = getFullName();
        if (name != null && name.length() > Unit.MAX_LENGTH_NAME)
            return name.substring(0, Unit.MAX_LENGTH_NAME);
        return name;
    }

    public String getAddress()
    {
        return getProperty("ipAddress1");
    }

    public String getType()
    {
        return getProperty("type");
    }

    /**
     * Returns the MAC address, or "" when none was found.
     */
    public String getMacAddress()
    {
        return m_properties.getProperty("macAddress1", "");
    }

    public String getPartNumber()
    {
        return getProperty("partNumber");
    }

    public String getSerialNumber()
    {
        return getProperty("serialNumber");
    }

    public String getAssetTag()
    {
        return getProperty("assetTag");
    }

    public String getModelNumber()
    {
        return getProperty("modelNumber");
    }

    /**
     * Returns the sysDescr, or "" when none was read.
     */
    public String getSysDescription()
    {
        return m_properties.getProperty("sysDescr", "");
    }

    public boolean isManagable()
    {
        return m_bManagable;
    }

    public void setIsManagable(boolean managable)
    {
        m_bManagable = managable;
    }

    public boolean isDefaultName()
    {
        return m_bDefaultName;
    }

    public void setIsDefaultName(boolean defaultName)
    {
        m_bDefaultName = defaultName;
    }

    public boolean isStatusOnline()
    {
        return m_bStatusOnline;
    }

    public void setIsStatusOnline(boolean online)
    {
        m_bStatusOnline = online;
    }

    /**
     * True when the appliance has outlets it can switch.
     */
    public boolean isSwitchedUnit()
    {
        // A switchedOutlets value of "8" makes this true; "0", a missing key or non-numeric text
        // make it false. isMonitoredUnit follows the same rule for monitoredOutlets.
        return getCount("switchedOutlets") > 0;
    }

    /**
     * True when the appliance has outlets whose load it measures.
     */
    public boolean isMonitoredUnit()
    {
        return getCount("monitoredOutlets") > 0;
    }

    public List getConnections()
    {
        // The live list is returned, so callers that add to it change this unit's connections.
        return m_connections;
    }

    public void addConnection(DiscoveredConnection connection)
    {
        m_connections.add(connection);
    }

    /**
     * Returns a count property, 0 when absent or not a number.
     */
    private int getCount(String key)
    {
        return TypeConversion.asInt(getProperty(key), 0);
    }
}
