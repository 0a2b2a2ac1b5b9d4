/*
 * Gives Discover features a common frame. init stores the NMM and the optional name settings from
 * the descriptor, and discover(Map, Map) opens an ApplianceSnmpSession, passes it to the
 * subclass's discover(session, info) and always closes it. Subclasses use getMacAddress to read
 * the first ethernet MAC, and isDefaultName with m_szApplianceNamePattern and m_nApplianceMacIndex
 * to tell whether the appliance still has its factory name. A session that cannot be opened
 * surfaces as NmmCommunicationException; the subclass's own errors pass through unchanged.
 */
package com.valtarex.apcIpduPlugin.nmms.discover;

import com.valtarex.apcIpduPlugin.nmms.interfaces.DiscoverFeatureInterface;
import com.valtarex.apcIpduPlugin.services.Nmm;
import com.valtarex.apcIpduPlugin.services.NmmCommunicationException;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.valtarex.protocols.snmp.TypeConversion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Base of the Discover features: opens the SNMP session to the appliance and hands it to the
 * subclass, and gives helpers for the MAC address and the appliance's default name.
 *
 * The descriptor's &lt;feature&gt; element may carry namePattern (the prefix of the appliance's
 * factory name) and macIndex (where in the MAC digits the factory name continues).
 */
public abstract class AbstractDiscoverSupport implements DiscoverFeatureInterface
{
    // In the standard IANA ifType list, 6 is ethernetCsmacd.
    private static final int IF_TYPE_ETHERNET = 6;

    /**
     * Set by init; null until init has run.
     */
    protected Nmm m_nmm;
    /**
     * The defaults stay when the descriptor lacks the attribute: an empty pattern and index 0, so
     * the default name is all the MAC digits.
     */
    protected String m_szApplianceNamePattern = "";
    protected int m_nApplianceMacIndex = 0;

    /**
     * Called once by the NMM when it creates the feature.
     */
    public void init(Nmm nmm, Element config)
    {
        m_nmm = nmm;
        // Without a descriptor element the defaults above are kept.
        if (config == null)
            return;

        if (config.hasAttribute("namePattern"))
            m_szApplianceNamePattern = config.getAttribute("namePattern");
        if (config.hasAttribute("macIndex"))
        {
            try
            {
                m_nApplianceMacIndex = Integer.parseInt(config.getAttribute("macIndex").trim());
            }
            catch (NumberFormatException nfe)
            {
                // A macIndex that is not a whole number is logged and ignored, and the previous
                // value stays.
                Trace.logError("AbstractDiscoverSupport:init", "Invalid macIndex: " + config.getAttribute("macIndex"));
            }
        }
    }

    /**
     * Discovers the unit of the entity map through an SNMP session that is closed afterwards.
     *
     * @throws NmmCommunicationException when no session can be opened
     */
    public DiscoveredUnit discover(Map entityMap, Map info) throws NmmOperationException
    {
        ApplianceSnmpSession session;
        try
        {
            session = new ApplianceSnmpSession(entityMap);
        }
        catch (Exception ex)
        {
            Trace.logError("AbstractDiscoverSupport:discover", "Unable to open a session", ex);
            // Open failures are reported as NmmCommunicationException, apart from the
            // NmmOperationException the subclass may throw.
            throw new NmmCommunicationException(ex);
        }

        try
        {
            return discover(session, info);
        }
        finally
        {
            // The session is closed whether the subclass returns or throws.
            session.close();
        }
    }

    protected abstract DiscoveredUnit discover(ApplianceSnmpSession session, Map info) throws NmmOperationException;

    /**
     * Discovers the units of an address range; this base finds none.
     */
    public List discoverByRange(Map entityMap, Map info) throws NmmOperationException
    {
        return new ArrayList();
    }

    /**
     * Returns the MAC address ("00:C0:B7:12:34:56") of the appliance's first ethernet interface,
     * or "" when it has none.
     */
    protected String getMacAddress(ApplianceSnmpSession session) throws SnmpOperationException
    {
        Set names = new HashSet();
        names.add("ifType[]");
        names.add("ifPhysAddress[]");
        // Both columns are read in one request; a column the appliance lacks leaves its entry
        // null.
        MibMap mibMap = session.get(names);

        Map types = (Map) mibMap.get("ifType[]");
        Map addresses = (Map) mibMap.get("ifPhysAddress[]");
        if (types == null || addresses == null)
            return "";

        // cells are keyed by interface index ("[2]"), in walk order
        for (Iterator iter = types.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            // asInt falls back to -1 for a missing or non-numeric type, which never equals 6; the
            // address is looked up under the same interface key, so an ethernet type with no
            // address gives "".
            if (TypeConversion.asInt(entry.getValue(), -1) == IF_TYPE_ETHERNET)
                return TypeConversion.asString(addresses.get(entry.getKey()), "");
        }
        return "";
    }

    /**
     * Tells whether fullName is still the appliance's factory name: namePattern followed by the
     * MAC address digits from macIndex on (for "PDU-" and macIndex 6, MAC 00:C0:B7:12:34:56 gives
     * "PDU-123456"), or the MAC address itself.
     */
    protected boolean isDefaultName(String mac, String namePattern, String fullName, int macIndex)
    {
        if (mac == null || mac.length() == 0 || fullName == null)
            return false;

        // A name that is the MAC address itself, in any letter case, counts as default.
        if (fullName.equalsIgnoreCase(mac))
            return true;

        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < mac.length(); i++)
        {
            // Only hex digits are kept, so separators drop out: 00:C0:B7:12:34:56 gives the 12
            // digits 00C0B7123456.
            if (Character.digit(mac.charAt(i), 16) >= 0)
                digits.append(mac.charAt(i));
        }
        // With 12 digits, macIndex 12 is still allowed and leaves only the pattern; 13 or a
        // negative index means no default name.
        if (macIndex < 0 || macIndex > digits.length())
            return false;

        String defaultName = (namePattern == null ? "" : namePattern) + digits.substring(macIndex);
        return fullName.equalsIgnoreCase(defaultName);
    }
}
