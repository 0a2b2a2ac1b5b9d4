/*
 * An empty ToolInterface for the host: the constructor ignores the plugin it is given and keeps no
 * state.
 */
package com.valtarex.apcIpduPlugin;

import com.valtarex.dsview.external.nmmapi.ToolInterface;

/**
 * The plugin's viewer for the host; it shows nothing of its own.
 */
public class apcIpduPluginToolInterface implements ToolInterface
{
	public apcIpduPluginToolInterface(apcIpduPlugin pluginMain)
	{
	}
}
