/*
 * Wraps one connection entity map and reads its keys on every call instead of caching them. Ports
 * come from AvctAEndPort and AvctZEndPort, and the numeric type is derived from AvctType. The
 * units at each end are built on demand from the AvctOid inside the AvctAEnd or AvctZEnd sub-map,
 * using the Nmm passed in, and any lookup failure becomes null.
 */
package com.valtarex.apcIpduPlugin.nmms.model;

import com.valtarex.apcIpduPlugin.services.Nmm;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;
import com.valtarex.protocols.snmp.TypeConversion;

import java.util.HashMap;
import java.util.Map;

/**
 * A connection as the repository stores it: its A end (user side) is the PDU, its Z end (target
 * side) the device plugged in, AvctIdentifier the outlet number.
 */
public class UnitConnection
{
	// getType() of a power connection (AvctType "avctPower")
	private static final int TYPE_POWER = 3;

	private Nmm m_nmm;
	/**
	 * The map is kept by reference. Because every getter reads it again, later changes to the map
	 * show up in the results.
	 */
	private HashMap m_connMap;

	public UnitConnection(Nmm nmm, HashMap connMap)
	{
		m_nmm = nmm;
		m_connMap = connMap;
	}

	/**
	 * Returns the connection's AvctType, for example "avctPower".
	 */
	public String getConnectionType()
	{
		return (String) m_connMap.get("AvctType");
	}

	/**
	 * Returns 3 for a power connection, 0 for any other.
	 */
	public int getType()
	{
		// "avctPower" gives 3. Any other type, including a null one, gives 0, because
		// "avctPower".equals(null) is false.
		return "avctPower".equals(getConnectionType()) ? TYPE_POWER : 0;
	}

	/**
	 * Returns the AvctIdentifier, the outlet number of a power connection.
	 */
	public String getConnectionId()
	{
		return (String) m_connMap.get("AvctIdentifier");
	}

	/**
	 * Returns the port on the user side (the outlet number), or -1 when unknown.
	 */
	public int getUserPort()
	{
		return getPort("AvctAEndPort");
	}

	/**
	 * Returns the port on the target side, or -1 when unknown.
	 */
	public int getCascadePort()
	{
		return getPort("AvctZEndPort");
	}

	/**
	 * Returns the unit at the A end, or null when it cannot be read.
	 */
	public Unit getUserSideUnit()
	{
		return getEndUnit("AvctAEnd");
	}

	/**
	 * Returns the unit at the Z end, or null when it cannot be read.
	 */
	public Unit getTargetSideUnit()
	{
		return getEndUnit("AvctZEnd");
	}

	private int getPort(String key)
	{
		// -1 is passed to TypeConversion.asInt as the fallback value, which matches the "unknown"
		// result the port getters document.
		return TypeConversion.asInt(m_connMap.get(key), -1);
	}

	private Unit getEndUnit(String key)
	{
		Map end = (Map) m_connMap.get(key);
		// A missing end map and an end without AvctOid both return null before any cast is
		// attempted.
		if (end == null || end.get("AvctOid") == null)
			return null;
		try
		{
			// The cast requires AvctOid to be stored as a Long. Only an NmmOperationException
			// raised while building the Unit is turned into null.
			return new Unit(m_nmm, ((Long) end.get("AvctOid")).longValue());
		}
		catch (NmmOperationException noe)
		{
			return null;
		}
	}
}
