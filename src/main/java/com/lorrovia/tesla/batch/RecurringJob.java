package com.lorrovia.tesla.batch;

import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * This class provides access to the RECURJOB file.
 *
 */
public class RecurringJob
{

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/tesla/batch/Attic/RecurringJob.java,v 1.1.4.1.2.3 2007/10/19 17:37:58 dev2 Exp $";

    public String getJobName() {
        return jobName;
    }

    public String getUserName() {
        return userName;
    }
    
    public void delete() {
        recurringJobFile.delete(record);
    }

    /**
     * Scans forward from the current cursor position over the records for this user only. Job names
     * are compared case-insensitively. Matching records are collected first and deleted after the
     * scan, so deletes do not run while nextNlt is walking the index.
     */
    public void delete(String _jobName) {
        List<DBRecord> recordsToDelete = new ArrayList<DBRecord>();
        String ownerName = userName.trim();
        for (next(); record != null; next()) {
            DBRecord currentRecord = record;
            if(!userName.equals(ownerName)) {
                break;
            }
            // next() has just overwritten jobName with the current record's trimmed job name.
            if(jobName.equalsIgnoreCase(_jobName)) {
                recordsToDelete.add(currentRecord);
            }
        }
        for(DBRecord currentRecord : recordsToDelete) {
            recurringJobFile.delete(currentRecord);
        }
    }
    
    public String toString() {
        return("recurringJob." + userName + "." + jobName);
    }

    private DBFile recurringJobFile = null;
    private boolean isFirstCall     = true;
    
    /**
     * Clearing isFirstCall means later next() calls continue with nextNlt. A second delete(String)
     * on the same object resumes from the current position rather than restarting.
     */
    public DBRecord first() {
        isFirstCall = false;
        DBKey[] keys = makeKeysForIndexRcjSet1();
        // Starts at the first record whose key is not less than userName. Iteration with next()
        // then runs on past this user's records; delete(String) stops at the first other user.
        return recurringJobFile.firstNlt(indexRcjSet1, keys);
    }

    public RecurringJob next() {
          if (isFirstCall) {
              record = first();
          } else {
              record = recurringJobFile.nextNlt(indexRcjSet1);
      }        
      if (record != null) {
        // Overwrites the fields supplied to the constructor. Any later makeKeysForIndexRcjSet1
        // call would therefore use the last record's user name.
        userName = recurringJobFile.getField("USERNAME").getString(record, 0).trim();
        jobName  = recurringJobFile.getField("JOBNAME").getString(record, 0).trim();
        return this;
      } else {
        return null;
      }
    }


    private DBKey[] makeKeysForIndexRcjSet1() {
        DBField[] keyFields = recurringJobFile.getIndexFields(indexRcjSet1);
        DBKey[] keys = new DBKey[1];
        keys[0] = keyFields[0].makeKey(userName);
        return keys;
    }
    
    private DBRecord record = null;
        
        private String userName;
        private String jobName;
        private static int indexRcjSet1      = -1;

        public RecurringJob(DBDataArea gen, String _userName, String _jobName) 
        {
            try {
                recurringJobFile = gen.openFile("recurjob", 0, 0);
                indexRcjSet1     = recurringJobFile.getIndexNbr("RCJSET1");
                userName = _userName;
                jobName  = _jobName;
            } catch (IOException e) {
                if (recurringJobFile != null) {
                    recurringJobFile.close();
                    recurringJobFile = null;
                }
                Log staticLog = LogFactory.getLog(QueuedJob.class);
                staticLog.fatal("Could not open GEN/QUEUEDJOB", e);
                throw new IllegalStateException("could not open the queuedjob file, caught exception = " + e);
            }
        }

      
    public DBFile getRecurringJobFile() {
        return recurringJobFile;
    }

    /**
     * Safe to call more than once. The data area passed in is not checked in here; that stays with
     * the caller.
     */
    public void close() {
        if (recurringJobFile != null) {
            recurringJobFile.close();
            recurringJobFile = null;
        }
    }

}
