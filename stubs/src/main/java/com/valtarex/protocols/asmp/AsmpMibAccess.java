// Stand-in for the maker's ASMP library: MIB access over an ASMP session. No device managed here
// speaks ASMP, so every request fails.
package com.valtarex.protocols.asmp;

import java.util.Set;

import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

public class AsmpMibAccess {
    public AsmpMibAccess(ThreadAsmpSession session) {
    }

    public MibMap get(Set names) throws SnmpOperationException {
        throw new SnmpOperationException("ASMP is not spoken by this device");
    }
}
