/*
 * Names one outlet of a unit and moves that name between the host and the device. Each push or
 * pull first builds the MIB name of the outlet's name cell, choosing it by the unit's
 * switched-outlet count. It then sets or gets that cell through the connection's MIB access, so
 * every call asks the unit for its outlet count again.
 */
package com.valtarex.apcIpduPlugin.pushpull;

import com.valtarex.apcIpduPlugin.helpers.PluginAsmpHelper;
import com.valtarex.apcIpduPlugin.network.PluginSnmpConnection;
import com.valtarex.apcIpduPlugin.nmms.model.Unit;

/**
 * The name of one outlet of a PDU: the outlet configuration name on a unit with switched
 * outlets, else the monitored outlet name.
 */
public class PushPullOutletObject implements PushPullObject
{
    private Unit m_unit;
    private String m_szName;
    private String m_szOutletNumber;

    /**
     * @param name          the name to push
     * @param outletNumber  the outlet, "3"
     */
    public PushPullOutletObject(Unit unit, String name, String outletNumber)
    {
        m_unit = unit;
        m_szName = name;
        m_szOutletNumber = outletNumber;
    }

    public void pushName(PluginSnmpConnection conn) throws Exception
    {
        // The name is written exactly as given, with no length or content check in this class.
        conn.getMibAccess().set(getNameCell(), m_szName);
    }

    /**
     * Reads the outlet's name from the unit.
     *
     * @throws Exception when the unit has no name for the outlet
     */
    public String pullName(PluginSnmpConnection conn) throws Exception
    {
        Object name = conn.getMibAccess().get(getNameCell());
        // Only a null value counts as "no name". An empty value is returned as an empty string.
        if (name == null)
            throw new Exception("No name for outlet " + m_szOutletNumber);
        return name.toString();
    }

    /**
     * Returns the MIB name of the outlet's name cell, "rPDUOutletConfigOutletName[3]".
     */
    private String getNameCell() throws Exception
    {
        // For outlet "3", a unit with switched outlets gives "configOutletName[3]", while a count
        // of 0 gives "configMonitoredOutletName[3]". The outlet number is inserted as text without
        // any check.
        String dataName = (m_unit.getTotalNumSwitchedOutlets() > 0) ? "configOutletName" : "configMonitoredOutletName";
        return PluginAsmpHelper.toMibName(dataName + "[" + m_szOutletNumber + "]");
    }
}
