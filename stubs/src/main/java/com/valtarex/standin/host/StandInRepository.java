/*
 * Stand-in for the DSView host's repository (RepositoryService): an in-memory store of units,
 * target devices, connections and events, kept as the host's data model describes. Storing a
 * discovered unit also creates a target device and a connection element for each of its
 * AvctZConnections. Not the real DSView host.
 */
package com.valtarex.standin.host;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.RepositoryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StandInRepository implements RepositoryService
{
    /** Stored elements in the order they were added. */
    private final List<Map> m_elements = new ArrayList<Map>();

    private long m_nextOid = 1000;

    /**
     * Stores the element and puts its new AvctOid into the given map. A unit's AvctZConnections
     * become target device and connection elements (they are not kept on the unit).
     */
    public synchronized void addElement(Map element) throws DSViewException
    {
        if (element == null)
            throw new DSViewException("addElement: no element");

        Long oid = newOid();
        element.put("AvctOid", oid);

        Map stored = (Map) deepCopy(element);
        stored.remove("AvctZConnections");
        if (stored.containsKey("AvctExtendedProperties"))
            stored.put("AvctExtendedProperties", stringProperties((Map) element.get("AvctExtendedProperties")));
        m_elements.add(stored);

        List connections = (List) element.get("AvctZConnections");
        if ("avctUnit".equals(element.get("AvctClassification")) && connections != null)
        {
            for (Object entry : connections)
                addConnection(oid, (Map) entry);
        }
    }

    /** A target device (when the connection has an AvctZEnd) and the connection element. */
    private void addConnection(Long pduOid, Map given)
    {
        Map connection = new HashMap();
        connection.put("AvctClassification", "avctConnection");
        connection.put("AvctOid", newOid());
        connection.put("AvctType", given.get("AvctType"));
        connection.put("AvctAEnd", endPoint(pduOid));
        connection.put("AvctAEndPort", given.get("AvctAEndPort"));
        connection.put("AvctAEndLabel", given.get("AvctAEndLabel"));
        connection.put("AvctZEndPort", given.get("AvctZEndPort"));
        connection.put("AvctZEndLabel", given.get("AvctZEndLabel"));
        connection.put("AvctIdentifier", given.get("AvctIdentifier"));
        connection.put("AvctStatus", given.get("AvctStatus"));

        Map zEnd = (Map) given.get("AvctZEnd");
        if (zEnd != null)
        {
            Map target = new HashMap();
            target.put("AvctClassification", "avctUnit");
            target.put("AvctOid", newOid());
            target.put("AvctName", zEnd.get("AvctName"));
            ArrayList categories = new ArrayList();
            categories.add("avctCategoryTargetDevice");
            target.put("AvctCategory", categories);
            target.put("AvctPowerStatus", zEnd.get("AvctPowerStatus"));
            target.put("AvctType", "avctTargetDevice");

            connection.put("AvctZEnd", endPoint((Long) target.get("AvctOid")));

            ArrayList aConnections = new ArrayList();
            aConnections.add(deepCopy(connection));
            target.put("AvctAConnections", aConnections);
            m_elements.add(target);
        }
        m_elements.add(connection);
    }

    private static Map endPoint(Long oid)
    {
        Map end = new HashMap();
        end.put("AvctClassification", "avctUnit");
        end.put("AvctOid", oid);
        return end;
    }

    /** Deep copy of the first element the query matches; DSViewException when none does. */
    public synchronized Map getElement(Map query) throws DSViewException
    {
        for (Map element : m_elements)
        {
            if (matches(element, query))
                return (Map) deepCopy(element);
        }
        throw new DSViewException("getElement: no element matches " + query);
    }

    /** Deep copies of every element the query matches (possibly none). */
    public synchronized List getElements(Map query) throws DSViewException
    {
        ArrayList result = new ArrayList();
        for (Map element : m_elements)
        {
            if (matches(element, query))
                result.add(deepCopy(element));
        }
        return result;
    }

    /** Replaces each given key's value on the stored element with the same AvctOid. */
    public synchronized void updateElement(Map element) throws DSViewException
    {
        Object oid = element.get("AvctOid");
        Map stored = null;
        for (Map candidate : m_elements)
        {
            if (oid != null && oid.equals(candidate.get("AvctOid")))
            {
                stored = candidate;
                break;
            }
        }
        if (stored == null)
            throw new DSViewException("updateElement: no element with AvctOid " + oid);

        Iterator it = element.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry) it.next();
            if ("AvctExtendedProperties".equals(entry.getKey()))
                stored.put(entry.getKey(), stringProperties((Map) entry.getValue()));
            else
                stored.put(entry.getKey(), deepCopy(entry.getValue()));
        }
    }

    private Long newOid()
    {
        return Long.valueOf(m_nextOid++);
    }

    /**
     * Query map: AvctClassification avctQueryFilter, AvctQueryClassification (the element's
     * classification), AvctQueryAttributes {key: value}. A Map value matches an element value that
     * is a Map with the same AvctOid; any other value matches by equals().
     */
    private static boolean matches(Map element, Map query) throws DSViewException
    {
        if (query == null || !"avctQueryFilter".equals(query.get("AvctClassification")))
            throw new DSViewException("not a query filter: " + query);

        Object classification = query.get("AvctQueryClassification");
        if (classification != null && !classification.equals(element.get("AvctClassification")))
            return false;

        Map attributes = (Map) query.get("AvctQueryAttributes");
        if (attributes == null)
            return true;
        Iterator it = attributes.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry) it.next();
            Object wanted = entry.getValue();
            Object value = element.get(entry.getKey());
            if (wanted instanceof Map)
            {
                if (!(value instanceof Map))
                    return false;
                Object wantedOid = ((Map) wanted).get("AvctOid");
                Object oid = ((Map) value).get("AvctOid");
                if (wantedOid == null ? oid != null : !wantedOid.equals(oid))
                    return false;
            }
            else if (wanted == null ? value != null : !wanted.equals(value))
            {
                return false;
            }
        }
        return true;
    }

    /** Copy of extended properties with every value as a String; null values are dropped. */
    private static HashMap stringProperties(Map properties)
    {
        HashMap result = new HashMap();
        if (properties == null)
            return result;
        Iterator it = properties.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getValue() != null)
                result.put(entry.getKey(), entry.getValue().toString());
        }
        return result;
    }

    /** Copies Maps as HashMaps and Lists as ArrayLists, all the way down; other values are shared. */
    private static Object deepCopy(Object value)
    {
        if (value instanceof Map)
        {
            HashMap copy = new HashMap();
            Iterator it = ((Map) value).entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry) it.next();
                copy.put(entry.getKey(), deepCopy(entry.getValue()));
            }
            return copy;
        }
        if (value instanceof List)
        {
            ArrayList copy = new ArrayList();
            for (Object item : (List) value)
                copy.add(deepCopy(item));
            return copy;
        }
        return value;
    }
}
