package com.lorrovia.ios.util.maintenance;

/**
 * Interface for a class that can be maintained by the IOS maintenance
 * manager.
 */
public interface Maintainable
{
    /**
     * Called once per maintenance cycle on the manager's timer thread, not on the thread that
     * registered it.
     */
    void doMaintenance();
}
