/*
 * Stand-in for an APC rack PDU (part of PduAgent): what one writable MIB instance of the stand-in
 * accepts in a SET. No device is rebuilt here; this only lets the plug-in's code run against SNMP.
 */
package com.valtarex.standin.pdu;

import org.snmp4j.PDU;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;

class WriteRule
{
    private static final int INTEGER = 1;
    private static final int STRING = 2;
    private static final int IP_ADDRESS = 3;

    private final int m_kind;
    private final long m_min;
    private final long m_max;
    private final int[] m_enums;

    private WriteRule(int kind, long min, long max, int[] enums)
    {
        m_kind = kind;
        m_min = min;
        m_max = max;
        m_enums = enums;
    }

    /** An INTEGER between min and max (both included). */
    static WriteRule range(long min, long max)
    {
        return new WriteRule(INTEGER, min, max, null);
    }

    /** An enumerated INTEGER: one of the given numbers. */
    static WriteRule enumeration(int... values)
    {
        return new WriteRule(INTEGER, 0, 0, values);
    }

    /** An OCTET STRING (DisplayString) of at most maxLength bytes. */
    static WriteRule string(int maxLength)
    {
        return new WriteRule(STRING, 0, maxLength, null);
    }

    /** An IpAddress. */
    static WriteRule ipAddress()
    {
        return new WriteRule(IP_ADDRESS, 0, 0, null);
    }

    /**
     * Checks a value written to the instance.
     * @return 0 when it is accepted, else the SNMPv2 error status (wrongType, wrongValue, wrongLength)
     */
    int check(Variable value)
    {
        switch (m_kind)
        {
            case INTEGER:
                if (value.getSyntax() != SMIConstants.SYNTAX_INTEGER)
                    return PDU.wrongType;
                int number = ((Integer32) value).getValue();
                if (m_enums != null)
                {
                    for (int allowed : m_enums)
                    {
                        if (allowed == number)
                            return 0;
                    }
                    return PDU.wrongValue;
                }
                return (number < m_min || number > m_max) ? PDU.wrongValue : 0;
            case STRING:
                if (value.getSyntax() != SMIConstants.SYNTAX_OCTET_STRING)
                    return PDU.wrongType;
                return ((OctetString) value).length() > m_max ? PDU.wrongLength : 0;
            default:
                return value.getSyntax() != SMIConstants.SYNTAX_IPADDRESS ? PDU.wrongType : 0;
        }
    }
}
