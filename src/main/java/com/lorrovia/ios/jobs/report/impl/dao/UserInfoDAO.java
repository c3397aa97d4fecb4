package com.lorrovia.ios.jobs.report.impl.dao;

import com.lorrovia.ios.jobs.report.UserInfoData;

/**
 * Main entry abstraction for DAO to user info record
 */
public interface UserInfoDAO {

	/**
	 * Read specified record(s).
	 */
	public UserInfoData readUserInfoRecord(String userName);

	/**
	 * Determines if the userinfo record points to a distribution group passed in.
	 *
	 * @param distGroup - name of distribution group to look for
	 * @return true if userinfo record exists pointing to the distribution group, otherwise false
	 */
	public boolean isUserUsingDistGroup(String distGroup);

}
