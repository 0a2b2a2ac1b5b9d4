/*
 * Two static helpers. One checks that a typed address is IPv4 or IPv6 without any name lookup, and
 * the other opens a class path resource through the current thread's context class loader.
 */
package com.valtarex.apcIpduPlugin.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

/**
 * Small helpers shared across the plugin.
 */
public class Utils
{
	/**
	 * Checks an address typed by the user: a dotted-quad IPv4 address with parts 0 to 255, or an
	 * IPv6 literal. No name is looked up.
	 */
	public static boolean isValidIPv4v6(String address)
	{
		if (address == null)
			return false;

		if (address.indexOf(':') >= 0)
		{
			// Inside brackets InetAddress only accepts an IPv6 literal and never asks DNS.
			try
			{
				InetAddress.getByName("[" + address + "]");
				return true;
			}
			catch (Exception ex)
			{
				return false;
			}
		}

		// A limit of -1 keeps trailing empty parts. "1.2.3." therefore splits into 4 parts with an
		// empty last one and is rejected, while "1.2.3.4." gives 5 parts.
		String[] parts = address.split("\\.", -1);
		if (parts.length != 4)
			return false;
		for (int i = 0; i < parts.length; i++)
		{
			// Capping each part at 3 characters keeps parseInt well within range, so "0001" is
			// rejected while "010" is accepted as 10.
			if (parts[i].length() == 0 || parts[i].length() > 3)
				return false;
			for (int c = 0; c < parts[i].length(); c++)
			{
				if (!Character.isDigit(parts[i].charAt(c)))
					return false;
			}
			// "256" fails here, while "255" passes.
			if (Integer.parseInt(parts[i]) > 255)
				return false;
		}
		return true;
	}

	/**
	 * Opens a resource of the plugin by its class path name, for example
	 * "com/valtarex/apcIpduPlugin/mibs/PowerNet-MIB.xml", through the context class loader.
	 *
	 * @throws IOException when there is no such resource
	 */
	public static InputStream openResource(String path) throws IOException
	{
		// The caller owns the returned stream and must close it.
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
		// A missing resource becomes a FileNotFoundException, which is an IOException, so callers
		// only need to catch IOException.
		if (in == null)
			throw new FileNotFoundException("Resource not found: " + path);
		return in;
	}
}
