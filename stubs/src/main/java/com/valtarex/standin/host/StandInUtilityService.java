/*
 * Stand-in for the DSView host's utility service (UtilityService): serves resource strings, first
 * the plug-in's own (classpath com/valtarex/apcIpduPlugin/resources/apcIpduPlugin.properties,
 * loaded on first use, skipped while it is absent), then the host's
 * (com/valtarex/standin/host/host.properties). Not the real DSView host.
 */
package com.valtarex.standin.host;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.UtilityService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class StandInUtilityService implements UtilityService
{
    static final String PLUGIN_RESOURCES = "com/valtarex/apcIpduPlugin/resources/apcIpduPlugin.properties";
    static final String HOST_RESOURCES = "com/valtarex/standin/host/host.properties";

    private Properties m_pluginStrings;
    private Properties m_hostStrings;

    /** The resource string for the key, or null when neither file has it. */
    public synchronized String getResource(String key) throws DSViewException
    {
        if (m_pluginStrings == null)
            m_pluginStrings = load(PLUGIN_RESOURCES);
        if (m_hostStrings == null)
            m_hostStrings = load(HOST_RESOURCES);

        String value = null;
        if (m_pluginStrings != null)
            value = m_pluginStrings.getProperty(key);
        if (value == null && m_hostStrings != null)
            value = m_hostStrings.getProperty(key);
        return value;
    }

    /** The properties of a classpath resource, or null when it does not exist. */
    private static Properties load(String resource) throws DSViewException
    {
        InputStream in = StandInUtilityService.class.getClassLoader().getResourceAsStream(resource);
        if (in == null)
            return null;
        try
        {
            Properties properties = new Properties();
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            return properties;
        }
        catch (IOException e)
        {
            throw new DSViewException("cannot read " + resource, e);
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
            }
        }
    }
}
