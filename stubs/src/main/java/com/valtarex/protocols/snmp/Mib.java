// Stand-in for the maker's SNMP library: the MIB registry. MIB XML files (<mib> with <scalar> and
// <column> elements) are loaded through loadMib; names, dotted paths, bracket indexes and numeric
// OIDs are resolved to object identifiers.
package com.valtarex.protocols.snmp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Mib {
    /** One registered MIB object. */
    static final class Entry {
        final String name;
        final int[] oid;
        final String kind;      // scalar | column
        final String syntax;
        final String access;
        final Map<String, Integer> labelToValue;
        final Map<Integer, String> valueToLabel;

        Entry(String name, int[] oid, String kind, String syntax, String access,
                Map<String, Integer> labelToValue, Map<Integer, String> valueToLabel) {
            this.name = name;
            this.oid = oid;
            this.kind = kind;
            this.syntax = syntax;
            this.access = access;
            this.labelToValue = labelToValue;
            this.valueToLabel = valueToLabel;
        }
    }

    private static final Map<String, Entry> s_byName = new ConcurrentHashMap<String, Entry>();
    private static final Map<String, Entry> s_byOid = new ConcurrentHashMap<String, Entry>();

    private Mib() {
    }

    /** Parses a MIB XML document and registers its scalar and column objects. */
    public static void loadMib(InputStream in) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(in);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Cannot parse MIB XML: " + e.getMessage(), e);
        }
        List<Entry> entries = new ArrayList<Entry>();
        for (String kind : new String[] { "scalar", "column" }) {
            NodeList list = doc.getDocumentElement().getElementsByTagName(kind);
            for (int i = 0; i < list.getLength(); i++) {
                entries.add(parseEntry((Element) list.item(i), kind));
            }
        }
        for (Entry e : entries) {
            s_byName.put(e.name, e);
            s_byOid.put(dotted(e.oid, e.oid.length), e);
        }
    }

    /**
     * Resolves a numeric OID, a registered name, a dotted path ending in a registered name
     * (plus numeric instance components) or a name with bracket indexes ("name[i]", "name[i][j]").
     * A registered name gives the object's OID without instance suffix.
     */
    public static AsnObjectIdentifier NameToOid(String name) throws ExceptionUnknownMibName {
        if (name == null) {
            throw new ExceptionUnknownMibName("No MIB name given");
        }
        String s = name.trim();
        int bracket = s.indexOf('[');
        String path = bracket < 0 ? s : s.substring(0, bracket);
        List<Long> oid = pathToOid(path, name);
        if (bracket >= 0) {
            String rest = s.substring(bracket);
            while (rest.length() > 0) {
                int close = rest.indexOf(']');
                if (rest.charAt(0) != '[' || close < 0) {
                    throw new ExceptionUnknownMibName("Malformed index in MIB name: " + name);
                }
                String index = rest.substring(1, close).trim();
                if (index.startsWith(".")) {
                    index = index.substring(1);
                }
                if (!isNumericOid(index)) {
                    throw new ExceptionUnknownMibName("Index is not numeric in MIB name: " + name);
                }
                for (String part : index.split("\\.")) {
                    oid.add(subId(part, name));
                }
                rest = rest.substring(close + 1).trim();
            }
        }
        int[] result = new int[oid.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (int) oid.get(i).longValue();
        }
        return new AsnObjectIdentifier(result);
    }

    /** Number of equal leading sub-identifiers of a and b. */
    public static int OidCompare(AsnObjectIdentifier a, AsnObjectIdentifier b) {
        int[] x = a.getOidValue();
        int[] y = b.getOidValue();
        int n = 0;
        while (n < x.length && n < y.length && x[n] == y[n]) {
            n++;
        }
        return n;
    }

    public static boolean isColumn(String name) throws ExceptionUnknownMibName {
        return "column".equals(entryFor(name).kind);
    }

    public static boolean isWritable(String name) throws ExceptionUnknownMibName {
        return "read-write".equals(entryFor(name).access);
    }

    /** The registered object whose OID is the longest prefix of oid, or null. */
    static Entry entryForOid(int[] oid) {
        for (int len = oid.length; len > 0; len--) {
            Entry e = s_byOid.get(dotted(oid, len));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    private static Entry entryFor(String name) throws ExceptionUnknownMibName {
        int[] oid = NameToOid(name).getOidValue();
        Entry e = s_byOid.get(dotted(oid, oid.length));
        if (e == null) {
            throw new ExceptionUnknownMibName("Not a registered MIB object: " + name);
        }
        return e;
    }

    private static List<Long> pathToOid(String path, String name) throws ExceptionUnknownMibName {
        String p = path.trim();
        if (p.startsWith(".")) {
            p = p.substring(1);
        }
        String[] parts = p.split("\\.", -1);
        int last = parts.length - 1;
        while (last >= 0 && isNumericOid(parts[last])) {
            last--;
        }
        List<Long> oid = new ArrayList<Long>();
        if (last >= 0) {
            Entry e = s_byName.get(parts[last]);
            if (e == null) {
                throw new ExceptionUnknownMibName("Unknown MIB name: " + name);
            }
            for (int sub : e.oid) {
                oid.add(sub & 0xFFFFFFFFL);
            }
        }
        for (int i = last + 1; i < parts.length; i++) {
            oid.add(subId(parts[i], name));
        }
        if (oid.isEmpty()) {
            throw new ExceptionUnknownMibName("Unknown MIB name: " + name);
        }
        return oid;
    }

    private static boolean isNumericOid(String s) {
        return s.matches("[0-9]+(\\.[0-9]+)*");
    }

    private static long subId(String s, String name) throws ExceptionUnknownMibName {
        try {
            long v = Long.parseLong(s.trim());
            if (v <= 0xFFFFFFFFL) {
                return v;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new ExceptionUnknownMibName("Bad sub-identifier '" + s + "' in MIB name: " + name);
    }

    private static Entry parseEntry(Element el, String kind) throws IOException {
        String name = el.getAttribute("name").trim();
        String oidText = el.getAttribute("oid").trim();
        if (oidText.startsWith(".")) {
            oidText = oidText.substring(1);
        }
        if (name.isEmpty() || !isNumericOid(oidText)) {
            throw new IOException("MIB XML: <" + kind + "> needs a name and a numeric oid (name='" + name + "', oid='" + oidText + "')");
        }
        String[] parts = oidText.split("\\.");
        int[] oid = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            oid[i] = (int) Long.parseLong(parts[i]);
        }
        Map<String, Integer> labelToValue = new HashMap<String, Integer>();
        Map<Integer, String> valueToLabel = new HashMap<Integer, String>();
        NodeList enums = el.getElementsByTagName("enum");
        for (int i = 0; i < enums.getLength(); i++) {
            Element en = (Element) enums.item(i);
            String label = en.getAttribute("label").trim();
            int value;
            try {
                value = Integer.parseInt(en.getAttribute("value").trim());
            } catch (NumberFormatException e) {
                throw new IOException("MIB XML: bad enum value for " + name + "." + label, e);
            }
            labelToValue.put(label, value);
            valueToLabel.put(value, label);
        }
        return new Entry(name, oid, kind, el.getAttribute("syntax").trim(), el.getAttribute("access").trim(),
                Collections.unmodifiableMap(labelToValue), Collections.unmodifiableMap(valueToLabel));
    }

    private static String dotted(int[] oid, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(oid[i] & 0xFFFFFFFFL);
        }
        return sb.toString();
    }
}
