package com.valtarex.apcIpduPlugin.nmms.model;

import com.valtarex.apcIpduPlugin.services.Nmm;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;
import com.valtarex.apcIpduPlugin.services.NmmService;
import com.valtarex.apcIpduPlugin.utils.RepositoryHandler;
import com.valtarex.apcIpduPlugin.utils.ResourceHandler;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.NmmAddonContextFactory;
import com.valtarex.dsview.external.nmmapi.RepositoryService;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class Unit
{
	public static final long OID_NULL = -1;

	public static final int MAX_LENGTH_NAME = 64;

	public static final int TYPE_APPLIANCE = 1;
	public static final int TYPE_TARGET_DEVICE = 2;
	public static final int TYPE_CASCADE_DEVICE = 3;
	public static final int TYPE_SOFTWARE = 4;

	public static final int TYPE_COMPUTER_CHASSIS = 5;
	public static final int TYPE_COMPUTER_CARD = 6;
	public static final int TYPE_SENSOR = 7;

	public static final int TYPE_UNMANAGED = 100;
	public static final int TYPE_CONTROLLER = 101;

	protected Map m_entityMap = null;

	protected Nmm m_nmm = null;

	private static final ResourceHandler rh = ResourceHandler.getInstance();

	//SNMP Versions
	public static final String SNMPV1 = "SNMPv1";
	public static final String SNMPV3 = "SNMPv3";

	// SNMP v3 Auth Protocols
	public static final String AUTH_PROTOCOL_SHA = "SHA";
	public static final String AUTH_PROTOCOL_MD5 = "MD5";

	// SNMP v3 Priv Protocols
	public static final String PRIV_PROTOCOL_AES = "AES";
	public static final String PRIV_PROTOCOL_DES = "DES";

	// SNMP v3 Security Levels
	public static final String SECURITY_LEVEL_NOAUTHNOPRIV = "noAuthNoPriv";
	public static final String SECURITY_LEVEL_AUTHNOPRIV = "authNoPriv";
	public static final String SECURITY_LEVEL_AUTHPRIV = "authPriv";

	public static final Map<String, String> authProtocolsMap;
	public static final Map<String, String> privProtocolsMap;
	public static final Map<String, String> securityLevelMap;

	/**
	 * LinkedHashMap keeps insertion order, so iterating these maps lists the entries in the order
	 * put here, e.g. SHA before MD5.
	 */
	static
	{
		// initialize list of authentication protocols for SNMPv3
		authProtocolsMap = new LinkedHashMap<String, String>();
		authProtocolsMap.put(AUTH_PROTOCOL_SHA, rh
				.getResource("data.symbols.snmpV3.authProtocol.SHA"));
		authProtocolsMap.put(AUTH_PROTOCOL_MD5, rh
				.getResource("data.symbols.snmpV3.authProtocol.MD5"));

		// initialize the list of privacy protocols for SNMPv3
		privProtocolsMap = new LinkedHashMap<String, String>();
		privProtocolsMap.put(PRIV_PROTOCOL_AES, rh
				.getResource("data.symbols.snmpV3.privProtocol.AES"));
		privProtocolsMap.put(PRIV_PROTOCOL_DES, rh
				.getResource("data.symbols.snmpV3.privProtocol.DES"));

		// initialize the list of security levels for SNMPv3
		securityLevelMap = new LinkedHashMap<String, String>();
		securityLevelMap.put(SECURITY_LEVEL_NOAUTHNOPRIV, rh
				.getResource("data.symbols.snmpV3.securityLevel.noAuthNoPriv"));
		securityLevelMap.put(SECURITY_LEVEL_AUTHNOPRIV, rh
				.getResource("data.symbols.snmpV3.securityLevel.authNoPriv"));
		securityLevelMap.put(SECURITY_LEVEL_AUTHPRIV, rh
				.getResource("data.symbols.snmpV3.securityLevel.authPriv"));
	}

	public Unit(Nmm nmm, Map entityMap)
	{
		m_nmm = nmm;
		// The caller's map is kept by reference, so the extended properties fetched below are also
		// added to the caller's own map.
		m_entityMap = entityMap;

		// Extended properties are fetched only when absent, so a map that already carries them
		// costs no repository lookup. AvctOid must hold a Long.
		if (m_entityMap.containsKey("AvctExtendedProperties") == false)
		{
			Long oid = (Long) entityMap.get("AvctOid");

			try
			{
				Map newMap = getUnitMap(oid);
				if (newMap.containsKey("AvctExtendedProperties"))
					entityMap.put("AvctExtendedProperties",
							newMap.get("AvctExtendedProperties"));
			}
			catch (DSViewException dse)
			{
				// extended properties are optional here; keep the map as given
			}
		}

	}

	public Unit(Map entityMap) throws NmmOperationException
	{
		String type = (String) entityMap.get("AvctType");
		m_nmm = NmmService.getInstance().findNmmByEntityType(type);
		m_entityMap = entityMap;

		// Same lookup as the other map constructor, but here a repository failure is raised
		// instead of ignored.
		if (m_entityMap.containsKey("AvctExtendedProperties") == false)
		{
			Long oid = (Long) entityMap.get("AvctOid");

			try
			{
				Map newMap = getUnitMap(oid);
				if (newMap.containsKey("AvctExtendedProperties"))
					entityMap.put("AvctExtendedProperties",
							newMap.get("AvctExtendedProperties"));
			}
			catch (DSViewException dse)
			{
				throw new NmmOperationException("unable to access the extended properties for oid");
			}
		}
	}

	public Unit(long oid) throws NmmOperationException
	{
		m_entityMap = new HashMap();
		m_entityMap.put("AvctOid", new Long(oid));

		// query the unit by its oid
		Map queryMap = new HashMap();

		queryMap.put("AvctClassification", "avctQueryFilter");
		queryMap.put("AvctQueryClassification", "avctUnit");

		Map queryAttributesMap = new HashMap();

		queryAttributesMap.put("AvctOid", new Long(oid));

		queryMap.put("AvctQueryAttributes", queryAttributesMap);

		try
		{
			List resultsList = RepositoryHandler.getInstance().getElements(queryMap);

			// An empty result list makes get(0) throw IndexOutOfBoundsException, which is turned
			// into NmmOperationException below.
			Map thisUnit = (Map) resultsList.get(0);

			// Values from the repository row replace the AvctOid seeded above if the row carries
			// one.
			m_entityMap.putAll(thisUnit);

			String szType = (String) thisUnit.get("AvctType");

			m_nmm = NmmService.getInstance().findNmmByEntityType(szType);
		}
		catch(DSViewException | IndexOutOfBoundsException dse)
		{
			throw new NmmOperationException("unable to access the database for oid");
		}
	}

	public Unit(Nmm nmm, long oid) throws NmmOperationException
	{
		m_entityMap = new HashMap();
		m_entityMap.put("AvctOid", new Long(oid));

		// query the unit by its oid
		Map queryMap = new HashMap();

		queryMap.put("AvctClassification", "avctQueryFilter");
		queryMap.put("AvctQueryClassification", "avctUnit");

		Map queryAttributesMap = new HashMap();

		queryAttributesMap.put("AvctOid", new Long(oid));

		queryMap.put("AvctQueryAttributes", queryAttributesMap);

		try
		{
			List resultsList = RepositoryHandler.getInstance().getElements(queryMap);

			Map thisUnit = (Map) resultsList.get(0);

			// The given nmm is kept, so the row's AvctType does not choose the manager here.
			m_entityMap.putAll(thisUnit);

			m_nmm = nmm;
		}
		catch(DSViewException | IndexOutOfBoundsException dse)
		{
			throw new NmmOperationException("unable to access the database for oid");
		}
	}

	/**
	 * getNmm - returns the Nmm managing this unit
	 *
	 * @return     <code>Nmm</code> this is returned as a Nmm, not necessarily an NmmService
	 */
	public Nmm getNmm()
	{
		return m_nmm;
	}

	public Map getEntityMap()
	{
		return m_entityMap;
	}

	/**
	 * getIpAddress - returns the IP address of this unit.
	 *
	 * @return     <code>String</code>
	 */
	public String getIpAddress() throws UnknownHostException
	{
		// A missing address is reported as UnknownHostException rather than as null.
		String ipAddress = (String) m_entityMap.get("AvctAddress");
		if(ipAddress == null)
			throw new UnknownHostException();
		return ipAddress;
	}

	/**
	 * getReadCommunity - returns the name of the read community as a string
	 *
	 * @return     <code>String</code> - the community name
	 */
	public String getReadCommunity()
	{
		return getReadCommunity(m_entityMap);
	}

	/**
	 * getReadCommunity - returns the name of the read community as a string
	 *
	 * @return     <code>String</code> - the community name
	 */
	public static String getReadCommunity(Map entityMap)
	{
		HashMap extProps = (HashMap) entityMap.get("AvctExtendedProperties");
		if (extProps != null && extProps.containsKey("AvctReadCommunity"))
			return extProps.get("AvctReadCommunity").toString();
		// Used both when there are no extended properties and when the key is absent.
		return "public";
	}

	public void setReadCommunity(String community)
	{
		HashMap extProps = (HashMap) m_entityMap.get("AvctExtendedProperties");
		// Dropped silently when there is no extended-properties map, and kept locally until
		// updateExtendedProperties is called.
		if(extProps != null)
			extProps.put("AvctReadCommunity", community);
	}

	/**
	 * getWriteCommunity - returns the name of the write community as a string
	 *
	 * @return     <code>String</code> - the community name
	 */
	public String getWriteCommunity()
	{
		return getWriteCommunity(m_entityMap);
	}

	/**
	 * getWriteCommunity - returns the name of the write community as a string
	 *
	 * @return     <code>String</code> - the community name
	 */
	public static String getWriteCommunity(Map entityMap)
	{
		HashMap extProps = (HashMap) entityMap.get("AvctExtendedProperties");
		if (extProps != null && extProps.containsKey("AvctWriteCommunity"))
			return extProps.get("AvctWriteCommunity").toString();
		return "public";
	}

	public void setWriteCommunity(String community)
	{
		HashMap extProps = (HashMap) m_entityMap.get("AvctExtendedProperties");
		// Same rule as setReadCommunity: local only, and lost when there are no extended
		// properties.
		if(extProps != null)
			extProps.put("AvctWriteCommunity", community);	
	}

	public String getName()
	{
		String name = (String) m_entityMap.get("AvctName");
		if(name == null)
			return "no name";
		return name;
	}

	public void setName(String name) throws DSViewException
	{
		// first update our store of the name.
		HashMap updateMap = new HashMap();

		updateMap.put("AvctClassification", "avctUnit");
		updateMap.put("AvctOid", m_entityMap.get("AvctOid"));
		updateMap.put("AvctName", name);

		// The repository is written first, so if updateElement throws, the local name stays
		// unchanged and matches the store.
		RepositoryHandler.getInstance().updateElement(updateMap);

		// get a local copy
		m_entityMap.put("AvctName", name);
	}

	/**
	 * isApcRpdu - returns true if this unit is an APC rack PDU appliance
	 *
	 * @return             <code>boolean</code> - true if this is an APC rack PDU
	 */
	public boolean isApcRpdu()
	{
		String type = (String) m_entityMap.get("AvctType");
		// AvctType is read only for appliances, and an appliance without it throws
		// NullPointerException here.
		return isAppliance() && type.equalsIgnoreCase("apcRpdu");
	}

	public void updateExtendedProperties() throws DSViewException
	{
		HashMap updateMap = new HashMap();

		updateMap.put("AvctClassification", "avctUnit");
		updateMap.put("AvctOid", m_entityMap.get("AvctOid"));
		// Sends the whole extended-properties map, including community and SNMPv3 settings set
		// locally since the last write.
		updateMap.put("AvctExtendedProperties", m_entityMap.get("AvctExtendedProperties"));

		RepositoryHandler.getInstance().updateElement(updateMap);
	}

	/**
	 * updateCerts - adds the credentials to the list of properties for this unit
	 *
	 * @param certsMap    the credential entries to add to the entity map
	 */
	public void updateCerts(Map certsMap)
	{
		// Entries go into the top-level entity map, overwrite keys already there, and are not
		// written to the repository.
		m_entityMap.putAll(certsMap);
	}

	public long getOid()
	{
		// AvctOid must be present as a Long, or this throws.
		return ((Long)m_entityMap.get("AvctOid")).longValue();
	}


	/**
	 * isAppliance - returns true if this unit is an appliance
	 *
	 * @return     <code>boolean</code>
	 */
	public boolean isAppliance()
	{
		ArrayList al = (ArrayList) m_entityMap.get("AvctCategory");
		if(al != null && al.contains("avctCategoryAppliance"))
			return true;
		else
			return false;
	}

	/**
	 * getCategory
	 *
	 * @return <code>List</code> - returns the list of categories.
	 */
	public List getCategory()
	{
		// The empty list is returned only when there is no entity map, and a map without
		// AvctCategory still gives null.
		if(m_entityMap == null)
			return Collections.EMPTY_LIST;
		else
			return (List) m_entityMap.get("AvctCategory");
	}


	/**
	 * isTargetDevice - determines whether the passed unit is a target device
	 *
	 * @return <code>boolean</code>  returns true if the unit is a target device
	 */
	 public boolean isTargetDevice()
	 {
		ArrayList al = (ArrayList) m_entityMap.get("AvctCategory");
		if(al != null && al.contains("avctCategoryTargetDevice"))
			return true;
		else
			return false;
	}

	public boolean isController()
	{
		// right now there are no controllers...
		return false;
	}

	/**
	 * getControllingUnit - if this is an appliance, returns itself, if it is a 
	 * target, it finds the PDU that controls it
	 *
	 * @return     <code>Unit</code>
	 */
	public Unit getControllingUnit()
	{
		if(isAppliance())
			return this;
		else if(isTargetDevice())
		{
			// get the list of connections
			ArrayList al = (ArrayList) getUserSideUnitMappings();
			// A repository error yields null here, the same result as finding no controlling unit.
			if(al == null)
				return null;
			else
			{
				// find the unit that owns this
				ListIterator iter = al.listIterator();
				while(iter.hasNext())
				{
					UnitConnection uc = (UnitConnection) iter.next();

					String connType = uc.getConnectionType();
					if(connType.equals("avctPower"))
					{
						// if we find a power connection,
						// this must be the device managing the user end
						Unit un = uc.getUserSideUnit();
						// Only a power connection to an APC rack PDU appliance counts. The
						// recursive call returns that unit at once because it is an appliance, and
						// the first match wins.
						if(un.isAppliance() && un.isApcRpdu())
						{
							return un.getControllingUnit();
						}
					}
				}
			}
		}
		// if we got here, we did not find it and it is not a managed device
		return null;
	}

	/**
	 * getUserSideUnitMappings - returns the connections whose Z end is this unit
	 *
	 * @return <code>List</code> the connections for this unit, or null on a repository error
	 */
	public List getUserSideUnitMappings()
	{
		Map queryMap = new HashMap();

		queryMap.put("AvctClassification", "avctQueryFilter");
		queryMap.put("AvctQueryClassification", "avctConnection");

		Map queryAttributesMap = new HashMap();

		Map zend = new HashMap();
		zend.put("AvctClassification", "avctUnit");
		zend.put("AvctOid", m_entityMap.get("AvctOid"));

		// Selects connections whose Z end is this unit. getTargetSideUnitMappings uses the A end
		// instead.
		queryAttributesMap.put("AvctZEnd", zend);

		// AvctClassification=avctQueryFilter; AvctQueryClassification=avctConnection; AvctQueryAttributes={AvctZEnd={AvctClassification=avctUnit;AvctOid=xxx}}
		queryMap.put("AvctQueryAttributes", queryAttributesMap);

		try
		{
			List resultsList = RepositoryHandler.getInstance().getElements(queryMap);

			return createConnections(resultsList);
		}
		catch (DSViewException dse)
		{
			// Null means a repository error, while no connections gives an empty list.
			return null;
		}
	}

	public UnitConnection getUserSideUnitMapping(String connId)
	{
		ArrayList al = (ArrayList) getUserSideUnitMappings();
		if(al == null)
			return null;

		// find the specific mapping
		ListIterator iter = al.listIterator();
		while(iter.hasNext())
		{
			UnitConnection uc = (UnitConnection) iter.next();
			// Null is returned both when no connection has this id and when the lookup failed.
			if(uc.getConnectionId().equals(connId))
				return uc;
		}

		return null;
	}

	public List getTargetSideUnitMappings()
	{
		Map queryMap = new HashMap();

		queryMap.put("AvctClassification", "avctQueryFilter");
		queryMap.put("AvctQueryClassification", "avctConnection");

		Map queryAttributesMap = new HashMap();

		Map aend = new HashMap();
		aend.put("AvctClassification", "avctUnit");
		aend.put("AvctOid", m_entityMap.get("AvctOid"));

		queryAttributesMap.put("AvctAEnd", aend);

		queryMap.put("AvctQueryAttributes", queryAttributesMap);

		try
		{
			List resultsList = RepositoryHandler.getInstance().getElements(queryMap);

			return createConnections(resultsList);
		}
		catch (DSViewException dse)
		{
			// Null means a repository error, while no connections gives an empty list.
			return null;
		}
	}

	public UnitConnection getTargetSideUnitMapping(String connId)
	{
		ArrayList al = (ArrayList) getTargetSideUnitMappings();
		if(al == null)
			return null;

		// find the specific mapping
		ListIterator iter = al.listIterator();
		while(iter.hasNext())
		{
			UnitConnection uc = (UnitConnection) iter.next();
			if(uc.getConnectionId().equals(connId))
				return uc;
		}

		return null;
	}

	protected List createConnections(List resultsList)
	{
		// the returned info is a list of connections, we want to convert them into connection objects
		ArrayList connList = new ArrayList();

		Iterator iter = resultsList.iterator();
		while(iter.hasNext())
		{
			// Each result must be a HashMap, and every connection shares this unit's nmm.
			HashMap connMap = (HashMap) iter.next();

			UnitConnection uc = new UnitConnection(m_nmm, connMap);
			connList.add(uc);
		}

		return connList;
	}

	public boolean isCascadeDevice()
	{
		ArrayList al = (ArrayList) m_entityMap.get("AvctCategory");
		if(al != null && al.contains("avctCategoryCascadeDevice"))
			return true;
		else
			return false;
	}

	/******* Static Functions   ******** **********/
	public static Unit findByIpAddress(String address)
	{
		return null;
	}
	
	public static Unit find(String query)
	{
		return null;
	}

	public static Unit find(Long oid)
	{
		return null;
	}


	public static Map getUnitMap(Long oid) throws DSViewException
	{

		RepositoryService repositoryService =
			NmmAddonContextFactory.getNmmAddonContextFactory().getNmmAddonContext().getDSView().getRepositoryService();

 		//first locate correct element within Repository
		Map filterMap = new HashMap(); 
		filterMap.put("AvctOid", oid);

		// unitMap - filter
		Map queryMap = new HashMap();
		queryMap.put("AvctClassification", "avctQueryFilter");
		queryMap.put("AvctQueryClassification", "avctUnit");
		queryMap.put("AvctQueryAttributes", filterMap);
		
		// getElement returns one element for the filter, where the oid constructors take the first
		// element of a list.
		return repositoryService.getElement(queryMap);
	}

	public boolean isSwitchedPDU()
	{
		if (isAppliance()) {
			HashMap extProps = (HashMap) m_entityMap.get("AvctExtendedProperties");
			if (extProps != null && extProps.containsKey("apcRpduSwitched"))
			{
				String v = (String)extProps.get("apcRpduSwitched");
				// Only the string "true", in any case, marks a switched PDU, and the stored value
				// must be a String.
				return v.equalsIgnoreCase("true");
			}
		}
		return false;
	}

	public boolean isMonitoredPDU()
	{
		if (isAppliance()) {
			// This relies on getGenericInteger returning 0 when the count is missing or
			// unreadable.
			return getTotalNumMonitoredOutlets() > 0;
		}
		else {
			return false;
		}
	}

	public int getNumPhases()
	{	
		return getGenericInteger("apcRpduTotalPhases");
	}	

	public int getNumBanks()
	{
		return getGenericInteger("apcRpduTotalBanks");
	}

	public int getTotalNumOutlets()
	{
		return getGenericInteger("apcRpduTotalOutlets");
	}

	public int getTotalNumSwitchedOutlets()
	{
		return getGenericInteger("apcRpduSwitchedOutlets");
	}

	public int getTotalNumStatusOutlets()
	{
		return getGenericInteger("apcRpduStatusOutlets");
	}

	public int getTotalNumMonitoredOutlets()
	{
		return getGenericInteger("apcRpduMonitoredOutlets");
	}

	/**
	 * Returns 0 for a non-appliance, a missing key or a value that does not parse, so 0 also means
	 * unknown. For example "24" gives 24, while "24 outlets" or "" gives 0.
	 */
	private int getGenericInteger(String key)
	{
		if (isAppliance()) {
			HashMap extProps = (HashMap) m_entityMap.get("AvctExtendedProperties");
			if (extProps != null && extProps.containsKey(key))
			{
				String v = (String)extProps.get(key);
				try 
				{
					return Integer.parseInt(v);
				}
				catch(Exception es)							
				{						
				}
			}
		}
		return 0;
	}

	public void setUserName(String propertyValue)
	{
		setProperty("AvctUserName", propertyValue);
	}

	public void setAuthPassword(String propertyValue)
	{
		setProperty("AvctAuthPassword", propertyValue);
	}
	
	public void setPrivPassword(String propertyValue) {
		setProperty("AvctPrivPassword", propertyValue);		
	}

	public void setAuthProtocol(String propertyValue) {
		setProperty("AvctAuthProtocol", propertyValue);		
	}

	public void setPrivProtocol(String propertyValue) {
		setProperty("AvctPrivProtocol", propertyValue);		
	}
	
	public void setSecurityLevel(String propertyValue) {
		setProperty("AvctSecurityLevel", propertyValue);		
	}
	
	public void setSNMPversion(String propertyValue) {
		setProperty("AvctSNMPversion", propertyValue);		
	}
	
	private void setProperty(String propertyName, String propertyValue)
	{
		// Without an extended-properties map the value is dropped silently. Stored values reach
		// the repository only through updateExtendedProperties.
		HashMap extProps = (HashMap) m_entityMap.get("AvctExtendedProperties");
		if(extProps != null)
			extProps.put(propertyName, propertyValue);		
	}
	
	public String getSNMPversion()
	{
		return getSNMPversion(m_entityMap);
	}	
	
	public static String getSNMPversion(Map entityMap)
	{
		// A unit with no stored version is treated as SNMPv1.
		return getProperty(entityMap, "AvctSNMPversion", SNMPV1);
	}	
	
	public String getUserName()
	{
		return getUserName(m_entityMap);
	}	
	
	public static String getUserName(Map entityMap)
	{
		// Empty string when no user name is stored, the same default as both passwords.
		return getProperty(entityMap, "AvctUserName", "");
	}

	public String getAuthPassword()
	{
		return getAuthPassword(m_entityMap);
	}	
	
	public static String getAuthPassword(Map entityMap)
	{
		return getProperty(entityMap, "AvctAuthPassword", "");
	}
	
	public String getPrivPassword()
	{
		return getPrivPassword(m_entityMap);
	}	
	
	public static String getPrivPassword(Map entityMap)
	{
		return getProperty(entityMap, "AvctPrivPassword", "");
	}
	
	public String getAuthProtocol()
	{
		return getAuthProtocol(m_entityMap);
	}	
	
	public static String getAuthProtocol(Map entityMap)
	{
		// The default is the display text that the resource bundle gives for SHA, not the key
		// "SHA" itself, so callers comparing against AUTH_PROTOCOL_SHA only match values that were
		// actually stored.
		return getProperty(entityMap, "AvctAuthProtocol", authProtocolsMap.get(AUTH_PROTOCOL_SHA));
	}

	public String getPrivProtocol()
	{
		return getPrivProtocol(m_entityMap);
	}	
	
	public static String getPrivProtocol(Map entityMap)
	{
		// The default is the resource text for AES, not the key "AES".
		return getProperty(entityMap, "AvctPrivProtocol", privProtocolsMap.get(PRIV_PROTOCOL_AES));
	}	
	
	public String getSecurityLevel()
	{
		return getSecurityLevel(m_entityMap);
	}	
	
	public static String getSecurityLevel(Map entityMap)
	{
		// The default is the resource text for noAuthNoPriv, not the key.
		return getProperty(entityMap, "AvctSecurityLevel", securityLevelMap.get(SECURITY_LEVEL_NOAUTHNOPRIV));
	}	
	
	/**
	 * toString lets non-String stored values be returned. The default is used when the map or the
	 * key is missing.
	 */
	private static String getProperty(Map entityMap, String propertyName, String defaultValue)
	{
		String value = defaultValue;
		HashMap extProps = (HashMap) entityMap.get("AvctExtendedProperties");
		if (extProps != null && extProps.containsKey(propertyName))
		{
			value = extProps.get(propertyName).toString();
		}
		return value;
	}	
}
