/*
 * Keeps the plugin's settings in one static Properties object that every lookup reads. init loads
 * a file into a fresh object and swaps the volatile reference only after the whole load, so
 * readers see either the old set or the new one, never a partial set. Before any init, lookups
 * find nothing and return null or the given default.
 */
package com.valtarex.apcIpduPlugin.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The plugin's global settings, read once from a properties file on the class path: the SNMP
 * timeout and retries, and the data name -> MIB object mapping (keys "data.&lt;dataName&gt;").
 */
public class PluginGlobalProperties
{
	private static volatile Properties m_properties = new Properties();

	/**
	 * Loads classpathDir + fileName, replacing whatever was loaded before.
	 *
	 * @throws IOException when the file is missing or cannot be read
	 */
	public static void init(String classpathDir, String fileName) throws IOException
	{
		Properties properties = new Properties();
		InputStream in = Utils.openResource(classpathDir + fileName);
		try
		{
			// If loading throws, the exception leaves init before the swap below, so the settings
			// loaded earlier stay in use.
			properties.load(in);
		}
		finally
		{
			in.close();
		}
		m_properties = properties;
	}

	/**
	 * Returns the value of the key, or null when it is not set.
	 */
	public static String getProperty(String key)
	{
		return m_properties.getProperty(key);
	}

	/**
	 * The default is returned only when the key is absent. A key set to an empty value returns
	 * that empty value.
	 */
	public static String getProperty(String key, String dflt)
	{
		return m_properties.getProperty(key, dflt);
	}
}
