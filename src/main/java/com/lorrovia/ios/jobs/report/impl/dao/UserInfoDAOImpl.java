package com.lorrovia.ios.jobs.report.impl.dao;

import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.jobs.report.UserInfoData;
import com.lorrovia.ios.jobs.report.UserInfoDataImpl;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles data access for the userinfo file
 */
public class UserInfoDAOImpl implements UserInfoDAO {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/impl/dao/Attic/UserInfoDAOImpl.java,v 1.1.2.3 2007/10/22 15:46:32 devuser Exp $";
	private static final Log log = LogFactory.getLog(UserInfoDAOImpl.class);

	/**
	 * These are positions of the userinfo record fields, used only with getField when copying a
	 * record.
	 */
	private static final int USERNAME = 0;
	private static final int HIGHERKEY = 1;
	private static final int USERGRP = 2;
	private static final int JOBQGRP = 3;
	private static final int DSTGRPGRP = 4;
	private static final int FILLER50 = 5;

	private DBFile m_userInfoFile;

	/* (non-Javadoc)
	 * @see com.lorrovia.ios.jobs.report.impl.dao.UserInfoDAO#readUserInfoRecord(java.lang.String)
	 */
	public UserInfoData readUserInfoRecord(String _userName) {
		// Only a null name gives null. A name with no record throws RecordNotFoundException from
		// getUserInfoRecord.
		if (_userName == null) {
			return null;
		}
		return getUserInfoRecord(_userName);
	}


	/**
	 * Get user info record based on its key, usiset1
	 *
	 * @param userName
	 * @return UserInfoData
	 */
	private UserInfoData getUserInfoRecord(String userName) {
		m_userInfoFile = openUserInfoFile(0);
		int indexNbr = m_userInfoFile.getIndexNbr("usiset1");
		DBField[] usiset1Fields = m_userInfoFile.getIndexFields(indexNbr);

		DBKey[] userInfoKeys = new DBKey[1];

		userInfoKeys[0] = usiset1Fields[0].makeKey(userName);

		if (log.isDebugEnabled()) {
			log.debug("getUserInfoRecord(): keys: [" + StdParm.UserName.id + "=" + userName + "]");
		}

		// Exact lookup on the single usiset1 key. A miss is raised as RecordNotFoundException
		// carrying the user name.
		DBRecord d_record = m_userInfoFile.find(indexNbr, userInfoKeys);
		if (d_record == null) {
			RecordNotFoundException rnfe = new RecordNotFoundException("userinfo", "UserInfoDAOImpl:getUserInfoRecord(): find returned null.");
			rnfe.addProperty(StdParm.UserName.id, userName);
			throw rnfe;
		}

		return getUserInfoDataFromRecord(d_record);
	}

	/**
	 * Determines if the userinfo record points to a distribution group passed in.
	 *
	 * @param distGroup - name of distribution group to look for
	 * @return true if userinfo record exists pointing to the distribution group, otherwise false
	 */
	public boolean isUserUsingDistGroup(String distGroup) {

		// Cleared first so that a failed open leaves no file from an earlier call in the field.
		m_userInfoFile = null;
		m_userInfoFile = openUserInfoFile(0);
		// first find user info's that are using this distgroup
		int indexNbr = m_userInfoFile.getIndexNbr("USISET4");
		DBField[] usiset4Fields = m_userInfoFile.getIndexFields(indexNbr);
		// The array has two slots, but only the first is set below.
		DBKey[] userInfoKeys = new DBKey[2];

		userInfoKeys[0]     = usiset4Fields[0].makeKey(distGroup);

		if (log.isDebugEnabled()) {
			StringBuffer logStr = new StringBuffer();
			logStr.append("isUserInfoUsingDistGroup(): keys: [")
					.append(StdParm.DistGroupName.id).append("=").append(distGroup)
					.append("]");
			log.debug(logStr.toString());
		}

		DBRecord d_record = m_userInfoFile.firstNlt(indexNbr, userInfoKeys);
		if (d_record == null) {
			return false;
		}

		String recordGroup = usiset4Fields[0].getString(d_record, 0).trim();
		return recordGroup.equals(distGroup.trim());
	}


	/**
	 * Take a dbrecord and populate a userInfoData object
	 * then return that data object
	 */
	private UserInfoData getUserInfoDataFromRecord(DBRecord record) {
		UserInfoDataImpl userInfo = new UserInfoDataImpl();

		userInfo.setUserName(this.getStrField(USERNAME, record));
		userInfo.setHigherKey(this.getStrField(HIGHERKEY, record));
		userInfo.setUserGroup(this.getStrField(USERGRP, record));
		userInfo.setJobQueueGroup(this.getStrField(JOBQGRP, record));
		userInfo.setDistGroupList(this.getStrField(DSTGRPGRP, record));
		// Every field is trimmed, so blank fields come back as "".
		userInfo.setFiller50(this.getStrField(FILLER50, record));

		return userInfo;
	}

	/**
	 * Open the userinfo db file.
	 * @return dbfile
	 */
	private DBFile openUserInfoFile(int lockType) {
		return TransactionController.getFile("userinfo", lockType);
	}


	/**
	 * Helper methods to extract fields from m_userInfoFile
	 */
	private String getStrField(int fldNumber, DBRecord record) {
		// Reads from m_userInfoFile, which the calling method must already have opened.
		return m_userInfoFile.getField(fldNumber).getString(record, 0).trim();
	}
}
