/*
 * Declares the Power feature. After init has received the NMM and the descriptor element, every
 * other call takes a ConnectionPath to the outlet feeding a target device and reads, switches,
 * locks or unlocks that outlet's power.
 */
package com.valtarex.apcIpduPlugin.nmms.interfaces;

import com.valtarex.apcIpduPlugin.nmms.model.ConnectionPath;
import com.valtarex.apcIpduPlugin.services.Nmm;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.w3c.dom.Element;

/**
 * NMM feature "Power": reads and switches the power of a target device through the connection
 * path to its outlet.
 */
public interface PowerFeatureInterface
{
    /**
     * Called once when the NMM creates the feature, with the feature's descriptor element.
     */
    void init(Nmm nmm, Element config) throws ExceptionRequestFailed;

    int getPowerState(ConnectionPath path) throws NmmOperationException;

    void powerOn(ConnectionPath path) throws NmmOperationException;

    void powerOff(ConnectionPath path) throws NmmOperationException;

    void powerCycle(ConnectionPath path) throws NmmOperationException;

    void powerLock(ConnectionPath path) throws NmmOperationException;

    void powerUnlock(ConnectionPath path) throws NmmOperationException;
}
