// Stand-in for the maker's SNMP library: one variable binding (OID and value), wrapping an SNMP4J
// VariableBinding.
package com.valtarex.protocols.snmp;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class VarBind {
    private final VariableBinding m_binding;

    /** A binding without value for the OID that Mib.NameToOid gives for name. */
    public VarBind(String name) throws ExceptionUnknownMibName {
        m_binding = new VariableBinding(new OID(Mib.NameToOid(name).getOidValue()));
    }

    VarBind(VariableBinding binding) {
        m_binding = binding;
    }

    VariableBinding getVariableBinding() {
        return m_binding;
    }

    /** The dotted numeric OID, without a leading dot. */
    public String getName() {
        return m_binding.getOid().toDottedString();
    }

    public int getIntegerValue() throws ExceptionVarBindIncompatibleSyntax {
        Variable v = m_binding.getVariable();
        if (v instanceof Integer32 || v instanceof UnsignedInteger32) {
            return v.toInt();
        }
        throw new ExceptionVarBindIncompatibleSyntax(getName() + " is not an integer (" + v.getSyntaxString() + ")");
    }

    public byte[] getOctetStringValue() throws ExceptionVarBindIncompatibleSyntax {
        Variable v = m_binding.getVariable();
        if (v instanceof OctetString) {
            return ((OctetString) v).getValue().clone();
        }
        throw new ExceptionVarBindIncompatibleSyntax(getName() + " is not an octet string (" + v.getSyntaxString() + ")");
    }
}
