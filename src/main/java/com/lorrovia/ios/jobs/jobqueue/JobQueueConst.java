package com.lorrovia.ios.jobs.jobqueue;

import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.util.Lawson;
import com.lorrovia.rdtech.util.LawsonProperties;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Container class for job queue related constants.
 *
 */
public class JobQueueConst {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueue/Attic/JobQueueConst.java,v 1.1.4.2 2007/10/31 22:27:50 devuser Exp $";

    private static final Log log = LogFactory.getLog(JobQueueConst.class);

    /** default maximum number of XML update jobs queue can run */
    public static final int DEFAULT_MAX_UPDATE_JOBS = 0;

    /** default job queue priority */
    public static final int DEFAULT_QUEUE_PRIORITY = 30;

    /** default job queue status */
    public static final QueueStatus DEFAULT_STATUS = QueueStatus.ACTIVE;

    /** lowest job queue priority */
    public static final int MIN_QUEUE_PRIORITY = 20;
    
    /** highest job queue priority */
    public static final int MAX_QUEUE_PRIORITY = 39;

    /** used in file name for file storage implementation */
    public static final String DATAAREA = "GEN";

    /** used in file name for file storage implementation */
    public static final String TOKEN = "jqdef";

    /** used for node Name for file storage implementation */
    public static final String QUEUENODE = "JOBQUEUE";

    /** used in header for file storage implementation */
    public static final String JOBQUEUE_HDR = "JOBQUEUE DATA";

    /** indicates whether IOS is running on OS/400 */
    public static final boolean IS_OS400 = System.getProperty("os.name").equals("OS/400");

    /** default job queue (differs between OS/400 and other systems) */
    public static final String DEFAULT_JQ = (IS_OS400 ? "QBATCH" : "**********");

    // default to 999 for OS/400, otherwise 25
    private static final int DEFAULT_LAJS_RUNJOBS = (IS_OS400 ? 999 : 25);

    /**
     * The maximum number of jobs that can run at the same time per Server.
     * Defaults to 999 when in OS/400, 25 otherwise if not set or not found
     * in lajs.cfg.
     */
    public static final int RUNJOBS = getRunJobs();

   //Valid Status of the Queue
    public enum QueueStatus { INACTIVE, ACTIVE;

    	/**
         * Return a lower case of the name of this element.
         *
         * @return the lower case of the name of this element.
         */
        @Override
    	public String toString() {
            // The lower-case form is what goes out in results, for example ACTIVE becomes
            // "active". getValue(String) upper-cases its input, so this form reads back to the
            // same constant.
            return name().toLowerCase();
        }

        /**
         * Return the enum that matches the string representation
         * of the enum passed into this method.
         *
         * @param _status the string representation of the Status that is
         *        to be converted to the enum.
         * @return the enum that matches the string representation of
         *         the job Status, or null if the parameter is null.
         * @exception IllegalValueException if the parameter does not match
         *            any of the valid values.
         */
        public static QueueStatus getValue(String _status) {
            if (_status != null) {
                try {
                    // Matching ignores case, so "inactive", "Inactive" and "INACTIVE" all map to
                    // INACTIVE.
                    return QueueStatus.valueOf(_status.toUpperCase());
                } catch (IllegalArgumentException iae) {
                    // The IllegalArgumentException from valueOf is rethrown as
                    // IllegalValueException carrying the offending text.
                    throw new IllegalValueException(StdParm.JobQueueStatus.id,
                                                _status,
                    		                    "getValue(): Invalid value for "
                                                + StdParm.JobQueueStatus.id + ".",
                                                iae);
                }
            } else {
                // A missing status is not an error and stays null.
                return null;
            }
        }

        /**
         * Return the enum that the ordinal value of the
         * parameter indicates.
         *
         * @param _status a reference to an <code>Integer</code> that contains
         *        the ordinal value of one of the job Status enums.
         * @return the enum that the ordinal value of the parameter indicates,
         *         or null if the parameter is null.
         * @exception IllegalValueException if the ordinal value does not
         *            refer to one of the job Status values.
         */
        public static QueueStatus getValue(Integer _status) {
            if (_status != null) {
                try {
                    // This maps by declaration order: 0 is INACTIVE and 1 is ACTIVE. Reordering
                    // the constants changes the meaning of stored ordinals. A negative value or
                    // one above 1 falls into the catch below.
                    return QueueStatus.values()[_status.intValue()];
                } catch (ArrayIndexOutOfBoundsException aiobe) {
                    throw new IllegalValueException(StdParm.JobQueueStatus.id,
                                                _status.toString(),
                                                "getValue(): Invalid value for "
                                                + StdParm.JobQueueStatus.id + ".",
                                                aiobe);
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Prevent the creation of an instance of this container class.
     */
    private JobQueueConst(){}

    /*
     * Retrieve the runjobs property in lajs.cfg.
     *
     * @return integer value of lajs.cfg's runjobs property
     */
    private static int getRunJobs() {
        // Runs during class initialisation, because RUNJOBS is a static final set from this
        // method. The log and DEFAULT_LAJS_RUNJOBS fields are declared above RUNJOBS for that
        // reason; DEFAULT_LAJS_RUNJOBS is not a compile-time constant, so moving it below RUNJOBS
        // would make the fallback read 0.
        String cfgfile = Lawson.lawdir + "/system/lajs.cfg";
        FileInputStream fis = null;
        int lajsRunJobs = 0;
        try {
            fis = new FileInputStream(cfgfile);
            LawsonProperties props = new LawsonProperties();
            props.load(fis, true);
            lajsRunJobs = props.getInt("RUNJOBS");
        } catch (Exception e) {
            log.error("getRunJobs: error occurred"
                      + " while retrieving lajs.cfg property", e);
        } finally {
if (fis != null) {
                // A close failure is ignored because the value has already been read.
                try { fis.close(); } catch (IOException ioe) {}
            }
        }
        // Zero or negative values count as unset. For example, RUNJOBS=0 on a non-OS/400 system
        // gives 25, and RUNJOBS=40 stays 40.
        if (lajsRunJobs <= 0) {
            lajsRunJobs = DEFAULT_LAJS_RUNJOBS;
        }
        if (log.isDebugEnabled()) {
            log.debug("getRunJobs(): LAJS RUNJOBS = "
                      + Integer.toString(lajsRunJobs));
        }
        return lajsRunJobs;
    }
}
