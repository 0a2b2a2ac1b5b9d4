/*
 * Stand-in for the DSView host API (com.valtarex.dsview.external.nmmapi): only the members this
 * plug-in implements or calls. The real host supplies this type.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

public interface NmmManagementInterface
{
    Map getOperationalStatus() throws DSViewException;

    Map start() throws DSViewException;

    Map stop() throws DSViewException;

    Map upgrade(Map upgradeDataMap) throws DSViewException;

    Map consolidate(Map consolidateDataMap) throws DSViewException;
}
