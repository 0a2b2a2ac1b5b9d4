/*
 * Holds the power reading of one connection as plain ints fixed at construction, together with a
 * session list. For a PDU the session list stays empty. SessionInfo is a small immutable pair of
 * session type and status, kept in that list.
 */
package com.valtarex.apcIpduPlugin.nmms.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The power state of one connection of a unit, as a power feature reads it.
 */
public class ConnectionStatus
{
	/**
	 * A user session on a connection: its type and status.
	 */
	public static class SessionInfo
	{
		/**
		 * Both values are set once in the constructor and have no setters, so a SessionInfo never
		 * changes after it is built.
		 */
		private int m_type;
		private int m_status;

		public SessionInfo(int type, int status)
		{
			m_type = type;
			m_status = status;
		}

		public int getType()
		{
			return m_type;
		}

		public int getStatus()
		{
			return m_status;
		}
	}

	private int m_portOrPowerUnitIdx;
	private int m_socketOrCascadePort;
	private int m_power;
	private int m_a;
	private int m_b;

	// a PDU has no user sessions, so this stays empty
	private List m_sessions = new ArrayList();

	/**
	 * @param portOrPowerUnitIdx   the port, or the power unit index for a power connection
	 * @param socketOrCascadePort  the socket (outlet), or the cascade port
	 * @param power                the power state (1 unknown, 2 on, 3 off)
	 */
	public ConnectionStatus(int portOrPowerUnitIdx, int socketOrCascadePort, int power, int a, int b)
	{
		// The values are stored exactly as given, with no range check, so a power value outside 1
		// to 3 is kept as it is.
		m_portOrPowerUnitIdx = portOrPowerUnitIdx;
		m_socketOrCascadePort = socketOrCascadePort;
		m_power = power;
		m_a = a;
		m_b = b;
	}


	/**
	 * Returns the sessions (SessionInfo) on the connection.
	 */
	public List getSessions()
	{
		// Returns the live list, not a copy, so anything a caller adds becomes part of this
		// object's state.
		return m_sessions;
	}
}
