/*
 * Receives SNMP trap notifications and turns those from the expected enterprise into events in the
 * repository. For each notification it reads the unit, the ids, the bindings and the timestamp. It
 * then gets event arguments from ApcRpduEventHandler, picks an event name and stores the event map
 * through the repository service.
 */
package com.valtarex.apcIpduPlugin.events;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.DSViewListener;
import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.Map;

public class TrapNotificationListener implements DSViewListener {
    /**
     * Names for SNMPv1 generic trap values 0, 1 and 4, keyed by the value as a string; any other
     * generic value of 5 or less is dropped.
     */
    static HashMap genericEvents = new HashMap();
    private final static String ENTERPRISE_OID = "1.3.6.1.4.1.318";

    static {
        genericEvents.put("0", "avctColdStart");
        genericEvents.put("1", "avctWarmStart");
        genericEvents.put("4", "avctAuthenticationFailure");
    }

    private String m_szName;
    private DSViewInterface m_dsviewInterface;

    public TrapNotificationListener(String name,
            DSViewInterface dsviewInterface) {
        m_szName = name;
        m_dsviewInterface = dsviewInterface;
    }

    public void notification(Map notificationMap) {
        // map for event information
        Map eventMap = new HashMap();

        // Keys that exist in all traps
        Map unitMap = (Map) notificationMap.get("AvctUnit");
        Integer evtId = (Integer) notificationMap.get("AvctSpecificId");
        Map varBindings = (Map) notificationMap.get("AvctSnmpVarBindings");
        Long timeStamp = (Long) notificationMap.get("AvctTimeStamp");
        String enterpriseTrap = (String) notificationMap.get("AvctEnterpriseId");
        Integer genericId = (Integer) notificationMap.get("AvctGenericId");
        EventHandlerInterface ehi = new ApcRpduEventHandler();
        String[] args = ehi.getArgsFromTraps(evtId, varBindings);

        // Only traps from the APC enterprise OID are handled; the specific id
        // is the alarm number and AvctGenericId <= 5 identifies avctXXX events
        if (!enterpriseTrap.equals(ENTERPRISE_OID)) {
            // The comparison is an exact string match, so an enterprise id written with a leading
            // dot would not match.
            return;
        }

        // The default name is the prefix plus the specific id, so a prefix P with id 272 gives
        // "P272". This name is kept for generic id 6 and above.
        String szEventName = m_szName + evtId;

        if (genericId <= 5) {
            if (!genericEvents.containsKey(genericId.toString())) {
                // ignore generic traps without a known event name
                return;
            }

            szEventName = (String) genericEvents.get(genericId.toString());
        }

        eventMap.put("AvctClassification", "avctEvent");
        eventMap.put("AvctEventName", szEventName);
        eventMap.put("AvctEventUnit", unitMap);

        // An empty argument array, as from an unknown id with no bindings, leaves the
        // AvctEventArgs key out of the event.
        if (args.length != 0) {
            eventMap.put("AvctEventArgs", args);
        }

        eventMap.put("AvctTimeStamp", timeStamp);
        eventMap.put("AvctEnterpriseId", enterpriseTrap);
        eventMap.put("AvctGenericId", genericId);
        eventMap.put("AvctSpecificId", evtId);

        // A repository failure is logged and the trap produces no event.
        try {
            // add event to event repository
            m_dsviewInterface.getRepositoryService().addElement(eventMap);
        }
        catch (DSViewException e) {
            Trace.logError("TrapNotificationListener", "Unable to add the event " + szEventName, e);
        }
    }
}
