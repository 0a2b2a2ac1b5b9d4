/*
 * Translates data names into MIB names, collects them into one set, reads or writes that set over
 * a fresh PluginAsmpConnection, and maps the answer back to the caller's keys. Results come back
 * by data name, by form property, or as rows by index. Every lookup goes through lookupMibName, so
 * the global properties decide what the device supports. Mib.isColumn and Mib.isWritable can only
 * judge names whose MIB definitions have been loaded. Nothing is kept between calls.
 */
package com.valtarex.apcIpduPlugin.helpers;

import com.valtarex.apcIpduPlugin.controllers.PanelDefinition;
import com.valtarex.apcIpduPlugin.network.PluginAsmpConnection;
import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.apcIpduPlugin.utils.PluginGlobalProperties;
import com.valtarex.protocols.snmp.ExceptionUnknownMibName;
import com.valtarex.protocols.snmp.Mib;
import com.valtarex.protocols.snmp.MibMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Reads and writes a unit's MIB data by the plugin's data names.
 *
 * A data name is "name", "name[i]", "name[i][j]" or a whole column "name[]". Its name part is
 * mapped to a MIB object by the "data.&lt;name&gt;" keys of the global properties and the suffix
 * is kept, so "controlOutletCommand[3]" goes to the unit as "rPDUOutletControlOutletCommand[3]".
 * An empty mapping means the device has no such object: reads give "---" and writes fail. A data
 * name without a mapping key is a programming error (IllegalArgumentException).
 *
 * Every call opens its own connection to the unit and closes it before returning.
 */
public class PluginAsmpHelper
{
    /** The value read for an object the device does not have or did not answer. */
    public static final String NOT_AVAILABLE = "---";

    /**
     * Prepended to the name part of a data name to form its properties key, for example "data.x"
     * for "x[3]".
     */
    private static final String DATA_KEY_PREFIX = "data.";

    /**
     * Reads data names in one request. The map is keyed exactly as asked: Integer for numbers,
     * String for text and enumeration labels, "---" for what the device does not have.
     */
    public static Map getMibData(Map entityMap, List dataNames) throws Exception
    {
        HashMap result = new HashMap();

        // data name -> MIB name of what is asked from the device
        Map mibNames = new HashMap();
        for (Iterator iter = dataNames.iterator(); iter.hasNext();)
        {
            String dataName = (String) iter.next();
            // Throws for a name with no key. A null (empty mapping) gives "---" without asking the
            // device.
            String mibName = lookupMibName(dataName);
            if (mibName == null)
                result.put(dataName, NOT_AVAILABLE);
            else
                mibNames.put(dataName, mibName);
        }

        // The HashSet removes duplicates, so two data names that map to the same MIB name are
        // asked for once and both get its value.
        MibMap answer = readMib(entityMap, new HashSet(mibNames.values()));
        for (Iterator iter = mibNames.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            // A name the device did not answer is missing from the MibMap and becomes "---".
            result.put(entry.getKey(), valueOrNotAvailable(answer.get(entry.getValue())));
        }
        return result;
    }

    /**
     * Reads a panel in one request. The map is keyed by form property: each field gets its value
     * (a column field the cell idx, see toMibKey), and each beans list a map index -> ArrayList
     * row, cells in the bean's field order.
     */
    public static Map getMibData(Map entityMap, PanelDefinition panel, String idx) throws Exception
    {
        HashMap result = new HashMap();
        Set request = new HashSet();

        // form property -> MIB name of its field
        Map fieldNames = new LinkedHashMap();
        for (Iterator iter = panel.getFields().entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry field = (Map.Entry) iter.next();
            String dataName = (String) field.getValue();
            // A field with no data name gets no entry, so mibDataToForm leaves that property as it
            // was.
            if (dataName == null || dataName.length() == 0)
                continue;

            // toMibKey adds idx only for a column: with idx "3", a column field x is looked up as
            // x[3] and a scalar field as x.
            String mibName = lookupMibName(toMibKey(dataName, idx));
            if (mibName == null)
            {
                result.put(field.getKey(), NOT_AVAILABLE);
            }
            else
            {
                fieldNames.put(field.getKey(), mibName);
                request.add(mibName);
            }
        }

        // beans property -> MIB columns of its fields
        Map beanColumns = new LinkedHashMap();
        for (Iterator iter = panel.getBeans().entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry beans = (Map.Entry) iter.next();
            List columns = new ArrayList();
            Collection dataNames = ((PanelDefinition) beans.getValue()).getFields().values();
            for (Iterator names = dataNames.iterator(); names.hasNext();)
            {
                String dataName = (String) names.next();
                // An empty placeholder keeps its slot so the cells still line up with the bean's
                // field order; toMibColumns turns it into null, which gives "---" cells.
                columns.add(dataName == null || dataName.length() == 0 ? "" : dataName + "[]");
            }
            List mibColumns = toMibColumns(columns);
            // Null columns (empty or unsupported) are left out of the request but stay in
            // mibColumns.
            addSupported(request, mibColumns);
            beanColumns.put(beans.getKey(), mibColumns);
        }

        // A single request carries both the field values and the bean columns.
        MibMap answer = readMib(entityMap, request);
        for (Iterator iter = fieldNames.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            result.put(entry.getKey(), valueOrNotAvailable(answer.get(entry.getValue())));
        }
        for (Iterator iter = beanColumns.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            // Rows keep walk order, and Integers stay Integer here, unlike getMibTableData.
            result.put(entry.getKey(), toRows(answer, (List) entry.getValue(), new LinkedHashMap(), false));
        }
        return result;
    }

    /**
     * Reads whole columns ("name[]") in one request. The map is keyed by row index ("3") and
     * holds an ArrayList per row, cells in column order; rows are those of the first column,
     * numbers are Long and missing cells "---".
     */
    public static Map getMibTableData(Map entityMap, List columns) throws Exception
    {
        List mibColumns = toMibColumns(columns);
        Set request = new HashSet();
        addSupported(request, mibColumns);

        MibMap answer = readMib(entityMap, request);
        // The TreeMap sorts rows by index string, so "10" sorts before "2".
        return toRows(answer, mibColumns, new TreeMap(), true);
    }

    /**
     * Writes data names (with their index where needed) in one request. Values are Strings
     * (numbers or enumeration labels), Longs or Integers.
     *
     * @throws Exception when the device does not have one of the objects, or the write fails
     */
    public static void setMibData(Map entityMap, Map values) throws Exception
    {
        // An empty map opens no connection.
        if (values.isEmpty())
            return;

        Map mibValues = new LinkedHashMap();
        for (Iterator iter = values.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            // Every name is mapped before connecting, so one unsupported name throws and nothing
            // at all is written.
            mibValues.put(toMibName((String) entry.getKey()), entry.getValue());
        }

        PluginAsmpConnection conn = new PluginAsmpConnection();
        try
        {
            conn.openConnection(entityMap);
            conn.getMibAccess().set(mibValues);
        }
        finally
        {
            // The connection is closed even when the set fails.
            conn.closeConnection();
        }
    }

    public static void setMibData(Unit unit, Map values) throws Exception
    {
        setMibData(unit.getEntityMap(), values);
    }

    /**
     * Returns the key a panel field is read and written under: the data name itself, or
     * "dataName[idx]" when idx is not empty and the data name (without an index of its own) is a
     * table column.
     */
    public static String toMibKey(String dataName, String idx)
    {
        // Returned unchanged when there is no index, or when the data name already carries one, so
        // "x[5]" with idx "3" stays "x[5]".
        if (idx == null || idx.length() == 0 || dataName.indexOf('[') >= 0)
            return dataName;

        String mibName = lookupMibName(dataName);
        try
        {
            // A scalar object keeps its bare name even when an index is given.
            if (mibName != null && Mib.isColumn(mibName))
                return dataName + "[" + idx + "]";
        }
        catch (ExceptionUnknownMibName eumn)
        {
            // Raised when the mapping names an object whose MIB was not loaded; it is rethrown
            // unchecked.
            throw new IllegalArgumentException("data name " + dataName + " maps to an unknown MIB object", eumn);
        }
        return dataName;
    }

    /**
     * Returns true when the device has the object of the data name (any index ignored) and it
     * can be written.
     */
    public static boolean isWritable(String dataName)
    {
        int pos = dataName.indexOf('[');
        // The index is stripped, so "x[3]" is judged by the object x maps to.
        String mibName = lookupMibName(pos < 0 ? dataName : dataName.substring(0, pos));
        try
        {
            return mibName != null && Mib.isWritable(mibName);
        }
        catch (ExceptionUnknownMibName eumn)
        {
            throw new IllegalArgumentException("data name " + dataName + " maps to an unknown MIB object", eumn);
        }
    }

    /**
     * Returns the MIB name of a data name, index suffix kept.
     *
     * @throws Exception when the device does not have the object, or the data name is unknown
     */
    public static String toMibName(String dataName) throws Exception
    {
        String mibName = lookupMibName(dataName);
        if (mibName == null)
            throw new Exception(dataName + " is not supported by the device");
        return mibName;
    }

    /**
     * The one place that maps a data name to its MIB name; null when the mapping is empty.
     *
     * @throws IllegalArgumentException when there is no mapping for the data name at all
     */
    private static String lookupMibName(String dataName)
    {
        int pos = dataName.indexOf('[');
        String name = (pos < 0) ? dataName : dataName.substring(0, pos);
        // For example "x[1][5]" splits into the name "x" and the suffix "[1][5]", and the suffix
        // is appended to the MIB name unchanged.
        String suffix = (pos < 0) ? "" : dataName.substring(pos);

        String mibName = PluginGlobalProperties.getProperty(DATA_KEY_PREFIX + name);
        // A missing key means the data name is unknown to the plugin, which is different from a
        // key that is present but empty.
        if (mibName == null)
            throw new IllegalArgumentException("unknown data name " + name);

        mibName = mibName.trim();
        // An empty or all-space mapping means the device lacks the object.
        if (mibName.length() == 0)
            return null;
        return mibName + suffix;
    }

    /**
     * Maps column data names ("name[]") to MIB columns; an empty name or mapping gives null.
     */
    private static List toMibColumns(List columns)
    {
        List mibColumns = new ArrayList();
        for (Iterator iter = columns.iterator(); iter.hasNext();)
        {
            String column = (String) iter.next();
            // An empty placeholder skips the lookup and becomes null directly.
            mibColumns.add(column.length() == 0 ? null : lookupMibName(column));
        }
        return mibColumns;
    }

    private static void addSupported(Set request, List mibNames)
    {
        for (Iterator iter = mibNames.iterator(); iter.hasNext();)
        {
            Object mibName = iter.next();
            if (mibName != null)
                request.add(mibName);
        }
    }

    /**
     * Builds the rows of walked columns into the given map: one ArrayList per index of the first
     * column (in walk order), a cell per column. A column the device lacks gives "---" cells.
     */
    private static Map toRows(MibMap answer, List mibColumns, Map rows, boolean bIntegersAsLong)
    {
        // The first column defines the rows. If it is null or was not answered, the given map is
        // returned empty.
        Map indexColumn = (mibColumns.get(0) == null) ? null : (Map) answer.get(mibColumns.get(0));
        if (indexColumn == null)
            return rows;

        for (Iterator iter = indexColumn.keySet().iterator(); iter.hasNext();)
        {
            // cells are keyed "[3]", or "[1][5]" in a table with two indexes
            String cellKey = (String) iter.next();

            ArrayList row = new ArrayList();
            for (Iterator columns = mibColumns.iterator(); columns.hasNext();)
            {
                Object column = columns.next();
                Map cells = (column == null) ? null : (Map) answer.get(column);
                // A cell missing from its column becomes null here and "---" below.
                Object value = (cells == null) ? null : cells.get(cellKey);
                if (bIntegersAsLong && value instanceof Integer)
                    value = Long.valueOf(((Integer) value).longValue());
                row.add(valueOrNotAvailable(value));
            }

            // "[3]" becomes "3", "[1][5]" becomes "1.5" (a dotted index names the same cell)
            String index = cellKey.substring(1, cellKey.length() - 1).replace("][", ".");
            rows.put(index, row);
        }
        return rows;
    }

    private static Object valueOrNotAvailable(Object value)
    {
        return (value == null) ? NOT_AVAILABLE : value;
    }

    /**
     * Reads MIB names in one request; nothing is sent when there is nothing to read.
     */
    private static MibMap readMib(Map entityMap, Set mibNames) throws Exception
    {
        // Nothing is sent, and the empty MibMap makes every requested value "---".
        if (mibNames.isEmpty())
            return new MibMap();

        PluginAsmpConnection conn = new PluginAsmpConnection();
        try
        {
            conn.openConnection(entityMap);
            return conn.getMibAccess().get(mibNames);
        }
        finally
        {
            conn.closeConnection();
        }
    }
}
