// Stand-in for the maker's SNMP library: an SNMP response (error status and variable bindings).
package com.valtarex.protocols.snmp;

public class SnmpResponse {
    private final int m_errorStatus;
    private final VarBindList m_varBindList;

    SnmpResponse(int errorStatus, VarBindList varBindList) {
        m_errorStatus = errorStatus;
        m_varBindList = varBindList;
    }

    public boolean hasError() {
        return m_errorStatus != 0;
    }

    public int getErrorStatus() {
        return m_errorStatus;
    }

    public VarBindList getVarBindList() {
        return m_varBindList;
    }
}
