/*
 * Holds one discovered link from an appliance port to a target unit as values set once in the
 * constructor; there are no setters, so a connection never changes after it is built.
 */
package com.valtarex.apcIpduPlugin.nmms.discover;

/**
 * A connection found by discovery: from a port of the appliance (user side) to a target device
 * (target side). For an outlet the user-side port is the outlet number.
 */
public class DiscoveredConnection
{
    private int m_nUserSidePort;
    private String m_szUserSideLabel;
    /**
     * May be null, in which case the connection is never online.
     */
    private DiscoveredUnit m_duTargetSide;
    private int m_nTargetSidePort;
    private String m_szTargetSideLabel;

    /**
     * The user-side unit, the target-side port label, the type (3 for a switched power
     * connection, 100 for a metered-only one) and the extra argument are not kept: nothing reads
     * them.
     */
    public DiscoveredConnection(DiscoveredUnit userSide, int userSidePort, String userSideLabel,
            DiscoveredUnit targetSide, int targetSidePort, String targetSidePortLabel,
            String targetSideLabel, int type, Object extra)
    {
        m_nUserSidePort = userSidePort;
        m_szUserSideLabel = userSideLabel;
        m_duTargetSide = targetSide;
        m_nTargetSidePort = targetSidePort;
        m_szTargetSideLabel = targetSideLabel;
    }

    public int getUserSidePort()
    {
        return m_nUserSidePort;
    }

    public String getUserSideLabel()
    {
        return m_szUserSideLabel;
    }

    public int getTargetSidePort()
    {
        return m_nTargetSidePort;
    }

    public String getTargetSideLabel()
    {
        return m_szTargetSideLabel;
    }

    public DiscoveredUnit getTargetSideUnit()
    {
        return m_duTargetSide;
    }

    /**
     * Returns the connection's identifier: the user-side port (the outlet number) as text.
     */
    public String getConnectionId()
    {
        // Outlet 7 gives the identifier "7"; two connections on the same port share an identifier.
        return String.valueOf(m_nUserSidePort);
    }

    /**
     * A connection is online when its target device is there and online.
     */
    public boolean isOnlineConnection()
    {
        // DiscoveredUnit starts online, so a present target counts as online unless it was set
        // offline.
        return m_duTargetSide != null && m_duTargetSide.isStatusOnline();
    }
}
