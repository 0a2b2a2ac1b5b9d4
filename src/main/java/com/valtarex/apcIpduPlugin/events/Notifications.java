/*
 * Holds the plugin's notification-service registrations. registerListeners subscribes a
 * TrapNotificationListener to SNMP trap notifications and keeps the returned filter id, and
 * unregisterListeners uses that id to unsubscribe. The id doubles as the registered flag, so a
 * repeated registration is ignored and unregistering twice does nothing.
 */
package com.valtarex.apcIpduPlugin.events;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.DSViewListener;

import java.util.HashMap;
import java.util.Map;

public class Notifications {
  /**
   * Filter ids returned by the notification service; null means no registration of that kind is
   * active.
   */
  private String m_szSnmpTrapsFilterId;
  private String m_szSyslogFilterId;
  private String m_szServerPropertiesFilterId;
  private DSViewInterface m_dsviewInterface; // local DSView reference

  private String m_szEvent;
  private String m_szUnitType;
  
  public Notifications(DSViewInterface dsviewInterface) {
    m_dsviewInterface = dsviewInterface;
  }

  public void registerListeners(String szEvent) throws DSViewException {
    registerNotificationsSnmpTraps(szEvent);
  }
  
  public void unregisterListeners() throws DSViewException {
  	unregisterNotificationsSnmpTraps();
  }

  private void registerNotificationsSnmpTraps(String szEvent) throws DSViewException {
    if (m_szSnmpTrapsFilterId == null) {
      // create a SNMP traps notification listener
      DSViewListener listener = new TrapNotificationListener(szEvent, m_dsviewInterface);

      // the map used to register for generic traps notifications
      Map registrationMap = new HashMap();

      // register for SNMP traps
      registrationMap.put("AvctClassification", "avctSnmpTrapFilter");
     
      // register for SNMP traps and save the ID for unregistration
      m_szSnmpTrapsFilterId = m_dsviewInterface.getNotificationService().register(registrationMap, listener);
    }
  }

  private void unregisterNotificationsSnmpTraps() throws DSViewException {
    // The id is cleared after unregistering, so a later registerListeners call registers again.
    if (m_szSnmpTrapsFilterId != null) {
      // unregister from SNMP traps
      m_dsviewInterface.getNotificationService().unregister(m_szSnmpTrapsFilterId);
      m_szSnmpTrapsFilterId = null;
    }
  }

  public void registerNotificationsSyslog()
    throws DSViewException
  {
    if (m_szSyslogFilterId == null) {
      
    }
  }
  
  public void unregisterNotificationsSyslog()
    throws DSViewException
  {
    if (m_szSyslogFilterId != null) {
      
    }
  }

  public void registerNotificationsServerProperties()
    throws DSViewException
  {
    if (m_szServerPropertiesFilterId == null) {
      
    }
  }
  
  public void unregisterNotificationsServerChanges()
    throws DSViewException
  {
    // Same pattern for server-property notifications: unregister with the stored id, then clear it
    // so a second call does nothing.
    if (m_szServerPropertiesFilterId != null) {
      // unregister from Server Properties Notifications
      m_dsviewInterface.getNotificationService().unregister(m_szServerPropertiesFilterId);
      m_szServerPropertiesFilterId = null;
    }
  }
}
