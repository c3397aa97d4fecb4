/*
 * Answers yes/no questions about whether a user has a job in the QUEUEDJOB file, looked up by user
 * name and job name. Each check maps the user name to an id through LawsonUtil, builds a
 * UserProfile, borrows a data area from the SharedGen pool, opens the file and runs an indexed
 * search. It then closes the file and returns the data area in a finally block. Status checks
 * probe index QJBSET11 once per code in a fixed list, while the running check scans index QJBSET6
 * over the user's records. Instances only carry the trimmed user and job names of a found record.
 */
package com.lorrovia.tesla.batch;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.lawsec.authen.LSFSecurityAuthenException;
import com.lorrovia.lawsec.authen.LawsonUtil;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * This class provides access to the QUEUEDJOB file.
 *
 */
public class QueuedJob
{

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/tesla/batch/Attic/QueuedJob.java,v 1.1.4.1.2.4 2009/06/04 21:22:40 dev1 Exp $";

    /**
     * Status codes as stored in the file; the two arrays below decide which of them count for each
     * check, and codes 35, 38, 39 and 60 to 64 appear in neither array.
     */
    public final static int JOB_INVALID_STATUS      = -1;
    public final static int JOB_RUNNING             =  0;
    public final static int JOB_SUSPENDED           =  1;
    public final static int JOB_WAITING             = 30;
    public final static int JOB_WAITING_STEP        = 31;
    public final static int JOB_WAITING_ON_TIME     = 32;
    public final static int JOB_WAITING_RECOVERY    = 33;
    public final static int JOB_NEEDS_RECOVERY      = 34;
    public final static int JOB_INVALID_PARAMS      = 35;
    public final static int JOB_QUEUE_INACTIVE      = 36;
    public final static int JOB_HOLD                = 37;
    public final static int JOB_WAITING_REPLICATION = 38;
    public final static int JOB_NEEDS_REPLICATION   = 39;
    public final static int JOB_RECURRING_SKIPPED   = 60;
    public final static int JOB_RECOVERY_DELETED    = 61;
    public final static int JOB_CANCELED            = 62;
    public final static int JOB_NORMAL_COMPLETION   = 63;
    public final static int JOB_REPLICATION_DELETED = 64;

    /* Collection of suspended job status code */
    private final static int[] SUSPENDED_JOB_STATUS = {
        JOB_SUSPENDED,
        JOB_WAITING,
        JOB_WAITING_STEP, 
        JOB_WAITING_ON_TIME,
        JOB_WAITING_RECOVERY,
        JOB_NEEDS_RECOVERY,
        JOB_QUEUE_INACTIVE,
        JOB_HOLD
    };

    /* Collection of queued job status code */
    private final static int[] QUEUED_JOB_STATUS = {
        JOB_RUNNING,
        JOB_SUSPENDED,
        JOB_WAITING,
        JOB_WAITING_STEP, 
        JOB_WAITING_ON_TIME,
        JOB_WAITING_RECOVERY,
        JOB_NEEDS_RECOVERY,
        JOB_QUEUE_INACTIVE,
        JOB_HOLD
    };


    /**
     * True when findFirstRunningJob finds a record for this user whose job name matches; throws
     * IllegalArgumentException on a null argument and AgentException when the user cannot be
     * mapped.
     */
    public static boolean hasRunningJob(String userName, String jobName) throws AgentException {
        return findFirstRunningJob(userName, jobName) != null;
    }

    /**
     * Array order sets probe order, so a job held under JOB_WAITING is found before one under
     * JOB_HOLD; only the boolean result leaves this method.
     */
    public static boolean hasSuspendedJob(String userName, String jobName) throws AgentException {
        return (findJobByStatus(userName, jobName, SUSPENDED_JOB_STATUS) != null);
    }

    /**
     * Same as hasSuspendedJob plus JOB_RUNNING, which is probed first.
     */
    public static boolean isQueuedJob(String userName, String jobName) throws AgentException {
        return (findJobByStatus(userName, jobName, QUEUED_JOB_STATUS) != null);
    }

    public String toString() {
        return("queuedJob." + userName + "." + jobName);
    }

    public String getJobName() {
        return jobName;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Pool shared by every lookup; each data area taken with getGen must be handed back with
     * checkIn.
     */
    private static SharedGen genFactory = SharedGen.getInstance();
    private String userName;
    private String jobName;

    /**
     * Opens the file without checking it in, so the caller owns the handle and must close it.
     */
    private static DBFile openQueuedJobFile(UserProfile user, DBDataArea gen)
        throws AgentException {

        DBFile queuedJobFile = null;
        try {
            queuedJobFile = gen.openFile("queuedjob", 0, 0);
        } catch (IOException e) {
            if (queuedJobFile != null) {
                queuedJobFile.close();
                queuedJobFile = null;
            }
            Log staticLog = LogFactory.getLog(QueuedJob.class);
            staticLog.fatal("Could not open GEN/QUEUEDJOB", e);
            // An IOException leaves as an unchecked IllegalStateException, not as the declared
            // AgentException, after being logged as fatal.
            throw new IllegalStateException("could not open the queuedjob file, caught exception = " + e);
        }
        return queuedJobFile;
    }

    /**
     * Names are trimmed, so padded fixed-width fields compare equal to plain strings in the
     * callers.
     */
    private QueuedJob(DBRecord queuedJobRecord, DBFile queuedJobFile) {
         userName = queuedJobFile.getField("USERNAME").getString(queuedJobRecord, 0).trim();
        jobName  = queuedJobFile.getField("JOBNAME").getString(queuedJobRecord, 0).trim();
    }

    /**
     * Returns the record for the first status code in the list that has a match, or null when none
     * does.
     */
    private static QueuedJob findJobByStatus(String userName, String jobName, int[] status) throws AgentException {

        // make sure we got our args
        if ((userName == null) || (jobName == null)) {
            throw new IllegalArgumentException("null or invalid argument passed to QueuedJob.find()");
        }

        // get os id for env os id
        String rmid = null;
        try {
            // The environment user name is turned into an OS id and then into the id used for the
            // UserProfile; a lookup failure becomes AgentException with code USER_ERROR.
            String osid = LawsonUtil.getOSIdForEnvOSId(userName);
            rmid = LawsonUtil.getRmIdForOSId(osid);
        } catch (LSFSecurityAuthenException sae) {
            throw new AgentException("USER_ERROR", sae);
        }
        UserProfile user = AgentContainerFactory.getInstance().createUserProfile(rmid);
        DBDataArea gen = null;
        DBFile    queuedJobFile = null;
        QueuedJob queuedJob = null;
        try {
            // The data area is checked out under this user, so the file is read with that user's
            // access.
            gen = genFactory.getGen(user);
            queuedJobFile = openQueuedJobFile(user, gen);
            // The index key has three parts, in order user name, job name and status code, and
            // keyFields follows that order.
            int index = queuedJobFile.getIndexNbr("QJBSET11");
            DBField [] keyFields = queuedJobFile.getIndexFields(index);
            DBKey   [] keys = new DBKey[3];

            //
            // This section is repeated for each status in the list
            //

            for (int i=0; (queuedJob == null && i < status.length); i++) {

                // given a status code
                int statusCode = status[i];
              
                // for a specific user
                keys[0] = keyFields[0].makeKey(userName);
    
                // and a specific job
                keys[1] = keyFields[1].makeKey(jobName);
    
                // with the trailing of status code
                keys[2] = keyFields[2].makeKeyFromValue(new Integer(statusCode));
    
                //
                // find the first record where the key contains the status code
                //
                DBRecord queuedJobRec = queuedJobFile.firstRange(index, keys);
                // Returning here still runs the finally block, so the file is closed and the data
                // area checked in before the caller sees the result.
                if (queuedJobRec != null) {
                    queuedJob = new QueuedJob(queuedJobRec, queuedJobFile);
                    return queuedJob;
                }
            }

        } finally {
            // Cleanup runs on success, on a miss and on any exception from the search, so no
            // handle or pooled data area is left behind.
            if (queuedJobFile != null) {
                queuedJobFile.close();
                queuedJobFile = null;
            }
            if (gen != null) {
                genFactory.checkIn(gen);
                gen = null;
            }
        }
        return queuedJob;
    }

    /**
     * Scans the user's range in index order and returns the first record whose names equal both
     * arguments; no status code is compared here.
     */
    private static QueuedJob findFirstRunningJob(String userName, String jobName) throws AgentException {

        // see if we got our args
        if ((userName == null) || (jobName == null)){
            throw new IllegalArgumentException("null or invalid argument passed to QueuedJob.find()");
        }

        // get os id for env os id
        String rmid = null;
        try {
            String osid = LawsonUtil.getOSIdForEnvOSId(userName);
            rmid = LawsonUtil.getRmIdForOSId(osid);
        } catch (LSFSecurityAuthenException sae) {
            throw new AgentException("USER_ERROR", sae);
        }
        UserProfile user = AgentContainerFactory.getInstance().createUserProfile(rmid);

        DBDataArea gen = null;
        DBFile    queuedJobFile = null;
        QueuedJob queuedJob     = null;
        try {
            gen = genFactory.getGen(user);
            queuedJobFile = openQueuedJobFile(user, gen);
            // Only the first key field, the user name, is set, so the range covers every job this
            // user has in the file.
            int index = queuedJobFile.getIndexNbr("QJBSET6");
            DBField [] keyFields = queuedJobFile.getIndexFields(index);
            DBKey   [] range = new DBKey[1];
            range[0] = keyFields[0].makeKey(userName);
            DBRecord queuedJobRec = queuedJobFile.firstRange(index, range);
            // Each record is built into a QueuedJob and discarded if its names differ. For
            // example, with jobName "PAYRUN" a record "PAYRUN2" is skipped; a padded argument such
            // as "PAYRUN " never matches the trimmed name.
            while (queuedJobRec != null && queuedJob == null) {
                queuedJob = new QueuedJob(queuedJobRec, queuedJobFile);
                if (!userName.equals(queuedJob.getUserName())  ||
                    !jobName.equals(queuedJob.getJobName())) {
                    queuedJob = null;
                    queuedJobRec = queuedJobFile.nextRange(index);
                }
            }
        } finally {
            // Same cleanup as findJobByStatus, done even when the scan throws.
            if (queuedJobFile != null) {
                queuedJobFile.close();
                queuedJobFile = null;
            }
            if (gen != null) {
                genFactory.checkIn(gen);
                gen = null;
            }
        }
        return queuedJob;
    }
}
