package com.lorrovia.ios.db.notify;

import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.db.api.DBUser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides all of the magic of opening up the RMLOG file and making
 * sense of its contents from Java user's perspective.
 * 
 */
public class DBUpdateIterator implements Iterator<DBUpdate>
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/db/notify/Attic/DBUpdateIterator.java,v 1.1.2.2 2010/02/02 21:35:38 dev2 Exp $";

	private static final Log s_log = LogFactory.getLog(DBUpdateIterator.class);

	static final String RMLOG_FILENAME = "RMLOG";

	static final int FILENAME_FLD = 0; // RMLOG field for FILENAME
	private static final int PRIMARY_KEY_FLD = 1; // RMLOG field for
													// PRIMARY_KEY
	private static final int KEYS_OFFSET = 16; // length of timestamp field in
												// RMLOG primary key, so this is
												// how many chars to skip in
												// order to get to the actual
												// keys

	private boolean m_isFirst = true; // true only until hasNext() is called the
										// first time
	private DBUpdate m_next = null;
	private DBUpdate m_current = null;
	private boolean m_inTransaction = false;
	private boolean m_doneIterating = false;

	private DBDataArea m_dataArea;
	private Map<String, DBFile> m_files = new HashMap<String, DBFile>();
	private String m_dataAreaName;
	private String m_rmid;


	/**
	 * Opens the data area as the user built from rmid. If the open fails, any partial state is
	 * cleaned up and the IOException is rethrown wrapped in a RuntimeException.
	 */
	DBUpdateIterator(String dataArea, String rmid)
	{
		if (s_log.isTraceEnabled())
			s_log.trace(getThreadId() + "-<init>: " + "dataArea=" + dataArea + ", rmid=" + rmid);
		m_dataAreaName = dataArea;
		m_rmid = rmid;

		try
		{
			m_dataArea = DBDataArea.open(m_dataAreaName, "", DBUser.makeUser(rmid));
		} catch (IOException e)
		{
			cleanup();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Every call ends the previous transaction, which makes any remove() done since then
	 * permanent. It then starts a new transaction and moves the cursor on. Call it exactly once
	 * before each next(), because a second call replaces the pending update with the following
	 * record.
	 */
	public boolean hasNext()
	{
		if (s_log.isTraceEnabled())
			s_log.trace(getThreadId() + "-hasNext: " + "dataArea=" + m_dataAreaName + ", rmid=" + m_rmid);

		if (m_doneIterating)
			return false;

		if (m_inTransaction)
		{
			m_dataArea.endTransaction();
			m_inTransaction = false;
		}

		m_dataArea.beginTransaction();
		m_inTransaction = true;

		try
		{
			DBFile rmlog = getRmLogFile();
			int indexNum = rmlog.getPrimaryIndex();

			// look for first "valid" (i.e., unlocked) rmlog record
			DBRecord rmRec = null;
			DBKey[] keys = null;
			while (rmRec == null)
			{
				// The first call starts the range scan and every later call continues it. This is
				// why the flag is cleared here rather than on every pass through the loop.
				if (m_isFirst)
				{
					m_isFirst = false;
					rmRec = rmlog.firstRange(indexNum, null);
				} else
				{
					rmRec = rmlog.nextRange(indexNum);
				}

				if (rmRec == null)
					break;

				keys = rmlog.getIndexKey(rmRec, indexNum);
				// findAndLock gives null if the record is already locked
				rmRec = rmlog.findAndLock(indexNum, keys);
			}

			if (rmRec != null)
			{
				m_next = toDBUpdate(rmlog, rmRec);
			} else
			{
				// No record could be locked, so the transaction is committed, all files and the
				// data area are closed, and every later call returns false at once.
				m_dataArea.endTransaction();
				cleanup();
				m_doneIterating = true;
			}

			return m_next != null;
		} catch (RuntimeException e)
		{
			// Any failure rolls back the transaction, releasing the record lock and discarding a
			// pending delete. It then closes everything before rethrowing.
			m_dataArea.rollbackTransaction();
			m_inTransaction = false;
			cleanup();
			throw e;
		}
	}

	/**
	 * Deletes the RMLOG record of the update last returned by next(). The record is still locked
	 * in the open transaction. It must be called at most once per next(), because m_current is
	 * cleared afterwards.
	 */
	public void remove()
	{
		if (s_log.isTraceEnabled())
			s_log.trace(getThreadId() + "-remove: " + "dataArea=" + m_dataAreaName + ", rmid=" + m_rmid);

		DBFile rmlog = getRmLogFile();
		int indexNum = rmlog.getPrimaryIndex();

		// make a key for the primary index
		DBKey[] keys = new DBKey[RMLogField.values().length];
		// Each key is placed at its RMLOG field number. This relies on the enum's field numbers
		// being 0 and 1, matching the array size.
		for (RMLogField field : RMLogField.values())
		{
			keys[field.getFieldNum()] = field.makeKey(rmlog, m_current);
		}

		rmlog.delete(indexNum, keys);
		m_current = null;
	}

	/**
	 * Open the RMLOG file.
	 */
	private DBFile getRmLogFile()
	{
		// RMLOG is opened once and cached in m_files. If the open returns null, everything is
		// closed and an exception is thrown.
		if (!m_files.containsKey(RMLOG_FILENAME))
		{
			DBFile rmlog;
			try
			{
				rmlog = m_dataArea.openFile(RMLOG_FILENAME, 0, 0);
				m_files.put(RMLOG_FILENAME, rmlog);
			} catch (IOException e)
			{
				if (!m_inTransaction)
					cleanup();
				throw new RuntimeException(e);
			}
			if (rmlog == null)
			{
				if (!m_inTransaction)
					cleanup();
				throw new RuntimeException("RMLOG file not found");
			}
		}

		return m_files.get(RMLOG_FILENAME);
	}

	public DBUpdate next()
	{
		if (s_log.isTraceEnabled())
			s_log.trace(getThreadId() + "-next: " + "dataArea=" + m_dataAreaName + ", rmid=" + m_rmid);

		if (m_next == null)
			throw new NoSuchElementException("no more elements");

		m_current = m_next;
		m_next = null;

		return m_current;
	}

	/**
	 * Given a DBRecord for a record in an RMLOG file, extract the table and
	 * primary key info from the record.
	 */
	private DBUpdate toDBUpdate(DBFile rmlogFile, DBRecord updateRec)
	{
		// The table name is trimmed before use, but the primary key is kept untrimmed. remove()
		// needs the raw value to rebuild the exact RMLOG key, and the 16-character offset depends
		// on it.
		String tableName = rmlogFile.getField(FILENAME_FLD).getString(updateRec, 0).trim();
		String primaryKey = rmlogFile.getField(PRIMARY_KEY_FLD).getString(updateRec, 0);

		String[] keys = parseKeys(tableName, primaryKey);
		long timestamp = parseTimeStamp(primaryKey);
		return new RMLogDBUpdate(tableName, primaryKey, timestamp, keys);
	}

	/**
	 * Given the name of an updated file and the raw primary key from an RMLOG
	 * record, and return the appropriate key value.
	 * 
	 * @param tableName
	 *            the name of the file
	 * @param rmlogPrimaryKey
	 *            the raw primary key from the RMLOG record itself
	 */
	private String[] parseKeys(String tableName, String rmlogPrimaryKey)
	{
		// Each updated table is opened once and cached. It stays open until cleanup().
		if (!m_files.containsKey(tableName))
		{
			try
			{
				DBFile file = m_dataArea.openFile(tableName, 0, 0);
				if (file == null)
					throw new RuntimeException("file not found: " + tableName);
				m_files.put(tableName, file);
			} catch (IOException e)
			{
				if (!m_inTransaction)
					cleanup();
				throw new RuntimeException(e);
			}
		}

		DBFile updatedFile = m_files.get(tableName);
		String primaryKeys = rmlogPrimaryKey.substring(KEYS_OFFSET);
		DBKey[] keys = updatedFile.getIndexKeyFromRmlogPrimarykey(primaryKeys);

		String[] keyStrings = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
			keyStrings[i] = keys[i].toString();

		return keyStrings;
	}

	/**
	 * Given a raw primary key from an RMLOG file, extract the timestamp and
	 * return it as a long value.
	 * 
	 * @param rmlogPrimaryKey
	 *            the raw primary key from an RMLOG record
	 * @return the java timestamp of the update
	 */
	private long parseTimeStamp(String rmlogPrimaryKey)
	{
		// A raw key shorter than 16 characters throws StringIndexOutOfBoundsException. A
		// non-numeric timestamp throws NumberFormatException.
		String tsString = rmlogPrimaryKey.substring(0, KEYS_OFFSET);
		return Long.parseLong(tsString);
	}

	public void close()
	{
		if (s_log.isTraceEnabled())
			s_log.trace(getThreadId() + "-close: " + "dataArea=" + m_dataAreaName + ", rmid=" + m_rmid);

		if (m_inTransaction && m_dataArea != null)
		{
			m_dataArea.endTransaction();
			m_inTransaction = false;
		}
		cleanup();
	}


	private long getThreadId()
	{
		return Thread.currentThread().getId();
	}

	/**
	 * Clean up any open files resources.
	 */
	private void cleanup()
	{
		for (String name : m_files.keySet())
		{
			DBFile file = m_files.get(name);
			try
			{
				file.close();
			} catch (RuntimeException e)
			{
				if (s_log.isDebugEnabled())
					s_log.debug("unable to close file: " + name, e);
			}
		}

		try
		{
			if (m_dataArea != null)
			{
				m_dataArea.close();
				m_dataArea = null;
			}
		} catch (RuntimeException e)
		{
			if (s_log.isDebugEnabled())
				s_log.debug("unable to data area", e);
		}
	}


	private static class RMLogDBUpdate extends DBUpdate
	{
		private final String m_rawPrimaryKey;

		RMLogDBUpdate(String tableName, String rawPrimaryKey, long timestamp, String... keys)
		{
			super(tableName, keys, timestamp);
			m_rawPrimaryKey = rawPrimaryKey;
		}


		String getRawPrimaryKey()
		{
			return m_rawPrimaryKey;
		}
	}

	private enum RMLogField
	{
		FILENAME(FILENAME_FLD)
		{
			@Override
			String getFieldValue(DBUpdate update)
			{
				return update.getTableName();
			}
		},
		PRIMARY_KEY(PRIMARY_KEY_FLD)
		{
			@Override
			String getFieldValue(DBUpdate update)
			{
				// This cast means only updates produced by this iterator can be passed to
				// remove().
				return ((RMLogDBUpdate) update).getRawPrimaryKey();
			}
		};

		private final int m_fieldNum;

		private RMLogField(int fieldNum)
		{
			m_fieldNum = fieldNum;
		}


		int getFieldNum()
		{
			return m_fieldNum;
		}
		
		abstract String getFieldValue(DBUpdate update);
		
		DBKey makeKey(DBFile rmlog, DBUpdate update)
		{
			String value = getFieldValue(update);
			return rmlog.getField(m_fieldNum).makeKey(value);
		}
	}
}
