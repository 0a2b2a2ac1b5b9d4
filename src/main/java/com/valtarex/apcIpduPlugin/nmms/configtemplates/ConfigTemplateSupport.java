/*
 * Turns a unit's settings into a properties text and back. retrieveTemplate reads the unit-wide
 * values in SCALARS and every row of each column set in TABLES, keys table values by column name
 * and row index, and stores the result as properties bytes. provisionUnit and replaceUnit both
 * load such a text into a key-sorted map and hand that same map to PluginAsmpHelper.setMibData for
 * each unit in turn. Any failure is logged under TRACE_CONTEXT and rethrown as
 * NmmOperationException.
 */
package com.valtarex.apcIpduPlugin.nmms.configtemplates;

import com.valtarex.apcIpduPlugin.helpers.PluginAsmpHelper;
import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * A unit's settings as a configuration template: a properties text whose keys are data names
 * with their index ("configPowerOnTime[3]") and whose values are the settings as read. A template
 * taken from one unit can be written to others (provisioning) or to a replacement unit.
 */
public class ConfigTemplateSupport
{
    public static final String TRACE_CONTEXT = "ConfigTemplateSupport";

    // The unit-wide settings.
    private static final String[] SCALARS =
    {
        "pduName", "coldstartDelay", "lineToLineVoltage", "powerFactor"
    };

    // The settings tables: each starts with its index column, the rest are the settings kept.
    private static final String[][] TABLES =
    {
        { "configIndex", "configOutletName", "configPowerOnTime", "configPowerOffTime",
          "configRebootDuration" },
        { "configMonitoredIndex", "configMonitoredOutletName", "configMonitoredLowLoadThreshold",
          "configMonitoredNearOverloadThreshold", "configMonitoredOverloadThreshold" },
        { "phaseConfigIndex", "phaseConfigLowLoadThreshold", "phaseConfigNearOverloadThreshold",
          "phaseConfigOverloadThreshold" },
        { "bankConfigIndex", "bankConfigLowLoadThreshold", "bankConfigNearOverloadThreshold",
          "bankConfigOverloadThreshold" }
    };

    /**
     * Reads the unit's settings into a template. Settings the unit does not have are left out.
     */
    public byte[] retrieveTemplate(Unit unit) throws NmmOperationException
    {
        try
        {
            Map entityMap = unit.getEntityMap();
            Properties template = new Properties();

            // Scalar values are keyed by their plain name, so a template line looks like
            // pduName=value; values marked not available are dropped by putSetting.
            Map scalars = PluginAsmpHelper.getMibData(entityMap, Arrays.asList(SCALARS));
            for (Iterator iter = scalars.entrySet().iterator(); iter.hasNext();)
            {
                Map.Entry entry = (Map.Entry) iter.next();
                putSetting(template, (String) entry.getKey(), entry.getValue());
            }

            for (int t = 0; t < TABLES.length; t++)
            {
                List columns = new ArrayList();
                // Appending [] asks the helper for a whole column, for example configPowerOnTime[]
                // for every outlet.
                for (int c = 0; c < TABLES[t].length; c++)
                    columns.add(TABLES[t][c] + "[]");

                // Each row maps its index to a list of cells in the same order as the requested
                // columns, which is why cell c lines up with TABLES[t][c].
                Map rows = PluginAsmpHelper.getMibTableData(entityMap, columns);
                for (Iterator iter = rows.entrySet().iterator(); iter.hasNext();)
                {
                    Map.Entry row = (Map.Entry) iter.next();
                    // For row 3 and c = 2 the key becomes configPowerOnTime[3] and the value is
                    // the third cell of that row.
                    List cells = (List) row.getValue();
                    // the index column itself is not a setting
                    for (int c = 1; c < TABLES[t].length; c++)
                        putSetting(template, TABLES[t][c] + "[" + row.getKey() + "]", cells.get(c));
                }
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Properties.store escapes keys and values and writes the unit's name as a header
            // comment before the entries.
            template.store(out, "Configuration template of " + unit.getName());
            return out.toByteArray();
        }
        catch (Exception ex)
        {
            Trace.logError(TRACE_CONTEXT, "retrieveTemplate failed for " + unit.getName(), ex);
            throw new NmmOperationException("Unable to read the configuration template of " + unit.getName(), ex);
        }
    }

    /**
     * Writes the template to every unit of the list.
     *
     * @return a map with AvctStatus avctSuccess
     */
    public Map provisionUnit(ArrayList units, InputStream in) throws NmmOperationException
    {
        return writeTemplate(units, in);
    }

    /**
     * Writes the template to the unit that replaces another one.
     *
     * @return a map with AvctStatus avctSuccess
     */
    public Map replaceUnit(Unit unit, InputStream in) throws NmmOperationException
    {
        List units = new ArrayList();
        units.add(unit);
        return writeTemplate(units, in);
    }

    private Map writeTemplate(List units, InputStream in) throws NmmOperationException
    {
        try
        {
            Properties template = new Properties();
            // The text must be in properties format, as retrieveTemplate writes it; copying it
            // into a TreeMap sends the settings to every unit in the same key order.
            template.load(in);
            Map settings = new TreeMap(template);

            // Units are written one after another; if one fails, the units before it keep the new
            // settings and the later ones are not written.
            for (Iterator iter = units.iterator(); iter.hasNext();)
                PluginAsmpHelper.setMibData((Unit) iter.next(), settings);
        }
        catch (Exception ex)
        {
            Trace.logError(TRACE_CONTEXT, "Writing the configuration template failed", ex);
            throw new NmmOperationException("Unable to write the configuration template", ex);
        }

        // The status map is built only when every unit was written; any failure has already
        // thrown.
        Map result = new HashMap();
        result.put("AvctStatus", "avctSuccess");
        return result;
    }

    private static void putSetting(Properties template, String key, Object value)
    {
        // Values equal to PluginAsmpHelper.NOT_AVAILABLE never reach the template, so it has no
        // key for those settings.
        if (!PluginAsmpHelper.NOT_AVAILABLE.equals(value))
            template.setProperty(key, value.toString());
    }
}
