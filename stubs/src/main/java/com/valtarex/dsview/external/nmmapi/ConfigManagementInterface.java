/*
 * Stand-in for the DSView host API (com.valtarex.dsview.external.nmmapi): only the members this
 * plug-in implements or calls. The real host supplies this type.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.List;
import java.util.Map;

public interface ConfigManagementInterface
{
    List discovery(Map entityMap, Map info) throws DSViewException;

    List configuredDiscovery(Map entityMap, Map info) throws DSViewException;

    List discoveryByRange(Map entityMap, Map discoveryInfoMap) throws DSViewException;

    Map getIndicators(Map entityMap) throws DSViewException;

    Map pushNames(Map entityMap, Map namesMap) throws DSViewException;

    Map enroll(Map entityMap, Map configMap) throws DSViewException;

    void deenroll(Map entityMap) throws DSViewException;

    Map pullFile(Map entityMap, Map targetMap, Map fileDescription) throws DSViewException;

    Map pushFile(Map entityMap, Map targetMap, Map fileMap) throws DSViewException;

    void migrate(Map entityMap, Map oldUnitProperties) throws DSViewException;

    Map getData(Map entityMap, Map targetMap, Map someMap) throws DSViewException;

    Map getData(Map entityMap, Map targetMap, List dataKeys) throws DSViewException;

    String getMacAddress(Map entityMap, Map targetMap);

    Map getVersionsData(Map entityMap, Map targetMap, String dataKey) throws DSViewException;

    Map getRebootRequiredData(Map entityMap, Map targetMap, String dataKey) throws DSViewException;

    Map getExtendedData(Map unitInfo, Map entityInfo, Map infoMap) throws DSViewException;
}
