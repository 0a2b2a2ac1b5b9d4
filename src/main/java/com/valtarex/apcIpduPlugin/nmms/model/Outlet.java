/*
 * An immutable value for one outlet, with every field set once in the constructor. The state
 * string is kept as read, and isOutletOn interprets it.
 */
package com.valtarex.apcIpduPlugin.nmms.model;

/**
 * One outlet of a PDU as discovery and status reading see it: number, name, state, phase and
 * bank.
 */
public class Outlet
{
	private int m_socket;
	private String m_name;
	private String m_state;
	private String m_phase;
	private String m_bank;

	public Outlet(int socket, String name, String state, String phase, String bank)
	{
		m_socket = socket;
		m_name = name;
		m_state = state;
		m_phase = phase;
		m_bank = bank;
	}

	public String getName()
	{
		return m_name;
	}

	public int getSocketNumber()
	{
		return m_socket;
	}

	/**
	 * The state is either the plain "on" of outlets without status, or the status label read
	 * from the device ("outletStatusOn").
	 */
	public boolean isOutletOn()
	{
		// Plain "on" matches in any letter case, while "outletStatusOn" must match exactly. A null
		// state gives false rather than an exception, because both comparisons return false for
		// null.
		return "on".equalsIgnoreCase(m_state) || "outletStatusOn".equals(m_state);
	}
}
