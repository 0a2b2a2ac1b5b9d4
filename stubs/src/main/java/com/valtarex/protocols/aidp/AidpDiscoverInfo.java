// Stand-in for the maker's AIDP library: what one device answered to an AIDP discovery.
package com.valtarex.protocols.aidp;

import java.net.InetAddress;

public class AidpDiscoverInfo {
    private String m_model;
    private InetAddress m_ipAddress;

    public String getModel() {
        return m_model;
    }

    public InetAddress getIpAddress() {
        return m_ipAddress;
    }
}
