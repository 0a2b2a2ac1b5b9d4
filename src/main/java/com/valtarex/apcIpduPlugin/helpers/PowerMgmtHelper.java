/*
 * Builds nested maps of power readings for a PDU (m_cu) and for a target unit (m_tu) fed from one
 * of its outlets. getPduPower and getTdPower each read the same scalar MIB variables through
 * PluginAsmpHelper and derive voltage, power factor and amps from them. They then hand these to
 * the build*PowerMap methods, which return string-valued maps under "avctPower..." keys.
 * getPduPower adds per-circuit or per-phase tables and, for monitored PDUs, per-outlet data from
 * OutletStatusHelper; getTdPower reports only the outlet matched to the target unit's connection.
 * Both return an empty map on any exception.
 */
package com.valtarex.apcIpduPlugin.helpers;

import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.apcIpduPlugin.nmms.model.UnitConnection;
import com.valtarex.apcIpduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Instances are configured once by the constructor; m_cu is the unit whose MIB data and outlet
 * status are queried, and m_tu is consulted only by getTdPower.
 */
public class PowerMgmtHelper
{

    // Tracing stuff..
    public static final String TRACE_CONTEXT = "PowerMgmtHelper";

    // Property keys
    public static final String PROP_KEY_VOLTAGE = "PropKeyVoltage";
    public static final String PROP_KEY_POWER_FACTOR = "PropKeyPowerFactor";

    // Voltage constants
    public static final int POWER_VOLT_100_1PHASE = 1;
    /**
     * Codes 1 to 12 each name a nominal voltage and phase count; getVoltageOptions keys its map by
     * the decimal string of each code and looks up the label whose resource key ends in that same
     * number.
     */
    public static final int POWER_VOLT_200_1PHASE = 2;
    public static final int POWER_VOLT_200_3PHASE = 3;
    public static final int POWER_VOLT_120_1PHASE = 4;
    public static final int POWER_VOLT_208_1PHASE = 5;
    public static final int POWER_VOLT_208_3PHASE = 6;
    public static final int POWER_VOLT_220_1PHASE = 7;
    public static final int POWER_VOLT_380_3PHASE = 8;
    public static final int POWER_VOLT_230_1PHASE = 9;
    public static final int POWER_VOLT_400_3PHASE = 10;
    public static final int POWER_VOLT_240_1PHASE = 11;
    public static final int POWER_VOLT_415_3PHASE = 12;

    // Units and info map this helper works on
    protected Unit m_cu;
    /**
     * Target unit whose user-side connection mappings select which outlet of m_cu getTdPower
     * reports.
     */
    protected Unit m_tu;
    protected Map m_infoMap;

    // Localized phase load state labels
    protected String m_phaseStatusNormal;
    protected String m_phaseStatusLow;
    protected String m_phaseStatusNOverload;
    protected String m_phaseStatusOverload;

    /**
     * Constructor.
     */
    public PowerMgmtHelper(Unit cu, Unit tu, Map infoMap)
    {
        // References are stored as given; the helper reads these units on every later call rather
        // than taking a snapshot here.
        m_cu = cu;
        m_tu = tu;
        m_infoMap = infoMap;

        // Grab resources
        ResourceHandler rh = ResourceHandler.getInstance();
        // Labels are resolved once per instance through the ResourceHandler singleton, so a change
        // of resources only shows up in helpers created afterwards.
        m_phaseStatusNormal = rh.getResource("data.symbols.phaseStatusLoadState.phaseLoadNormal");
        m_phaseStatusLow = rh.getResource("data.symbols.phaseStatusLoadState.phaseLoadLow");
        m_phaseStatusNOverload = rh.getResource("data.symbols.phaseStatusLoadState.phaseLoadNearOverload");
        m_phaseStatusOverload = rh.getResource("data.symbols.phaseStatusLoadState.phaseLoadOverload");
    }

    /**
     * Retrieve the power data for a PDU.
     * 
     * @return	A map of pdu power data.
     */
    public Map getPduPower()
    {
        // The whole body sits in one try: a missing MIB value makes an unboxing call such as
        // nVoltage.intValue() throw NullPointerException, which the catch turns into an empty map.
        try
        {
            /*
             * The information we need lives in multiple places. We just want to go grab what 
             * we need and be done with it.
             */
            ArrayList mibVars = new ArrayList();
            // Scalar MIB variable names; the map returned by getMibData is read back below using
            // these same names as keys.
            mibVars.add("pduName");
            mibVars.add("hardwareRev");
            mibVars.add("firmwareRev");
            mibVars.add("model");
            mibVars.add("serialNumber");
            mibVars.add("rating");
            mibVars.add("numOutlets");
            mibVars.add("numPhases");
            mibVars.add("numBreakers");
            mibVars.add("breakerRating");
            mibVars.add("lineToLineVoltage");
            mibVars.add("powerWatts");
            mibVars.add("powerFactor");
            mibVars.add("powerVA");
            HashMap pduValues = (HashMap) PluginAsmpHelper.getMibData(m_cu.getEntityMap(), mibVars);

            // Power bits
            Integer nVoltage = (Integer) pduValues.get("lineToLineVoltage");
            Integer nWatts = (Integer) pduValues.get("powerWatts");
            Integer nPowerFactor = (Integer) pduValues.get("powerFactor");
            Integer nPowerVA = (Integer) pduValues.get("powerVA");
            Integer phases = (Integer) pduValues.get("numPhases");
            Integer banks = (Integer) pduValues.get("numBreakers");

            // Worked example: lineToLineVoltage 208, powerFactor 950 and powerVA 1664 give voltage
            // 208.0, power factor 0.95 and amps 1664 / 208 = 8.0.
            Double voltage = new Double(nVoltage.intValue());
            Double powerFactor = new Double(nPowerFactor.intValue());
            powerFactor = Double.valueOf((powerFactor.doubleValue() / 1000.0));
            Double powerVA = new Double(nPowerVA.intValue());
            // Only a phase count of exactly 3 selects the three-phase formulas in the phase and
            // outlet maps; 2 phases still use the single-phase formula.
            boolean threePhase = (phases.intValue() == 3);
            // Division is in double, so a zero voltage yields Infinity (or NaN when VA is also
            // zero) rather than an exception, and that value flows into every map below.
            Double amps = Double.valueOf((powerVA.doubleValue() / voltage.doubleValue()));
            // The overall map receives the PDU's reported watts separately from the estimate it
            // computes from amps, volts and power factor.
            HashMap overallData = buildOverallPowerMap(amps, voltage, powerFactor, new Double(nWatts.intValue()), threePhase);

            // Our return value. Much top level stuff
            Map dataMap = new HashMap();
            // Result layout: AvctPowerInfo holds the power maps and AvctDataPropertyInfo holds
            // descriptive properties, both filled in further down through the local references.
            dataMap.put("AvctClassification", "avctData");

            // Data property map
            HashMap propMap = new HashMap();

            // Power map
            HashMap powerInfo = new HashMap();
            powerInfo.put("avctPowerOverall", overallData);

            // Fill in props..
            propMap.put("AvctDataPropertyModel", pduValues.get("model"));
            propMap.put("AvctDataPropertyVendor", "APC");
            // numOutlets is turned into text here; if it is absent the NullPointerException is
            // caught and the whole result becomes empty.
            propMap.put("AvctDataPropertyNumOutlets", pduValues.get("numOutlets").toString());

            // Plug in what we have
            dataMap.put("AvctPowerInfo", powerInfo);
            dataMap.put("AvctDataPropertyInfo", propMap);

            // Fetch circuit information
            if (banks != null && banks.intValue() > 0)
            {
                // A breaker count above zero takes precedence over the phase count, so the phase
                // status table is then read as one row per circuit.
                mibVars.clear();
                mibVars.add("phaseStatusIndex[]");
                mibVars.add("phaseStatusLoad[]");
                mibVars.add("phaseStatusLoadState[]");
                // getMibTableData yields a TreeMap keyed by row index as a string, each value a
                // list in mibVars order: index, load, load state.
                TreeMap bankValues = (TreeMap) PluginAsmpHelper.getMibTableData(m_cu.getEntityMap(), mibVars);
                HashMap bankPower = new HashMap();

                // Rows are looked up for indices 1 through banks; an index with no table row is
                // skipped and leaves no entry in bankPower.
                for (int i = 1; i <= banks.intValue(); i++)
                {
                    String key = "" + i;
                    if (bankValues.get(key) != null)
                    {
                        ArrayList list = (ArrayList) bankValues.get(key);
                        // Load arrives as a Long in tenths of an amp, so a raw 52 becomes 5.2 A
                        // after the division below.
                        Double pAmps = new Double(((Long) list.get(1)).intValue());
                        pAmps = Double.valueOf((pAmps.doubleValue() / 10.0));
                        HashMap bankData = buildPhasePowerMap(pAmps, voltage, powerFactor, threePhase, (String) list.get(2));
                        bankPower.put(("" + i), bankData);
                    }
                }

                // Fill in num properties
                propMap.put("AvctDataPropertyNumCircuits", banks.toString());
                // In the circuit branch the unit is reported as having one phase regardless of
                // numPhases.
                propMap.put("AvctDataPropertyNumPhases", "1");
                powerInfo.put("avctPowerPerCircuit", bankPower);

            } else if (phases != null && phases.intValue() > 1)
            {
                // Reached only when there are no breakers and more than one phase; it reads the
                // same table, keyed this time by phase number.
                mibVars.clear();
                mibVars.add("phaseStatusIndex[]");
                mibVars.add("phaseStatusLoad[]");
                mibVars.add("phaseStatusLoadState[]");
                TreeMap phaseValues = (TreeMap) PluginAsmpHelper.getMibTableData(m_cu.getEntityMap(), mibVars);
                HashMap phasePower = new HashMap();

                for (int i = 1; i <= phases.intValue(); i++)
                {
                    String key = "" + i;
                    if (phaseValues.get(key) != null)
                    {
                        ArrayList list = (ArrayList) phaseValues.get(key);
                        // Same tenths-of-an-amp scaling as for circuits: raw 52 gives 5.2 A.
                        Double pAmps = new Double(((Long) list.get(1)).intValue());
                        pAmps = Double.valueOf((pAmps.doubleValue() / 10.0));
                        HashMap phaseData = buildPhasePowerMap(pAmps, voltage, powerFactor, threePhase, (String) list.get(2));
                        phasePower.put(("" + i), phaseData);
                    }
                }

                // Fill in num properties
                propMap.put("AvctDataPropertyNumPhases", phases.toString());
                // The mirror of the circuit branch: phases are counted and circuits are reported
                // as one.
                propMap.put("AvctDataPropertyNumCircuits", "1");
                powerInfo.put("avctPowerPerPhase", phasePower);

            } else
            {
                // So its probably single phase
                propMap.put("AvctDataPropertyNumPhases", "1");
                // No breakers and at most one phase (or an unknown count) fall back to one phase
                // and one circuit, and no per-circuit or per-phase map is added.
                propMap.put("AvctDataPropertyNumCircuits", "1");
            }

            // All we need is the outlet table.
            if (m_cu.isMonitoredPDU())
            {
                // Outlet data is gathered only for monitored PDUs; the result is keyed by the
                // socket number as a string.
                HashMap<String, OutletLoad> outlets = OutletStatusHelper.getOutletStatus(m_cu);
                HashMap outletsMap = new HashMap();

                for (OutletLoad outlet : outlets.values())
                {
                    // The outlet load is passed on as amps with no scaling, unlike the tenths used
                    // for phase rows.
                    Double oAmps = outlet.getLoad();
                    HashMap outletMap = buildOutletPowerMap(oAmps, voltage, powerFactor, threePhase, outlet.isOutletOn());
                    outletsMap.put(("" + outlet.getSocketNumber()), outletMap);
                }

                // Plug it in
                powerInfo.put("avctPowerPerOutlet", outletsMap);
            }

            // Out you go
            return dataMap;
        } catch (Exception e)
        {
            // Failures are logged and an immutable empty map is returned, so callers cannot tell
            // an error from a PDU with no data.
            Trace.logError(TRACE_CONTEXT, "getPduPower:  Error encountered retrieving user server access information.", e);
            e.printStackTrace();
            return Collections.EMPTY_MAP;
        }
    }

    /**
     * Scrub the hash map for --- values.
     * 
     * @param inMap
     * @return
     */
    protected HashMap scrubMap(HashMap inMap)
    {
        // Copies every entry except String values equal to "---" ignoring case; non-String values,
        // including null, are kept, and a non-String key throws ClassCastException at the cast
        // below.
        HashMap retMap = new HashMap();

        Iterator keys = inMap.keySet().iterator();
        while (keys.hasNext())
        {
            String key = (String) keys.next();
            Object obj = inMap.get(key);

            // Objects namely strings we need to worry about
            if (obj instanceof String)
            {
                String valueStr = (String) obj;
                if (!valueStr.equalsIgnoreCase("---"))
                {
                    retMap.put(key, obj);
                }
            } else
            {
                // Otherwise blindly plop it in
                retMap.put(key, obj);
            }
        }

        // That was easy.
        return retMap;
    }

    /**
     * Return a map describing a set of overall power levels
     * 
     * @param amps
     * @param volts
     * @param powerFactor
     * @param powerRead the raw pdu reported power
     * @param phaseCalc is a three-phase?
     * @return
     */
    protected HashMap buildOverallPowerMap(Double amps, Double volts, Double powerFactor, Double powerRead, boolean phaseCalc)
    {
        // Amps are stored as Double.toString text, so 8.0 becomes "8.0"; every value in the map is
        // a string.
        HashMap powerMap = new HashMap();
        powerMap.put("avctPowerAmps", amps.toString());

        // If we have volts, do the calculation
        if (volts != null)
        {
            // Both callers build voltage from a number, so it is non-null there; a null
            // powerFactor would then throw when the estimate is computed.
            powerMap.put("avctPowerVoltsEst", new Double(volts.doubleValue()).toString());
            // Estimate is amps × volts × power factor: 8.0 × 208 × 0.95 = 1580.8, stored as text.
            powerMap.put("avctPowerWattsEst", new Double(amps.doubleValue() * volts.doubleValue() * powerFactor.doubleValue())
                    .toString());

            // Read values
            powerMap.put("avctPowerVoltsRead", new Double(volts.doubleValue()).toString());
            // The read watts is the PDU's own powerWatts value, which may differ from the estimate
            // above.
            powerMap.put("avctPowerWattsRead", new Double(powerRead.doubleValue()).toString());
        }

        // Default to online
        powerMap.put("avctPowerPduStatus", "avctOnline");

        // Built..
        return powerMap;
    }

    /**
     * Return a map describing a set of phase level power levels
     * 
     * @param amps
     * @param volts
     * @param powerFactor
     * @param phaseCalc is a three-phase?
     * 
     * @return
     */
    protected HashMap buildPhasePowerMap(Double amps, Double volts, Double powerFactor, boolean phaseCalc, String status)
    {
        // Same layout as the overall map, but both the Est and Read watts here are computed rather
        // than taken from the device.
        HashMap powerMap = new HashMap();
        powerMap.put("avctPowerAmps", amps.toString());

        // If we have volts, do the calculation
        if (volts != null)
        {
            powerMap.put("avctPowerVoltsEst", new Double(volts.doubleValue()).toString());
            // Three-phase divides by √3: 5.2 A × 208 V × 0.95 = 1027.52, divided by about 1.732
            // gives about 593.2 W; single-phase keeps 1027.52.
            if (phaseCalc)
            {
                powerMap.put("avctPowerWattsEst", new Double(((amps.doubleValue() * volts.doubleValue() * powerFactor
                        .doubleValue()) / Math.sqrt(3.0))).toString());
            } else
            {
                powerMap.put("avctPowerWattsEst", new Double((amps.doubleValue() * volts.doubleValue() * powerFactor.doubleValue()))
                        .toString());
            }

            // Read values
            powerMap.put("avctPowerVoltsRead", new Double(volts.doubleValue()).toString());
            if (phaseCalc)
            {
                // Identical formula to the estimate, so WattsRead always equals WattsEst in phase
                // maps.
                powerMap.put("avctPowerWattsRead", new Double(((amps.doubleValue() * volts.doubleValue() * powerFactor.doubleValue()) / Math.sqrt(3.0))).toString());
            } else
            {
                powerMap.put("avctPowerWattsRead", new Double((amps.doubleValue() * volts.doubleValue() * powerFactor.doubleValue()))
                        .toString());
            }
        }

        // Default to online
        powerMap.put("avctPowerPduStatus", "avctOnline");

        // Built..
        return powerMap;
    }

    /**
     * Return a map describing the power levels of a single outlet
     * 
     * @param amps
     * @param volts
     * @param powerFactor
     * @param phaseCalc
     * @param status
     * @return
     */
    protected HashMap buildOutletPowerMap(Double amps, Double volts, Double powerFactor, boolean phaseCalc, boolean status)
    {
        // Same computation as buildPhasePowerMap; a null amps from an outlet load throws at
        // toString and is caught by the calling method.
        HashMap powerMap = new HashMap();
        powerMap.put("avctPowerAmps", amps.toString());

        // If we have volts, do the calculation
        if (volts != null)
        {
            powerMap.put("avctPowerVoltsEst", new Double(volts.doubleValue()).toString());
            if (phaseCalc)
            {
                // For a three-phase PDU each outlet estimate is divided by √3, just as for phases.
                powerMap.put("avctPowerWattsEst", new Double(((amps.doubleValue() * volts.doubleValue() * powerFactor.doubleValue()) / Math.sqrt(3.0))).toString());
            } else
            {
                powerMap.put("avctPowerWattsEst", new Double((amps.doubleValue() * volts.doubleValue() * powerFactor.doubleValue()))
                        .toString());
            }

            // Read values
            powerMap.put("avctPowerVoltsRead", new Double(volts.doubleValue()).toString());
            if (phaseCalc)
            {
                // Read watts repeat the estimate; no per-outlet power value is taken from the
                // device here.
                powerMap.put("avctPowerWattsRead", new Double(((amps.doubleValue() * volts.doubleValue() * powerFactor.doubleValue()) / Math.sqrt(3.0))).toString());
            } else
            {
                powerMap.put("avctPowerWattsRead", new Double((amps.doubleValue() * volts.doubleValue() * powerFactor.doubleValue()))
                        .toString());
            }
        }

        // Online or offline according to the outlet state
        if (status)
        {
            // Unlike the other map builders, the status here follows the boolean passed in, so a
            // switched-off outlet reports offline.
            powerMap.put("avctPowerPduStatus", "avctOnline");
        } else
        {
            powerMap.put("avctPowerPduStatus", "avctOffline");
        }

        // Built..
        return powerMap;
    }

    // Returns the power map for the target unit, which is just the outlet it is plugged into
    public Map getTdPower()
    {
        // Reads the same scalar MIB set as getPduPower, because voltage, power factor and phase
        // count are needed to turn the outlet load into watts.
        try
        {
            /*
             * The information we need lives in multiple places. We just want to go grab what 
             * we need and be done with it.
             */
            ArrayList mibVars = new ArrayList();
            mibVars.add("pduName");
            mibVars.add("hardwareRev");
            mibVars.add("firmwareRev");
            mibVars.add("model");
            mibVars.add("serialNumber");
            mibVars.add("rating");
            mibVars.add("numOutlets");
            mibVars.add("numPhases");
            mibVars.add("numBreakers");
            mibVars.add("breakerRating");
            mibVars.add("lineToLineVoltage");
            mibVars.add("powerWatts");
            mibVars.add("powerFactor");
            mibVars.add("powerVA");
            HashMap pduValues = (HashMap) PluginAsmpHelper.getMibData(m_cu.getEntityMap(), mibVars);

            // Power bits
            Integer nVoltage = (Integer) pduValues.get("lineToLineVoltage");
            Integer nPowerFactor = (Integer) pduValues.get("powerFactor");
            Integer nPowerVA = (Integer) pduValues.get("powerVA");
            Integer phases = (Integer) pduValues.get("numPhases");

            // Same scaling as in getPduPower: a powerFactor of 950 becomes 0.95.
            Double voltage = new Double(nVoltage.intValue());
            Double powerFactor = new Double(nPowerFactor.intValue());
            powerFactor = Double.valueOf((powerFactor.doubleValue() / 1000.0));
            Double powerVA = new Double(nPowerVA.intValue());
            boolean threePhase = (phases.intValue() == 3);
            Double amps = Double.valueOf((powerVA.doubleValue() / voltage.doubleValue()));

            // Find the connection this unit is assigned to
            List<UnitConnection> conns = m_tu.getUserSideUnitMappings();
            // Every mapping is scanned with no early exit, so when several have type 3 the last
            // one's connection id is used.
            String connId = null;
            for (UnitConnection uc : conns)
            {
                if (uc.getType() == 3)
                {
                    connId = uc.getConnectionId();
                }
            }

            // Bail
            if (connId == null)
            {
                // A target with no type-3 mapping is logged at info level and gets an empty map,
                // not an error.
                Trace.logInfo(TRACE_CONTEXT, "getPduPower:  could not find connection ID for " + m_tu.getName());
                return Collections.EMPTY_MAP;
            }

            // The connection id must match an outlet key in the status map, which is how the
            // target's outlet is identified.
            HashMap<String, OutletLoad> outlets = OutletStatusHelper.getOutletStatus(m_cu);
            if (!outlets.containsKey(connId))
            {
                Trace.logInfo(TRACE_CONTEXT, "getPduPower:  could not find connection ID in returned map " + m_tu.getName());
                return Collections.EMPTY_MAP;
            }
            OutletLoad ol = outlets.get(connId);

            // The single outlet's map becomes the target's avctPowerOverall entry; the target
            // result has no per-circuit, per-phase or per-outlet tables.
            HashMap outletData = buildOutletPowerMap(ol.getLoad(), voltage, powerFactor, threePhase, ol.isOutletOn());

            // Our return value. Much top level stuff
            Map dataMap = new HashMap();
            // Same top-level layout as getPduPower so that consumers can read both results the
            // same way.
            dataMap.put("AvctClassification", "avctData");

            // Data property map
            HashMap propMap = new HashMap();

            // Power map
            HashMap powerInfo = new HashMap();
            powerInfo.put("avctPowerOverall", outletData);

            // Fill in props..
            propMap.put("AvctDataPropertyModel", pduValues.get("model"));
            propMap.put("AvctDataPropertyVendor", "APC");
            propMap.put("AvctDataPropertyNumOutlets", pduValues.get("numOutlets").toString());

            // Plug in what we have
            dataMap.put("AvctPowerInfo", powerInfo);
            dataMap.put("AvctDataPropertyInfo", propMap);

            // Out you go
            return dataMap;
        } catch (Exception e)
        {
            // Any failure, including a missing MIB value or a failed outlet lookup, ends in an
            // empty map after logging.
            Trace.logError(TRACE_CONTEXT, "getPduPower:  Error encountered retrieving user server access information.", e);
            e.printStackTrace();
            return Collections.EMPTY_MAP;
        }
    }

    /**
     * Return a TreeMap of the voltage options.
     * 
     * @return
     */
    public static TreeMap getVoltageOptions()
    {
        // Keys are strings, so the TreeMap sorts them lexically ("0", "1", "10", "11", "12", "2",
        // ...) whatever order they are inserted in.
        TreeMap<String, String> newMap = new TreeMap();

        // Grab resources
        ResourceHandler rh = ResourceHandler.getInstance();
        // Entry "0" maps to a single space to provide a blank choice ahead of the real codes.
        newMap.put("0", " ");
        newMap.put("" + PowerMgmtHelper.POWER_VOLT_120_1PHASE, rh.getResource("data.symbols.spcVoltage.4"));
        newMap.put("" + PowerMgmtHelper.POWER_VOLT_208_1PHASE, rh.getResource("data.symbols.spcVoltage.5"));
        newMap.put("" + PowerMgmtHelper.POWER_VOLT_208_3PHASE, rh.getResource("data.symbols.spcVoltage.6"));
        newMap.put("" + PowerMgmtHelper.POWER_VOLT_100_1PHASE, rh.getResource("data.symbols.spcVoltage.1"));
        newMap.put("" + PowerMgmtHelper.POWER_VOLT_200_1PHASE, rh.getResource("data.symbols.spcVoltage.2"));
        newMap.put("" + PowerMgmtHelper.POWER_VOLT_200_3PHASE, rh.getResource("data.symbols.spcVoltage.3"));
        newMap.put("" + PowerMgmtHelper.POWER_VOLT_220_1PHASE, rh.getResource("data.symbols.spcVoltage.7"));
        newMap.put("" + PowerMgmtHelper.POWER_VOLT_380_3PHASE, rh.getResource("data.symbols.spcVoltage.8"));
        newMap.put("" + PowerMgmtHelper.POWER_VOLT_230_1PHASE, rh.getResource("data.symbols.spcVoltage.9"));
        newMap.put("" + PowerMgmtHelper.POWER_VOLT_400_3PHASE, rh.getResource("data.symbols.spcVoltage.10"));
        newMap.put("" + PowerMgmtHelper.POWER_VOLT_240_1PHASE, rh.getResource("data.symbols.spcVoltage.11"));
        newMap.put("" + PowerMgmtHelper.POWER_VOLT_415_3PHASE, rh.getResource("data.symbols.spcVoltage.12"));

        // Done
        return newMap;
    }

    /**
     * Extract the number out of some string and pass it back.
     * 
     * @param temp
     * @return
     */
    protected String parseTemp(String temp)
    {
        // Keeps the leading run of digits and dots and cuts at the first other character: "23.5C"
        // gives "23.5", "C23" gives "", and "1.2.3x" gives "1.2.3", since dots are not counted.
        int idx = -1;
        for (int i = 0; i < temp.length(); i++)
        {
            char ch = temp.charAt(i);
            if (!Character.isDigit(ch))
            {
                // Could be decimal
                if (ch == '.')
                {
                    continue;
                }

                // Not a decimal, then bail
                idx = i;
                break;
            }
        }

        // Done
        if (idx >= 0)
        {
            // idx is set only at a non-digit, non-dot character, so an empty string or an
            // all-numeric string is returned whole from the else branch.
            return temp.substring(0, idx);
        } else
        {
            return temp;
        }
    }
}
