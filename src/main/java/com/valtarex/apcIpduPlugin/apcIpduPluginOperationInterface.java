/*
 * Answers DSView's questions about which operations a managed power distribution unit, or a target
 * device plugged into one of its outlets, supports, and then carries those operations out. DSView
 * asks through the support checks and then calls performOperation or performOperationWithStatus
 * with maps that describe the controlling unit and the target. These methods build Unit objects
 * from the maps and route on category and operation id. Power for the whole unit ends in
 * sendPowerCmds, which writes one SNMP command variable on the controlling unit. Power for a
 * single target goes through the Power feature along a ConnectionPath, and threshold edits become
 * indexed MIB values written through PluginAsmpHelper. NMM, SNMP and I/O failures reach DSView as
 * DSViewException.
 */
package com.valtarex.apcIpduPlugin;

import com.valtarex.apcIpduPlugin.helpers.PluginAsmpHelper;
import com.valtarex.apcIpduPlugin.helpers.PowerMgmtHelper;
import com.valtarex.apcIpduPlugin.nmms.interfaces.ControlFeatureInterface;
import com.valtarex.apcIpduPlugin.nmms.interfaces.PowerFeatureInterface;
import com.valtarex.apcIpduPlugin.nmms.model.ConnectionPath;
import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.apcIpduPlugin.nmms.model.UnitConnection;
import com.valtarex.apcIpduPlugin.nmms.network.NmmSnmpConnection;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;
import com.valtarex.apcIpduPlugin.utils.ResourceHandler;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.OperationInterface;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

//
// Operation entry point of the plugin for DSView
//


public class apcIpduPluginOperationInterface implements OperationInterface, DSViewConstantsInterface 
{

    //=======================================================================================
    // apcIpduPlugin constants
    //=======================================================================================
    public static final String TRACE_CONTEXT = "apcIpduPlugin";




    /**
     * Owning plugin, set once by the constructor and held for the life of this object.
     */
    private apcIpduPlugin m_myAddOnNmm;
    

    //=======================================================================================
    // Device specific constants
    //=======================================================================================
    
    //  Constant that relates to the serial port type
    public static final String SERIAL_PORT_TYPE_SPC     = "3";      // Serial Port Concentrator connection type
    
    //  Power state string values
    public static final String POWER_OFF_ENUM           = "off";
    public static final String POWER_ON_ENUM            = "on";
    
    //  Power operation ids handled by the power management device itself
    public static final String POWER_ON_PMD             = "apcPowerOn";
    /**
     * These ids run power on the whole unit rather than on one outlet.
     * isOperationSupportedByElement offers them only for a switched PDU. performPmdPower turns
     * each one into a delayed all-outlet SNMP command.
     */
    public static final String POWER_OFF_PMD            = "apcPowerOff";
    public static final String POWER_CYCLE_PMD          = "apcPowerCycle";

    
    //  Plugin operation constants
    public static final String OPERATION_MULTI_THRESHOLDS   = "multiThresholds";


    /**----------------------------------------------------------------------------
     * apcIpduPluginOperationInterface
     *      keeps a reference to the owning plugin
     *----------------------------------------------------------------------------*/
    public apcIpduPluginOperationInterface(apcIpduPlugin myAddOnNmm)
    {

        // The reference is stored as given, with no null check.
        m_myAddOnNmm    = myAddOnNmm;

    }



    /**----------------------------------------------------------------------------
     * isOperationSupported
     *      called by DSView to determine if an operation is supported by plugin
     *  args: 
     *      szOperationId   - The operation requested
     *
     * returns:
     *      true    - if supported
     *      false   - if not supported
     *----------------------------------------------------------------------------*/
    public boolean isOperationSupported(String szOperationId) throws DSViewException 
    {

        // The check depends only on the id string, with no element map. Only the four generic avct
        // ids below return true, so the apc* whole-unit ids are offered only through
        // isOperationSupportedByElement.
        Trace.logInfo(TRACE_CONTEXT,"isOperationSupported called");
        if(szOperationId.equals("avctReboot") ||
           szOperationId.equals("avctPowerOn") ||
           szOperationId.equals("avctPowerOff") ||
           szOperationId.equals("avctPowerCycle"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    
    /**----------------------------------------------------------------------------
     * isOperationSupportedByElement
     *      called by DSView to determine if an operation is supported by plugin element
     *  args: 
     *      szOperationId   - The operation requested
     *      entityMap       - information on the target element
     *
     * returns:
     *      true    - if supported
     *      false   - if not supported
     *----------------------------------------------------------------------------*/
    public boolean isOperationSupportedByElement(String szOperationId, Map entityMap) throws DSViewException 
    {

        // The order of the checks matters. Delete and resync are answered before the map is read,
        // so they are reported as supported even when the map holds no category list.
        Trace.logInfo(TRACE_CONTEXT,"isOperationSupportedByElement called");      
        
        
        //
        //  These operations must always be available for managed units.
        //
        if(szOperationId.equals("avctDelete") ||
           szOperationId.equals("avctResync"))
        {
            return(true);
        }
        
        
        // Building a Unit can raise NmmOperationException, so that case is caught below and
        // wrapped as DSViewException for DSView.
        try
        {


            // AvctCategory is expected to be a List of category strings. It decides whether the
            // element is the controlling appliance or a target device, and any other category
            // yields false.
            List unitCategories = (List)entityMap.get("AvctCategory");
            
            //
            //  Handle operations supported by the controlling unit.
            //                 
            if(unitCategories.contains("avctCategoryAppliance"))
            {
                
                // For an appliance the map describes the unit itself, so the Unit is built
                // straight from it and its feature interfaces come from its NMM.
                Unit unit                               = new Unit(entityMap);
                ControlFeatureInterface cfi             = 
                        (ControlFeatureInterface)unit.getNmm().getFeatureInterface("Control");
                PowerFeatureInterface pfi               = 
                        (PowerFeatureInterface)unit.getNmm().getFeatureInterface("Power");
                
                // Reboot support comes from the unit's Control feature rather than being fixed
                // here, so the answer can differ from unit to unit.
                if(szOperationId.equals("avctReboot"))
                {
                    
                    return(cfi.isOperationSupported("Reboot",unit));
                    
                }
                else if((unit.isSwitchedPDU()) &&
                        (szOperationId.equals(POWER_OFF_PMD) || 
                         szOperationId.equals(POWER_ON_PMD) ||
                         szOperationId.equals(POWER_CYCLE_PMD))) 
                {
  
                    return(true);
                    
                }
                else if((unit.getTotalNumSwitchedOutlets() > 0) && 
                        (szOperationId.equals("avctPowerOn") ||
                        szOperationId.equals("avctPowerOff") ||
                        szOperationId.equals("avctPowerCycle")))
                {
                    
                    return(true);
                    
                }
                else if(szOperationId.equals("avctDataMonitoring"))
                {
                    
                    return(true);
                    
                }
                else
                {
                    
                    return(false);
                    
                }
                
            }
            else if(unitCategories.contains("avctCategoryTargetDevice"))
            {
                
                // A target device Unit is built with no NMM passed in. Its controlling unit is
                // then looked up, and every answer in this branch is based on that unit's outlet
                // counts.
                Unit tu = new Unit(null, entityMap);
                Unit cu = tu.getControllingUnit();
                
                // A target with no controlling unit supports none of the operations in this
                // branch.
                if(cu == null)
                {
                    
                    return(false);
                    
                }
                else
                {
                    
                    if((cu.getTotalNumSwitchedOutlets() > 0) &&
                       (szOperationId.equals("avctPowerOn") ||
                        szOperationId.equals("avctPowerOff") ||
                        szOperationId.equals("avctPowerCycle")))
                    {

                        return(true);
                        
                    }
                    else if(szOperationId.equals("avctDataMonitoring") && 
                            cu.getTotalNumMonitoredOutlets() > 0)
                    {
                        
                        return(true);
                        
                    }
                    else if(szOperationId.equalsIgnoreCase(OPERATION_MULTI_THRESHOLDS) && 
                            (cu.getTotalNumSwitchedOutlets() > 0 || cu.getTotalNumMonitoredOutlets() > 0 ) )
                    {
                        
                        return(true);
                        
                    }
                    else
                    {
                    
                        return(false);

                    }
                }
            }
            else
            {
                
                return(false);
                
            }
        }
        catch(NmmOperationException noe)
        {
            throw new DSViewException("Unable to check operation", noe);
        }
        
    }




    //*****************************************************************************************
    //
    //  THE FOLLOWING METHODS CONTAIN THE CODE TO PERFORM THE OPERATION
    // performOperation - called by dsview to do a power control on a unit or target device
    //
    // INPUT:
    //  controllerMap   - contents of the controlling unit
    //  targetMap       - contents of the target
    //  szOperationId   - the operation requested
    //
    //*****************************************************************************************
    public void performOperation(Map controllerMap, Map targetMap, String szOperationId)
            throws DSViewException
    {

        Trace.logInfo("apcIpduPluginOperationInterface:performOperation","called");
        // The classification, the controller categories and the target categories all come from
        // DSView's maps. Both category values are cast to ArrayList.
        String szClassification = (String)controllerMap.get("AvctClassification");
        ArrayList controllerCategories = (ArrayList)controllerMap.get("AvctCategory");
        ArrayList targetCategories = (ArrayList)targetMap.get("AvctCategory");
        
        
        // A missing classification is rejected with numeric error 1001 before any Unit is built or
        // any device is contacted.
        if(szClassification == null)
        {
            throw new DSViewException(1001);
        }
        try
        {
            
            // The Unit is built from the controller map first, so a controller map that cannot be
            // turned into a Unit fails every operation, including those that go to
            // performTargetPower.
            Unit unit                               = new Unit(controllerMap);
            ControlFeatureInterface cfi             = 
                    (ControlFeatureInterface)unit.getNmm().getFeatureInterface("Control");
            PowerFeatureInterface pfi               = 
                    (PowerFeatureInterface)unit.getNmm().getFeatureInterface("Power");
            
              
            // The whole-unit branch needs an avctUnit classification and the appliance category on
            // both maps, which happens when the operation targets the PDU itself rather than a
            // device on an outlet.
            if((szClassification.equals("avctUnit")) &&
               (controllerCategories.contains("avctCategoryAppliance")) && 
               (targetCategories.contains("avctCategoryAppliance")) )
            {
                //Check for controller performing operation
                  
                if(szOperationId.equals("avctReboot"))
                {
                    
                    // Reboot goes through the Control feature with no extra arguments. Every other
                    // whole-unit id goes through the SNMP path in performPmdPower.
                    cfi.performOperation(unit, "Reboot",null);
                    
                }
                else if((szOperationId.equals(POWER_ON_PMD)) ||
                        (szOperationId.equals(POWER_OFF_PMD)) ||
                        (szOperationId.equals(POWER_CYCLE_PMD)))
                {
                    
                    // The Map returned by performPmdPower is dropped here, because this entry
                    // point reports no status.
                    performPmdPower(controllerMap, targetMap, szOperationId);
                    
                }
                else if(szOperationId.equals("avctPowerOn"))
                {
               
                    // The generic avct power ids are mapped onto the matching apc* ids, so both
                    // spellings send the same delayed command. Any other id in this branch does
                    // nothing.
                    performPmdPower(controllerMap, targetMap, POWER_ON_PMD);
                    
                }
                else if(szOperationId.equals("avctPowerOff"))
                {
                    
                    performPmdPower(controllerMap, targetMap, POWER_OFF_PMD);
                    
                }
                else if(szOperationId.equals("avctPowerCycle"))
                {
                    
                    performPmdPower(controllerMap, targetMap, POWER_CYCLE_PMD);
                    
                }
            }
            else if(targetCategories.contains("avctCategoryTargetDevice"))
            {
                
                if((szOperationId.equals("avctPowerOn")) ||
                   (szOperationId.equals("avctPowerOff")) ||
                   (szOperationId.equals("avctPowerCycle")))
                {
                    
                    performTargetPower(controllerMap, targetMap, szOperationId);
                    
                }
            }
        }
        catch (NmmOperationException noe)
        {
            // Only NmmOperationException is wrapped here. A DSViewException thrown by the helpers
            // passes through unchanged.
            throw new DSViewException("Unable to check operation",noe);
        }
    
    } // end performOperation





    /**----------------------------------------------------------------------------
     * performTargetPower
     *
     * INPUT:
     *  controllerMap   - contents of the controlling unit
     *  targetMap       - contents of the target device
     *  szOperationId   - the power operation requested
     *
     *----------------------------------------------------------------------------*/
    public void performTargetPower(Map controllerMap, Map targetMap, String szOperationId)
            throws DSViewException
    {
        
        try
        {
              
            // The controller map supplies the NMM. The target is rebuilt through that NMM from its
            // object id, so AvctOid must be present and must be a Long.
            Unit unit           = new Unit(controllerMap);         
            Unit target         = new Unit(unit.getNmm(), ((Long)targetMap.get("AvctOid")).longValue());
            
            // A target with no A-side connection list cannot be given a power path, so the call
            // fails before any power command is sent.
            ArrayList conns     = (ArrayList)targetMap.get("AvctAConnections");
            if(conns == null)
            {
                   // targetMap does not contain any A connections
                    throw new DSViewException("performPower:Unable to build connection path");
           }
            
            // The ConnectionPath is built from the target map and the controller's NMM. It tells
            // the Power feature which outlet or outlets feed the target.
            ConnectionPath cp                       = new ConnectionPath(unit.getNmm(), targetMap);
            PowerFeatureInterface pfi               = 
                    (PowerFeatureInterface)unit.getNmm().getFeatureInterface("Power");
            
            // Each supported id maps to one Power feature call along the path. An id that matches
            // none of them returns without doing anything or raising an error.
            if(szOperationId.equals("avctPowerOn"))
            {
                
                pfi.powerOn(cp);
                
            }
            else if(szOperationId.equals("avctPowerOff"))
            {
                pfi.powerOff(cp);
                
            }
            else if(szOperationId.equals("avctPowerCycle"))
            {
                
                pfi.powerCycle(cp);
                
            }
            else if(szOperationId.equals("avctPowerLock"))
            {
                
                pfi.powerLock(cp);
                
            }
            else if(szOperationId.equals("avctPowerUnlock"))
            {
                
                pfi.powerUnlock(cp);
                
            }
            
            return;

        }
        catch(NmmOperationException noe)
        {
            
            // Failures while building the units, the path or the feature, or while running the
            // command, are reported to DSView as DSViewException.
            throw new DSViewException("Unable to check operation",noe);
            
        }        
 
    } // end performTargetPower




    //*****************************************************************************************
    // performOperationWithStatus - called by dsview to perform operations which can
    //                              return a status value.
    //
    // INPUT:
    //  controllerMap   - contents of the controlling unit
    //  targetMap       - contents of the target
    //  infoMap         - additional operation information
    //  szOperationId   - the operation requested
    //
    //*****************************************************************************************
    public Map performOperationWithStatus(Map controllerMap, Map targetMap, Map infoMap,
                                          String szOperationId) throws DSViewException
    {
        
        Trace.logInfo(TRACE_CONTEXT, "performOperationWithStatus( " + szOperationId + ") called");
        try
        {
            
            // The target Unit is built through the controller's NMM so that it can be classed as a
            // target device before the request is routed.
            Unit cUnit                              = new Unit(controllerMap);
            Unit tUnit                              = new Unit(cUnit.getNmm(), targetMap);
            
            // The thresholds path needs an exact, case-sensitive match on the constant and a
            // target-device element. Thresholds on the unit itself fall through to the power
            // routing below.
            if(tUnit.isTargetDevice() && szOperationId.equals(OPERATION_MULTI_THRESHOLDS))
            {
                
                return(performThresholdsOperation(controllerMap, targetMap, infoMap));
                
            }            
            
            
            //
            //Check for controller performing operation
            //                 
            if(cUnit.getCategory().contains("avctCategoryAppliance") && !tUnit.isTargetDevice())
            {
                
                return(performPmdPower(controllerMap, targetMap, szOperationId));
                
            }
            else
            {
                
                // For a non-appliance controller, or a target device on an outlet, the operation is
                // dispatched through performOperation and no status is returned.
                performOperation(controllerMap, targetMap, szOperationId);
                
            }
            
        }
        catch(NmmOperationException noe)
        {
            
            // NMM failures from building either Unit are wrapped in the same way as in the other
            // entry points.
            throw new DSViewException("Unable to check operation",noe);
            
        }
        
        // The performOperation path reports no status and always returns an empty map.
        return(Collections.EMPTY_MAP);
        
    } // end performOperationWithStatus





    //*****************************************************************************************
    //
    //  Power Mgmt device operations  (NOT TARGET DEVICE RELATED)
    //
    //*****************************************************************************************
    
       /**----------------------------------------------------------------------------
        * performPmdPower
        *
        * INPUT:
        *  controllerMap   - contents of the controlling unit
        *  targetMap       - contents of the target
        *  szOperationId   - the power operation requested
        *----------------------------------------------------------------------------*/
    public Map performPmdPower(Map controllerMap, Map targetMap, String szOperationId)
            throws DSViewException
    {

        // Every id that reaches this method is resolved against the controlling unit, so the
        // delayed commands act on all outlets of that unit and not only on the target.
        try
        {     
            
            // Both maps are turned into Units through the controller's NMM, and the SNMP command
            // is then sent to the controller, cUnit.
            Unit cUnit                              = new Unit(controllerMap);

            Unit unit                               = new Unit(cUnit.getNmm(), targetMap);

            // Example: apcPowerOff or avctPowerOff both become the state string delayedAllOff. An
            // id outside the three pairs sends nothing and still returns an empty map.
            if(szOperationId.equals(POWER_ON_PMD) || 
               szOperationId.equals("avctPowerOn"))
            {

                sendPowerCmds(cUnit,"delayedAllOn");
                
            }
            else if(szOperationId.equals(POWER_OFF_PMD) || 
                    szOperationId.equals("avctPowerOff"))
            {
                
                sendPowerCmds(cUnit,"delayedAllOff");
                
            }
            else if(szOperationId.equals(POWER_CYCLE_PMD) || 
                    szOperationId.equals("avctPowerCycle"))
            {
                
                sendPowerCmds(cUnit,"delayedAllReboot");
                
            }
            
        }
        catch(UnknownHostException uhe)
        {
            throw new DSViewException("Unknown host exception",uhe);
        }
        catch(IOException ioe)
        {
            
            throw new DSViewException("Unknown host exception",ioe);
            
        }
        catch (NmmOperationException noe)
        {
            
            throw new DSViewException("Unable to pefrom performCascadePower",noe);
            
        }
        catch (SnmpOperationException soe)
        {     
            throw new DSViewException("Unable to get Mib Information",soe);
            
        }
        catch(Exception ue)
        {
            
            throw new DSViewException("UnkonwnException",ue);
            
        }
        
        // The results map from sendPowerCmds is not passed on, and an immutable empty map is
        // returned on success.
        return(Collections.EMPTY_MAP);
        
    }   // end performPmdPower




    //*****************************************************************************************
    //
    //  Device specific functionality required to perform device operations
    //
    // sendPowerCmds --  Called by performPmdPower.
    //                   Sets the state of the Power Management Device using SNMP.
    //*****************************************************************************************
    protected Map sendPowerCmds(Unit unit, String szState)
        throws UnknownHostException, IOException, Exception
    {
        
        // The connection and the result map are created before the try so that the finally block
        // can always reach the connection.
        Trace.logInfo(TRACE_CONTEXT, "sendPowerCmds entered " + unit.getName());
        HashMap resultsMap                          = new HashMap();      
        // Each call opens its own SNMP connection, so no SNMP state is kept between commands.
        NmmSnmpConnection conn                      = new NmmSnmpConnection();
        
        try
        {

            //Open SNMP connection to the unit
            conn.openConnection(unit);
            String controlVar           = "rPDUOutletDevCommand";
            // A single SET of the outlet device command variable to the delayed state string tells
            // the device to act on all its outlets. Any failure in the open or the set propagates
            // to the caller.
            conn.getMibAccess().set(controlVar, szState);
            
        }
        finally                     // release snmp connection
        {
            
            // Close errors are only logged. This keeps a close failure from hiding an earlier SET
            // exception, or from failing a command that already succeeded.
            try
            {
                conn.closeConnection();
            }
            catch (Exception ex)
            {
                
                Trace.logError(TRACE_CONTEXT, "sendPowerCmds close connection", ex);
                
            }
        }
        
        // The returned map is always the empty HashMap created above, because nothing is added to
        // it.
        return(resultsMap);
        
    }   // end sendPowerCmds()




    //*****************************************************************************************
    //
    //  performThresholdsOperation  - Sets threshold data for a target


    // INPUT:
    //  controllerMap   - DSV retrieved contents of the controlling unit
    //  targetMap       - DSV retrieved contents of the target unit
    //  infoMap         - Contains the operation data Map under "avctOperationData".
    //
    //
    //May Throw - DSViewException
    //
    //*****************************************************************************************
    public Map performThresholdsOperation(Map controllerMap, Map targetMap, Map infoMap)
        throws DSViewException
    {
        
        // name starts as a placeholder so that the failure log still names something when building
        // the units throws before the real name is read.
        ResourceHandler rh = ResourceHandler.getInstance();
        String name = "No Name";
        String szMultipleValues; 
        
        // The localized multiple-values text is the marker for fields that were left unchanged. If
        // the resource lookup fails for any reason, a built-in text is used so the comparisons
        // below still work.
        try
        {
            szMultipleValues = rh.getResource("form.thresholds.multiplevalues");
        } 
        catch (Throwable t) 
        {
            Trace.logError(TRACE_CONTEXT, "populateCardMulti form.thresholds.multiplevalues", t);
            szMultipleValues = "<multiple values>";
        }

        
        try
        {
            // The target must have at least one user-side unit mapping. An empty list throws here,
            // is caught by the catch at the end, and is reported as DSViewException.
            Unit cu                                 = new Unit(controllerMap);
            Unit tu                                 = new Unit(cu.getNmm(), targetMap);
            name                                    = tu.getName();
            
            List conns                              = tu.getUserSideUnitMappings();
            UnitConnection uc                       = (UnitConnection)conns.get(0);
            // The outlet index comes from the first mapping's user port. It is put into each MIB
            // name below, so port 3 gives names such as configPowerOnTime[3].
            String idx                              = "" + uc.getUserPort();

            
            // The new field values come from the avctOperationData map in infoMap. If that entry
            // is missing, the loop throws, and the exception is reported as DSViewException.
            Map newDataMap                          = (Map) infoMap.get("avctOperationData");
            String powerOnTime                      = null;
            String powerOffTime                     = null;
            String rebootDuration                   = null;
          
            String lowLoadThreshold                 = null;
            String nearOverloadThreshold            = null;
            String overloadThreshold                = null;
            
            String key;
            
            // Keys are matched without regard to case and unknown keys are ignored. If two keys
            // differ only in case, the one iterated last wins, and iteration order depends on the
            // map.
            for(Iterator keyIter = newDataMap.keySet().iterator(); keyIter.hasNext();)
            {
            
                key                                 = (String)keyIter.next();
                if (key.equalsIgnoreCase("powerOnTime"))
                {

                    powerOnTime                     = newDataMap.get(key).toString();

                }
                else if (key.equalsIgnoreCase("powerOffTime")) 
                {

                    powerOffTime                    = newDataMap.get(key).toString();

                } 
                else if (key.equalsIgnoreCase("rebootDuration")) 
                {

                    rebootDuration                  = newDataMap.get(key).toString();

                } 
                else if (key.equalsIgnoreCase("monitoredLowLoadThreshold")) 
                {

                    lowLoadThreshold                = newDataMap.get(key).toString();

                } 
                else if (key.equalsIgnoreCase("monitoredNearOverloadThreshold")) 
                {

                    nearOverloadThreshold           = newDataMap.get(key).toString();

                } 
                else if (key.equalsIgnoreCase("monitoredOverloadThreshold")) 
                {

                    overloadThreshold               = newDataMap.get(key).toString();

                }

            } // end (for(Iterator keyIter...)

            // A TreeMap keeps the MIB names sorted, so the values are handed to setMibData in name
            // order.
            TreeMap mibValues                       = new TreeMap();
           
            // The three timing values are written only when the controller has switched outlets.
            // On a unit that is only metered they are dropped without an error.
            if(cu.getTotalNumSwitchedOutlets() > 0 )
            {
            
                // build the map
                if (powerOnTime != null && !powerOnTime.equalsIgnoreCase(szMultipleValues)) 
                {

                    mibValues.put("configPowerOnTime[" + idx + "]", 
                            (new Long(powerOnTime)));

                }
                if (powerOffTime != null && !powerOffTime.equalsIgnoreCase(szMultipleValues)) 
                {

                    mibValues.put("configPowerOffTime[" + idx + "]", 
                            (new Long(powerOffTime)));

                }
                if (rebootDuration != null && !rebootDuration.equalsIgnoreCase(szMultipleValues)) 
                {

                    mibValues.put("configRebootDuration[" + idx + "]", 
                            (new Long(rebootDuration)));

                }
            }
            
            // Load thresholds need monitored outlets and are passed as the strings received,
            // without parsing them as numbers.
            if(cu.getTotalNumMonitoredOutlets() > 0 )
            {
                
                if (lowLoadThreshold != null && !lowLoadThreshold.equalsIgnoreCase(szMultipleValues)) 
                {

                    mibValues.put("configMonitoredLowLoadThreshold[" + idx + "]", 
                            lowLoadThreshold);

                }
                if (nearOverloadThreshold != null && !nearOverloadThreshold.equalsIgnoreCase(szMultipleValues))
                {

                    mibValues.put("configMonitoredNearOverloadThreshold["
                            + idx + "]", nearOverloadThreshold);

                }
                if (overloadThreshold != null && !overloadThreshold.equalsIgnoreCase(szMultipleValues))
                {

                    mibValues.put("configMonitoredOverloadThreshold["+ idx + "]",
                            overloadThreshold);

                }
                
            }
          
            // When every field was missing, marked as multiple values, or blocked by the outlet
            // counts, no device write happens at all.
            if (!mibValues.isEmpty())
            {

                PluginAsmpHelper.setMibData(cu, mibValues);

            }
            
        }    
        catch(Exception ex)
        {
            
            // Any failure is logged with the target's name and then wrapped, so DSView sees a
            // DSViewException whatever the cause.
            Trace.logError(TRACE_CONTEXT,
                    "performThresholdsOperation Failed setting unit "
                    + name, ex);
            throw new DSViewException(ex);
            
        }
        
        // A successful write returns an empty map, so the caller gets no status details.
        return(Collections.EMPTY_MAP);
        
    } // performThresholdsOperation()


    //*****************************************************************************************
    //
    //  testPduPower   - not used
    //
    //*****************************************************************************************
    private Map testPduPower(Map controllerMap, Map targetMap) // Unused
    {
        
        try 
        {
            
            // The target map is first turned into a Unit only to read its object id. The Unit is
            // then rebuilt from that id through the controller's NMM.
            Unit cu             = new Unit(controllerMap);
            Unit tu             = new Unit(cu.getNmm(), targetMap);
            
            tu                  = new Unit(cu.getNmm(), tu.getOid());
            HashMap infoMap     = new HashMap();
            
            // PowerMgmtHelper is given both units and an empty info map, and the map from
            // getPduPower is returned as is.
            PowerMgmtHelper pmh = new PowerMgmtHelper(cu, tu, infoMap);
            
            return(pmh.getPduPower());
            
        } 
        catch (NmmOperationException noe) 
        {
            
            // An NMM failure is only logged here and is not rethrown, so the caller receives the
            // empty map below instead of an error.
            Trace.logError(TRACE_CONTEXT,
                    "testPduPower NMM operation Exception", noe);
            
        }

        return(Collections.EMPTY_MAP);
        
    } // testPduPower()
    
    
} // end apcIpduPluginOperationInterface
