// Stand-in for the maker's SNMP library: thrown when an SNMP request fails (error status, timeout, transport or conversion error).
package com.valtarex.protocols.snmp;

public class SnmpOperationException extends Exception {
    public SnmpOperationException(String message) {
        super(message);
    }

    public SnmpOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
