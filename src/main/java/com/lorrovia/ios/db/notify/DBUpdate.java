/*
 * Holds a table name, its key strings and a timestamp, set once by the package-private constructor
 * and read through getters.
 */
package com.lorrovia.ios.db.notify;

public class DBUpdate
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/db/notify/Attic/DBUpdate.java,v 1.1.2.5 2010/01/28 20:51:39 dev2 Exp $";

	private String m_tableName;
	private String[] m_primaryKeys;
	private long m_timestamp;

	DBUpdate(String tableName, String[] primaryKeys, long timestamp)
	{
		m_tableName = tableName;
		m_primaryKeys = primaryKeys;
		m_timestamp = timestamp;
	}

	public String getTableName()
	{
		return m_tableName;
	}

	public String[] getPrimaryKeys()
	{
		// Returns the stored array itself rather than a copy, so a caller's changes to it show in
		// this object.
		return m_primaryKeys;
	}

	public long getTimeStamp()
	{
		return m_timestamp;
	}
}
