// Stand-in for the maker's SNMP library: thrown when a MIB name or OID string cannot be resolved.
package com.valtarex.protocols.snmp;

public class ExceptionUnknownMibName extends Exception {
    public ExceptionUnknownMibName(String message) {
        super(message);
    }
}
