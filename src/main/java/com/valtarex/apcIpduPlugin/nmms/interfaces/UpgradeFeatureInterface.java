package com.valtarex.apcIpduPlugin.nmms.interfaces;

import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.apcIpduPlugin.nmms.model.User;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;

import java.io.InputStream;
import java.util.Map;

/**
 * NMM feature "Upgrade": loads new firmware into a unit.
 */
public interface UpgradeFeatureInterface
{
    /**
     * @return the result; "AvctReboot" (Boolean) tells whether the unit must reboot
     */
    Map upgrade(Unit unit, User user, InputStream firmware) throws NmmOperationException;
}
