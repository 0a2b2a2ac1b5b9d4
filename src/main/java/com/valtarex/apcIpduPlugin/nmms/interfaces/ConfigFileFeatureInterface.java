/*
 * Declares the ConfigFile feature as a pair: retrieveFile returns a unit's file of the given kind
 * as bytes, and restoreFile writes such bytes back from a stream.
 */
package com.valtarex.apcIpduPlugin.nmms.interfaces;

import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;

import java.io.InputStream;

/**
 * NMM feature "ConfigFile": saves and restores a unit's configuration files.
 * The kind is 1 for the configuration file and 2 for the user configuration file.
 */
public interface ConfigFileFeatureInterface
{
    byte[] retrieveFile(Unit unit, int kind) throws NmmOperationException;

    /**
     * @return true when the unit must reboot to use the restored file
     */
    boolean restoreFile(Unit unit, InputStream in, int kind) throws NmmOperationException;
}
