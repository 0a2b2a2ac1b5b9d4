// Stand-in for the maker's SNMP library: an object identifier as an array of sub-identifiers.
package com.valtarex.protocols.snmp;

public class AsnObjectIdentifier {
    private final int[] m_oid;

    public AsnObjectIdentifier(int[] oid) {
        m_oid = oid.clone();
    }

    public int[] getOidValue() {
        return m_oid.clone();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < m_oid.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(m_oid[i] & 0xFFFFFFFFL);
        }
        return sb.toString();
    }
}
