// Stand-in for the maker's network library: formats MAC addresses as upper-case hex pairs joined by ':'.
package com.valtarex.lib.net;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

public class MacAddress {
    private MacAddress() {
    }

    /** Returns e.g. "00:C0:B7:12:34:56" for the given bytes; null is an invalid argument. */
    public static String getString(byte[] address) throws ExceptionInvalidArgument {
        if (address == null) {
            throw new ExceptionInvalidArgument("No MAC address bytes given");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < address.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", address[i] & 0xFF));
        }
        return sb.toString();
    }
}
