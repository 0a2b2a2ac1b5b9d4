/*
 * Stand-in for the DSView host's web-card side: opens a card request (ControllerData) for a
 * plug-in controller and carries out what the card sends back (the multiThresholds submit) by
 * calling the plug-in's operation interface for each selected target device. Not the real DSView
 * host.
 */
package com.valtarex.standin.host;

import com.valtarex.apcIpduPlugin.controllers.BaseController;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.NmmAddOnInterface;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class StandInWebHost
{
    private final NmmAddOnInterface m_plugin;
    private final StandInDSView m_host;

    public StandInWebHost(NmmAddOnInterface plugin, StandInDSView host)
    {
        m_plugin = plugin;
        m_host = host;
    }

    /**
     * Opens a card request for the deck and card and hands it to the controller, as the host does
     * before it shows the card or runs a button. Data the card sends, when the card holds no
     * errors, is applied with the "multiThresholds" operation to every target device listed
     * (comma-separated AvctOids) in the aux data entry AvctOperationSelectedOids; failures become
     * errors on "errorMessage".
     */
    public ControllerData openCard(BaseController controller, String deckId, String cardId,
                                   Map controllerEntityMap, Map targetEntityMap)
    {
        final ControllerData cd = new ControllerData(deckId, cardId, controllerEntityMap, targetEntityMap);
        controller.setControllerData(cd);
        cd.setDataReceiver(data -> {
            String oids = (String) cd.getAuxDataMap().get("AvctOperationSelectedOids");
            if (oids == null || cd.getErrorCount() > 0)
                return;
            StringTokenizer st = new StringTokenizer(oids, ",");
            while (st.hasMoreTokens())
            {
                try
                {
                    Map targetMap = m_host.getRepository().getElement(unitQuery(Long.valueOf(st.nextToken().trim())));
                    m_plugin.getOperationInterface().performOperationWithStatus(
                            controllerEntityMap, targetMap, data, "multiThresholds");
                }
                catch (DSViewException e)
                {
                    cd.addError("errorMessage", e.getMessage() != null ? e.getMessage() : e.toString());
                }
            }
        });
        return cd;
    }

    private static Map unitQuery(Long oid)
    {
        Map attributes = new HashMap();
        attributes.put("AvctOid", oid);
        Map query = new HashMap();
        query.put("AvctClassification", "avctQueryFilter");
        query.put("AvctQueryClassification", "avctUnit");
        query.put("AvctQueryAttributes", attributes);
        return query;
    }
}
