/*
 * Turns a target device's entity map into one chosen connection and answers path questions from
 * it. The constructor scans AvctAConnections once and wraps the chosen entry in a UnitConnection.
 * Every getter then delegates to that one object, so the user-side and target-side segment getters
 * return the same instance.
 */
package com.valtarex.apcIpduPlugin.nmms.model;

import com.valtarex.apcIpduPlugin.services.Nmm;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The way from a PDU to a target device: the target's power connection (its first
 * AvctAConnections entry of type avctPower, else its first entry). Both segments are that one
 * connection, since a target hangs directly on an outlet.
 */
public class ConnectionPath
{
	private UnitConnection m_connection;

	/**
	 * @param targetMap  the target device's entity map, with its AvctAConnections
	 *
	 * @throws NmmOperationException when the target has no connection
	 */
	public ConnectionPath(Nmm nmm, Map targetMap) throws NmmOperationException
	{
		List conns = (List) targetMap.get("AvctAConnections");
		// A null or empty list fails here, so a constructed path always holds a connection and no
		// getter has to handle a missing one.
		if (conns == null || conns.isEmpty())
			throw new NmmOperationException("The target has no connection to build a path from");

		// The first entry is the fallback. With AvctType values such as [X, avctPower, avctPower],
		// the loop replaces it with the second entry and stops at that first match.
		Map chosen = (Map) conns.get(0);
		for (Iterator iter = conns.iterator(); iter.hasNext();)
		{
			Map conn = (Map) iter.next();
			if ("avctPower".equals(conn.get("AvctType")))
			{
				chosen = conn;
				break;
			}
		}
		// The entry is copied into a new HashMap because UnitConnection takes a HashMap. The copy
		// is shallow, so nested maps such as the end maps stay shared with the target map.
		m_connection = new UnitConnection(nmm, new HashMap(chosen));
	}

	/**
	 * Returns the outlet number on the PDU side.
	 */
	public int getUserPort()
	{
		return m_connection.getUserPort();
	}

	/**
	 * Returns the port on the target side, -1 when unknown.
	 */
	public int getCascadePort()
	{
		return m_connection.getCascadePort();
	}

	/**
	 * Returns the same object as getUserSideSegment, because both ends of the path are the one
	 * connection.
	 */
	public UnitConnection getTargetSideSegment()
	{
		return m_connection;
	}

	public UnitConnection getUserSideSegment()
	{
		return m_connection;
	}

	/**
	 * Returns the PDU, or null when it cannot be read.
	 */
	public Unit getUserSideUnit()
	{
		return m_connection.getUserSideUnit();
	}
}
