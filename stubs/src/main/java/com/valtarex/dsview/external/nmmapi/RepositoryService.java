/*
 * Stand-in for the DSView host API (com.valtarex.dsview.external.nmmapi): only the members this
 * plug-in implements or calls. The real host supplies this type.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.List;
import java.util.Map;

public interface RepositoryService
{
    void addElement(Map element) throws DSViewException;

    Map getElement(Map query) throws DSViewException;

    List getElements(Map query) throws DSViewException;

    void updateElement(Map element) throws DSViewException;
}
