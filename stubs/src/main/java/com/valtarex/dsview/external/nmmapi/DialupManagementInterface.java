/*
 * Stand-in for the DSView host API (com.valtarex.dsview.external.nmmapi): only the members this
 * plug-in implements or calls. The real host supplies this type.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.List;
import java.util.Map;

public interface DialupManagementInterface
{
    void disconnectModemSession(Map controllerMap, Map targetMap, Map sessionMap) throws DSViewException;

    void dialRequestComplete(Map controllerMap, Map targetMap, Map sessionMap) throws DSViewException;

    void dialbackNumberChanged(Map dialbackMap, List unitList) throws DSViewException;

    boolean isNetworkUp(Map unitMap) throws DSViewException;
}
