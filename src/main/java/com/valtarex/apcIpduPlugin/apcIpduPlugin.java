package com.valtarex.apcIpduPlugin;

import com.valtarex.apcIpduPlugin.helpers.PluginMibLoader;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;
import com.valtarex.apcIpduPlugin.services.NmmService;
import com.valtarex.apcIpduPlugin.utils.PluginGlobalProperties;
import com.valtarex.apcIpduPlugin.utils.RepositoryHandler;
import com.valtarex.apcIpduPlugin.utils.ResourceHandler;
import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.DialupManagementInterface;
import com.valtarex.dsview.external.nmmapi.FaultManagementInterface;
import com.valtarex.dsview.external.nmmapi.NmmAddOnInterface;
import com.valtarex.dsview.external.nmmapi.NmmManagementInterface;
import com.valtarex.dsview.external.nmmapi.OperationInterface;
import com.valtarex.dsview.external.nmmapi.ToolInterface;
import com.valtarex.dsview.external.nmmapi.WebRequestInterface;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.util.Map;

/**
 * The main class for this plugin.
 * The return values of the various getInterface methods
 * are used to actually 'run' this plugin.
 */

public class apcIpduPlugin implements NmmAddOnInterface
{
	private NmmManagementInterface m_NmmMgmt;
    private FaultManagementInterface m_FaultManagement;
    private ConfigManagementInterface m_ConfigManagement;
	private DialupManagementInterface m_dialupManagement;
	private OperationInterface m_OperationInterface;
	private ToolInterface m_Viewer;
	private WebRequestInterface m_webRequest;
	
	/**
	 * Static so getDSViewInterface can be called without an instance. It stays null until setup
	 * runs, and each later setup call replaces it for every instance.
	 */
	private static DSViewInterface m_dsview;

	//Base resource path of this plugin
	public static String pluginBase="com/valtarex/apcIpduPlugin/";
	
	/**
	 * Create an instance of the plugin.
	 */
	public apcIpduPlugin ()
	{
		// The facades only keep this instance. No I/O happens here; the DSView handle arrives
		// later through setup.
		m_NmmMgmt = new apcIpduPluginManagementInterface (this);
		
		m_FaultManagement =
				new apcIpduPluginFaultManagementInterface (this);

		m_ConfigManagement =
				new apcIpduPluginConfigManagementInterface (this);
		
		m_dialupManagement =
				new apcIpduPluginDialupManagementInterface (this);
		
		m_OperationInterface =
			new apcIpduPluginOperationInterface (this);

		m_Viewer = new apcIpduPluginToolInterface(this);
	}
	
	/**
	 * These statics will be run on loading the plugin.
	 */
	static
	{
		// Runs once when the class loads, before any constructor or setup call. A missing MIB file
		// is only logged, and the properties are still loaded.
		try	{			
			//load this plugin's mibs
			PluginMibLoader.setMibPath(pluginBase+"mibs/");
			// The MIB names are resolved against the path set on the line above, so setMibPath
			// must be called first.
			PluginMibLoader.loadMib("RFC1213-MIB.xml");
			PluginMibLoader.loadMib("PowerNet-MIB.xml");
		} catch ( IOException ioe ) {
			Trace.logInfo ("apcPlugAddOn:static initializer",
					"got IOException when trying to load mibs");
		}
						
		try	{
			// A failure here is only logged, so the plugin still loads even without its global
			// properties.
			PluginGlobalProperties.init(pluginBase+"properties/", "apcIpduPlugin.properties");
		} catch ( IOException ioe ) {
			Trace.logInfo ("apcPlugAddOn:static initializer",
					"got IOException when trying to PluginGlobalProperties");
		}
	}

	public void setup (Map setupMap)
			throws DSViewException
	{
		// The host must pass the DSView interface under "dsviewInterface". If it is absent, setup
		// stops before any handler is created. A value of another type fails the cast.
		m_dsview = (DSViewInterface) setupMap.get ("dsviewInterface");

		if (m_dsview == null)
		{
			throw new DSViewException ();
		}
		
		//create a resource handler for this nmm
		ResourceHandler
				.createHandler (m_dsview.getUtilityService ());
		
		//create a repository handler for this nmm
		RepositoryHandler
				.createHandler (m_dsview.getRepositoryService ());

		//load the nmms associated with this plugin
		try  {
			// The base directory must be set before addNmm, because the names are relative to it.
			// The first descriptor that fails to load aborts setup with a DSViewException.
			NmmService ns=NmmService.getInstance();
			ns.setBaseDirectory(pluginBase+"xml/nmms/");
			ns.addNmm("apc-rpdu.xml");
			ns.addNmm("apc-rpdu_1.xml");
			ns.addNmm("apc-rpdu_2.xml");
			ns.addNmm("apc-rpdu_3.xml");
		} catch ( NmmOperationException noe ) {
			Trace.logInfo ("apcPlugAddOn:static initializer",
					"got IOException when trying to load nmms");
			throw new DSViewException ("Unable to load all internal NMMs");
		}
	}

	/**
	 * For internal use of the plugin,
	 * returns the DSViewInterface through which one can get to the DSView3 API's.
	 */
	public static DSViewInterface getDSViewInterface ()
	{
		return m_dsview;
	}

	/**
	 * Returns an interface that manages data related to fault management operations
	 * that the plugin handles.
	 */

	public FaultManagementInterface getFaultManagementInterface ()
			throws DSViewException
	{
		return m_FaultManagement;
	}

	/**
	 * Returns an interface that manages data related to configuration management operations
	 * that the plugin handles.
	 */

	public ConfigManagementInterface getConfigManagementInterface ()
			throws DSViewException
	{
		return m_ConfigManagement;
	}
	
	/**
	 * Returns an interface that manages data related to dialup management operations
	 * that the plugin handles.
	 */

	public DialupManagementInterface getDialupManagementInterface ()
			throws DSViewException
	{
		return m_dialupManagement;
	}

	/**
	 * Returns an interface that manages data related to disconnect, shutdown, and so on
	 * that the plugin handles.
	 */

	public OperationInterface getOperationInterface ()
			throws DSViewException
	{
		return m_OperationInterface;
	}
	
    /**
     * Method which gets the interface used to show plugin specific information.
     *
     * @return ToolInterface the ToolInterface implementation used to manage the plugins 'viewer'
     */

    public ToolInterface getToolInterface () throws DSViewException
    {
        return m_Viewer;
    }

	/**
	 * Returns the interface used to start, stop and query the status of the plugin.
	 */

	public NmmManagementInterface getNmmManagementInterface ()
			throws DSViewException
	{
		return m_NmmMgmt;
	}

	public WebRequestInterface getWebRequestInterface () throws DSViewException
	{
		return m_webRequest;
	}
}
