package com.lorrovia.ios.db.notify;

import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides functionality related to maintaining a data area's
 * RMLOG file.
 * 
 */
public class DBUpdateQueue
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/db/notify/Attic/DBUpdateQueue.java,v 1.1.2.1 2010/02/02 21:35:38 dev2 Exp $";

	private static final Log s_log = LogFactory.getLog(DBUpdateQueue.class);


	public DBUpdateQueue()
	{
	}


	/**
	 * Delete all updates from the RMLOG file for the given dataArea where the
	 * updated record was from the given table.
	 * 
	 * @param dataArea
	 *            name of Foundation dataArea
	 * @param rmid
	 * @returns the number of records deleted
	 */
    public int clearUpdatesForTable(String dataArea, String rmid, String table)
    {
        if (s_log.isDebugEnabled())
            s_log.debug("clearUpdatesForTables: dataArea=" + dataArea + ", rmid=" + rmid + ", table=" + table);
        
        TransactionController.begin(rmid, dataArea);
        
        try
        {
    		DBFile rmlog = TransactionController.getFile(DBUpdateIterator.RMLOG_FILENAME, 0);
    		int indexNum = rmlog.getPrimaryIndex();
    		DBField field = rmlog.getField(DBUpdateIterator.FILENAME_FLD);
    		// Only the file-name field of the key is given, so count and delete cover every RMLOG
    		// record for the table, whatever its raw key.
    		DBKey[] keys = new DBKey[1];
    		keys[0] = field.makeKey(table);
    		
    		// The count is taken before the delete in the same transaction, so the returned number
    		// matches what is deleted.
    		int numberDeleted = rmlog.count(indexNum, keys);
            rmlog.delete(indexNum, keys);
            
            TransactionController.commit();
            
            return numberDeleted;
        }
        catch (RuntimeException e)
        {
            // On a RuntimeException nothing is committed and the exception is rethrown.
            TransactionController.rollback();
            throw e;
        }
    }
}
