package com.lorrovia.ios.util.maintenance;

/**
 * The MaintenanceManager interface defines the methods used by
 * classes wishing to register with, or be notified by, the IOS
 * maintenance manager.
 */
public abstract class MaintenanceManager
{
    /**
     * Return the MaintenanceManager instance.
     *
     * @return the MaintenanceManager instance.
     */
    public static final MaintenanceManager getInstance()
    {
        // Created on first call. The implementation's constructor starts the timer, so the
        // schedule begins here.
        if (m_manager == null)
        {
            m_manager = new MaintenanceMgrImpl();
        }

        return m_manager;
    }

    /**
     * Register a class for notification.
     *
     * @param m The class to register.
     */
    public abstract void register(Maintainable m);

    private static MaintenanceManager m_manager = null;
}
