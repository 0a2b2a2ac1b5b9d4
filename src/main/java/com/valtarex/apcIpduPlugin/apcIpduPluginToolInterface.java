package com.valtarex.apcIpduPlugin;

import com.valtarex.dsview.external.nmmapi.ToolInterface;

/**
 * The plugin's viewer for the host; it shows nothing of its own, so it only keeps the plugin.
 */
public class apcIpduPluginToolInterface implements ToolInterface
{
	private apcIpduPlugin m_pluginMain;

	public apcIpduPluginToolInterface(apcIpduPlugin pluginMain)
	{
		m_pluginMain = pluginMain;
	}
}
