// Stand-in for the maker's SNMP library: the variable bindings of an SNMP response.
package com.valtarex.protocols.snmp;

import java.util.ArrayList;
import java.util.List;

public class VarBindList {
    private final List<VarBind> m_varBinds;

    VarBindList(List<VarBind> varBinds) {
        m_varBinds = new ArrayList<VarBind>(varBinds);
    }

    public VarBind varbindAt(int index) throws ExceptionInvalidIndex {
        if (index < 0 || index >= m_varBinds.size()) {
            throw new ExceptionInvalidIndex("No variable binding at index " + index + " (list size " + m_varBinds.size() + ")");
        }
        return m_varBinds.get(index);
    }
}
