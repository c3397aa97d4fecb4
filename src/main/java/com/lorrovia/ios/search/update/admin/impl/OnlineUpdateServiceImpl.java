/*
 * Clears queued updates table by table for one data area and user. A table is cleared only when
 * the security runtime grants full delete access to it, and the number cleared is returned per
 * table.
 */
package com.lorrovia.ios.search.update.admin.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.db.notify.DBUpdateQueue;
import com.lorrovia.ios.search.update.admin.OnlineUpdateService;
import com.lorrovia.ios.search.update.admin.UpdateCounts;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.ios.security.IosSecurityRuntime;

public class OnlineUpdateServiceImpl implements OnlineUpdateService
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/update/admin/impl/Attic/OnlineUpdateServiceImpl.java,v 1.1.2.1 2010/02/02 20:02:39 devuser Exp $";

	@Override
	public UpdateCounts clearUpdatesForTables(String in_dataArea, String[] in_tables, UserProfile in_userProfile)
	{
		UpdateCounts rc = new UpdateCounts();
		
		DBUpdateQueue updateQueue = new DBUpdateQueue();
		
		IosSecurityRuntime securityRuntime = IosSecurityFactory.getInstance();
		
		for (String table : in_tables)
		{
			// Preset to 0 so that a table without full access still appears, with a count of 0.
			rc.setCountForTable(table, 0);

			try 
			{
				// "D" = delete access to the table
				IosSecurityResult isTableSecured = securityRuntime.isTableSecured(in_dataArea, table, "D", in_userProfile);
				
				if (isTableSecured.isAllAccess())
				{
					// A duplicated name is cleared twice, and the map keeps the second result.
					int count = updateQueue.clearUpdatesForTable(in_dataArea, in_userProfile.getId(), table);
					rc.setCountForTable(table, count);
				}
			} 
			catch (Exception x) 
			{
				// Any failure aborts the whole call, so no counts are returned even for tables
				// handled earlier.
				throw new RuntimeException(x);
			} 
		}
		
		return rc;
	}

}
