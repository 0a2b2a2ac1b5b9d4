/*
 * Shared base for outlet power control. init reads the status OID from the power configuration
 * element. getPowerState opens an SNMP connection to the user-side unit, reads a numeric state and
 * passes it to updateStatus. Connection type 3 is read from the outlet status table, and other
 * types are delegated to the subclass's getPortPowerStatus. setPowerState checks the path and
 * writes a command string to an indexed MIB variable. Subclasses provide the port lookup and power
 * unit index, and this class rejects lock and unlock outright.
 */
package com.valtarex.apcIpduPlugin.nmms.power;

import com.valtarex.apcIpduPlugin.nmms.interfaces.PowerFeatureInterface;
import com.valtarex.apcIpduPlugin.nmms.model.ConnectionPath;
import com.valtarex.apcIpduPlugin.nmms.model.ConnectionStatus;
import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.apcIpduPlugin.nmms.model.UnitConnection;
import com.valtarex.apcIpduPlugin.nmms.model.UnitStatus;
import com.valtarex.apcIpduPlugin.nmms.network.NmmSnmpConnection;
import com.valtarex.apcIpduPlugin.services.Nmm;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.SnmpOperationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbsPowerFeature implements PowerFeatureInterface
{
    /**
     * Filled by init. While it is still null, getSocketPowerStatus returns 0 without querying the
     * device.
     */
    protected String m_szControlStatusOid = null;

    @Override
    public void init(Nmm p_nmm, Element p_power) throws ExceptionRequestFailed
    {
        // Process 'capability' sub tags
        NodeList lstNodes = p_power.getChildNodes();

        // Only Element children are examined, so whitespace text and comment nodes are skipped.
        for (int n = 0; n < lstNodes.getLength(); n++)
        {
            Node child = lstNodes.item(n);

            if (child instanceof Element)
            {
                // Get the name of the element
                Element current = (Element) child;
                String szTagName = current.getTagName();

                // Get outlet status
                if (szTagName.equals("rPDUOutletStatusTable"))
                {
                    // If the tag appears more than once, the last occurrence wins.
                    m_szControlStatusOid = current.getAttribute("controlStatusOid");
                }
                else
                {
                    // Any other child element makes the whole configuration fail rather than being
                    // ignored.
                    Trace.logError("AbsPowerFeature:init","Unknown Tag: " + szTagName);
                    throw new ExceptionRequestFailed("Unknown Tag in AbsPowerFeature: " + szTagName);
                }
            }
        }
    }

    @Override
    public int getPowerState(ConnectionPath p_connectionPath) throws NmmOperationException
    {
        int nPort = p_connectionPath.getUserPort();
        int nSocketOrCascadePort = p_connectionPath.getCascadePort();
        // The target-side segment's type picks the read path, while the port numbers come from the
        // path itself.
        int nConnType = p_connectionPath.getTargetSideSegment().getType();
        int nState = 0;
        ThreadAsmpSession session = null;

        UnitConnection uc = p_connectionPath.getUserSideSegment();
        // The index is computed before the connection opens and becomes the first table index for
        // power-type reads.
        int nPowerUnitIdx = getPowerUnitIndex(uc);

        NmmSnmpConnection conn = new NmmSnmpConnection();
        try
        {
            Unit unit = p_connectionPath.getUserSideUnit();
            conn.openConnection(unit);
            // Type 3 is a power connection
            if(nConnType == 3)
            {
                // For example, with unit index 2 and cascade port 5 this reads
                // controlStatusOid[2][5].
                nState = getSocketPowerStatus(conn,nPowerUnitIdx,nSocketOrCascadePort);
                updateStatus(unit.getOid(),nPowerUnitIdx,nSocketOrCascadePort,nState);
            }
            else
            {
                // Non-power types are read by the subclass, and the status is keyed by user port
                // rather than power unit index.
                nState = getPortPowerStatus(session,nPort,nSocketOrCascadePort, nConnType);
                updateStatus(unit.getOid(),nPort,nSocketOrCascadePort,nState);
            }
        }
        catch (Exception e)
        {
            Trace.logError("AbsPowerFeature:getPowerState", "Failed To get Power State", e);
            // Every failure, including an unreachable host during openConnection, reaches callers
            // as NmmOperationException.
            throw new NmmOperationException(e);
        }
        finally
        {
            try
            {
                // This runs even if opening failed. Close errors are only logged, so they never
                // replace the returned state or the exception already thrown.
                conn.closeConnection();
            }
            catch (Exception e)
            {
                Trace.logError("AbsPowerFeature:getPowerState", "Failed To Return ASMP Connection", e);
            }
        }
        return nState;
    }

    /**
     * Folds the raw state codes into three power values. 1, 4 and 12 become 2; 2, 3, 5, 6 and 11
     * become 3; anything else, including 0 and -1, stays 1. For example, "lockedOn" is read as 12
     * and becomes 2.
     */
    protected void updateStatus(long lOid, int nPortOrPowerUnitIdx, int nSocketOrCascadePort, int nStatus)
    {
        // Map the port status onto a power state
        int nPower = 1;
        switch (nStatus)
        {
        case 1:
        case 4:
        case 12:
            nPower = 2;
            break;
        case 2:
        case 3:
        case 5:
        case 6:
        case 11:
            nPower = 3;
            break;
        default:
            break;
        }
        UnitStatus unitStatus = new UnitStatus(lOid, false,2);
        unitStatus.addConnectionStatus(new ConnectionStatus(nPortOrPowerUnitIdx,nSocketOrCascadePort,nPower,0,0));
    }

    /**
     * Only type-3 paths with a non-zero target-side user port are accepted, and both checks fail
     * before any connection is opened.
     */
    protected void setPowerState(ConnectionPath p_connectionPath,
            String p_szMibVar,
            String p_szState)
    throws NmmOperationException
    {
        //Check Connection type
        if(p_connectionPath.getTargetSideSegment().getType() != 3)
        {
            Trace.logInfo("AbsPowerFeature:setPowerState","Connection type must be POWER!");
            throw new NmmOperationException("Attempt to control power on a non-POWER type connection!");
        }

        int nSocket = p_connectionPath.getTargetSideSegment().getUserPort();

        //Check port
        if(nSocket == 0)
        {
            Trace.logError("AbsPowerFeature:setPowerState","Socket not found");
            throw new NmmOperationException();
        }

        UnitConnection uc = p_connectionPath.getUserSideSegment();
        getPowerUnitIndex(uc);

        NmmSnmpConnection conn = new NmmSnmpConnection();
        try
        {
            Unit unit = p_connectionPath.getUserSideUnit();
            conn.openConnection(unit);
            // For example, socket 7 with rPDUOutletControlOutletCommand writes the state string to
            // rPDUOutletControlOutletCommand[7].
            conn.getMibAccess().set(p_szMibVar+"["+nSocket+"]",p_szState);
        }
        catch (Exception e)
        {
            Trace.logError("AbsPowerFeature:setPowerState", "Failed To Set Power State", e);
            throw new NmmOperationException(e);
        }
        finally
        {
            try
            {
                conn.closeConnection();
            }
            catch (Exception e)
            {
                Trace.logError("AbsPowerFeature:setPowerState", "Failed To Return ASMP Connection", e);
            }
        }
    }

    /**
     * Converts the outlet's textual control state to a numeric code. A null reply or any
     * unrecognised string leaves 0, because each literal-first equals call returns false instead
     * of throwing.
     */
    private int getSocketPowerStatus(NmmSnmpConnection conn,int nPowerUnitIdx,int nSocket) throws SnmpOperationException
    {
        int nState = 0;
        if(m_szControlStatusOid != null)
        {
            // Two indices are used: power unit first, then socket.
            Object state = conn.getMibAccess().get(m_szControlStatusOid+"["+nPowerUnitIdx+"]["+nSocket+"]");
            if("on".equals(state))
            {
                nState = 1;
            }
            else if("off".equals(state))
            {
                nState = 2;
            }
            else if("pendOn".equals(state))
            {
                nState = 5;
            }
            else if("pendOff".equals(state))
            {
                nState = 4;
            }
            else if("reboot".equals(state))
            {
                nState = 3;
            }
            else if("pendReboot".equals(state))
            {
                nState = 6;
            }
            else if("lockedOn".equals(state))
            {
                nState = 12;
            }
            else if("lockedOff".equals(state))
            {
                nState = 11;
            }
        }
        return nState;
    }
    
    /**
     * Returns the state code for non-power connection types, in the same numbering that
     * updateStatus maps.
     */
    protected abstract int getPortPowerStatus(ThreadAsmpSession p_session, int p_nPort,int p_nCascadePort, int p_nConnType) throws SnmpOperationException;
    /**
     * Supplies the first table index for power reads, with 0 when no index can be found.
     */
    protected abstract int getPowerUnitIndex(UnitConnection p_uc);
    
    @Override
    public void powerLock(ConnectionPath p_connectionPath) throws NmmOperationException
    {
        // This fails for every path, so callers cannot lock power through this class.
        throw new NmmOperationException("Lock is not supported by this NMM");
    }

    @Override
    public void powerUnlock(ConnectionPath p_connectionPath) throws NmmOperationException
    {
        throw new NmmOperationException("Unlock is not supported by this NMM");
    }
}
