/*
 * Supplies OnlineUpdateService instances; each getService call builds a new
 * OnlineUpdateServiceImpl.
 */
package com.lorrovia.ios.search.update.admin;

import com.lorrovia.ios.search.update.admin.impl.OnlineUpdateServiceImpl;

public class OnlineUpdateServiceFactory
{
	public static OnlineUpdateService getService()
	{
		return new OnlineUpdateServiceImpl();
	}
}
