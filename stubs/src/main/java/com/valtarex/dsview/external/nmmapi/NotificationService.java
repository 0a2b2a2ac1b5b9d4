/*
 * Stand-in for the DSView host API (com.valtarex.dsview.external.nmmapi): only the members this
 * plug-in implements or calls. The real host supplies this type.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

public interface NotificationService
{
    /** Registers a listener for the notifications the registration map selects; returns its id. */
    String register(Map registration, DSViewListener listener) throws DSViewException;

    void unregister(String id) throws DSViewException;
}
