/*
 * An immutable holder for one outlet's number, load and switch state. The constructor sets all
 * three, and the getters only return them.
 */
package com.valtarex.apcIpduPlugin.helpers;

/**
 * The load and state of one outlet of a PDU, as OutletStatusHelper reads them.
 */
public class OutletLoad
{
    private int m_socket;
    /**
     * A boxed Double; OutletStatusHelper always passes a value, using 0.0 when the unit gave no
     * reading.
     */
    private Double m_load;
    private boolean m_bOn;

    /**
     * @param socket    the outlet number
     * @param loadAmps  the outlet's load in amps
     * @param on        true when the outlet is switched on
     */
    public OutletLoad(int socket, Double loadAmps, boolean on)
    {
        m_socket = socket;
        m_load = loadAmps;
        m_bOn = on;
    }

    public int getSocketNumber()
    {
        return m_socket;
    }

    public Double getLoad()
    {
        return m_load;
    }

    public boolean isOutletOn()
    {
        return m_bOn;
    }
}
