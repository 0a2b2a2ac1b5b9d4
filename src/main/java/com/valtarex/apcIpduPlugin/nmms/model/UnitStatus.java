/*
 * Collects one unit's status values, which are set at construction, and the ConnectionStatus
 * entries added to it afterwards, in call order.
 */
package com.valtarex.apcIpduPlugin.nmms.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The status of a unit and of its connections, as a power feature reads them.
 */
public class UnitStatus
{
	private long m_oid;
	private boolean m_flag;
	private int m_state;
	private List m_connectionStatus = new ArrayList();

	/**
	 * @param oid    the unit's AvctOid
	 */
	public UnitStatus(long oid, boolean flag, int state)
	{
		m_oid = oid;
		m_flag = flag;
		m_state = state;
	}

	/**
	 * Each call appends to the list without a duplicate check, so adding the same status twice
	 * stores it twice.
	 */
	public void addConnectionStatus(ConnectionStatus cs)
	{
		m_connectionStatus.add(cs);
	}
}
