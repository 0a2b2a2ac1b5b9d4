/*
 * Discovers an APC rack PDU over SNMP and turns it into a DiscoveredUnit with one power connection
 * and target device per outlet. discover runs getApplianceProperties, rejects a sysObjectID the
 * Nmm does not list under "snmp", then calls getOutletInfo and createDiscoveredUnit. The order
 * matters because getOutletInfo picks its query from the outlet counts that getApplianceProperties
 * stored in the Properties. discoverByRange sends an AIDP multicast discovery over an IPv6 prefix
 * and runs discover once for each found device whose model the Nmm lists under "aidp".
 * computeNetPrefixLen derives a prefix length from an address's trailing zero bits.
 */
package com.valtarex.apcIpduPlugin.nmms.discover;

import com.valtarex.apcIpduPlugin.nmms.model.Outlet;
import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.apcIpduPlugin.services.NmmCommunicationException;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;
import com.valtarex.apcIpduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.aidp.AidpDiscoverInfo;
import com.valtarex.protocols.aidp.AidpSession;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Class used to discover an APC appliance.
 */
public class ApcRpduDiscoverSupport extends AbstractDiscoverSupport
{
    /**
     * Each step feeds the next: the Properties drive both the outlet query and the unit, and the
     * outlet list becomes the unit's connections. The info map is accepted but not read here.
     */
    @Override
    protected DiscoveredUnit discover(ApplianceSnmpSession session, Map info) throws NmmOperationException
    {
        Trace.logInfo("ApcDiscoverSupport:discover", "Getting basic appliance info");
        Properties applianceProperties = getApplianceProperties(session);

        // check the sysobject is supported
        String szSysObjectId = applianceProperties.getProperty("sysObjectId");
        // The set the Nmm returns for "snmp" lists the accepted sysObjectID values. A missing set,
        // or a value not in it, stops discovery before any outlet table is queried.
        Set setSupportedSysObjectIds = m_nmm.getIds("snmp");
        if ((null == setSupportedSysObjectIds) || (!setSupportedSysObjectIds.contains(szSysObjectId)))
        {
            Trace.logError("ApcDiscoverSupport:discover",
                    "The sysObjectId=" + szSysObjectId + " returned by address="
                            + session.getAddress() + " is not supported by the Nmm");
            // No partial unit is built; the caller gets the exception with a null message and the
            // code 101.
            throw new NmmOperationException(null, 101);
        }

        Trace.logInfo("ApcDiscoverSupport:discover", "Getting server info");

        // get outlet information
        Trace.logInfo("ApcDiscoverSupport:discover", "Getting Outlent info");
        List alOutletInfo = getOutletInfo(session, applianceProperties);

        Trace.logInfo("ApcDiscoverSupport:discover",
                "Creating connections and target devices for discovered APC");
        DiscoveredUnit duAppliance = createDiscoveredUnit(applianceProperties, alOutletInfo);

        return duAppliance;
    }

    /**
     * Get the APC specific appliance information.
     * 
     * @param session
     *            ApplianceSnmpSession
     * @return Properties
     * @throws NmmCommunicationException
     */
    protected Properties getApplianceProperties(ApplianceSnmpSession session)
            throws NmmCommunicationException
    {
        // Only SnmpOperationException is caught, so SNMP failures reach the caller as
        // NmmCommunicationException while other runtime errors pass through unchanged.
        try
        {
            // create the list of MIBs to query
            HashSet hs = new HashSet();
            // All names go into one set so that a single SNMP get fetches every value, and the
            // reply is read back below by the same names.
            hs.add("sysDescr");
            hs.add("sysObjectID");
            hs.add("sysContact");
            hs.add("sysName");
            hs.add("sysLocation");

            hs.add("rPDUIdentName");
            hs.add("rPDUIdentHardwareRev");
            hs.add("rPDUIdentFirmwareRev");
            hs.add("rPDUIdentDateOfManufacture");
            hs.add("rPDUIdentModelNumber");

            hs.add("rPDUIdentSerialNumber");

            hs.add("rPDUIdentDeviceRating");
            hs.add("rPDUIdentDeviceNumOutlets");
            hs.add("rPDUIdentDeviceNumPhases");
            hs.add("rPDUIdentDeviceNumBreakers");
            hs.add("rPDUIdentDeviceOrientation");

            hs.add("rPDULoadDevBankTableSize");

            hs.add("rPDUOutletDevNumTotalOutlets");
            hs.add("rPDUOutletDevNumCntrlOutlets");
            hs.add("rPDUStatusOutletTableSize");
            hs.add("rPDUOutletDevMonitoredOutlets");
            hs.add("rPDUOutletConfigMonitoredTableSize");

            // send the SNMP request
            Trace.logInfo("ApcDiscoverSupport:getApplianceProperties",
                    "Sending SNMP request to get appliance properties");
            MibMap mibMap = session.get(hs);

            // extract relevant MIBs
            Trace.logInfo("ApcDiscoverSupport:getApplianceProperties", "Getting values from response");
            // Properties rejects null values, so each of these strings must come back non-null or
            // the matching setProperty call below throws NullPointerException.
            String szSysDescr = (String) mibMap.get("sysDescr");
            String szSysObjectId = (String) mibMap.get("sysObjectID");
            String szSysContact = (String) mibMap.get("sysContact");
            String szSysName = (String) mibMap.get("sysName");
            String szSysLocation = (String) mibMap.get("sysLocation");

            String szSerialNumber = (String) mibMap.get("rPDUIdentSerialNumber");
            String szModel = (String) mibMap.get("rPDUIdentModelNumber");

            // Counters default to "0" and the phase count to "1" when the agent returns nothing
            // for them, and any returned value is stored through toString whatever its type.
            String szTotalOutlets = "0";
            if (mibMap.get("rPDUOutletDevNumTotalOutlets") != null)
                szTotalOutlets = mibMap.get("rPDUOutletDevNumTotalOutlets").toString();

            String szSwitchedOut = "0";
            if (mibMap.get("rPDUOutletDevNumCntrlOutlets") != null)
                szSwitchedOut = mibMap.get("rPDUOutletDevNumCntrlOutlets").toString();

            String szOutletStatus = "0";
            if (mibMap.get("rPDUStatusOutletTableSize") != null)
                szOutletStatus = mibMap.get("rPDUStatusOutletTableSize").toString();
            // The status-table size read just above is replaced by the controlled-outlet count, so
            // "switchedOutletStatus" always equals "switchedOutlets" and getOutletInfo uses the
            // status table only when the device reports controlled outlets.
            szOutletStatus = szSwitchedOut;

            String szMonitoredOut = "0";
            if (mibMap.get("rPDUOutletDevMonitoredOutlets") != null)
                szMonitoredOut = mibMap.get("rPDUOutletDevMonitoredOutlets").toString();

            String szPhases = "1";
            if (mibMap.get("rPDUIdentDeviceNumPhases") != null)
                szPhases = mibMap.get("rPDUIdentDeviceNumPhases").toString();

            String szBanks = "0";
            if (mibMap.get("rPDUIdentDeviceNumBreakers") != null)
                szBanks = mibMap.get("rPDUIdentDeviceNumBreakers").toString();

            // get the MAC address
            Trace.logInfo("ApcDiscoverSupport:getApplianceProperties",
                    "Getting the MAC address of the appliance");
            String szMacAddress = getMacAddress(session);

            // The name falls back in order: sysName, then the MAC address, then the session
            // address. For example, an empty sysName and an empty MAC give the IP address as the
            // name.
            String szApplianceName = szSysName;

            // check if there is a system name
            if (szSysName.length() == 0)
            {
                // just use the mac address or ip address
                if (szMacAddress.length() != 0)
                {
                    szApplianceName = szMacAddress;
                }
                else
                {
                    szApplianceName = session.getAddress();
                }
            }

            // create the properties from the information found
            Trace.logInfo("ApcDiscoverSupport:getApplianceProperties",
                    "Creating properties for the information found");
            Properties properties = new Properties();
            properties.setProperty("name", szApplianceName);
            // Category is stored as the decimal string of the integer constant, since Properties
            // holds only strings.
            properties.setProperty("category", Integer.toString(Unit.TYPE_APPLIANCE));
            properties.setProperty("type", m_nmm.getId("dsview"));

            properties.setProperty("ipAddress1", session.getAddress());

            properties.setProperty("sysDescr", szSysDescr);
            properties.setProperty("sysObjectId", szSysObjectId);
            properties.setProperty("sysContact", szSysContact);
            properties.setProperty("sysName", szSysName);
            properties.setProperty("sysLocation", szSysLocation);

            properties.setProperty("modelNumber", szModel);
            properties.setProperty("serialNumber", szSerialNumber);

            properties.setProperty("totalOutlets", szTotalOutlets);
            properties.setProperty("switchedOutlets",szSwitchedOut);
            properties.setProperty("switchedOutletStatus", szOutletStatus);
            properties.setProperty("monitoredOutlets", szMonitoredOut);

            properties.setProperty("totalPhases", szPhases);
            properties.setProperty("totalBanks", szBanks);

            // The MAC key is added only when a MAC was found, so readers of "macAddress1" must
            // handle its absence.
            if (szMacAddress.length() != 0)
                properties.setProperty("macAddress1", szMacAddress);

            Trace.logInfo("ApcDiscoverSupport:getApplianceProperties", "Found the following properties: "
                    + properties);
            return properties;
        }
        catch (SnmpOperationException soe)
        {
            // convert from SnmpOperationException to NmmCommunicationException
            Trace.logError("ApcDiscoverSupport:getApplianceProperties", "Mib Access failed", soe);
            // The SNMP exception is kept as the cause so the caller can still inspect the original
            // failure.
            throw new NmmCommunicationException(soe);
        }
    }

    /**
     * Get the APC outlet information
     * 
     * @param session
     *            ApplianceSnmpSession
     * @param applianceProperties
     *            Properties
     * @return A List of Outlet objects
     * @throws NmmCommunicationException
     */
    protected List getOutletInfo(ApplianceSnmpSession session, Properties applianceProperties)  throws NmmCommunicationException
    {
        // The resource handler is needed only by the fallback branch that invents outlet names.
        ResourceHandler rh = ResourceHandler.getInstance();
        try
        {
            List outletInfoList = new ArrayList();
            String szStatusOutlets  = applianceProperties.getProperty("switchedOutletStatus");
            String szMonitoredOutlets = applianceProperties.getProperty("monitoredOutlets");

            // if it's a switched device, get the data from the status table, if not, get the data from the monitored table...
            if ( ( szStatusOutlets != null ) && ( !szStatusOutlets.equalsIgnoreCase("0") ) )
            {
                // Switched path: the status table gives a name, state, phase and bank per outlet.
                // A count string counts as zero only when it is exactly "0", so a missing count or
                // any other string leads to the monitored check or the fallback.
                HashSet set = new HashSet();
                set.add("rPDUOutletStatusIndex[]");
                set.add("rPDUOutletStatusOutletName[]");
                set.add("rPDUOutletStatusOutletState[]");
                set.add("rPDUOutletStatusOutletPhase[]");
                set.add("rPDUOutletStatusOutletBank[]");

                Trace.logInfo("ApcRpduDiscoverSupport:getSpcSocketInfo",
                        "Sending SNMP request to get SPC socket information");
                MibMap mibMapTable = session.get(set);

                // The index column comes back as its own MibMap, and each entry value is an
                // Integer index used to build the row keys; index 3, for example, reads
                // "rPDUOutletStatusOutletName[3]".
                MibMap mibMapIndexes = (MibMap) mibMapTable.get("rPDUOutletStatusIndex[]");

                Trace.logInfo("ApcRpduDiscoverSupport:getSpcSocketInfo", "Evaluating the data returned...");
                Iterator iter = mibMapIndexes.entrySet().iterator();
                while (iter.hasNext())
                {
                    Map.Entry mapEntry = (Map.Entry) iter.next();
                    Integer integerIndex = (Integer) mapEntry.getValue();
                    String szName = (String) mibMapTable.get("rPDUOutletStatusOutletName[" + integerIndex + "]");

                    Trace.logInfo("AbstractDiscoverSupport:getSpcSocketInfo", "Discovered Outlet="
                            + integerIndex.intValue() + " Name=" + szName);

                    // State, phase and bank are passed to Outlet as strings; a row missing any of
                    // these columns throws NullPointerException here, which the
                    // SnmpOperationException handler does not catch.
                    String status = mibMapTable.get("rPDUOutletStatusOutletState[" + integerIndex + "]").toString();
                    String phase = mibMapTable.get("rPDUOutletStatusOutletPhase[" + integerIndex + "]").toString();
                    String bank = mibMapTable.get("rPDUOutletStatusOutletBank[" + integerIndex + "]").toString();

                    Outlet outletInfo = new Outlet(integerIndex, szName, status, phase, bank);
                    outletInfoList.add(outletInfo);
                }
            }
            else // measured device
            {
                if ( ( szMonitoredOutlets != null ) && ( !szMonitoredOutlets.equalsIgnoreCase("0") ) )
                {
                    // Monitored path: only index and name are read, because the outlets are not
                    // switched and have no state, phase or bank to query.
                    HashSet set = new HashSet();
                    set.add("rPDUOutletConfigMonitoredIndex[]");
                    set.add("rPDUOutletConfigMonitoredName[]");

                    Trace.logInfo("ApcRpduDiscoverSupport:getSpcSocketInfo",
                                  "Sending SNMP request to get Monitored information");

                    MibMap mibMapTable = session.get(set);

                    MibMap mibMapIndexes = (MibMap) mibMapTable.get("rPDUOutletConfigMonitoredIndex[]");

                    Trace.logInfo("ApcRpduDiscoverSupport:getOutletInfo", "Evaluating the data returned...");
                    Iterator iter = mibMapIndexes.entrySet().iterator();
                    while (iter.hasNext())
                    {
                        Map.Entry mapEntry = (Map.Entry) iter.next();
                        Integer integerIndex = (Integer) mapEntry.getValue();
                        String szName = (String) mibMapTable.get("rPDUOutletConfigMonitoredName[" + integerIndex + "]");

                        Trace.logInfo("AbstractDiscoverSupport:getSpcSocketInfo", "Discovered Outlet="
                                + integerIndex.intValue() + " Name=" + szName);

                        // just set some default phase and bank info.  There won't be any to in these devices anyway since they are not switched
                        Outlet outletInfo = new Outlet(integerIndex, szName, "on", "1", "0");
                        outletInfoList.add(outletInfo);
                    }
                }
                else  // no big info about the outlets.. lets just create outlets?
                {
                    // Fallback when neither table has rows: outlets are numbered from 1 to the
                    // total count, each named with the configured default text plus its number, so
                    // a total of 8 gives names ending " 1" through " 8".
                    String outProperty = rh.getResource("outlet.default.name");
                    String szTotalOutlets = applianceProperties.getProperty("totalOutlets");
                    // A total of "0" yields an empty list; a non-numeric total throws
                    // NumberFormatException, which is not converted to NmmCommunicationException.
                    int outletCount = Integer.parseInt(szTotalOutlets);

                    for ( int i = 1; i <= outletCount; i++ )
                    {
                       // just set some default phase and bank info.  There won't be any to in these devices anyway since they are not switched
                       String szName = outProperty + " " + i;
                       Outlet outletInfo = new Outlet(i, szName, "on", "1", "0");
                       outletInfoList.add(outletInfo);
                    }
                }
            }
            // The list may be empty but is never null, and its order follows the iteration order
            // of the index map or the counting loop.
            return outletInfoList;
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError("ApcRpduDiscoverSupport:getSpcSocketInfo", "Mib Access failed", soe);
            throw new NmmCommunicationException(soe);
        }
    }

    /**
     * Convert the Properties and list of Outlet objects to a
     * DiscoveredUnit.
     * 
     * @param applianceProperties
     *            Properties of the APC
     * @param alOutletInfo
     *            List of Outlet objects
     * @return the DiscoveredUnit of the appliance
     */
    protected DiscoveredUnit createDiscoveredUnit(Properties applianceProperties, List alOutletInfo)
    {
        // create DiscoveredUnit
        DiscoveredUnit duAppliance = new DiscoveredUnit(applianceProperties);

        // see if the name is the default name
        String szMacAddress = duAppliance.getMacAddress();
        // The default-name check compares the unit's MAC and full name against the inherited name
        // pattern and MAC index fields, so it depends on those being set before discovery.
        boolean bIsDefaultName = isDefaultName(szMacAddress, m_szApplianceNamePattern, duAppliance
                .getFullName(), m_nApplianceMacIndex);
        duAppliance.setIsDefaultName(bIsDefaultName);

        // see if it's managable
        duAppliance.setIsManagable(isManagable(applianceProperties));

        Trace.logInfo("ApcDiscoverSupport:createDiscoveredUnit", "Appliance name="
                + duAppliance.getFullName() + " isDefaultName=" + duAppliance.isDefaultName()
                + " isManagable=" + duAppliance.isManagable());

        // create the connections and target devices if we have outlet information
        if (alOutletInfo != null)
        {
            // getOutletInfo never returns null, so from discover this branch always runs; the
            // check matters only for other callers.
            Trace.logInfo("ApcDiscoverSupport:createDiscoveredUnit", "Creating cascade and power connections...");
            createPowerConnections(duAppliance, alOutletInfo);
        }

        return duAppliance;
    }

    /**
     * Create power connections for the given APC appliance.
     * 
     * @param duAppliance
     *            The appliance
     * @param alOutletInfo
     *            List of Outlet objects
     */
    protected void createPowerConnections(DiscoveredUnit duAppliance, List alOutletInfo)
    {
        // create power connections and target devices
        int powerConnectionType = 3;
        // A controlled-outlet count of exactly "0" selects connection type 100 for every outlet,
        // otherwise type 3 is used. The lookup throws NullPointerException if the unit lacks
        // "switchedOutlets", which getApplianceProperties always sets.
        if ( duAppliance.getProperty( "switchedOutlets" ).equalsIgnoreCase("0") )
        {
            powerConnectionType = 100;
        }

        // Each outlet becomes its own target device, joined to the appliance by one power
        // connection, so the connection count equals the outlet count.
        Iterator iterOutlets = alOutletInfo.iterator();
        while (iterOutlets.hasNext())
        {
            Outlet outletInfo = (Outlet) iterOutlets.next();

            // create the target device for the outlet
            DiscoveredUnit duTargetDevice = new DiscoveredUnit(outletInfo.getName(), Unit.TYPE_TARGET_DEVICE);

            // Target names come from the outlet data, never from a device default, so they are
            // marked as non-default; online status mirrors the outlet's on/off state.
            duTargetDevice.setIsDefaultName(false);
            duTargetDevice.setIsStatusOnline(outletInfo.isOutletOn());

            Trace.logInfo("ApcRpduDiscoverSupport:createPowerConnections", "Power TD name="
                    + duTargetDevice.getFullName() + " isDefaultName=" + duTargetDevice.isDefaultName());

            // The socket number serves both as the integer port and, as a decimal string, as the
            // label on each side of the connection.
            String szUserSidePortLabel = ""+outletInfo.getSocketNumber();
            int nSocketNumber = outletInfo.getSocketNumber();

            // The connection carries the appliance and its socket on one side and the new target
            // device on the other, with the chosen type for all outlets of this unit.
            DiscoveredConnection dcPower = new DiscoveredConnection(duAppliance, nSocketNumber, szUserSidePortLabel,
                    duTargetDevice, -1, "", "" + nSocketNumber, powerConnectionType, null);

            duAppliance.addConnection(dcPower);
        }

        Trace.logInfo("AbstractDiscoverSupport:createPowerConnections", " total power connections="
                + duAppliance.getConnections().size());
    }

    /**
     * Determine if the APC is managable.
     * 
     * @param applianceProperties
     *            Properties of the APC
     * @return boolean
     */
    protected boolean isManagable(Properties applianceProperties)
    {
    
        // All comparisons below use compareTo, so matching is exact and case-sensitive: "TrustAll"
        // does not count as "trustall".
        final String TRUSTALL_MODE           = "trustall";
        final String SECURE_MODE             = "secure"; 
        final String UNASSIGNED_CREDENTIALS  = "unassigned";
        final String ASSIGNED_CREDENTIALS    = "assigned"; 
    
        // No security settings at all counts as managable. Otherwise the
        // device is managable in trustall mode, or in secure mode while its
        // credentials are still unassigned.
        String  szSecurityMode        = applianceProperties.getProperty("securityMode");
        String  szSecurityCredentials = applianceProperties.getProperty("securityCredentials");
        // Outcomes: both keys absent gives true; exactly one present gives false; both present
        // gives true only for "trustall", or "secure" with "unassigned". getApplianceProperties
        // sets neither key, so Properties built there take the first branch.
        if ((null == szSecurityMode) && (null == szSecurityCredentials))
        {
            return true;
        }
        else if ((null == szSecurityMode) || (null == szSecurityCredentials))
        {
            return false;
        }
        if (szSecurityMode.compareTo(TRUSTALL_MODE) == 0)
        {
            return true;
        }
        else if ( 
                (szSecurityMode.compareTo(SECURE_MODE) == 0) && 
                (szSecurityCredentials.compareTo(UNASSIGNED_CREDENTIALS) == 0)
        )
        {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the units found on an IPv6 prefix, an empty list when devices answered but none
     * matched or discovered, or null when the multicast discovery never succeeded.
     */
    @Override
    public List<DiscoveredUnit> discoverByRange(Map entityMap, Map info) throws NmmOperationException
    {
        Trace.logInfo("ApcDiscoverSupport:discoverByRange", "Entered for "+m_nmm.getId("uniqueId"));
    
        // Both the network address and the prefix bits are required strings in the entity map; a
        // missing or empty value ends the call before any network traffic.
        String ipV6Net = (String) entityMap.get("AvctDiscoverIpv6Network");
    
        if ((null == ipV6Net) || (0 == ipV6Net.length()))
        {
            Trace.logInfo("ApcDiscoverSupport:discoverByRange", "No IPV6 Address entered");
            throw new NmmOperationException("No IPV6 Range passed");
        }
    
        String prefixLen = (String) entityMap.get("AvctDiscoverIpv6Bits");
        if ((null == prefixLen) || (0 == prefixLen.length()))
        {
            Trace.logInfo("ApcDiscoverSupport:discoverByRange", "No IPV6 Prefix Length entered");
            throw new NmmOperationException("No IPV6 Prefix Length entered");
        }
    
        // Get the full InetAddress of the entered address
        InetAddress ia = null;
        // The 64 default is always overwritten by the parsed value or left behind by an exception,
        // so it never reaches discovery.
        int prefixLength = 64;
        try
        {
            ia = InetAddress.getByName(ipV6Net);
            prefixLength = Integer.parseInt(prefixLen);
        }
        catch (UnknownHostException uhe)
        {
            Trace.logInfo("ApcDiscoverSupport:discoverByRange", "Could not convert " + ipV6Net
                    + " to an InetAddress ");
            throw new NmmOperationException("Could not convert address");
        }
        catch (NumberFormatException nfe)
        {
            throw new NmmOperationException("Prefix length " + prefixLen + " is not a number");
        }
    
        // Determine the multicast address to use for Discovery
        String mcAddr = "ff0E::ffff:3211";
        // The multicast scope follows the entered address: global scope by default,
        // organization-local scope for a site-local address, link-local scope for a link-local
        // address.
        if (ia.isSiteLocalAddress())
        {
            mcAddr = "ff08::ffff:3211";
        }
        else if (ia.isLinkLocalAddress())
        {
            mcAddr = "ff02::ffff:3211";
        }
    
        AidpDiscoverInfo[] adi = null;
    
        // attempt multiple attempts at discovering just in case port is blocked
        // momentarily
        boolean done = false;
        int retries = 0;
        // A BindException is retried up to five attempts with waits of 6, 12, 18, 24 and 30
        // seconds, about 90 seconds in all; the wait after the fifth failure runs before the loop
        // ends.
        while ((!done) && (retries <= 4))
        {
            try
            {
                // A fresh session is created on each attempt, so a failed bind does not carry over
                // to the next try.
                AidpSession sess = new AidpSession(InetAddress.getByName(mcAddr));
                adi = sess.discoverIPV6(ia, prefixLength);
                done = true;
            }
            catch (UnknownHostException uhe)
            {
                Trace.logInfo("ApcDiscoverSupport:discoverByRange", "Could not convert " + mcAddr
                        + " to an InetAddress ");
                // An unparsable multicast address and any other IOException end discovery at once;
                // only BindException is retried.
                throw new NmmOperationException("Could not convert address");
            }
            catch (BindException be)
            {
                Trace
                        .logInfo("ApcDiscoverSupport:discoverByRange",
                                "Received a BindException on the discoverIPV6 call "+m_nmm.getId("uniqueId"));
                retries++;
            }
            catch (IOException ioe)
            {
                Trace.logInfo("ApcDiscoverSupport:discoverByRange",
                        "Received an IOException on the discoverIPV6 call");
                throw new NmmOperationException(ioe.getMessage());
            }
    
            if (!done)
            {
                try
                {
                    // The wait grows with the retry count, 6000 ms per retry so far.
                    Thread.sleep(6000 * retries);
                }
                catch (InterruptedException ee)
                {
                    // The interrupt flag is restored for callers, and the loop stops at once with
                    // nothing found.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // Exhausted retries are only logged; adi stays null, so the method ends with the null
        // return.
        if (!done)
        {
            Trace.logInfo("ApcDiscoverSupport:discoverByRange", "Failed on retries for Nmm ID:"+m_nmm.getId("uniqueId"));
        }
    
        ArrayList<DiscoveredUnit> duList = new ArrayList<DiscoveredUnit>();
    
        // Discover for each device found and add to list
        if (adi != null)
        {
            // Each reported model, turned into a string, must be in the Nmm's "aidp" id set; other
            // devices are ignored.
            Set ids = m_nmm.getIds("aidp");
    
            for (int i = 0; i < adi.length; i++)
            {
                String aidpType = "" + adi[i].getModel();
    
                if (ids.contains(aidpType))
                {
                    // Each device gets a copy of the entity map, so the caller's map is not
                    // changed and addresses do not leak between devices.
                    Map newMap = new HashMap();
                    newMap.putAll(entityMap);
    
                    newMap.put("AvctAddress", adi[i].getIpAddress().toString());
                    // This calls the inherited map-based discover with the device address placed
                    // under "AvctAddress"; a null result is skipped rather than added.
                    DiscoveredUnit du = discover(newMap, info);
                    if (du != null)
                    {
                        duList.add(du);
                    }
                }
            }
            Trace.logInfo("ApcDiscoverSupport:discoverByRange", "Leaving for "+m_nmm.getId("uniqueId"));
            return duList;
        }
        Trace.logInfo("ApcDiscoverSupport:discoverByRange", "Leaving for "+m_nmm.getId("uniqueId")+", returning NULL");
        // Null here means discovery itself failed, as distinct from an empty list of devices.
        return null;
    }
    
    public int computeNetPrefixLen(InetAddress ia)
    {
        byte[] addr = ia.getAddress();
        int len = addr.length;
    
        // Total Number of significant bits
        int mask = (len * 8);
        int i = len - 1;
    
        // Scan from the last byte towards the first
        for (i = (len - 1); i >= 0; i--)
        {
            byte currByte = addr[i];
    
            byte checkMask = 1;
            for (int j = 0; j < 8; j++)
            {
                if ((currByte & checkMask) == checkMask)
                {
                    // Setting i to -1 ends the outer loop too: the break leaves the inner loop,
                    // and the outer decrement then makes i negative.
                    i = -1;
                    break;
                }
    
                // Reduce Number of significant bits
                mask--;
                // After seven shifts the mask is the byte 0x80, which is negative; the test still
                // works because both operands are sign-extended the same way when promoted to int.
                checkMask = (byte) (checkMask << 1);
            }
        }
        return mask;
    }
}
