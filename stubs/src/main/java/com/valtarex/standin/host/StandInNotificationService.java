/*
 * Stand-in for the DSView host's notification service (NotificationService) and its SNMP trap
 * receiver: keeps the registered listeners and hands each delivered trap notification map to the
 * listeners registered for SNMP traps (AvctClassification avctSnmpTrapFilter). Not the real DSView
 * host.
 */
package com.valtarex.standin.host;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewListener;
import com.valtarex.dsview.external.nmmapi.NotificationService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInNotificationService implements NotificationService
{
    private static class Registration
    {
        final Map m_registration;
        final DSViewListener m_listener;

        Registration(Map registration, DSViewListener listener)
        {
            m_registration = registration;
            m_listener = listener;
        }
    }

    private final Map<String, Registration> m_registrations = new LinkedHashMap<String, Registration>();
    private int m_nextId = 1;

    public synchronized String register(Map registration, DSViewListener listener) throws DSViewException
    {
        String id = "filter" + m_nextId++;
        m_registrations.put(id, new Registration(registration, listener));
        return id;
    }

    public synchronized void unregister(String id) throws DSViewException
    {
        m_registrations.remove(id);
    }

    /**
     * The trap receiver's delivery: hands the trap notification map to every listener registered
     * with AvctClassification avctSnmpTrapFilter, in registration order, on the caller's thread.
     */
    public void deliver(Map notificationMap)
    {
        List<DSViewListener> listeners = new ArrayList<DSViewListener>();
        synchronized (this)
        {
            for (Registration r : m_registrations.values())
            {
                if (r.m_registration != null
                        && "avctSnmpTrapFilter".equals(r.m_registration.get("AvctClassification")))
                    listeners.add(r.m_listener);
            }
        }
        for (DSViewListener listener : listeners)
            listener.notification(notificationMap);
    }
}
