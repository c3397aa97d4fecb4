/*
 * Declares clearing queued updates for named tables, returning per-table counts.
 */
package com.lorrovia.ios.search.update.admin;

import com.lorrovia.ios.agent.UserProfile;

public interface OnlineUpdateService
{
	public UpdateCounts clearUpdatesForTables(String in_dataArea, String[] in_tables, UserProfile in_userProfile);
}
