/*
 * Power control for APC rack PDU outlets. On, off and cycle each write a delayed command through
 * the base setPowerState. For non-power connections, status comes from scanning an ASMP server
 * table for the row matching port and switch channel. Port numbers below 100 are shifted up by 100
 * before the base status mapping. The power unit index is parsed from "type.index" connection ids.
 */
package com.valtarex.apcIpduPlugin.nmms.power;

import com.valtarex.apcIpduPlugin.nmms.model.ConnectionPath;
import com.valtarex.apcIpduPlugin.nmms.model.UnitConnection;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.valtarex.protocols.snmp.TypeConversion;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ApcRpduTargetPowerSupport extends AbsPowerFeature
{

    /**
     * For example, port 3 is reported as 103, while ports already at 100 or above are left
     * unchanged.
     */
    public static final int SPC_PORT_OFFSET = 100;

    @Override
    public void powerOn(ConnectionPath p_connectionPath) throws NmmOperationException
    {
        setPowerState(p_connectionPath,"rPDUOutletControlOutletCommand","delayedOn");
    }

    @Override
    public void powerOff(ConnectionPath p_connectionPath) throws NmmOperationException
    {
        setPowerState(p_connectionPath,"rPDUOutletControlOutletCommand","delayedOff");
    }

    @Override
    public void powerCycle(ConnectionPath p_connectionPath) throws NmmOperationException
    {
        setPowerState(p_connectionPath,"rPDUOutletControlOutletCommand","delayedReboot");
    }

    /**
     * Returns 1 for on, 2 for off, 0 when the table is missing or the state is unrecognised, and
     * -1 for unsupported types or no matching row.
     */
    @Override
    public int getPortPowerStatus(ThreadAsmpSession p_session, int p_nPort, int p_nCascadePort,
            int p_nConnType) throws SnmpOperationException
    {
     // By default we assume that the requested port is not found
        int nState = -1;
        MibMap mm = null;
        Set set = new HashSet();
        switch (p_nConnType)
        {
            case 1:
                set.add("dsrServerTableInputPort[]");
                set.add("dsrServerTableSwitchChannel[]");
                set.add("dsrServerTablePowerStatus[]");
                // One request fetches all three whole columns, so the matching row is found
                // locally without another round trip.
                mm = new AsmpMibAccess(p_session).get(set);

                String szKey;
                // Each key is the row suffix, appended directly to a column name to address that
                // row's cell in the other columns.
                Map map = (Map)mm.get("dsrServerTableInputPort[]");
                if(map != null)
                {   
                    for (Iterator iter = map.keySet().iterator(); iter.hasNext();)
                    {            
                        szKey = (String) iter.next();
                        // Missing or non-numeric cells become -1, so they match only a requested
                        // -1. The loop does not stop, so the last matching row decides the state.
                        if(TypeConversion.asInt(mm.get("dsrServerTableInputPort" + szKey), -1) == p_nPort &&
                                TypeConversion.asInt(mm.get("dsrServerTableSwitchChannel" + szKey), -1) == p_nCascadePort)
                        {
                            String szState = TypeConversion.asString(mm.get("dsrServerTablePowerStatus" + szKey), "unknown");
                            if (szState.equals("on"))                    
                            {
                                nState = 1;
                            }
                            else if (szState.equals("off"))                        
                            {
                                nState = 2;
                            }
                            else
                            {
                                // This includes the "unknown" default used when the status cell is
                                // missing.
                                nState = 0;
                            }
                        }
                    }
                }
                else
                {
                    // A missing input port column yields 0, not the -1 used for no match.
                    nState = 0;
                }
                break;
            default:
                Trace.logInfo("DsrPowerSupport:getPortPowerStatus","Can not obtain power status for connection of type: " + p_nConnType);                      
                nState = -1;
                break;
        }
        return nState;
    }
    
    @Override
    protected void updateStatus(long lOid, int nPort, int nSocket, int nStatus)
    {
        // This offset keeps the indices of these ports apart from those produced by power reads.
        if (nPort < SPC_PORT_OFFSET) //Set PC port index as offset+port index
        {
            nPort = SPC_PORT_OFFSET + nPort;
        }
        
        super.updateStatus(lOid, nPort, nSocket, nStatus);
    }

    @Override
    protected int getPowerUnitIndex(UnitConnection p_uc)
    {
        // For types 4 and 11, an id of two numeric parts returns the second part only when the
        // first is 3; for example, "3.2" gives 2 and "1.5" gives 0. Non-numeric parts give 0.
        // Other shapes and other types fall back to the user port, and a null connection gives 0.
        if (p_uc != null)
        {
            String szConnectionId = p_uc.getConnectionId();
            int nConnType = p_uc.getType();
            // Power connection types carry "portType.index" connection ids
            if (nConnType == 4 || 
                nConnType == 11)
            {
                String[] szArgs = szConnectionId.split("\\.");
                if (szArgs.length == 2)
                {
                    try
                    {
                        int nAppliancePortType = Integer.parseInt(szArgs[0]);
                        int nDeviceIdxOrPort = Integer.parseInt(szArgs[1]);
                        if (nAppliancePortType == 3)
                        {
                            return nDeviceIdxOrPort;
                        }
                        return 0;
                    }
                    catch (NumberFormatException nfe)
                    {
                        Trace.logInfo("CcmPowerSupport:getPowerUnitIndex", "Connection Id " + szConnectionId + " does not have the expected format.");
                        return 0;
                    }
                }
                else
                {
                    return p_uc.getUserPort();
                }
            }
            else
            {
                return p_uc.getUserPort();
            }
        }
        return 0;
    }
}
