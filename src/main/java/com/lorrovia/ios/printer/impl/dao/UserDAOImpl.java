/*
 * Reads user records from the user file and maps each one to a UserDataImpl. All three lookups
 * follow one pattern: open the file, pick an index, key its first field with the search value,
 * then scan the matching range or find one record. Lists by printer use usrset3 and lists by
 * printer group use usrset5; a single user by name uses usrset1. Mapping reads through the shared
 * m_userFile handle, which each lookup sets first.
 */
package com.lorrovia.ios.printer.impl.dao;

import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.printer.Printer;
import com.lorrovia.ios.printer.PrinterGroup;
import com.lorrovia.ios.printer.UserData;
import com.lorrovia.ios.printer.UserDataImpl;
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

public class UserDAOImpl implements UserDAO {

	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/printer/impl/dao/Attic/UserDAOImpl.java,v 1.1.4.1 2007/10/22 15:46:23 cvsuser Exp $";

	private static final Log log = LogFactory.getLog(UserDAOImpl.class);

	/**
	 * Column positions in the user file, passed to getField by getStrField.
	 */
	final int USERNAME = 0;
	final int SECCLASS = 1;
	final int ADMCLASS = 2;
	final int PRINTERNAME = 3;
	final int LOCALE = 4;
	final int SECOFFICER = 5;
	final int CLASSSUP = 6;
	final int PRODUCTLINE = 7;
	final int CRTDSPOPT = 8;
	final int HILITEREQFLDS = 9;
	final int MAPPOBJS = 10;
	final int SECONOFF = 11;
	final int DELUPDATEJOBS = 12;
	final int MODGLOBALFORM = 13;
	final int MODLOCALFORM = 14;
	final int FILLD = 15;
	final int FILLE = 16;
	final int FILLF = 17;
	final int DATASECGROUP = 18;
	final int PRINTERGROUP = 19;
	final int DEFAULTVALSEP = 20;

	/**
	 * Set by each public method before createUserFromDBRecord reads through it.
	 */
	private DBFile m_userFile;

	/**
	 * Only the first of two key slots is filled, with the printer name; returns an empty list when
	 * no user matches.
	 */
	public List<UserData> getUsersUsingPrinter(Printer _printer) {
		List<UserData> userDatas = new ArrayList<UserData>();

		// Setup the USER files
		m_userFile = null;
		m_userFile = TransactionController.getFile(
		"user", 0);
		int indexNbr = m_userFile.getIndexNbr("usrset3");
		DBField[] usrset3Fields = m_userFile.getIndexFields(indexNbr);
		DBKey[] userKeys = new DBKey[2];
		userKeys[0] = usrset3Fields[0].makeKey(_printer.getName());
		
		
		for (DBRecord record = m_userFile.firstRange(indexNbr, userKeys); record != null; record = m_userFile
				.nextRange(indexNbr)) {
			UserData userData = this.createUserFromDBRecord(record);
			userDatas.add(userData);


		}
	return userDatas;
	}

	

	
	/**
	 * Returns an empty list when no user names the group; deletePrinterGroup treats a non-empty
	 * result as the group being in use.
	 */
	public List<UserData> getUsersUsingPrinterGroup(PrinterGroup _printerGroup) {
		List<UserData> userDatas = new ArrayList<UserData>();

		// Setup the USER files
		m_userFile = null;
		m_userFile = TransactionController.getFile(
		"user", 0);
		// usrset5 is keyed on the printer group name.
		int indexNbr = m_userFile.getIndexNbr("usrset5");
		DBField[] usrset5Fields = m_userFile.getIndexFields(indexNbr);
		DBKey[] userKeys = new DBKey[2];
		userKeys[0] = usrset5Fields[0].makeKey(_printerGroup.getName());
		
		
		for (DBRecord record = m_userFile.firstRange(indexNbr, userKeys); record != null; record = m_userFile
				.nextRange(indexNbr)) {
			UserData userData = this.createUserFromDBRecord(record);
			userDatas.add(userData);


		}
	return userDatas;
	}
	
	/**
	 * Throws RecordNotFoundException carrying the user name when no record matches, instead of
	 * returning null.
	 */
	public UserData getUserRecord(UserData _user) {
		// Setup the USER files
		m_userFile = null;
		m_userFile = TransactionController.getFile(
		"user", 0);
		int indexNbr = m_userFile.getIndexNbr("usrset1");
		DBField[] usrset1Fields = m_userFile.getIndexFields(indexNbr);
		DBKey[] userKeys = new DBKey[1];
		userKeys[0] = usrset1Fields[0].makeKey(_user.getUserName());
		
		
		DBRecord record = m_userFile.find(indexNbr, userKeys); 
		if(record == null) {
			RecordNotFoundException rnfe = new RecordNotFoundException(
                    "user",
                    "UserDAOImpl:getUserRecord(): find returned null.");
            rnfe.addProperty(StdParm.UserName.id, _user.getUserName());
            throw rnfe;
		}

		return this.createUserFromDBRecord(record);
	
	}

	/**
	 * Copies only the name, class, printer, locale, product line, data security group, printer
	 * group and value separator columns, each trimmed.
	 */
	private UserData createUserFromDBRecord(DBRecord record) {
		UserDataImpl userData = new UserDataImpl();
		userData.setUserName(this.getStrField(USERNAME, record));
		userData.setSecClass(this.getStrField(SECCLASS, record));
		userData.setAdmClass(this.getStrField(ADMCLASS, record));
		userData.setPrinterName(this.getStrField(PRINTERNAME, record));
		userData.setLocale(this.getStrField(LOCALE, record));
        userData.setProductLine(this.getStrField(PRODUCTLINE, record));
        userData.setDataSecGroup(this.getStrField(DATASECGROUP, record));
		userData.setPrinterGroup(this.getStrField(PRINTERGROUP, record));
        userData.setDfltValSep(this.getStrField(DEFAULTVALSEP, record));
		return userData;

	}

	/**
	 * Leading and trailing spaces in the stored text are removed before the value reaches callers.
	 */
	private String getStrField(int fldNumber, DBRecord record) {
		return m_userFile.getField(fldNumber).getString(record, 0).trim();
	}
}
