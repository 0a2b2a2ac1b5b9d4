// Stand-in for the maker's SNMP library: thrown when an index is outside a variable binding list.
package com.valtarex.protocols.snmp;

public class ExceptionInvalidIndex extends Exception {
    public ExceptionInvalidIndex(String message) {
        super(message);
    }
}
