/*
 * Stand-in for the DSView host itself (DSViewInterface): owns one repository, one utility service
 * and one notification service, and registers itself with NmmAddonContextFactory when created so
 * plug-in code can reach it. Not the real DSView host.
 */
package com.valtarex.standin.host;

import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.NmmAddonContextFactory;
import com.valtarex.dsview.external.nmmapi.NotificationService;
import com.valtarex.dsview.external.nmmapi.RepositoryService;
import com.valtarex.dsview.external.nmmapi.UtilityService;

public class StandInDSView implements DSViewInterface
{
    private final StandInRepository m_repository = new StandInRepository();
    private final StandInUtilityService m_utilityService = new StandInUtilityService();
    private final StandInNotificationService m_notificationService = new StandInNotificationService();

    public StandInDSView()
    {
        NmmAddonContextFactory.setDSView(this);
    }

    public UtilityService getUtilityService()
    {
        return m_utilityService;
    }

    public RepositoryService getRepositoryService()
    {
        return m_repository;
    }

    public NotificationService getNotificationService()
    {
        return m_notificationService;
    }

    public StandInRepository getRepository()
    {
        return m_repository;
    }

    public StandInNotificationService getNotifications()
    {
        return m_notificationService;
    }
}
