// Stand-in for the maker's SNMP library: the result of a multi-variable read, keyed by the names
// that were requested (a walked column "col[]" holds a nested MibMap keyed "[i]").
package com.valtarex.protocols.snmp;

import java.util.LinkedHashMap;

public class MibMap extends LinkedHashMap<String, Object> {
}
