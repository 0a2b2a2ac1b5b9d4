// Stand-in for the maker's AIDP library: what one device answered to an AIDP discovery.
package com.valtarex.protocols.aidp;

import java.net.InetAddress;

public class AidpDiscoverInfo {
    private final String m_model;
    private final InetAddress m_ipAddress;

    AidpDiscoverInfo(String model, InetAddress ipAddress) {
        m_model = model;
        m_ipAddress = ipAddress;
    }

    public String getModel() {
        return m_model;
    }

    public InetAddress getIpAddress() {
        return m_ipAddress;
    }
}
