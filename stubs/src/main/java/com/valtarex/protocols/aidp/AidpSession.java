// Stand-in for the maker's AIDP library: IPv6 multicast discovery. No device answers AIDP here, so
// discovery finds nothing.
package com.valtarex.protocols.aidp;

import java.io.IOException;
import java.net.InetAddress;

public class AidpSession {
    public AidpSession(InetAddress multicastAddress) throws IOException {
    }

    /** Returns the devices that answered in the given IPv6 prefix: always none here. */
    public AidpDiscoverInfo[] discoverIPV6(InetAddress address, int prefixLength) throws IOException {
        return new AidpDiscoverInfo[0];
    }
}
