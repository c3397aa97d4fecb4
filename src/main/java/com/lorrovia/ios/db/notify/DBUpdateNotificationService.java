package com.lorrovia.ios.db.notify;

import com.lorrovia.ios.search.application.DataAreaConfig;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that provides notification of changes to records in a data area.
 * One of the {@link DBUpdateListener}'s that is registered will be invoked
 * after each record is updated.
 * 
 */
public class DBUpdateNotificationService
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/db/notify/Attic/DBUpdateNotificationService.java,v 1.1.2.5 2010/01/28 20:51:39 dev2 Exp $";

	private static DBUpdateNotificationService s_instance;

	private Map<String, DataAreaMonitor> m_dataAreasByName = new HashMap<String, DataAreaMonitor>();

	/**
	 * Lazily creates the single instance. The method is synchronized so that concurrent first
	 * calls still yield one instance.
	 */
	public static synchronized DBUpdateNotificationService getInstance()
	{
		if (s_instance == null)
			s_instance = new DBUpdateNotificationService();

		return s_instance;
	}


	private DBUpdateNotificationService()
	{
	}

	/**
	 * Register to get notified of changes in a specific data area.
	 */
	public void registerListenerForDataArea(String dataArea, DBUpdateListener listener)
	{
		// The data area must have been passed to start() first. Otherwise there is no monitor and
		// a NullPointerException follows.
		DataAreaMonitor monitor = m_dataAreasByName.get(dataArea);
		monitor.stop();
		monitor.setListener(listener);
		monitor.start();
	}
    
	/**
	 * Stop getting notifications for the given data area (if one was previously
	 * registered).
	 */
	public void deregisterListenerForDataArea(String dataArea)
	{
		DataAreaMonitor monitor = m_dataAreasByName.get(dataArea);
		monitor.stop();
	}

	/**
	 * This method is called by the app service to initialze the service.
	 */
	public void start(Collection<DataAreaConfig> dataAreas)
	{
		// Monitors are only created here and not started. A later entry with the same name
		// replaces the earlier one.
		for (DataAreaConfig dataArea : dataAreas)
			m_dataAreasByName.put(dataArea.getName(), new DataAreaMonitor(dataArea));
	}

	/**
	 * This method is called by the service to stop the service.
	 */
	public void stop()
	{
		for (DataAreaMonitor m : m_dataAreasByName.values())
			m.stop();
	}

}
