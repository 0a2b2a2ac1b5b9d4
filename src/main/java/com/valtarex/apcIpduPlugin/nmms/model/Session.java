/*
 * An immutable record of one user session, with every field set once in the constructor and
 * returned unchanged by its getter. No getter converts or validates anything; the constructor
 * stores what it is given.
 */
package com.valtarex.apcIpduPlugin.nmms.model;

import java.util.Date;

/**
 * A user session on a unit's port, as a session feature reports it.
 */
public class Session
{
	private int m_sessionIndex;
	/**
	 * The port, switch channel and preemption level are boxed and may be null, while the session
	 * index and rip are primitives and so always carry a value.
	 */
	private Integer m_port;
	private int m_rip;
	private Integer m_switchChannel;
	private String m_userName;
	private String m_ipAddress;
	private Integer m_preemptionLevel;
	/**
	 * The Date is stored by reference, and Date is mutable, so a caller that changes the passed
	 * object also changes this session's start time.
	 */
	private Date m_startDate;
	private String m_owner;
	private String m_mode;
	private String m_sessionType;

	/**
	 * @param port           the port of the session
	 * @param rip            the remote interface on the port
	 * @param switchChannel  the channel of a cascaded switch, or null
	 * @param mode           the session mode (contains "exclusive", "active", "passive", ...)
	 * @param sessionType    "virtualMedia" for a virtual media session
	 */
	public Session(int sessionIndex, Integer port, int rip, Integer switchChannel, String userName,
			String ipAddress, Integer preemptionLevel, Date startDate, String owner, String mode,
			String sessionType)
	{
		m_sessionIndex = sessionIndex;
		m_port = port;
		m_rip = rip;
		m_switchChannel = switchChannel;
		m_userName = userName;
		m_ipAddress = ipAddress;
		m_preemptionLevel = preemptionLevel;
		m_startDate = startDate;
		m_owner = owner;
		m_mode = mode;
		m_sessionType = sessionType;
	}

	public int getSessionIndex()
	{
		return m_sessionIndex;
	}

	public Integer getPort()
	{
		return m_port;
	}

	public int getRip()
	{
		return m_rip;
	}

	public Integer getSwitchChannel()
	{
		return m_switchChannel;
	}

	public String getUserName()
	{
		return m_userName;
	}

	public String getIpAddress()
	{
		return m_ipAddress;
	}

	/**
	 * Returns the boxed value, which may be null. Unboxing it straight into an int throws a
	 * NullPointerException when no preemption level was given.
	 */
	public Integer getPreemptionLevelObject()
	{
		return m_preemptionLevel;
	}

	/**
	 * Hands out the stored Date itself, so changes made through the returned object show up in
	 * this session.
	 */
	public Date getStartDate()
	{
		return m_startDate;
	}

	public String getOwner()
	{
		return m_owner;
	}

	public String getMode()
	{
		return m_mode;
	}

	public String getSessionType()
	{
		return m_sessionType;
	}
}
