/*
 * Loads MIB XML files from the class path into the SNMP library's global definitions. setMibPath
 * sets a shared folder prefix that later loadMib calls prepend, so it has to be called first.
 */
package com.valtarex.apcIpduPlugin.helpers;

import com.valtarex.apcIpduPlugin.utils.Utils;
import com.valtarex.protocols.snmp.Mib;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the plugin's MIB XML files from the class path into the SNMP library, so MIB objects can
 * be named instead of numbered.
 */
public class PluginMibLoader
{
    /**
     * Static and shared by all callers. The empty default uses the file name as given.
     */
    private static String m_mibPath = "";

    /**
     * Sets the class path folder the file names of loadMib are relative to.
     */
    public static void setMibPath(String classpathDir)
    {
        m_mibPath = classpathDir;
    }

    /**
     * Registers the objects of one MIB file.
     *
     * @throws IOException when the file is missing or cannot be read
     */
    public static void loadMib(String fileName) throws IOException
    {
        // The prefix is joined to the file name with no separator added, so a folder path needs
        // its own trailing slash.
        InputStream in = Utils.openResource(m_mibPath + fileName);
        try
        {
            Mib.loadMib(in);
        }
        finally
        {
            // The stream is closed even if Mib.loadMib throws.
            in.close();
        }
    }
}
