package com.valtarex.apcIpduPlugin;

import com.valtarex.apcIpduPlugin.helpers.EnrollmentHelper;
import com.valtarex.apcIpduPlugin.helpers.PowerMgmtHelper;
import com.valtarex.apcIpduPlugin.helpers.PushPullHelper;
import com.valtarex.apcIpduPlugin.network.PluginSnmpConnection;
import com.valtarex.apcIpduPlugin.nmms.configtemplates.ConfigTemplateSupport;
import com.valtarex.apcIpduPlugin.nmms.discover.DiscoverHelper;
import com.valtarex.apcIpduPlugin.nmms.discover.DiscoveredConnection;
import com.valtarex.apcIpduPlugin.nmms.discover.DiscoveredUnit;
import com.valtarex.apcIpduPlugin.nmms.interfaces.ConfigFileFeatureInterface;
import com.valtarex.apcIpduPlugin.nmms.interfaces.DataFeatureInterface;
import com.valtarex.apcIpduPlugin.nmms.interfaces.DiscoverFeatureInterface;
import com.valtarex.apcIpduPlugin.nmms.interfaces.UpgradeFeatureInterface;
import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.apcIpduPlugin.nmms.model.User;
import com.valtarex.apcIpduPlugin.pushpull.PushPullObject;
import com.valtarex.apcIpduPlugin.services.Nmm;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;
import com.valtarex.apcIpduPlugin.services.NmmService;
import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.protocols.snmp.AsnObjectIdentifier;
import com.valtarex.protocols.snmp.ExceptionInvalidIndex;
import com.valtarex.protocols.snmp.ExceptionUnknownMibName;
import com.valtarex.protocols.snmp.ExceptionVarBindIncompatibleSyntax;
import com.valtarex.protocols.snmp.Mib;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Configuration entry point for the plugin. It resolves the Nmm for a unit and delegates
 * discovery, file, upgrade and data requests to that Nmm's feature interfaces, returning results
 * as Avct-keyed maps.
 */
public class apcIpduPluginConfigManagementInterface implements ConfigManagementInterface
{
	public static final String TRACE_CONTEXT = "apcIpduPlugin";
	
	private apcIpduPlugin m_pluginMain;
	
	private static Integer m_UnitSyncCounter= new Integer(0);
    private static Boolean m_bUseUnitSyncDefaultInfo = Boolean.TRUE;
    private static Boolean m_bAddConn = false;

    /**
     * These names are used as keys in the AvctExtendedProperties map built during discovery.
     */
    public static final String 
        MONITORED_PDU            = "apcRpduMonitored";
    public static final String 
        SWITCHED_PDU             = "apcRpduSwitched";
    public static final String 
        MONITORED_SWITCHED_PDU  = "apcRpduMonitoredAndSwitched";
    public static final String 
        TOTAL_OUTLETS            = "apcRpduTotalOutlets";
    public static final String 
        TOTAL_PHASES             = "apcRpduTotalPhases";
    public static final String 
        TOTAL_BANKS              = "apcRpduTotalBanks";
    public static final String 
        TOTAL_STATUS_OUTLETS     = "apcRpduStatusOutlets";
    public static final String
        TOTAL_SWITCH_OUTLETS     = "apcRpduSwitchedOutlets";
    public static final String 
        TOTAL_MONITORED_OUTLETS  = "apcRpduMonitoredOutlets";
    public static final String 
        METERED_CONNECTION_TYPE     = "powerConnectionMeteredOnly";

	/**
	 * @param plugInAddOn 
	 */
	public apcIpduPluginConfigManagementInterface( apcIpduPlugin plugInAddOn )
	{
		m_pluginMain = plugInAddOn;
	}
		
	/**
	 * Discovers a unit.
	 * 
	 * The classification of the search criteria is found with the key 'AvctClassification';
	 * the allowable values are 'avctConfiguredDiscovery', 'avctUnit' and 'avctRangeDiscovery'.
	 * If the search criteria has some other classification (or no classification), a
	 * DSViewException is thrown.
	 * 
	 * If the AvctAsmpStatus of the info map is 'avctNotResponding', a DSViewException with the
	 * message "avctNotResponding" is thrown.
	 * 
	 * @param entityMap		A map containing the various parameters we will use to discover our units.
	 * 
	 * @return A List of results from the discovery of physical entities
	 */
    public List discovery( Map entityMap, Map info ) throws DSViewException
	{
    	List listReturn = new ArrayList();
    	
    	Trace.logInfo( TRACE_CONTEXT, "apcIpduPluginConfigManagementInterface.discovery() called" );
    	
    	// Make certain we have a Classification in the discoveryArguments
    	String szClassification = (String)entityMap.get( "AvctClassification" );
    	if( szClassification == null )
    	{
    		// A missing or unrecognised classification is rejected with error code 1001.
    		throw new DSViewException( 1001 );
    	}
    	else if( ! ( szClassification.equals( "avctConfiguredDiscovery" ) ) &&
    			 ! ( szClassification.equals( "avctUnit" ) ) &&
                 ! ( szClassification.equals( "avctRangeDiscovery" ) ) )
    	{
    		throw new DSViewException( 1001 );
    	}
    	else
    	{
            // If this unit is currently off-line, toss an exception
            String status = (String)info.get( "AvctAsmpStatus" );
            // The not-responding check runs before any SNMP traffic, so an off-line unit fails
            // fast with a DSViewException.
            if( status != null && status.equals( "avctNotResponding" ) )
            {
                throw new DSViewException( "avctNotResponding" );
            }
    		Trace.logInfo( "apcIpduPluginConfigManagementInterface:discovery", "calling configuredDiscovery" );
            listReturn = configuredDiscovery( entityMap, info );
    	}
    	
    	return listReturn;
    }
    
    public List configuredDiscovery( Map entityMap, Map info )
    	throws DSViewException
    {
        List lReturn = new ArrayList();
        
        Trace.logInfo( TRACE_CONTEXT, "apcIpduPluginConfigManagementInterface.configuredDiscovery() called" );

        Map unit = new HashMap();
        List connMaps = new ArrayList();
        DiscoveredUnit du = null;
        Nmm nmm = null;
        String szCommunity = null;
        String ipAddress = (String)entityMap.get("AvctAddress");
        String type = (String)entityMap.get("AvctType");

        try {
            // The read community is resolved in order: top-level AvctReadCommunity, then
            // AvctExtendedProperties, then "public". It is written back into entityMap so the SNMP
            // lookup and the discover feature below see the same value.
            szCommunity = (String)entityMap.get( "AvctReadCommunity" );
            if( szCommunity == null )
            {
                Map extProps = (Map)entityMap.get("AvctExtendedProperties");
                if(extProps != null && extProps.containsKey("AvctReadCommunity"))
                {
                    szCommunity = (String)extProps.get("AvctReadCommunity");
                    entityMap.put("AvctReadCommunity", szCommunity);
                }
                else
                {
                    szCommunity = "public";
                    entityMap.put("AvctReadCommunity", szCommunity);
                }
            }

            String sysObjId = DiscoverHelper.getSysObjectIdViaSnmp( ipAddress, szCommunity, info, entityMap);
            nmm = NmmService.getInstance().findNmmBySysObjId(sysObjId);

            // An unknown sysObjectID, a missing Discover feature, a null unit and an
            // NmmOperationException all end discovery with an empty list instead of an exception.
            if (nmm == null) {
                Trace.logInfo(TRACE_CONTEXT, "configuredDiscovery() no Nmm found for " + sysObjId);
                return new ArrayList();
            }
        
            // The type from the matched Nmm replaces any AvctType passed in. It is stored in
            // entityMap before discover() is called.
            type = nmm.getId("nmmApiType");

            //Set AvctType in entityMap so Discover feature interface knows what kind of unit to discover
            entityMap.put("AvctType", type);
        
            DiscoverFeatureInterface dfi = (DiscoverFeatureInterface)nmm.getFeatureInterface("Discover");
        
            if (dfi == null) {
                return new ArrayList();
            }
        
            du = dfi.discover(entityMap, info);

            if (du == null) {
                Trace.logInfo(TRACE_CONTEXT, "dfi.disocver returned a null unit for " + ipAddress);
                // Collections.EMPTY_LIST is immutable, so callers must not add to the list
                // returned on this path.
                return Collections.EMPTY_LIST;
            }
            // AvctSnmpStatus is only set to responding once a unit has actually been discovered.
            info.put("AvctSnmpStatus", "avctResponding");
            
        } catch (NmmOperationException noe) {
            Trace.logError(TRACE_CONTEXT, "configuredDiscovery() error", noe);
            return new ArrayList();
        }
        
        unit.put( "AvctClassification", "avctUnit" );
        unit.put( "AvctName", du.getName() );
        unit.put( "AvctAddress", du.getAddress() );
        unit.put( "AvctType", du.getType() );
        // This second put replaces the type reported by the discovered unit, so the stored
        // AvctType is always the Nmm's nmmApiType.
        unit.put( "AvctType", type );
        unit.put( "AvctMacAddress", du.getMacAddress() );
        
        // Add category information
        ArrayList categories = new ArrayList();
        categories.add("avctCategoryController");
        categories.add("avctCategoryAppliance");        
        categories.add("avctCategoryPdu");
        unit.put( "AvctCategory", categories );
        
        unit.put( "AvctMigrationNeeded", "false" );
        // The list is stored in the unit map while still empty. It is filled afterwards through
        // the same reference by addTarget, so it must not be replaced by a new list.
        unit.put( "AvctZConnections", connMaps );
        
        unit.put( "AvctPartNumber", du.getPartNumber() );
        unit.put( "AvctSerialNumber", du.getSerialNumber() );
        unit.put( "AvctAssetTag", du.getAssetTag() );
        unit.put( "AvctModel", du.getModelNumber() );
        // The Telnet port is always reported as 23.
        unit.put( "AvctTelnetPort", new Integer( 23 ) );
        // Descriptions longer than 64 characters are cut to their first 64; for example, 100
        // characters become 64. A description of exactly 64 characters is kept whole. AvctNotes
        // always receives the full text.
        if (du.getSysDescription().length() > 64) {
        	unit.put( "AvctDescription", du.getSysDescription().substring(0, 64) );
        } else {
        	unit.put( "AvctDescription", du.getSysDescription() );
        }
        unit.put( "AvctNotes", du.getSysDescription() );

        unit.put( "AvctIsManagable", du.isManagable() );

        Map extProps = new HashMap();
        
        extProps.put(SWITCHED_PDU, new Boolean( du.isSwitchedUnit()));
        extProps.put(MONITORED_PDU, new Boolean( du.isMonitoredUnit()));

        extProps.put(TOTAL_PHASES, du.getProperty("totalPhases"));
        extProps.put(TOTAL_BANKS, du.getProperty("totalBanks"));
        extProps.put(TOTAL_OUTLETS, du.getProperty("totalOutlets"));
        extProps.put(TOTAL_STATUS_OUTLETS, du.getProperty("switchedOutletStatus"));
        extProps.put(TOTAL_SWITCH_OUTLETS, du.getProperty("switchedOutlets"));
        extProps.put(TOTAL_MONITORED_OUTLETS, du.getProperty("monitoredOutlets"));

        extProps.put( "AvctLicenseType", "avctLicenseTypeAddon3rdPartyPmds");
        extProps.put( "AvctReadCommunity", szCommunity);

        // Without an explicit write community, "private" is stored.
        if (entityMap.containsKey("AvctWriteCommunity")) {
            extProps.put("AvctWriteCommunity", entityMap.get("AvctWriteCommunity"));
        } else {
            extProps.put("AvctWriteCommunity", "private");
        }
        //default to SNMPv1 if it is not specified
        if(!entityMap.containsKey("AvctSNMPversion"))
        	extProps.put( "AvctSNMPversion", "SNMPv1");
        else if("SNMPv3".equalsIgnoreCase((String)entityMap.get("AvctSNMPversion")))
        {
        	extProps.put( "AvctSNMPversion", "SNMPv3");
        	extProps.put( "AvctAuthPassword", entityMap.get("AvctAuthPassword"));
        	extProps.put( "AvctAuthProtocol", entityMap.get("AvctAuthProtocol"));
        	extProps.put("AvctPrivPassword", entityMap.get("AvctPrivPassword"));
        	extProps.put("AvctPrivProtocol", entityMap.get("AvctPrivProtocol"));
        	extProps.put("AvctSecurityLevel", entityMap.get("AvctSecurityLevel"));
        	extProps.put("AvctUserName", entityMap.get("AvctUserName"));
        }
        else
        	extProps.put( "AvctSNMPversion", "SNMPv1");
            
        unit.put( "AvctExtendedProperties", extProps );
        
        // Each discovered connection becomes one entry in the AvctZConnections list of the unit.
        Iterator iter = du.getConnections().iterator();
        while( iter.hasNext() )
        {
        	DiscoveredConnection dc = (DiscoveredConnection)iter.next();
        	addTarget( dc, connMaps );
        }
        
        lReturn.add( unit );
        
        return( lReturn );    	
    }
    
    public List discoveryByRange(Map entityMap, Map discoveryInfoMap) throws DSViewException{

    	Trace.logInfo(TRACE_CONTEXT, "discoverByRangefor apcIpduPlugin");
    	// Range discovery always returns null.
    	return null;
    }
    
    private void addTarget( DiscoveredConnection dc, List connMaps )
    {
    	Map conn = new HashMap();
    	// The map is added to the list before it is filled; callers read it only after this method
    	// returns.
    	connMaps.add( conn );
    	
    	conn.put( "AvctClassification", "avctConnection" );
    	conn.put( "AvctAEndPort", new Integer( dc.getUserSidePort() ) );
        conn.put( "AvctAEndLabel", dc.getUserSideLabel() );
    	conn.put( "AvctZEndPort", new Integer( dc.getTargetSidePort() ) );
        conn.put( "AvctZEndLabel", dc.getTargetSideLabel() );
    	conn.put( "AvctIdentifier", dc.getConnectionId() );
    	// All connections on a power unit are power connections.
    	conn.put( "AvctType", "avctPower" );

    	if (dc.isOnlineConnection()) {
    	    conn.put("AvctStatus", "avctOnline");
    	} else {
    	    conn.put("AvctStatus", "avctOffline");
    	}

    	Map endPoint = new HashMap();
    	
    	DiscoveredUnit du = dc.getTargetSideUnit();
    	// A connection without a target-side unit gets no AvctZEnd key at all.
    	if( du != null )
    	{
    		endPoint.put( "AvctClassification", "avctUnit" );
    		endPoint.put( "AvctName", du.getName() );

            if (du.isStatusOnline()) {
                endPoint.put("AvctPowerStatus", "avctOn");
            } else {
                endPoint.put("AvctPowerStatus", "avctOff");
            }
            conn.put( "AvctZEnd", endPoint );

            ArrayList categories = new ArrayList();
            categories.add("avctCategoryTargetDevice");
            endPoint.put("AvctCategory", categories );
    	}
    	
    	return;
    }

	/**
	 * Allows the plug-in to provide indicator information about an enrolled unit.
	 * 
	 * @param entityMap The same map sent to enroll, etc. which provides the relevant information about
	 * the unit.
	 * 
	 * @return An empty Map.
	 */
	public Map getIndicators( Map entityMap ) throws DSViewException
	{
		// The result is always an empty map, whatever the classification.
		Trace.logInfo( TRACE_CONTEXT, "DsrConfigManagementInterface.getIndicators() called - " + m_UnitSyncCounter );

		// Make certain we have a Classification in the enrollment information
		String szClassification = (String)entityMap.get( "AvctClassification" );
		// we do not need the indicators for traps now.
		if( szClassification.equals( "avctUnit" ) || szClassification.equals("avctTrap") )
		{
		}
		else
		{
		}
		return( new HashMap() );
	}
	
	/**
	 * Function called when a unit's name changes (pushed to the unit).
	 * 
	 * @param entityMap	The Map containing information about the unit.
	 * @param namesMap	A map of items that needs to be pushed to the unit.
	 * @return A Map whose keys are the same as the keys on the namesMap, and whose values are
	 * avctSuccess or avctFailed.
	 */
	public Map pushNames( Map entityMap, Map namesMap ) throws DSViewException {
		Map mapPushNameResults = new HashMap();

		// Make certain we have a Classification in the enrollment information
		String szClassification = (String)entityMap.get( "AvctClassification" );
		
		// Only avctUnit entities are pushed. Any other classification returns an empty map, and a
		// null classification makes the equals call throw.
		if( szClassification.equals( "avctUnit" ) ) {
			PluginSnmpConnection conn = new PluginSnmpConnection();

			try {
                Unit unit = new Unit(entityMap);
				conn.openConnection(unit);
			
				Iterator iter = namesMap.keySet().iterator();
				while( iter.hasNext() ) {
					String entity = (String)iter.next();
					PushPullObject po = PushPullHelper.parseEntityString(m_pluginMain.getDSViewInterface(), unit, entity, (String)namesMap.get(entity));

					// Each name is pushed on its own, so one failure marks only that entity
					// avctFailed and the remaining names are still pushed.
					try {
						po.pushName( conn );
						mapPushNameResults.put(entity, "avctSuccess");
					} catch (Exception ex) {
						mapPushNameResults.put(entity, "avctFailed");
					}
				}
				
				// The connection is closed before the four-second pause. The finally block closes
				// it again and ignores any error from that second close.
				conn.closeConnection();
				Thread.sleep(4000);
			} catch (Exception ex) {
				// A failure outside the per-name loop adds the extra key "1" with avctFailed, next
				// to any per-entity results already recorded.
				mapPushNameResults.put("1", "avctFailed");
			} finally {
				try {
					conn.closeConnection();
				} catch (Exception e) {
					// do nothing
				}
			}
		}

		return( mapPushNameResults );
	}
	
	/**
	 * This method is invoked when a unit is enrolled.
	 * 
	 * @param entityMap The info about the unit we wish to enroll.
	 * 
	 * @param configMap The enrollment configuration.
	 * 
	 * @return A Map with the classification of the enrolled unit.
	 */
	public Map enroll( Map entityMap, Map configMap ) throws DSViewException
	{
		Trace.logInfo( "apcIpduPluginConfigManagementInterface:enroll", "called" );

		Map unit = new HashMap();
		
		unit.put( "AvctClassification", "avctUnit" );

		EnrollmentHelper eh = null;

		// Enrollment failures are swallowed, and the trap destination is only set if the helper
		// was created. The result is always just the avctUnit classification.
		try
		{
			eh = new EnrollmentHelper( m_pluginMain.getDSViewInterface(), entityMap, false );
            eh.setTrapDestination(true);
		}
		catch( Exception ex )
		{
		}

		return( unit );
	}
	
	/**
	 * De-enroll a unit.
	 * 
	 * @param entityMap The map of information about the unit being de-enrolled.
	 */
	public void deenroll( Map entityMap ) throws DSViewException
	{
		Trace.logInfo( "apcIpduPluginConfigManagementInterface:deenroll", "called" );
	}
	
	/**
	 * Method to pull a file from a unit.
	 * 
	 * @param entityMap The unit from which we will retrieve the file.
	 * 
	 * @param targetMap The target map.
	 * 
	 * @param fileDescription A Map containing a description of what file we wish to retrieve.
	 * 
	 * @return A map with the key 'AvctFileDataInputstream' which has an InputStream as its value,
	 * and keys for 'AvctFileCategory' and 'AvctFileType.'
	 */
	public Map pullFile( Map entityMap, Map targetMap, Map fileDescription ) throws DSViewException
	{
        Map filePullData = new HashMap();
        filePullData.put( "AvctClassification", "avctFile" ); 		
       
		boolean isConfig = "avctConfig".equals( fileDescription.get( "AvctFileCategory" ) );
		boolean isUserConfig = "avctUserConfig".equals( fileDescription.get( "AvctFileCategory" ) );
		boolean isTemplateConfig = "avctConfigTemplate".equals( fileDescription.get( "AvctFileCategory" ) );

        try {
            Unit unit = new Unit(entityMap);
            Nmm nmm = unit.getNmm();

            // Template pulls return early with their own file type, configTemplateFile, and the
            // category.
            if (isTemplateConfig) {
                ConfigTemplateSupport tsupp = new ConfigTemplateSupport();
                
                byte[] data = tsupp.retrieveTemplate(unit);

                filePullData.put( "AvctFileDataInputstream", new ByteArrayInputStream(data)); 
                filePullData.put( "AvctFileCategory", fileDescription.get( "AvctFileCategory" ) );
                filePullData.put( "AvctFileType", nmm.getId("configTemplateFile"));
                return filePullData;
            } else if (isConfig || isUserConfig) {
                ConfigFileFeatureInterface cfi = (ConfigFileFeatureInterface)nmm.getFeatureInterface("ConfigFile");
                if (cfi == null) {
                    throw new DSViewException("Unable to find Configuration Feature interface for " + unit.getName());
                }

                // 1 = configuration file, 2 = user configuration file
                byte []data = cfi.retrieveFile(unit, isConfig ? 1 : 2);

                filePullData.put( "AvctFileDataInputstream", new ByteArrayInputStream(data));
            }

            String sConfigFileType = nmm.getId("configFile");
            String sDbFileType     = nmm.getId("userdbFile");

            // Every category except avctConfig is labelled with the userdbFile type, including
            // avctUserConfig.
            filePullData.put( "AvctFileType", isConfig ? sConfigFileType : sDbFileType);
        } catch (NmmOperationException noe) {
            Trace.logError(TRACE_CONTEXT,
                           "apcIpduPluginConfigManagementInterface.pullFile() called",
                           noe);
            throw new DSViewException("Caught NOE on pullFile", noe);
        }
		filePullData.put( "AvctFileCategory", fileDescription.get( "AvctFileCategory" ) );
		return filePullData;
	}
	
	/**
	 * Method to push a file to a unit.
	 * 
	 * @param entityMap The unit information Map for the target unit.
	 * 
	 * @param targetMap The target map.
	 * 
	 * @param fileMap A Map containing a description of what file we wish to push, with
	 * AvctFileCategory, AvctFileType and the file's data in AvctFileDataInputstream.
	 * 
	 */
	public Map pushFile( Map entityMap, Map targetMap, Map fileMap ) throws DSViewException
	{
        String fileCategory = (String)fileMap.get( "AvctFileCategory");
        
		boolean isConfig = "avctConfig".equals( fileCategory );
		boolean isFirmware = "avctFirmware".equals( fileCategory );
        boolean isTemplateConfig = "avctConfigTemplate".equals( fileCategory );

        boolean rebootNeeded = false; 

    	Trace.logInfo("ConfigFileManagement:pushFile", "file map = " + fileMap.toString());
		
        try {
            Unit unit = new Unit(entityMap);
            Nmm nmm = unit.getNmm();
            if (isTemplateConfig) {
                ConfigTemplateSupport tsupp = new ConfigTemplateSupport();

                Map resultMap = null;
                InputStream istream = (InputStream) fileMap.get("AvctFileDataInputstream");
                String szReason = (String) fileMap.get("AvctFilePushReason");
                
                // Only these two push reasons produce a result map from the template support.
                if ("avctFilePushReasonProvisioning".equals(szReason))
                {
                    resultMap =tsupp.provisionUnit(new ArrayList(Arrays.asList(new Unit[]{ unit })),
                                              istream);
                }
                else if ("avctFilePushReasonReplacement".equals(szReason))
                {

                    resultMap = tsupp.replaceUnit(unit, istream);
                }
                if (resultMap == null)
                    throw new DSViewException("Unsupported file push reason " + szReason);
                
                resultMap.put( "AvctClassification", "avctFileOperation" ); 
                return resultMap;
            } else if (isFirmware) {
                UpgradeFeatureInterface ufi = (UpgradeFeatureInterface)nmm.getFeatureInterface("Upgrade");
                
                //PM firmware pushes enter this section of the code, the filetype is given as avctCycladesPM
                String fileType = (String)fileMap.get("AvctFileType");
                // A Cyclades PM firmware file is upgraded through the Upgrade feature of the Nmm
                // found for that entity type, not through the unit's own Nmm.
                if ((fileType!=null) && (fileType.equals("avctCycladesPM"))) {
                   Nmm pmNmm = NmmService.getInstance().findNmmByEntityType(fileType);
                   ufi = (UpgradeFeatureInterface)pmNmm.getFeatureInterface("Upgrade");
                }

                // Without an Upgrade feature nothing is pushed and AvctReboot stays false.
                if (ufi != null) {
                    InputStream is = (InputStream) fileMap.get("AvctFileDataInputstream");
                    Map results = ufi.upgrade(unit, new User(), is);
                    // AvctReboot, when present, must be a Boolean or the cast fails.
                    if (results.get("AvctReboot") != null) {
                       rebootNeeded = ((Boolean)results.get("AvctReboot")).booleanValue();
                    }
                }
            } else {
                // Every category other than template and firmware is restored here. Only
                // avctConfig uses file kind 1; all others use 2.
                ConfigFileFeatureInterface cfi = (ConfigFileFeatureInterface )nmm.getFeatureInterface("ConfigFile");
                
                if (cfi == null) {
                    throw new DSViewException("Unable to find Configuration Feature interface for " + unit.getName());
                }

				InputStream is = (InputStream) fileMap.get("AvctFileDataInputstream");

                // 1 = configuration file, 2 = user configuration file
                rebootNeeded = cfi.restoreFile(unit, is, isConfig ? 1 : 2);
 
            }
        } catch (NmmOperationException noe) {
            Trace.logError(TRACE_CONTEXT,
                           "apcIpduPluginConfigManagementInterface.pullFile() called",
                           noe);
            throw new DSViewException("Caught NOE on pushFile", noe);
       }
       catch ( Exception e)
       {
    	   throw new DSViewException(e);
       }
             
       Map returnMap = new HashMap();
		returnMap.put( "AvctClassification", "avctFileOperation" );
		returnMap.put( "AvctReboot", new Boolean( rebootNeeded ) );
		
		return( returnMap );	
    }
	
	/**
	 * Function to set a unit into secure or unsecure mode.
	 * 
	 * @param unit The unit.
	 * 
	 * @param bSecure True if the unit should be enrolled in secure mode and False if not.
	 * 
	 */
	public void setSecurity( Unit unit, boolean bSecure ) throws DSViewException {
		Trace.logInfo( "apcIpduPluginConfigManagementInterface:setSecurity", "called" );

		Map entityMap = unit.getEntityMap();
			
		EnrollmentHelper eh = null;
		Map certMap = null;
		
		try {
			// Order matters here: the security mode is set first, then certificates are generated
			// and applied, and only then is the trap destination set.
			eh = new EnrollmentHelper( m_pluginMain.getDSViewInterface(), entityMap, bSecure );

			eh.setSecurityMode( bSecure );
			certMap = eh.setCertificates();
		}
		catch( Exception ex ) {
			throw new DSViewException(ex);
		}
		
		eh.updateCerts(certMap);

		try{
	        eh.setTrapDestination(true);
		}catch(Exception ex){
			// ignored
		}

	}
	
	/**
	 * Called when a unit has migrated; only logs the unit's oid and the names of its old
	 * properties, whose values may hold communities or passwords.
	 * 
	 * @param entityMap The unit info Map for the unit that has migrated.
	 * 
	 * @param oldUnitProperties The unit's properties.
	 */
	public void migrate( Map entityMap, Map oldUnitProperties) throws DSViewException
	{
		Trace.logInfo( "apcIpduPluginConfigManagementInterface:migrate", "in migrate, unit = " +entityMap.get("AvctOid") + " unit properties = " + oldUnitProperties.keySet() );
        return ;
	}
	
	/**
	 * Not supported; always returns null.
	 * 
	 * @param someMap Not used.
	 */
	public Map getData( Map entityMap, Map targetMap, Map someMap) throws DSViewException
	{
		// This overload always returns null.
		return( null );

	}
	
	/**
	 * Retrieves data shown in DSView for the first understood key of the list
	 * (AvctVersions, AvctRebootRequired or AvctMacInfo).
	 * 
	 * @param entityMap The unit for which we are interested in getting data.
	 * 
	 * @return A Map containing the data for the requested key.
	 */
	public Map getData( Map entityMap, Map targetMap, List lDataKeys) throws DSViewException
	{
        Iterator iter = lDataKeys.iterator();
		// Only the first recognised key is answered; later keys in the list are ignored. An empty
		// or fully unrecognised list yields only the avctData classification.
		while( iter.hasNext() ) {
			String szDataKey = (String)iter.next();
			if( "AvctVersions".equals(szDataKey) ) {
				Map mapVersionsData = getVersionsData(entityMap, targetMap, szDataKey);
				return( mapVersionsData );
            }
            else if ("AvctRebootRequired".equals(szDataKey) ) 
            {
				return( getRebootRequiredData(entityMap, targetMap, szDataKey) );
            }
            else if( "AvctMacInfo".equals( szDataKey ) )
            {
                // The MAC string is nested twice under the key, as {AvctMacInfo: {AvctMacInfo:
                // mac}}.
                Map dataMap = new HashMap();
                dataMap.put( szDataKey, getMacAddress( entityMap, targetMap ) );
                Map mapReturnData = new HashMap();
                mapReturnData.put( szDataKey, dataMap );
                return( mapReturnData );		
            }
		}
		// none of the keys were understood
		Map map = new HashMap();
		map.put( "AvctClassification", "avctData" );
		return( map );
	}
	
	/**
	 * This function returns the MAC address of the unit.
	 * @param entityMap
	 * @param targetMap
	 * @return
	 */
	public String getMacAddress(Map entityMap, Map targetMap) {
		
        PluginSnmpConnection session = null;
        try
        {
            Unit unit = new Unit(entityMap);
	        session = new PluginSnmpConnection(unit);
        }
        catch(NmmOperationException noe)
        {
            Trace.logError(TRACE_CONTEXT,
                           "apcIpduPluginConfigManagementInterface.getMacAddress() received nmm exception",
                           noe);
        }

        // When the Unit cannot be built, no SNMP session exists and an empty string is returned.
        if( session == null )
        {
            return "";
        }

	    String szMacAddress = getMacAddress(session);
	    session.closeConnection();
	    return szMacAddress;
	}

	/**
	 * This function returns the MAC address of a unit.
	 * @param session Pass in a valid, connected, PluginSnmpConnection.
	 * @return  MAC address, or an empty string if there was an error.
	 */
	private String getMacAddress(PluginSnmpConnection session) {
    	final String IF_TYPE       = "mib-2.interfaces.ifTable.ifEntry.ifType";
    	final String IF_PHYS_ADDRESS = "mib-2.interfaces.ifTable.ifEntry.ifPhysAddress";
    	// In the standard IANA ifType list, 6 is ethernetCsmacd. The first interface with this
    	// type supplies the MAC address, even if several exist.
    	final int IF_TYPE_ETHERNET   = 6;

    	// Any SNMP error status or one of the four caught exceptions yields an empty string. Other
    	// runtime exceptions are not caught here.
    	try {
    		// Get the first ifTable entry
    		AsnObjectIdentifier aoiIfType = Mib.NameToOid(IF_TYPE);
    		VarBind vbSend = new VarBind(IF_TYPE);
    		SnmpResponse response;
    		VarBindList vbListReturned;
    		AsnObjectIdentifier aoiNext;
    		
    		while( true ) {
    			// Get the next ifTable entry
       			response = session.getNext( vbSend );
     			
    			if( response.hasError() ) {
    				Trace.logError( "AbstractDiscoverSupport:getMacAddress", "SNMP Request failed with error code=" + response.getErrorStatus() );
    				return( "" );
    			}
    			
    			vbListReturned = response.getVarBindList();
    			
    			// Make sure it is a valid ifTable entry
    			aoiNext = Mib.NameToOid( vbListReturned.varbindAt( 0 ).getName() );
    			
    			// The walk stays in the ifType column only while the returned name still lies
    			// under the ifType prefix and is exactly one sub-identifier longer, i.e.
    			// ifType.<ifIndex>. Anything else means the column is exhausted without an
    			// Ethernet entry, and an empty string is returned.
    			if( Mib.OidCompare( aoiIfType, aoiNext ) != aoiIfType.getOidValue().length ||
    				aoiIfType.getOidValue().length + 1 != aoiNext.getOidValue().length ) {
    				// The table has ended and we couldn't find an ethernet interface
    				Trace.logInfo( "AbstractDiscoverSupport:getMacAddress", "Could not find an ethernet interface in the ifTable" );
    				return( "" );
    			}
    			
    			int nIfType = vbListReturned.varbindAt( 0 ).getIntegerValue();
    			
    			if( nIfType == IF_TYPE_ETHERNET ) {
    				// We've found an ethernet entry
    				break;
    			}
    			else {
					// Continue on to the next entry.
					vbSend = vbListReturned.varbindAt( 0 );
    			}
    		}

    		// Use the index of the ethernet entry we just got to find the entry
    		// in the ifPhysAddress table.
    		
    		int nIndex = aoiNext.getOidValue()[ aoiNext.getOidValue().length - 1 ];
    		
    		vbSend = new VarBind( IF_PHYS_ADDRESS + "." + nIndex );
			response = session.get( vbSend );
     			
    		if( response.hasError() ) {
    			Trace.logError( "AbstractDiscoverSupport:getMacAddress", "SNMP Request failed with error code=" + response.getErrorStatus() );
    			return( "" );
    		}
    			
    		vbListReturned = response.getVarBindList();
    			
    		String szMacAddress = MacAddress.getString( vbListReturned.varbindAt( 0 ).getOctetStringValue() );
			return( szMacAddress );
     	} 
    	catch( ExceptionInvalidArgument eia ) {
    		Trace.logError( "AbstractDiscoverSupport:getMacAddress", "Invalid argument", eia );
    	} 
    	catch( ExceptionUnknownMibName eumn ) {
    		Trace.logError( "AbstractDiscoverSupport:getMacAddress", "Unknown MIB name", eumn  );
    	} 
    	catch( ExceptionVarBindIncompatibleSyntax evbis ) {
    		Trace.logError( "AbstractDiscoverSupport:getMacAddress", "Incompatible syntax", evbis  );
    	} 
    	catch( ExceptionInvalidIndex eii ) {
    		Trace.logError( "AbstractDiscoverSupport:getMacAddress", "Invalid index", eii  );
    	} 
    	
    	return( "" );
    }

	/**
	 * This function returns the firmware version information of the unit.
	 * @param szDataKey The key under which the versions map is stored.
	 * @return  A map holding the firmware version of the entity under AvctVersionApp.
	 */
public Map getVersionsData(Map entityMap, Map targetMap, String szDataKey) throws DSViewException {   

    	Map map = new HashMap();
   	    map.put( "AvctClassification", "avctData" );
	    
        try
        {
       	    Unit unit = new Unit(entityMap);
            Nmm nmm = unit.getNmm();
	        DataFeatureInterface dfi = (DataFeatureInterface)nmm.getFeatureInterface("Data");

            // Without a Data feature, or on any exception, the map holds only the avctData
            // classification.
            if (dfi != null) {
                Set vars = new HashSet();
                vars.add("firmwareRev");
                Map results = dfi.get(unit, vars);

                Map versionsMap = new HashMap();
                String firmwareVersion =  (String)results.get("firmwareRev");
             
                // Only firmwareRev is requested, and it is stored as AvctVersionApp; it may be
                // null if the feature does not return it.
                versionsMap.put("AvctVersionApp", firmwareVersion);

                map.put( szDataKey, versionsMap );
            }
		}
        catch(NmmOperationException noe)
        {
            Trace.logError(TRACE_CONTEXT,
                           "apcIpduPluginConfigManagementInterface.getVersionsData() received nmm exception",
                           noe);
        }
        catch (java.lang.Exception e )
        {
            Trace.logError(TRACE_CONTEXT,
                           "apcIpduPluginConfigManagementInterface.getVersionsData() received an exception",
                           e);
        }
		return( map );

	}

    public Map getRebootRequiredData(Map entityMap, Map targetMap, String szDataKey)
        throws DSViewException
    {
        Map map = new HashMap();
        map.put( "AvctClassification", "avctData" );

        try
        {
            Unit unit = new Unit(entityMap);
            Nmm nmm = unit.getNmm();
            DataFeatureInterface dfi = (DataFeatureInterface)nmm.getFeatureInterface("Data");

            if (dfi != null) {
                Set vars = new HashSet();
                vars.add("rebootRequired");
                Map results = dfi.get(unit, vars);
                String szRebootRequired = (String)results.get("rebootRequired");
                // Only the exact string "yes" counts as reboot required; null or any other value
                // gives false.
                if(szRebootRequired != null && szRebootRequired.equals("yes"))
                    map.put( szDataKey, Boolean.TRUE );
                else
                    map.put( szDataKey, Boolean.FALSE );
            }
		}
        catch(NmmOperationException noe)
        {
            Trace.logError(TRACE_CONTEXT,
                           "apcIpduPluginConfigManagementInterface.getRebootRequiredData() received nmm exception",
                           noe);
        }
        catch (java.lang.Exception e )
        {
            Trace.logError(TRACE_CONTEXT,
                           "apcIpduPluginConfigManagementInterface.getRebootRequiredData() received an exception",
                           e);
        }
		return( map );
    }

    public Map getExtendedData(Map unitInfo,
                               Map entityInfo,
                               Map infoMap)
        throws DSViewException
    {
        // Historical data is not supported. An explicit false returns an empty map, while an
        // absent flag is treated as a request for current values.
        if(infoMap.get("avctDataCurrentValues") != null)
        {
            if( ! ((Boolean)infoMap.get("avctDataCurrentValues")).booleanValue()) {
                // No historical support yet
                Trace.logInfo(TRACE_CONTEXT,
                              "apcIpduPluginConfigManagementInterface.getExtendedData() no historical support");
                return Collections.EMPTY_MAP;
            }
        }
        try {
            Unit cu = new Unit(unitInfo);
            Unit tu = new Unit(cu.getNmm(), entityInfo);

            // The target is rebuilt from its OID under the controller's Nmm, so only that OID from
            // entityInfo is carried into the unit used below.
            tu = new Unit(cu.getNmm(), tu.getOid());
            
            if (tu.isAppliance()) {
                PowerMgmtHelper pmh = new PowerMgmtHelper(cu, tu, infoMap);
                return pmh.getPduPower();
            } else if (tu.isTargetDevice()) {
                // Target-device power is only read when the controller is a monitored PDU. All
                // empty results here are immutable maps.
                if (cu.isMonitoredPDU()) {
                    PowerMgmtHelper pmh = new PowerMgmtHelper(cu, tu, infoMap);
                    return pmh.getTdPower();
                }
                Trace.logInfo(TRACE_CONTEXT,
                              "getExtendedData() appliance does not support monitoring");
                return Collections.EMPTY_MAP;
            }
            Trace.logInfo(TRACE_CONTEXT,
                          "apcIpduPluginConfigManagementInterface.getExtendedData() target was not an SPC or TD");
            return Collections.EMPTY_MAP;
        } catch (NmmOperationException noe) {
            Trace.logError(TRACE_CONTEXT,
                           "apcIpduPluginConfigManagementInterface.getExtendedData() NMM operation Exception",
                           noe);
            return Collections.EMPTY_MAP;
        }
    }
       
}
