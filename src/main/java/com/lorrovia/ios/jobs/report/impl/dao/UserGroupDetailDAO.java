package com.lorrovia.ios.jobs.report.impl.dao;

import com.lorrovia.ios.jobs.report.UserGroupDetailData;

import java.util.List;

/**
 * Main entry abstraction for DAO to user group detail (security) records.
 */
public interface UserGroupDetailDAO {

	/**
	 * Read specified record(s).
	 *
	 * @param _keyData - key values to find
	 * @return List of UserGroupDetailData objects
	 */
	List<UserGroupDetailData> readUserGroupDetailRecords(UserGroupDetailData _keyData);

	/**
	 * Read all group detail records associated with the group name
	 *
	 * @param userGroupName name of group to find
	 * @return List of UserGroupDetailData objects
	 */
	List<UserGroupDetailData> readUserGroupDetailRecords(String userGroupName);

}
