/*
 * Stand-in for the DSView host API (com.valtarex.dsview.external.nmmapi): only the members this
 * plug-in implements or calls. The real host supplies this type.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.List;
import java.util.Map;

public interface FaultManagementInterface
{
    Map getStatusInformation(Map entityMap) throws DSViewException;

    Map getStatusInformation(Map entityMap, List connList) throws DSViewException;

    Map getSessionInformation(Map controllerMap, Map entityMap) throws DSViewException;

    void disconnectSession(Map controllerMap, Map targetMap, Map sessionMap) throws DSViewException;

    void configureTraps(Map controllerMap, List trapConfigList);

    List getConfigurableTraps(Map controllerMap);
}
