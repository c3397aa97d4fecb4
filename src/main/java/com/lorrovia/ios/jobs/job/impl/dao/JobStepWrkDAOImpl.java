/*
 * Stores and retrieves job-step work records in the "jobstepwrk" file obtained from
 * TransactionController, locating them through index jswset1 by job owner, job name, step key and
 * file name. The add and update methods, and the two-argument delete, first lock the parent record
 * in the "jobstep" file through index jstset2 by owner, name and step number. The two-argument
 * forms then rebuild that parent and compare it with the caller's JobStepData, throwing
 * StaleDataException on any difference. Both adds also require the work record's program code to
 * equal the parent's token. Private helpers convert between file records and JobStepWrkDataImpl
 * using fixed zero-based field positions, reading the file through m_jobStepWrkFile, which each
 * public method sets before any helper runs.
 */
package com.lorrovia.ios.jobs.job.impl.dao;

import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.StaleDataException;
import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.ios.jobs.job.JobStepDataImpl;
import com.lorrovia.ios.jobs.job.JobStepWrkData;
import com.lorrovia.ios.jobs.job.JobStepWrkDataImpl;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.opf.OPFDuplicateElementException;
import com.lorrovia.rdtech.opf.OPFStaleElementException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Apart from the logger and constants, the only state is m_jobStepWrkFile. Every public method
 * except the two readJobStepWrkRecord overloads starts by nulling and then reopening it, and those
 * two reach getJobStepWrk, which does the same. No result therefore depends on a file handle left
 * over from an earlier call on the same instance.
 */
public class JobStepWrkDAOImpl implements JobStepWrkDAO {
    public final static String WhatStr =
            "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/dao/Attic/JobStepWrkDAOImpl.java,v 1.1.4.1.2.9 2007/06/26 17:11:23 jdoe Exp $";

    /**
     * Used only for debug output. Each key dump is built inside an isDebugEnabled check, so the
     * string concatenation costs nothing when debug logging is off.
     */
    final private static Log log = LogFactory.getLog (JobStepWrkDAOImpl.class);

    // Field numbers for DBParts; zero based.
    final private static int JOBOWNER = 0;
    final private static int JOBNAME = 1;
    final private static int STEPKEY = 2;
    final private static int STEPNBR = 3;
    final private static int PRODUCTLINE = 4;
    final private static int SYSTEMCODE = 5;
    final private static int PROGRAMCODE = 6;
    final private static int FILENAME = 7;
    final private static int FILEPATHNAME = 8;
    final private static int MISCOPTS = 9;
    final private static int PCFILENAME = 10;
    final private static int TYPE = 11;
    final private static int USAGE = 12;
    final private static int HASHEADER = 13;
    final private static int XLTHEADER = 14;
    final private static int FLDSEP = 15;
    final private static int DATEFMT = 16;
    final private static int DATESEP = 17;
    final private static int TIMESEP = 18;
    final private static int DECIMALSEP = 19;
    final private static int THOUSEP = 20;
    final private static int QUOTE = 21;
    final private static int FILETERM = 22;
    final private static int LINETERM = 23;
    /**
     * The positions run from 0 to 24, giving 25 fields. getJobStepWrkFromRecord,
     * getRecordFromJobStepWrk and updateDBFields each touch every one of them, so adding or moving
     * a field means changing all three helpers together.
     */
    final private static int AUTODOWNLD = 24;

    /**
     * Position of the token in the "jobstep" file, not in "jobstepwrk". It has the same value as
     * PROGRAMCODE, but it indexes a different file. Both add methods read the token here to
     * compare it with the work record's program code, and getJobStepFromRecord reads the same
     * position into setToken.
     */
    final private static int STEPTOKEN = 6;

    /**
     * Handle for the jobstepwrk file, opened by the current public call. The helpers getStrField,
     * getIntField, updateDBFields and getRecordFromJobStepWrk read it without checking it, so they
     * must only run after a public method has assigned it.
     */
    private DBFile m_jobStepWrkFile;

    /**
     * Nothing is opened here. The file is obtained lazily inside each operation.
     */
    public JobStepWrkDAOImpl () {
    }

    /**
     * Lists every work record of one job step by passing the step's owner, name and step key to
     * getJobStepWrks. The step key is unboxed into an int parameter, so a null step key throws
     * NullPointerException before any file access.
     */
    public List<JobStepWrkData> readJobStepWrks (JobStepData _jobStep) {
        return getJobStepWrks(_jobStep.getJobOwner(), _jobStep.getJobName(), _jobStep.getStepKey());
    }

    /**
     Retrieve a JobStepWrk data object; throws a RecordNotFoundException if it does not exist.
     */
    public JobStepWrkData readJobStepWrkRecord (JobStepWrkData _keyData) {
        // Delegates the lookup to getJobStepWrk and turns its null result into a
        // RecordNotFoundException. The exception carries all four key values (owner, name, step
        // key, file name), so the caller can see exactly which key missed. A null step key in
        // _keyData fails earlier, with a NullPointerException from intValue.
        JobStepWrkData result = null;
        result = this.getJobStepWrk(_keyData);
        if (result == null) {
            RecordNotFoundException rnfe = new RecordNotFoundException("jobStepWrk",
                "JobStepWrkDAOImpl:readJobStepWrkRecord(): Job step work record not found: find returned null.");
            rnfe.addProperty(StdParm.JobOwner.id, _keyData.getJobOwner());
            rnfe.addProperty(StdParm.JobName.id, _keyData.getJobName());
            rnfe.addProperty(StdParm.JobStepKey.id,
                Integer.toString(_keyData.getStepKey().intValue()));
            rnfe.addProperty(StdParm.WorkFileName.id, _keyData.getFileName());
            throw rnfe;
        }
        return result;
    }

    /**
     Retrieve a JobStepWrk data object by its key values.
     */
    public JobStepWrkData readJobStepWrkRecord (String _jobOwner, String _jobName, Integer _stepKey,
                                                String _wrkFile) {
        // Only the four key fields are set on the probe object. getJobStepWrk reads no other
        // field, so the remaining nulls are harmless. For example, ("OWN", "PAYROLL", 3, "OUT1")
        // looks up exactly that key and returns the fully populated stored record.
        JobStepWrkDataImpl stepWrk = new JobStepWrkDataImpl();
        stepWrk.setJobOwner(_jobOwner);
        stepWrk.setJobName(_jobName);
        stepWrk.setStepKey(_stepKey);
        stepWrk.setFileName(_wrkFile);
        return this.readJobStepWrkRecord(stepWrk);
    }

    /**
     * Builds a partial jswset1 key and walks the matching range, converting each record with
     * getJobStepWrkFromRecord. The file name is never part of this key, so all work files of the
     * step are candidates.
     */
    private List<JobStepWrkData> getJobStepWrks (String jobOwnerKey, String jobNameKey, int jobStepKey) {
        List<JobStepWrkData> resultList = new ArrayList<JobStepWrkData>();
        // The file is opened with lock type 0, the same value getJobStepWrk uses. The open handle
        // is kept in the field so that getJobStepWrkFromRecord can read fields from it during the
        // loop.
        m_jobStepWrkFile = null;

        m_jobStepWrkFile = this.openFile(0);

        // Create a key for the set of related data
        int indexNbr = m_jobStepWrkFile.getIndexNbr("jswset1");
        // The jswset1 fields are taken in the order owner, name, step key, file name. This is the
        // same slot order getJobStepWrk fills, so the two lookups stay consistent with each other.
        DBField[] jswset1Fields = m_jobStepWrkFile.getIndexFields(indexNbr);
        // Four slots are allocated, but slot 3 (the file name) is never assigned here and stays
        // null. Slots 0 and 1 also stay null when their arguments are null. firstRange receives
        // those null slots exactly as they are.
        DBKey[] jobStepWrkKeys = new DBKey[4];

        if (jobOwnerKey != null) {
            jobStepWrkKeys[0] = jswset1Fields[0].makeKey(jobOwnerKey);
        }
        if (jobNameKey != null) {
            jobStepWrkKeys[1] = jswset1Fields[1].makeKey(jobNameKey);
        }
        // The step key is always filled, converted to its decimal string before makeKey. For
        // example, 7 becomes "7".
        jobStepWrkKeys[2] = jswset1Fields[2].makeKey(Integer.toString(jobStepKey));

        if (log.isDebugEnabled()) {
            StringBuffer logStr = new StringBuffer();
            logStr.append("getJobStepWrks(): keys: [").append(StdParm.JobOwner.id).append("=").append(
                jobOwnerKey).append(", ").append(StdParm.JobName.id).append("=").append(
                jobNameKey).append(", ").append(StdParm.JobStepKey.id).append("=").append(
                Integer.toString(jobStepKey)).append("]");
            log.debug(logStr);
        }

        // firstRange positions on the first record in the key range, and nextRange continues on
        // the same index until it returns null. Each record becomes its own JobStepWrkDataImpl. An
        // empty range leaves the loop at once and returns an empty list, never null.
        for (DBRecord record = m_jobStepWrkFile.firstRange(indexNbr, jobStepWrkKeys); record != null; record =
                m_jobStepWrkFile.nextRange(indexNbr)) {
            JobStepWrkDataImpl jobStepWrk = getJobStepWrkFromRecord(record);
            resultList.add(jobStepWrk);
        }
        return resultList;
    }

    /**
     * Exact lookup on all four jswset1 parts, without taking a lock. Returns null when no record
     * has that key. It also leaves m_jobStepWrkFile open with lock type 0. Both addJobStepWrk
     * overloads rely on that handle for getRecordFromJobStepWrk and insert, so the duplicate check
     * must keep running first in them.
     */
    public JobStepWrkDataImpl getJobStepWrk (JobStepWrkData keyJobStepWrk) {
        m_jobStepWrkFile = null;

        m_jobStepWrkFile = this.openFile(0);

        // Create a key for the set of related data
        int indexNbr = m_jobStepWrkFile.getIndexNbr("jswset1");
        DBField[] jswset1Fields = m_jobStepWrkFile.getIndexFields(indexNbr);
        DBKey[] jobStepWrkKeys = new DBKey[4];

        // Go see if the key exists
        jobStepWrkKeys[0] = jswset1Fields[0].makeKey(keyJobStepWrk.getJobOwner());
        jobStepWrkKeys[1] = jswset1Fields[1].makeKey(keyJobStepWrk.getJobName());
        jobStepWrkKeys[2] =
                jswset1Fields[2].makeKey(Integer.toString(keyJobStepWrk.getStepKey().intValue()));
        // Unlike getJobStepWrks, all four slots are filled, so at most the single record with this
        // file name is found. A null step key throws NullPointerException from intValue while the
        // key is being built.
        jobStepWrkKeys[3] = jswset1Fields[3].makeKey(keyJobStepWrk.getFileName());

        if (log.isDebugEnabled()) {
            StringBuffer logStr = new StringBuffer();
            logStr.append("getJobStepWrks(): keys: [").append(StdParm.JobOwner.id).append("=").append(
                keyJobStepWrk.getJobOwner()).append(", ").append(StdParm.JobName.id).append(
                "=").append(keyJobStepWrk.getJobName()).append(", ").append(StdParm.JobStepKey.id)
                    .append("=").append(Integer.toString(keyJobStepWrk.getStepKey().intValue())).append(
                StdParm.WorkFileName.id).append("=").append(keyJobStepWrk.getFileName()).append("]");
            log.debug(logStr);
        }

        // A plain find, so the record is only read and not locked. Callers that go on to change
        // the record use findAndLock instead.
        DBRecord record = m_jobStepWrkFile.find(indexNbr, jobStepWrkKeys);
        JobStepWrkDataImpl resultJobStepWrkData = null;
        if (record != null) {
            resultJobStepWrkData = getJobStepWrkFromRecord(record);
        }
        return resultJobStepWrkData;
    }

    /**
     * Forwards the lock type to TransactionController for the "jobstepwrk" file. Reads and both
     * adds pass 0. Update and both deletes pass 4 before they do a locking find.
     */
    private DBFile openFile (int lockType) {
        return TransactionController.getFile("jobstepwrk", lockType);
    }

    /**
     * Reads occurrence 0 of the field from the current file and trims the padding, so a stored
     * "PAYROLL   " comes back as "PAYROLL". It depends on m_jobStepWrkFile being set by the
     * calling public method.
     */
    private String getStrField (int fldNumber, DBRecord record) {
        return m_jobStepWrkFile.getField(fldNumber).getString(record, 0).trim();
    }

    /**
     * Parses the trimmed field text with the Integer constructor, so " 42" gives 42. A blank or
     * non-numeric field throws NumberFormatException, and that exception escapes from whichever
     * public method is reading the record.
     */
    private Integer getIntField (int fldNumber, DBRecord record) {
        return new Integer(m_jobStepWrkFile.getField(fldNumber).getString(record, 0).trim());
    }

    /**
     * Adds a work record under its parent job step. The order of steps is fixed: reject an
     * existing key, lock the parent, reject a stale parent, reject a program code that differs
     * from the token, then insert. Any failed check throws before insert, so nothing is written.
     */
    public void addJobStepWrk (JobStepWrkData jobStepWrk, JobStepData jobStep) {
        m_jobStepWrkFile = null;
        try {
            // Verify the key does not exist
            JobStepWrkData wrkRecord = this.getJobStepWrk(jobStepWrk);
            if (wrkRecord != null) {
                DBWriteException dbw =
                    new DBWriteException(
                        "JobStepWrk",
                        "JobStepWrkDAOImpl:addJobStepWrk(): Job step work record exists; cannot add record.");
                dbw.addProperty(StdParm.JobOwner.id, jobStepWrk.getJobOwner());
                dbw.addProperty(StdParm.JobName.id, jobStepWrk.getJobName());
                dbw.addProperty(StdParm.JobStepKey.id,
                    Integer.toString(jobStepWrk.getStepKey().intValue()));
                dbw.addProperty(StdParm.WorkFileName.id, jobStepWrk.getFileName());
                throw dbw;
            }

            // Need to lock the jobstep record and verify its existance. If the record
            // isn't there throw a RecordNotFoundException. Then verify the program code
            // passed in, matches the associated jobstep token. If they don't match
            // throw a DBWriteException. Then if all of that checks out, write the record. If
            // wrks exist the record should stay locked.
            DBFile jobStepFile = TransactionController.getFile("jobstep", 0);
            // jstset2 locates the parent by owner, name and step number. The step number comes
            // from the work record's getStepNbr, not from its step key, so a work record carrying
            // the wrong step number fails to find its parent.
            int indexNbr2 = jobStepFile.getIndexNbr("jstset2");
            DBField[] jstset2Fields = jobStepFile.getIndexFields(indexNbr2);
            DBKey[] jobStepKeys = new DBKey[3];

            jobStepKeys[0] = jstset2Fields[0].makeKey(jobStepWrk.getJobOwner());
            jobStepKeys[1] = jstset2Fields[1].makeKey(jobStepWrk.getJobName());
            jobStepKeys[2] =
                    jstset2Fields[2].makeKey(Integer.toString(jobStepWrk.getStepNbr().intValue()));
            // findAndLock keeps the parent record locked for the rest of the operation. If it is
            // missing, RecordNotFoundException reports the step number that was searched for.
            DBRecord d_stepRecord = jobStepFile.findAndLock(indexNbr2, jobStepKeys);
            if (d_stepRecord == null) { // not found
                RecordNotFoundException rnfe =
                    new RecordNotFoundException(
                        "jobStepWrk",
                        "JobStepWrkDAOImpl:addJobStepWrk(): Associated Job step record not found: find returned null.");
                rnfe.addProperty(StdParm.JobOwner.id, jobStepWrk.getJobOwner());
                rnfe.addProperty(StdParm.JobName.id, jobStepWrk.getJobName());
                rnfe.addProperty(StdParm.JobStepNumber.id,
                    Integer.toString(jobStepWrk.getStepNbr().intValue()));
                throw rnfe;
            }
            if (log.isDebugEnabled()) {
                log.debug("updateJobStepWrk(): checking for stale data");
            }

            //  If the data in the database does not match what was passed, then don't add the record
            JobStepData currentStep = this.getJobStepFromRecord(jobStepFile, d_stepRecord);
            // The parent is rebuilt from the locked record and compared with the caller's copy
            // through isEqual. Any difference means the caller worked from old data, so the add
            // stops before anything is written. The exception reports the database's values, not
            // the caller's.
            if (!currentStep.isEqual(jobStep)) {
                StaleDataException sde =
                    new StaleDataException(
                        "JOBSTEP",
                        "JobStepWrkDAOImpl:updateJobStepWrk(): JobStep does not match database, refresh data and resubmit request.");
                sde.addProperty(StdParm.JobOwner.id, currentStep.getJobOwner());
                sde.addProperty(StdParm.JobName.id, currentStep.getJobName());
                sde.addProperty(StdParm.JobStepKey.id,
                    Integer.toString(currentStep.getStepKey().intValue()));
                throw sde;
            }

            // The token is trimmed before the comparison, and equals is case-sensitive. For
            // example, program code "AP" matches a stored "AP  ", but "ap" does not match. A null
            // program code throws NullPointerException here rather than DBWriteException.
            String jobStepToken = jobStepFile.getField(STEPTOKEN).getString(d_stepRecord, 0).trim();
            if (!jobStepWrk.getProgramCode().equals(jobStepToken)) {
                DBWriteException dbw =
                    new DBWriteException(
                        "JobStepWrk",
                        "JobStepWrkDAOImpl:addJobStepWrk(): JobStepWrk program code must match the token of its associated JobStep.");
                dbw.addProperty(StdParm.ProgramCode.id, jobStepWrk.getProgramCode());
                dbw.addProperty(StdParm.Token.id, jobStepToken);
                dbw.addProperty(StdParm.JobOwner.id, jobStepWrk.getJobOwner());
                dbw.addProperty(StdParm.JobName.id, jobStepWrk.getJobName());
                dbw.addProperty(StdParm.JobStepKey.id,
                    Integer.toString(jobStepWrk.getStepKey().intValue()));
                dbw.addProperty(StdParm.WorkFileName.id, jobStepWrk.getFileName());
                throw dbw;
            }

            // Builds a complete new record from every field of jobStepWrk. getRecordFromJobStepWrk
            // unboxes or calls ordinal on each numeric and enum getter, so all of those fields
            // must be non-null.
            DBRecord d_record = getRecordFromJobStepWrk(jobStepWrk);

            if (log.isDebugEnabled()) {
                StringBuffer logStr = new StringBuffer();
                logStr.append("addJobStepWrk(): keys: [").append(StdParm.JobOwner.id).append("=").append(
                    jobStepWrk.getJobOwner()).append(", ").append(StdParm.JobName.id).append("=")
                        .append(jobStepWrk.getJobName()).append(", ").append(StdParm.JobStepKey.id)
                        .append("=").append(Integer.toString(jobStepWrk.getStepKey().intValue())).append(
                    StdParm.WorkFileName.id)
                        .append("=").append(jobStepWrk.getFileName()).append("]");
                log.debug(logStr);
            }

            // Writes into the file handle opened by getJobStepWrk at the top of this method. A
            // duplicate reported here is turned into DBWriteException by the catch below.
            m_jobStepWrkFile.insert(d_record);

        } catch (IOException ie) {
            // Any IOException raised inside the try is rethrown as DBAccessException with the
            // original cause attached. No key properties are added to it.
            throw new DBAccessException("JOBSTEPWRK", "JobStepWrkDAOImpl:addJobStepWrk():unable to open file.",
                ie);
        } catch (OPFDuplicateElementException opf) {
            // This path reports only owner and name, while the pre-check above also reports step
            // key and file name.
            DBWriteException dbw =
                new DBWriteException("JOBSTEPWRK",
                    "JobStepWrkDAOImpl:addJobStepWrk():duplicate job record.", opf);
            dbw.addProperty(StdParm.JobOwner.id, jobStepWrk.getJobOwner());
            dbw.addProperty(StdParm.JobName.id, jobStepWrk.getJobName());
            throw dbw;
        }
    }

    /**
     * Same sequence as the two-argument add, except that there is no caller-supplied JobStepData.
     * The parent is only checked for existence and for its token, never compared field by field.
     */
    public void addJobStepWrk (JobStepWrkData jobStepWrk) {
        m_jobStepWrkFile = null;
        try {
            // Verify the key does not exist
            JobStepWrkData wrkRecord = this.getJobStepWrk(jobStepWrk);
            if (wrkRecord != null) {
                DBWriteException dbw =
                    new DBWriteException(
                        "JobStepWrk",
                        "JobStepWrkDAOImpl:addJobStepWrk(): Job step work record exists; cannot add record.");
                dbw.addProperty(StdParm.JobOwner.id, jobStepWrk.getJobOwner());
                dbw.addProperty(StdParm.JobName.id, jobStepWrk.getJobName());
                dbw.addProperty(StdParm.JobStepKey.id,
                    Integer.toString(jobStepWrk.getStepKey().intValue()));
                dbw.addProperty(StdParm.WorkFileName.id, jobStepWrk.getFileName());
                throw dbw;
            }

            // Need to lock the jobstep record and verify its existance. If the record
            // isn't there throw a RecordNotFoundException. Then verify the program code
            // passed in, matches the associated jobstep token. If they don't match
            // throw a DBWriteException. Then if all of that checks out, write the record. If
            // wrks exist the record should stay locked.
            DBFile jobStepFile = TransactionController.getFile("jobstep", 0);
            int indexNbr2 = jobStepFile.getIndexNbr("jstset2");
            DBField[] jstset2Fields = jobStepFile.getIndexFields(indexNbr2);
            DBKey[] jobStepKeys = new DBKey[3];

            jobStepKeys[0] = jstset2Fields[0].makeKey(jobStepWrk.getJobOwner());
            jobStepKeys[1] = jstset2Fields[1].makeKey(jobStepWrk.getJobName());
            jobStepKeys[2] =
                    jstset2Fields[2].makeKey(Integer.toString(jobStepWrk.getStepNbr().intValue()));
            // Locks the parent for the rest of the operation. The key uses the step number from
            // the work record itself.
            DBRecord d_stepRecord = jobStepFile.findAndLock(indexNbr2, jobStepKeys);
            if (d_stepRecord == null) { // not found
                RecordNotFoundException rnfe =
                    new RecordNotFoundException(
                        "jobStepWrk",
                        "JobStepWrkDAOImpl:addJobStepWrk(): Associated Job step record not found: find returned null.");
                rnfe.addProperty(StdParm.JobOwner.id, jobStepWrk.getJobOwner());
                rnfe.addProperty(StdParm.JobName.id, jobStepWrk.getJobName());
                rnfe.addProperty(StdParm.JobStepNumber.id,
                    Integer.toString(jobStepWrk.getStepNbr().intValue()));
                throw rnfe;
            }

            // Same trimmed, case-sensitive comparison of program code against token as in the
            // two-argument add.
            String jobStepToken = jobStepFile.getField(STEPTOKEN).getString(d_stepRecord, 0).trim();
            if (!jobStepWrk.getProgramCode().equals(jobStepToken)) {
                DBWriteException dbw =
                    new DBWriteException(
                        "JobStepWrk",
                        "JobStepWrkDAOImpl:addJobStepWrk(): JobStepWrk program code must match the token of its associated JobStep.");
                dbw.addProperty(StdParm.ProgramCode.id, jobStepWrk.getProgramCode());
                dbw.addProperty(StdParm.Token.id, jobStepToken);
                dbw.addProperty(StdParm.JobOwner.id, jobStepWrk.getJobOwner());
                dbw.addProperty(StdParm.JobName.id, jobStepWrk.getJobName());
                dbw.addProperty(StdParm.JobStepKey.id,
                    Integer.toString(jobStepWrk.getStepKey().intValue()));
                dbw.addProperty(StdParm.WorkFileName.id, jobStepWrk.getFileName());
                throw dbw;
            }

            DBRecord d_record = getRecordFromJobStepWrk(jobStepWrk);

            if (log.isDebugEnabled()) {
                StringBuffer logStr = new StringBuffer();
                logStr.append("addJobStepWrk(): keys: [").append(StdParm.JobOwner.id).append("=").append(
                    jobStepWrk.getJobOwner()).append(", ").append(StdParm.JobName.id).append("=")
                        .append(jobStepWrk.getJobName()).append(", ").append(StdParm.JobStepKey.id)
                        .append("=").append(Integer.toString(jobStepWrk.getStepKey().intValue())).append(
                    StdParm.WorkFileName.id)
                        .append("=").append(jobStepWrk.getFileName()).append("]");
                log.debug(logStr);
            }

            // Inserts through the handle left open by getJobStepWrk.
            m_jobStepWrkFile.insert(d_record);

        } catch (IOException ie) {
            throw new DBAccessException("JOBSTEPWRK", "JobStepWrkDAOImpl:addJobStepWrk():unable to open file.",
                ie);
        } catch (OPFDuplicateElementException opf) {
            DBWriteException dbw =
                new DBWriteException("JOBSTEPWRK",
                    "JobStepWrkDAOImpl:addJobStepWrk():duplicate job record.", opf);
            dbw.addProperty(StdParm.JobOwner.id, jobStepWrk.getJobOwner());
            dbw.addProperty(StdParm.JobName.id, jobStepWrk.getJobName());
            throw dbw;
        }
    }

    // Update the job step wrk record in the database.  This implementation will throw
    // a StaleDataException if the job step in the database does not match the one passed in.
    // The jobstep record stays locked until the update is executed.
    public void updateJobStepWrk (JobStepWrkData jobStepWrk, JobStepData jobStep) {
        // The parent is located and locked before the work file is opened. Both files are
        // therefore always taken in the same order: jobstep first, then jobstepwrk.
        m_jobStepWrkFile = null;
        try {
            // Need to lock the jobstep record and verify its existance. If the record
            // isn't there throw a RecordNotFoundException. Then if all of that checks out, write 
            // the record.  The record should stay locked until the stepwrks are updated.
            DBFile jobStepFile = TransactionController.getFile("jobstep", 0);
            int indexNbr2 = jobStepFile.getIndexNbr("jstset2");
            DBField[] jstset2Fields = jobStepFile.getIndexFields(indexNbr2);
            DBKey[] jobStepKeys = new DBKey[3];

            // Here the parent key comes from the jobStep argument, using its step number. In the
            // add methods it comes from the work record.
            jobStepKeys[0] = jstset2Fields[0].makeKey(jobStep.getJobOwner());
            jobStepKeys[1] = jstset2Fields[1].makeKey(jobStep.getJobName());
            jobStepKeys[2] =
                    jstset2Fields[2].makeKey(Integer.toString(jobStep.getStepNbr().intValue()));
            DBRecord d_stepRecord = jobStepFile.findAndLock(indexNbr2, jobStepKeys);
            if (d_stepRecord == null) { // not found
                RecordNotFoundException rnfe =
                    new RecordNotFoundException(
                        "JOBSTEP",
                        "JobStepWrkDAOImpl:updateJobStepWrk(): Associated Job step record not found: find returned null.");
                rnfe.addProperty(StdParm.JobOwner.id, jobStep.getJobOwner());
                rnfe.addProperty(StdParm.JobName.id, jobStep.getJobName());
                rnfe.addProperty(StdParm.JobStepNumber.id,
                    Integer.toString(jobStep.getStepNbr().intValue()));
                throw rnfe;
            }
            if (log.isDebugEnabled()) {
                log.debug("updateJobStepWrk(): checking for stale data");
            }

            //  If the data in the database does not match what was passed, then don't update the record
            JobStepData currentStep = this.getJobStepFromRecord(jobStepFile, d_stepRecord);
            // A parent that differs from the caller's copy stops the update before the work file
            // is even opened.
            if (!currentStep.isEqual(jobStep)) {
                StaleDataException sde =
                    new StaleDataException(
                        "JOBSTEP",
                        "JobStepWrkDAOImpl:updateJobStepWrk(): JobStep does not match database, refresh data and resubmit request.");
                sde.addProperty(StdParm.JobOwner.id, currentStep.getJobOwner());
                sde.addProperty(StdParm.JobName.id, currentStep.getJobName());
                sde.addProperty(StdParm.JobStepKey.id,
                    Integer.toString(currentStep.getStepKey().intValue()));
                throw sde;
            }

            // Get the current step wrk record to store the changes to.  Open the jobstepwrk
            // file
            m_jobStepWrkFile = this.openFile(4);

            // Create a key for the set of related data
            int indexNbr = m_jobStepWrkFile.getIndexNbr("jswset1");
            DBField[] jswset1Fields = m_jobStepWrkFile.getIndexFields(indexNbr);
            DBKey[] jobStepWrkKeys = new DBKey[4];

            // Go see if the key exists
            jobStepWrkKeys[0] = jswset1Fields[0].makeKey(jobStep.getJobOwner());
            // The work-record key mixes its sources: owner, name and step key come from jobStep,
            // and only the file name comes from jobStepWrk. For example, with jobStep (OWN,
            // PAYROLL, key 5) and work file "OUT1", the key searched is (OWN, PAYROLL, 5, OUT1),
            // whatever owner, name or step key jobStepWrk carries.
            jobStepWrkKeys[1] = jswset1Fields[1].makeKey(jobStep.getJobName());
            jobStepWrkKeys[2] =
                    jswset1Fields[2].makeKey(Integer.toString(jobStep.getStepKey().intValue()));
            jobStepWrkKeys[3] = jswset1Fields[3].makeKey(jobStepWrk.getFileName());

            if (log.isDebugEnabled()) {
                StringBuffer logStr = new StringBuffer();
                logStr.append("updateJobStepWrk(): keys: [").append(StdParm.JobOwner.id).append(
                    "=").append(jobStep.getJobOwner()).append(", ").append(StdParm.JobName.id).append(
                    "=").append(jobStep.getJobName()).append(", ").append(StdParm.JobStepKey.id)
                        .append("=").append(Integer.toString(jobStep.getStepKey().intValue())).append(
                    StdParm.WorkFileName.id)
                        .append("=").append(jobStepWrk.getFileName()).append("]");
                log.debug(logStr);
            }

            // Locks the work record before it is changed. The RecordNotFoundException reports the
            // key values taken from jobStepWrk, which can differ from the jobStep values actually
            // searched.
            DBRecord d_wrkRecord = m_jobStepWrkFile.findAndLock(indexNbr, jobStepWrkKeys);
            if (d_wrkRecord == null) { // not found
                RecordNotFoundException rnfe =
                    new RecordNotFoundException(
                        "jobStepWrk",
                        "JobStepWrkDAOImpl:updateJobStepWrk(): Job step work record not found: find returned null.");
                rnfe.addProperty(StdParm.JobOwner.id, jobStepWrk.getJobOwner());
                rnfe.addProperty(StdParm.JobName.id, jobStepWrk.getJobName());
                rnfe.addProperty(StdParm.JobStepKey.id,
                    Integer.toString(jobStepWrk.getStepKey().intValue()));
                rnfe.addProperty(StdParm.WorkFileName.id, jobStepWrk.getFileName());
                throw rnfe;
            }

            // updateDBFields overlays only the non-null fields of jobStepWrk onto the locked
            // record, and every null field keeps its stored value. That includes the key fields,
            // so the record written back can carry different key values from those used to find
            // it.
            updateDBFields(d_wrkRecord, jobStepWrk);
            m_jobStepWrkFile.update(d_wrkRecord);

        } catch (OPFStaleElementException e) {
            // A stale-element failure from update is reported as DBAccessException, not
            // StaleDataException. Callers can therefore tell a stale parent apart from a failed
            // write.
            DBAccessException dba =
                new DBAccessException("JOBSTEPWRK",
                    "JobStepWrkDAOImpl:updateJobStepWrk():update failed, stale jobStepWrk data record.", e);
            dba.addProperty(StdParm.JobOwner.id, jobStepWrk.getJobOwner());
            dba.addProperty(StdParm.JobName.id, jobStepWrk.getJobName());
            dba.addProperty(StdParm.JobStepKey.id,
                Integer.toString(jobStepWrk.getStepKey().intValue()));
            dba.addProperty(StdParm.WorkFileName.id, jobStepWrk.getFileName());
            throw dba;
        } catch (OPFDuplicateElementException opf) {
            // A duplicate raised by update is rethrown with all four key values of jobStepWrk
            // attached.
            DBWriteException dbw =
                new DBWriteException("JOBSTEPWRK",
                    "JobStepWrkDAOImpl:updateJobStepWrk():duplicate jobStepWrk record.", opf);
            dbw.addProperty(StdParm.JobOwner.id, jobStepWrk.getJobOwner());
            dbw.addProperty(StdParm.JobName.id, jobStepWrk.getJobName());
            dbw.addProperty(StdParm.JobStepKey.id,
                Integer.toString(jobStepWrk.getStepKey().intValue()));
            dbw.addProperty(StdParm.WorkFileName.id, jobStepWrk.getFileName());
            throw dbw;
        }
    }

    // Delete a job step wrk record from the database.  Will first lock and validate the
    // associated jobstep record, then lookup the key of the jobStepWrk record passed in;
    // if a match is found, lock the record and validate the data passed in against the
    // data in the file, and if the data matches, delete the record.
    public void deleteJobStepWrkRecord (JobStepWrkData jobStepWrk, JobStepData jobStep) {
        // This method has no try/catch, so exceptions from the file calls reach the caller
        // unchanged. The parent is locked and checked for staleness before the work record is
        // touched.
        m_jobStepWrkFile = null;

        /*
         * Try to establish a parent/child relationship by locking the jobstep record, then
         * delete the jobstepwrk record.
         */
        // Look up the step record
        DBFile jobStepFile = TransactionController.getFile("jobstep", 0);
        int indexNbr2 = jobStepFile.getIndexNbr("jstset2");
        DBField[] jstset2Fields = jobStepFile.getIndexFields(indexNbr2);
        DBKey[] jobStepKeys = new DBKey[3];

        // The parent is located by the jobStep argument's owner, name and step number.
        jobStepKeys[0] = jstset2Fields[0].makeKey(jobStep.getJobOwner());
        jobStepKeys[1] = jstset2Fields[1].makeKey(jobStep.getJobName());
        jobStepKeys[2] =
                jstset2Fields[2].makeKey(Integer.toString(jobStep.getStepNbr().intValue()));
        DBRecord d_stepRecord = jobStepFile.findAndLock(indexNbr2, jobStepKeys);

        if (d_stepRecord == null) { // not found
            RecordNotFoundException rnfe =
                new RecordNotFoundException(
                    "JOBSTEP",
                    "JobStepWrkDAOImpl:deleteJobStepWrkRecord(): Associated Job step record not found: find returned null.");
            rnfe.addProperty(StdParm.JobOwner.id, jobStep.getJobOwner());
            rnfe.addProperty(StdParm.JobName.id, jobStep.getJobName());
            rnfe.addProperty(StdParm.JobStepNumber.id,
                Integer.toString(jobStep.getStepNbr().intValue()));
            throw rnfe;
        }

        if (log.isDebugEnabled()) {
            log.debug("deleteJobStepWrkRecord(): checking for stale data");
        }
        //  If the data in the database does not match what was passed, then don't delete the record
        JobStepData currentStep = this.getJobStepFromRecord(jobStepFile, d_stepRecord);
        // A stale parent aborts the delete before the work file is opened.
        if (!currentStep.isEqual(jobStep)) {
            StaleDataException sde =
                new StaleDataException(
                    "JOBSTEP",
                    "JobStepWrkDAOImpl:deleteJobStepWrkRecord(): JobStep does not match database, refresh data and resubmit request.");
            sde.addProperty(StdParm.JobOwner.id, currentStep.getJobOwner());
            sde.addProperty(StdParm.JobName.id, currentStep.getJobName());
            sde.addProperty(StdParm.JobStepKey.id,
                Integer.toString(currentStep.getStepKey().intValue()));
            throw sde;
        }

        // The file is opened with the same lock type 4 that update uses before its locking find.
        m_jobStepWrkFile = this.openFile(4);

        // Create a key for the set of related data
        int indexNbr = m_jobStepWrkFile.getIndexNbr("jswset1");
        DBField[] jswset1Fields = m_jobStepWrkFile.getIndexFields(indexNbr);
        DBKey[] jobStepWrkKeys = new DBKey[4];

        // Go see if the key exists
        jobStepWrkKeys[0] = jswset1Fields[0].makeKey(jobStepWrk.getJobOwner());
        // Unlike in update, all four key parts come from jobStepWrk. It is not checked against
        // jobStep, so keeping the two consistent is left to the caller.
        jobStepWrkKeys[1] = jswset1Fields[1].makeKey(jobStepWrk.getJobName());
        jobStepWrkKeys[2] =
                jswset1Fields[2].makeKey(Integer.toString(jobStepWrk.getStepKey().intValue()));
        jobStepWrkKeys[3] = jswset1Fields[3].makeKey(jobStepWrk.getFileName());

        if (log.isDebugEnabled()) {
            StringBuffer logStr = new StringBuffer();
            logStr.append("deleteJobStepWrkRecord(): keys: [").append(StdParm.JobOwner.id).append("=")
                    .append(jobStepWrk.getJobOwner()).append(", ").append(StdParm.JobName.id).append(
                        "=").append(jobStepWrk.getJobName()).append(", ").append(StdParm.JobStepKey.id)
                .append("=").append(Integer.toString(jobStepWrk.getStepKey().intValue())).append(
                    StdParm.WorkFileName.id).append("=").append(jobStepWrk.getFileName()).append("]");
            log.debug(logStr);
        }

        // The work record is locked before deletion.
        DBRecord d_wrkRecord = m_jobStepWrkFile.findAndLock(indexNbr, jobStepWrkKeys);

        if (d_wrkRecord == null) { // not found
            RecordNotFoundException rnfe =
                new RecordNotFoundException(
                    "JOBSTEPWRK",
                    "JobStepWrkDAOImpl:deleteJobStepWrkRecord(): Job step work record not found: find returned null.");
            rnfe.addProperty(StdParm.JobOwner.id, jobStepWrk.getJobOwner());
            rnfe.addProperty(StdParm.JobName.id, jobStepWrk.getJobName());
            rnfe.addProperty(StdParm.JobStepKey.id,
                Integer.toString(jobStepWrk.getStepKey().intValue()));
            rnfe.addProperty(StdParm.WorkFileName.id, jobStepWrk.getFileName());
            throw rnfe;
        }
        // In this overload only the parent is compared with the caller's data. The work record's
        // own fields are never compared, so any record found under the key is deleted.
        m_jobStepWrkFile.delete(d_wrkRecord);
    }

    // Delete a job step wrk record from the database.  Will first lookup the key of the
    // jobStepWrk record passed in, if a match is found, Lock the record and validate 
    // the data passed in against the data in the file, and if the data matches, delete the record.
    public void deleteJobStepWrkRecord (JobStepWrkData jobStepWrk) {
        // Locks only the work record and never touches the jobstep file. Any exception thrown by
        // the file calls propagates unchanged.
        m_jobStepWrkFile = null;
        /*
         * Since we don't have to establish a parent child relationship when deleting, just
         * lock the child record.
         */

        m_jobStepWrkFile = this.openFile(4);

        // Create a key for the set of related data
        int indexNbr = m_jobStepWrkFile.getIndexNbr("jswset1");
        DBField[] jswset1Fields = m_jobStepWrkFile.getIndexFields(indexNbr);
        DBKey[] jobStepWrkKeys = new DBKey[4];

        // Go see if the key exists
        jobStepWrkKeys[0] = jswset1Fields[0].makeKey(jobStepWrk.getJobOwner());
        jobStepWrkKeys[1] = jswset1Fields[1].makeKey(jobStepWrk.getJobName());
        jobStepWrkKeys[2] =
                jswset1Fields[2].makeKey(Integer.toString(jobStepWrk.getStepKey().intValue()));
        // All four jswset1 parts are filled from jobStepWrk, so only one exact record can match.
        jobStepWrkKeys[3] = jswset1Fields[3].makeKey(jobStepWrk.getFileName());

        if (log.isDebugEnabled()) {
            StringBuffer logStr = new StringBuffer();
            logStr.append("deleteJobStepWrkRecord(): keys: [").append(StdParm.JobOwner.id).append("=")
                    .append(jobStepWrk.getJobOwner()).append(", ").append(StdParm.JobName.id).append(
                        "=").append(jobStepWrk.getJobName()).append(", ").append(StdParm.JobStepKey.id)
                .append("=").append(Integer.toString(jobStepWrk.getStepKey().intValue())).append(
                    StdParm.WorkFileName.id).append("=").append(jobStepWrk.getFileName()).append("]");
            log.debug(logStr);
        }

        // The work record is locked first, so the comparison below sees the data that will
        // actually be deleted.
        DBRecord d_wrkRecord = m_jobStepWrkFile.findAndLock(indexNbr, jobStepWrkKeys);

        if (d_wrkRecord == null) { // not found
            RecordNotFoundException rnfe =
                new RecordNotFoundException(
                    "JOBSTEPWRK",
                    "JobStepWrkDAOImpl:deleteJobStepWrkRecord(): Job step work record not found: find returned null.");
            rnfe.addProperty(StdParm.JobOwner.id, jobStepWrk.getJobOwner());
            rnfe.addProperty(StdParm.JobName.id, jobStepWrk.getJobName());
            rnfe.addProperty(StdParm.JobStepKey.id,
                Integer.toString(jobStepWrk.getStepKey().intValue()));
            rnfe.addProperty(StdParm.WorkFileName.id, jobStepWrk.getFileName());
            throw rnfe;
        }

        if (log.isDebugEnabled()) {
            log.debug("deleteJobStepWrk(): checking for stale data");
        }
        //  If the data in the database does not match what was passed, then don't delete the record
        JobStepWrkData jobStepWrkRecord = getJobStepWrkFromRecord(d_wrkRecord);
        // The record is read back through getJobStepWrkFromRecord, with its strings trimmed, and
        // compared using the passed object's equals. Whatever that equals method treats as
        // different stops the delete with StaleDataException.
        if (!jobStepWrk.equals(jobStepWrkRecord)) {
            StaleDataException sde =
                new StaleDataException(
                    "JOBSTEPWRK",
                    "JobStepWrkDAOImpl:deleteJobStepWrkRecord(): JobStepWrk does not match database, refresh data and resubmit request.");
            sde.addProperty(StdParm.JobOwner.id, jobStepWrk.getJobOwner());
            sde.addProperty(StdParm.JobName.id, jobStepWrk.getJobName());
            sde.addProperty(StdParm.JobStepKey.id,
                Integer.toString(jobStepWrk.getStepKey().intValue()));
            sde.addProperty(StdParm.WorkFileName.id, jobStepWrk.getFileName());
            throw sde;
        }
        // Reached only when the record matched the caller's copy.
        m_jobStepWrkFile.delete(d_wrkRecord);
    }

    /**
     * Partial overlay used by update: each field is written only when its getter returns non-null,
     * so null means leave the stored value as it is. Integers are stored as decimal strings, and
     * enum values as their ordinal.
     */
    private void updateDBFields (DBRecord d_record, JobStepWrkData stepWrk) {
        DBField[] fields = m_jobStepWrkFile.getFields();

        if (stepWrk.getJobOwner() != null) {
            fields[JOBOWNER].putString(d_record, 0, stepWrk.getJobOwner());
        }
        if (stepWrk.getJobName() != null) {
            fields[JOBNAME].putString(d_record, 0, stepWrk.getJobName());
        }
        if (stepWrk.getStepKey() != null) {
            fields[STEPKEY].putString(d_record, 0, Integer.toString(stepWrk.getStepKey().intValue()));
        }
        if (stepWrk.getStepNbr() != null) {
            fields[STEPNBR].putString(d_record, 0, Integer.toString(stepWrk.getStepNbr().intValue()));
        }
        if (stepWrk.getProductLine() != null) {
            fields[PRODUCTLINE].putString(d_record, 0, stepWrk.getProductLine());
        }
        if (stepWrk.getSystemCode() != null) {
            fields[SYSTEMCODE].putString(d_record, 0, stepWrk.getSystemCode());
        }
        if (stepWrk.getProgramCode() != null) {
            fields[PROGRAMCODE].putString(d_record, 0, stepWrk.getProgramCode());
        }
        if (stepWrk.getFileName() != null) {
            fields[FILENAME].putString(d_record, 0, stepWrk.getFileName());
        }
        if (stepWrk.getFilePathName() != null) {
            fields[FILEPATHNAME].putString(d_record, 0, stepWrk.getFilePathName());
        }
        if (stepWrk.getMiscOpts() != null) {
            fields[MISCOPTS].putString(d_record, 0, stepWrk.getMiscOpts());
        }
        if (stepWrk.getPCFileName() != null) {
            fields[PCFILENAME].putString(d_record, 0, stepWrk.getPCFileName());
        }
        if (stepWrk.getType() != null) {
            fields[TYPE].putString(d_record, 0, Integer.toString(stepWrk.getType().intValue()));
        }
        if (stepWrk.getUsage() != null) {
            // Enums are stored by ordinal, so for example an enum constant at position 1 is stored
            // as "1". Reordering the enum constants would change what existing stored values mean.
            fields[USAGE].putString(d_record, 0, Integer.toString(stepWrk.getUsage().ordinal()));
        }
        if (stepWrk.getHasHeader() != null) {
            fields[HASHEADER].putString(d_record, 0, Integer.toString(stepWrk.getHasHeader().intValue()));
        }
        if (stepWrk.getHasXltHeader() != null) {
            fields[XLTHEADER].putString(d_record, 0, Integer.toString(stepWrk.getHasXltHeader().intValue()));
        }
        if (stepWrk.getFldSep() != null) {
            fields[FLDSEP].putString(d_record, 0, Integer.toString(stepWrk.getFldSep().ordinal()));
        }
        if (stepWrk.getDateFmt() != null) {
            fields[DATEFMT].putString(d_record, 0, Integer.toString(stepWrk.getDateFmt().ordinal()));
        }
        if (stepWrk.getDateSep() != null) {
            fields[DATESEP].putString(d_record, 0, Integer.toString(stepWrk.getDateSep().intValue()));
        }
        if (stepWrk.getTimeSep() != null) {
            fields[TIMESEP].putString(d_record, 0, Integer.toString(stepWrk.getTimeSep().intValue()));
        }
        if (stepWrk.getDecimalSep() != null) {
            fields[DECIMALSEP].putString(d_record, 0, Integer.toString(stepWrk.getDecimalSep().intValue()));
        }
        if (stepWrk.getThouSep() != null) {
            fields[THOUSEP].putString(d_record, 0, Integer.toString(stepWrk.getThouSep().intValue()));
        }
        if (stepWrk.getQuote() != null) {
            fields[QUOTE].putString(d_record, 0, Integer.toString(stepWrk.getQuote().intValue()));
        }
        if (stepWrk.getHasFileTerm() != null) {
            fields[FILETERM].putString(d_record, 0, Integer.toString(stepWrk.getHasFileTerm().intValue()));
        }
        if (stepWrk.getLineTerm() != null) {
            fields[LINETERM].putString(d_record, 0, Integer.toString(stepWrk.getLineTerm().ordinal()));
        }
        if (stepWrk.getAutoDownLd() != null) {
            fields[AUTODOWNLD].putString(d_record, 0, Integer.toString(stepWrk.getAutoDownLd().intValue()));
        }
    }

    /**
     * @param _db the jobstep file
     * @param jobStepRec a record of the jobstep file
     * @return A JobStepData object
     */
    private JobStepData getJobStepFromRecord (DBFile _db, DBRecord jobStepRec) {

        // Field positions 0 to 13 of the jobstep file are hard-coded here. The step number is at 2
        // and the step key at 3, the reverse of their order in jobstepwrk. Numeric fields are
        // parsed with the Integer constructor, so a blank numeric field throws
        // NumberFormatException in the middle of the staleness check.
        JobStepDataImpl currentStep = new JobStepDataImpl();

        /*
         * Field from DB Corresponds to ------------- ---------------
         * 
         * JOBOWNER jobOwner JOBNAME jobName STEPNBR stepNbr STEPKEY stepKey DESCRIPTION
         * description STEPTYPE stepType TOKEN token PRODUCTLINE productLine DATAAREA
         * dataArea PARAMS params INTRPTSVR intRptSvr TRANSIZE tranSize FILEPATHNAME
         * filePathName MACHINENAME machineName
         */

        currentStep.setJobOwner(_db.getField(0).getString(jobStepRec, 0).trim());
        currentStep.setJobName(_db.getField(1).getString(jobStepRec, 0).trim());
        currentStep.setStepNbr(new Integer(_db.getField(2).getString(jobStepRec, 0).trim()));
        currentStep.setStepKey(new Integer(_db.getField(3).getString(jobStepRec, 0).trim()));
        currentStep.setDescription(_db.getField(4).getString(jobStepRec, 0).trim());
        // The step type is stored as an integer and mapped back through StdConst.StepType.getValue
        // before it is set.
        currentStep.setStepType(StdConst.StepType.getValue(new Integer(_db.getField(5).getString(jobStepRec,
            0).trim())));
        currentStep.setToken(_db.getField(STEPTOKEN).getString(jobStepRec, 0).trim());
        currentStep.setProductLine(_db.getField(7).getString(jobStepRec, 0).trim());
        currentStep.setDataArea(_db.getField(8).getString(jobStepRec, 0).trim());
        currentStep.setParams(_db.getField(9).getString(jobStepRec, 0).trim());
        currentStep.setIntRptServer(new Integer(_db.getField(10).getString(jobStepRec, 0).trim()));
        currentStep.setTranSize(new Integer(_db.getField(11).getString(jobStepRec, 0).trim()));
        currentStep.setFilePathName(_db.getField(12).getString(jobStepRec, 0).trim());
        currentStep.setMachineName(_db.getField(13).getString(jobStepRec, 0).trim());

        return currentStep;
    }

    /**
     * Reverse of getRecordFromJobStepWrk: every field is read back, strings are trimmed and
     * numbers parsed. Any blank numeric field makes the whole conversion throw. It reads through
     * m_jobStepWrkFile, so it must follow an open done by the public caller.
     */
    private JobStepWrkDataImpl getJobStepWrkFromRecord (DBRecord record) {
        JobStepWrkDataImpl resultJobStepWrkData = new JobStepWrkDataImpl();
        resultJobStepWrkData.setJobName(getStrField(JOBNAME, record));
        resultJobStepWrkData.setJobOwner(getStrField(JOBOWNER, record));
        resultJobStepWrkData.setStepKey(getIntField(STEPKEY, record));
        resultJobStepWrkData.setStepNbr(getIntField(STEPNBR, record));
        resultJobStepWrkData.setProductLine(getStrField(PRODUCTLINE, record));
        resultJobStepWrkData.setSystemCode(getStrField(SYSTEMCODE, record));
        resultJobStepWrkData.setProgramCode(getStrField(PROGRAMCODE, record));
        resultJobStepWrkData.setFileName(getStrField(FILENAME, record));
        resultJobStepWrkData.setFilePathName(getStrField(FILEPATHNAME, record));
        resultJobStepWrkData.setMiscOpts(getStrField(MISCOPTS, record));
        resultJobStepWrkData.setPCFileName(getStrField(PCFILENAME, record));
        resultJobStepWrkData.setType(getIntField(TYPE, record));
        // Usage, field separator, date format and line terminator were written as enum ordinals.
        // Here the stored integer is passed back to the setters, which do the mapping to the enum.
        resultJobStepWrkData.setUsage(getIntField(USAGE, record));
        resultJobStepWrkData.setHasHeader(getIntField(HASHEADER, record).intValue());
        resultJobStepWrkData.setHasXltHeader(getIntField(XLTHEADER, record).intValue());
        resultJobStepWrkData.setFldSep(getIntField(FLDSEP, record).intValue());
        resultJobStepWrkData.setDateFmt(getIntField(DATEFMT, record).intValue());
        resultJobStepWrkData.setDateSep(getIntField(DATESEP, record).intValue());
        resultJobStepWrkData.setTimeSep(getIntField(TIMESEP, record).intValue());
        resultJobStepWrkData.setDecimalSep(getIntField(DECIMALSEP, record).intValue());
        resultJobStepWrkData.setThouSep(getIntField(THOUSEP, record).intValue());
        resultJobStepWrkData.setQuote(getIntField(QUOTE, record).intValue());
        resultJobStepWrkData.setHasFileTerm(getIntField(FILETERM, record).intValue());
        resultJobStepWrkData.setLineTerm(getIntField(LINETERM, record));
        resultJobStepWrkData.setAutoDownLd(getIntField(AUTODOWNLD, record));
        return resultJobStepWrkData;
    }

    /**
     * Creates a fresh record from m_jobStepWrkFile and fills all 25 fields with no null checks. A
     * null on any Integer or enum getter throws NullPointerException, unlike updateDBFields, which
     * skips nulls.
     */
    private DBRecord getRecordFromJobStepWrk (JobStepWrkData jobStepWrk) {
        DBRecord record = m_jobStepWrkFile.newRecord();
        DBField[] fields = m_jobStepWrkFile.getFields();
        fields[JOBOWNER].putString(record, 0, jobStepWrk.getJobOwner());
        fields[JOBNAME].putString(record, 0, jobStepWrk.getJobName());
        fields[STEPKEY].putString(record, 0, Integer.toString(jobStepWrk.getStepKey().intValue()));
        fields[STEPNBR].putString(record, 0, Integer.toString(jobStepWrk.getStepNbr().intValue()));
        fields[PRODUCTLINE].putString(record, 0, jobStepWrk.getProductLine());
        fields[SYSTEMCODE].putString(record, 0, jobStepWrk.getSystemCode());
        fields[PROGRAMCODE].putString(record, 0, jobStepWrk.getProgramCode());
        fields[FILENAME].putString(record, 0, jobStepWrk.getFileName());
        fields[FILEPATHNAME].putString(record, 0, jobStepWrk.getFilePathName());
        // MISCOPTS is the only field written with the four-argument putString form, which passes
        // false as its extra argument.
        fields[MISCOPTS].putString(record, 0, jobStepWrk.getMiscOpts(), false);
        fields[PCFILENAME].putString(record, 0, jobStepWrk.getPCFileName());
        fields[TYPE].putString(record, 0, Integer.toString(jobStepWrk.getType().intValue()));
        // Enum values are written as ordinals. getJobStepWrkFromRecord reads them back as
        // integers, so the two helpers must keep the same encoding.
        fields[USAGE].putString(record, 0, Integer.toString(jobStepWrk.getUsage().ordinal()));
        fields[HASHEADER].putString(record, 0, Integer.toString(jobStepWrk.getHasHeader().intValue()));
        fields[XLTHEADER].putString(record, 0, Integer.toString(jobStepWrk.getHasXltHeader().intValue()));
        fields[FLDSEP].putString(record, 0, Integer.toString(jobStepWrk.getFldSep().ordinal()));
        fields[DATEFMT].putString(record, 0, Integer.toString(jobStepWrk.getDateFmt().ordinal()));
        fields[DATESEP].putString(record, 0, Integer.toString(jobStepWrk.getDateSep().intValue()));
        fields[TIMESEP].putString(record, 0, Integer.toString(jobStepWrk.getTimeSep().intValue()));
        fields[DECIMALSEP].putString(record, 0, Integer.toString(jobStepWrk.getDecimalSep().intValue()));
        fields[THOUSEP].putString(record, 0, Integer.toString(jobStepWrk.getThouSep().intValue()));
        fields[QUOTE].putString(record, 0, Integer.toString(jobStepWrk.getQuote().intValue()));
        fields[FILETERM].putString(record, 0, Integer.toString(jobStepWrk.getHasFileTerm().intValue()));
        fields[LINETERM].putString(record, 0, Integer.toString(jobStepWrk.getLineTerm().ordinal()));
        fields[AUTODOWNLD].putString(record, 0, Integer.toString(jobStepWrk.getAutoDownLd().intValue()));
        return record;
    }
}
