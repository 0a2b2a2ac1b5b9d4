// Stand-in for the maker's SNMP library: lenient conversions of values read from a MibMap.
package com.valtarex.protocols.snmp;

public class TypeConversion {
    private TypeConversion() {
    }

    /** A Number's int value, or a numeric String parsed; anything else gives dflt. */
    public static int asInt(Object value, int dflt) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
        return dflt;
    }

    /** dflt for null, else value.toString(). */
    public static String asString(Object value, String dflt) {
        return value == null ? dflt : value.toString();
    }
}
