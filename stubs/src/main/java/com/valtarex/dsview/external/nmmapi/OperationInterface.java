/*
 * Stand-in for the DSView host API (com.valtarex.dsview.external.nmmapi): only the members this
 * plug-in implements or calls. The real host supplies this type.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

public interface OperationInterface
{
    boolean isOperationSupported(String operationId) throws DSViewException;

    boolean isOperationSupportedByElement(String operationId, Map entityMap) throws DSViewException;

    void performOperation(Map controllerMap, Map targetMap, String operationId) throws DSViewException;

    Map performOperationWithStatus(Map controllerMap, Map targetMap, Map infoMap, String operationId)
            throws DSViewException;
}
