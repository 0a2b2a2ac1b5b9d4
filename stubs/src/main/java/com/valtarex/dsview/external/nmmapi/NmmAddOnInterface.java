/*
 * Stand-in for the DSView host API (com.valtarex.dsview.external.nmmapi): only the members this
 * plug-in implements or calls. The real host supplies this type.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

public interface NmmAddOnInterface
{
    void setup(Map setupMap) throws DSViewException;

    FaultManagementInterface getFaultManagementInterface() throws DSViewException;

    ConfigManagementInterface getConfigManagementInterface() throws DSViewException;

    DialupManagementInterface getDialupManagementInterface() throws DSViewException;

    OperationInterface getOperationInterface() throws DSViewException;

    ToolInterface getToolInterface() throws DSViewException;

    NmmManagementInterface getNmmManagementInterface() throws DSViewException;

    WebRequestInterface getWebRequestInterface() throws DSViewException;
}
