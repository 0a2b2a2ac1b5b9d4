/*
 * Example start (not part of the plug-in): does the DSView host's part once. It starts a PDU
 * stand-in, creates the stand-in host, loads the plug-in as the host does (constructor, setup,
 * start), discovers the PDU, stores it in the stand-in host and prints the unit map and the status
 * the plug-in reports for it.
 */
package com.valtarex.example;

import com.valtarex.apcIpduPlugin.apcIpduPlugin;
import com.valtarex.standin.host.StandInDSView;
import com.valtarex.standin.pdu.PduAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ExampleMain
{
    public static void main(String[] args) throws Exception
    {
        String address = args.length > 0 ? args[0] : "127.0.0.2";
        String profile = args.length > 1 ? args[1] : "switched";
        PduAgent pdu = PduAgent.start(profile, address);
        try
        {
            StandInDSView host = new StandInDSView();
            apcIpduPlugin plugin = new apcIpduPlugin();
            Map setupMap = new HashMap();
            setupMap.put("dsviewInterface", host);
            plugin.setup(setupMap);
            System.out.println("start: " + plugin.getNmmManagementInterface().start());

            Map entity = new HashMap();
            entity.put("AvctClassification", "avctConfiguredDiscovery");
            entity.put("AvctAddress", address);
            List units = plugin.getConfigManagementInterface().discovery(entity, new HashMap());
            if (units.isEmpty())
            {
                System.out.println("no APC rack PDU found at " + address);
                return;
            }
            Map unit = (Map) units.get(0);
            host.getRepository().addElement(unit);
            System.out.println("unit:");
            for (Object entry : new TreeMap(unit).entrySet())
            {
                System.out.println("  " + entry);
            }

            Map query = new HashMap();
            query.put("AvctClassification", "avctQueryFilter");
            query.put("AvctQueryClassification", "avctUnit");
            Map attributes = new HashMap();
            attributes.put("AvctOid", unit.get("AvctOid"));
            query.put("AvctQueryAttributes", attributes);
            Map stored = host.getRepository().getElement(query);
            System.out.println("status:");
            for (Object entry : new TreeMap(plugin.getFaultManagementInterface().getStatusInformation(stored)).entrySet())
            {
                System.out.println("  " + entry);
            }
            plugin.getNmmManagementInterface().stop();
        }
        finally
        {
            pdu.stop();
        }
    }
}
