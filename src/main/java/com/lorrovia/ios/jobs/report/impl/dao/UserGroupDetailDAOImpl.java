/*
 * Reads user group detail records from the usergrpdtl file; each record ties a user group name to
 * a member name and an integer member type. Both public read methods pass into
 * getUserGroupDetails, which opens the file with lock type 0 and keeps it in m_userGrpDtlFile. It
 * then builds keys on the ugdset1 index and turns each record in the range into a
 * UserGroupDetailDataImpl. The field helpers read through the stored file, so they work only after
 * that open in the same call.
 */
package com.lorrovia.ios.jobs.report.impl.dao;

import com.lorrovia.ios.jobs.report.UserGroupDetailData;
import com.lorrovia.ios.jobs.report.UserGroupDetailDataImpl;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles data access for the usergrpdtl file
 *
 */
public class UserGroupDetailDAOImpl implements UserGroupDetailDAO {
	public static final String WhatStr="@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/impl/dao/Attic/UserGroupDetailDAOImpl.java,v 1.1.2.2 2007/04/02 13:06:44 devuser Exp $";

	private static final Log log = LogFactory.getLog(UserGroupDetailDAOImpl.class);

	/**
	 * Positions of the group name, member name and type, used both as record field numbers and as
	 * key-array slots; the index fields themselves are picked by the matching literals 0, 1 and 2.
	 */
	public static final int USERGRP = 0;
	public static final int USERNAME = 1;
	public static final int TYPE = 2;

	private DBFile m_userGrpDtlFile;

	/* (non-Javadoc)
	 * @see com.lorrovia.ios.jobs.report.impl.dao.UserGroupDetailDAO#readUserGroupDetailRecords(com.lorrovia.ios.jobs.report.UserGroupDetailData)
	 */
	public List<UserGroupDetailData> readUserGroupDetailRecords(UserGroupDetailData _keyData) {
		// Null input yields null, while a search that matches nothing yields an empty list.
		if (_keyData == null) {
			return null;
		}
		return getUserGroupDetails(_keyData.getUserGroupName(),
		                                                       _keyData.getMemberName(),
		                                                       _keyData.getMemberType());
	}

	/* (non-Javadoc)
	 * @see com.lorrovia.ios.jobs.report.impl.dao.UserGroupDetailDAO#readUserGroupDetailRecords(java.lang.String)
	 */
	public List<UserGroupDetailData> readUserGroupDetailRecords(String _userGroupName) {
		if (_userGroupName == null) {
			return null;
		}
		// Keys on the group name only, leaving the member name and type slots null; for example
		// "ADMIN" builds the keys [ADMIN, null, null].
		return getUserGroupDetails(_userGroupName, null, null);
	}

	/**
	 * general method to get a list of group details which have specified keys.
	 * null-valued keys are treated as wildcards.
	 */
	private List<UserGroupDetailData> getUserGroupDetails(String userGrp, String userName, Integer type) {
		List<UserGroupDetailData> resultList = new ArrayList<UserGroupDetailData>();

		m_userGrpDtlFile = openUserGrpDtlFile(0);
		int indexNbr = m_userGrpDtlFile.getIndexNbr("ugdset1");
		DBField[] ugdset1Fields = m_userGrpDtlFile.getIndexFields(indexNbr);

		// There is one slot per ugdset1 field, and a null argument leaves its slot null. The
		// member type is keyed by its decimal string, so type 1 becomes makeKey("1").
		DBKey[] userGrpDtlKeys = new DBKey[3];
		if (userGrp != null) {
			userGrpDtlKeys[USERGRP] = ugdset1Fields[0].makeKey(userGrp);
		}
		if (userName != null) {
			userGrpDtlKeys[USERNAME] = ugdset1Fields[1].makeKey(userName);
		}
		if (type != null) {
			userGrpDtlKeys[TYPE] = ugdset1Fields[2].makeKey(type.toString());
		}
		if (log.isDebugEnabled()) {
			StringBuffer logStr = new StringBuffer();
			logStr.append("getUserGroupDetails(): keys: [")
					.append("userGroup").append("=").append(userGrp)
					.append(", ")
					.append(StdParm.UserName.id).append("=").append(userName)
					.append(", ")
					.append(StdParm.UserGroupType.id).append("=").append(type!=null?type.toString():null)
					.append("]");
			log.debug(logStr);
		}

		// Each record returned by firstRange and then nextRange is converted and appended until
		// nextRange returns null.
		DBRecord d_record = m_userGrpDtlFile.firstRange(indexNbr, userGrpDtlKeys);
		while (d_record != null) {
			UserGroupDetailData result = getUserGroupDetailFromRecord(d_record);
			resultList.add(result);
			d_record = m_userGrpDtlFile.nextRange(indexNbr);
		}
		return resultList;
	}


	/**
	 * open a user group detail db file.
	 * @return dbfile
	 */
	private DBFile openUserGrpDtlFile(int lockType) {
		return TransactionController.getFile("usergrpdtl", lockType);
	}

	/**
	 * Helper methods to pull fields out of user group detail record
	 */
	private String getStrField(int fldNumber, DBRecord record) {
		// Trims the stored text, so surrounding spaces are not carried into group or member names.
		return m_userGrpDtlFile.getField(fldNumber).getString(record, 0).trim();
	}

	private Integer getIntField(int fldNumber, DBRecord record) {
		// Blank or non-numeric stored text throws NumberFormatException, which ends the whole read
		// with no partial list returned.
		return new Integer(m_userGrpDtlFile.getField(fldNumber).getString(record, 0).trim());
	}

	/**
	 * Take a dbrecord and populate a userGroupDetail Data object
	 * then return
	 */
	private UserGroupDetailData getUserGroupDetailFromRecord(DBRecord record) {
		UserGroupDetailDataImpl userGrpDtl = new UserGroupDetailDataImpl();
		userGrpDtl.setUserGroupName(this.getStrField(USERGRP, record));
		userGrpDtl.setMemberName(this.getStrField(USERNAME, record));
		userGrpDtl.setMemberType(this.getIntField(TYPE, record));
		return userGrpDtl;
	}


}
