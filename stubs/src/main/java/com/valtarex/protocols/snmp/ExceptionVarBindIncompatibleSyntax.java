// Stand-in for the maker's SNMP library: thrown when a variable binding's value does not have the requested syntax.
package com.valtarex.protocols.snmp;

public class ExceptionVarBindIncompatibleSyntax extends Exception {
    public ExceptionVarBindIncompatibleSyntax(String message) {
        super(message);
    }
}
