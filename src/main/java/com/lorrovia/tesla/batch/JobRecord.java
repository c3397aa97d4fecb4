/*
 * Holds one job row of the "job" table, keyed by user name and job name through the JOBSET1 index,
 * together with the JobStep that holds the job's steps. The constructor opens the job table and
 * builds the JobStep from an attribute map. add, update and delete write the steps and the job row
 * together, while inquire and the iterator methods copy a found row back into the instance fields.
 * getOpenFiles collects the table handles opened by this object and by its step so the caller can
 * close them. firstNlt or firstRange must be called before nextNlt or nextRange, and they fix the
 * direction of travel.
 */
package com.lorrovia.tesla.batch;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.opf.OPFDuplicateElementException;
import com.lorrovia.rdtech.opf.OPFStaleElementException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JobRecord class. Contains job records
 * 
 */
public class JobRecord {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/tesla/batch/Attic/JobRecord.java,v 1.1.4.1.2.6 2008/05/19 13:00:11 devuser2 Exp $";

    // constants :
    public static final int MULTISTEPJOB = 0;
    public static final int SIMPLEJOB = 1;
    public static final int FORWARD = 0;
    public static final int BACKWARD = 1;
    public static final int RANGE = 0;
    public static final int NLT = 1;
    /**
     * Return codes of inquire.
     */
    public static final int INQUIRE_JOB_NOT_FOUND = 0;
    public static final int INQUIRE_JOB_NAME_ONLY_FOUND = 1;
    public static final int INQUIRE_JOB_FOUND = 2;
    public static final String INDEX_JOBSET1 = "JOBSET1";

    // Variables :
    private static final Log log = LogFactory.getLog(JobRecord.class);
    private String m_userName;
    private String m_jobName;
    private String m_description;
    /**
     * Set to SIMPLEJOB by the constructor; it takes a stored value only when a row is read back.
     */
    private Integer m_type;
    /**
     * Used by delete as the number of step keys to remove one by one, starting at key 0; 0 means
     * remove the whole step range.
     */
    private Integer m_nxtStepKey;
    private String m_filePathName;
    /**
     * Kept so that delete can open the recurring-job table in the same data area.
     */
    private DBDataArea m_gen = null;
    private DBFile m_jobFile;
    /**
     * JOBSET1 index number, found once when the table is opened and reused by the key builder and
     * the iterators.
     */
    private int m_indexNbr;
    private JobStep m_jobStep=null;
    /**
     * Handles opened by this object, including the recurring-job table opened in delete; the
     * step's own handles are added only in getOpenFiles.
     */
    private List<DBFile> m_openFiles = new ArrayList<DBFile>();

    /**
     * Iterator state: nextNlt and nextRange do nothing until a first* call sets this flag, and
     * they use the direction that call stored.
     */
    private boolean m_firstIteratorCalled = false;
    private boolean m_forwardIterator = true;

    public JobRecord(DBDataArea _gen, Map<String, Object> _jobAttributes) throws AgentException {
        openJobFile(_gen);
        // Each attribute is cast directly, so a value of another type in the map raises
        // ClassCastException.
        m_userName = (String) _jobAttributes.get(StdParm.JobOwner.id);
        m_jobName = (String) _jobAttributes.get(StdParm.JobName.id);
        m_description = (String) _jobAttributes.get(StdParm.JobDescription.id);
        m_type = JobRecord.SIMPLEJOB;
        m_nxtStepKey = (Integer) _jobAttributes.get(StdParm.NextStepKey.id);
        m_filePathName="";
        // close the job file if the job step cannot be built; no object reaches the caller
        boolean built = false;
        try {
            m_jobStep=new JobStep(_gen, _jobAttributes);
            built = true;
        } finally {
            if (!built)
                closeJobFile();
        }
    }

    /**
     * The job table is opened only when no handle is held yet; the data area is stored before the
     * open.
     */
    private void openJobFile(DBDataArea gen) throws AgentException {
        if (m_jobFile == null) {
            try{
                m_gen = gen;
                m_jobFile = m_gen.openFile("job", 0, 4);
                m_indexNbr = m_jobFile.getIndexNbr("JOBSET1");
            } catch (IOException ioe) {
                log.error("Database Error: Unable to open Job table", ioe);
                throw new AgentException("DATABASE_ERROR", ioe);
            }finally{
                // The handle is recorded as soon as it exists, even when the index lookup after
                // the open fails.
                if(m_jobFile!=null)
                    m_openFiles.add(m_jobFile);
            }
        }
    }
    
    public List<DBFile> getOpenFiles()
    {
        // Returns a new list, so a caller adding or removing entries does not change m_openFiles;
        // the step's handles come after this object's own.
        List<DBFile> returnFiles=new ArrayList<DBFile>(m_openFiles);
        if(m_jobStep!=null)
        {
            List<DBFile> files=m_jobStep.getOpenFiles();
            for(DBFile file:files)
                returnFiles.add(file);
        }
        return returnFiles;
    }

    public void closeJobFile() {
        if (m_jobFile != null) {
            m_jobFile.close();
        }
    }

    /**
     * Returns null when the table is not open or the user name is null, so callers must allow for
     * null keys; add checks for this before its duplicate search.
     */
    private DBKey[] makeKeysForJobset1Index() {
        DBKey[] keys = null;
        // USERNAME[/JOBNAME]
        if (m_jobFile == null) {
            log.error("DBFile for job is null.  Unable to makeKeysForJobset1Index");
            return keys;
        }

        DBField[] keyFields = m_jobFile.getIndexFields(m_indexNbr);

        if (m_userName != null) {
            keys = new DBKey[2];
            keys[0] = keyFields[0].makeKey(m_userName);
            // The job name is passed to makeKey as is, even when it is null.
            keys[1] = keyFields[1].makeKey(m_jobName);
        } else {
            log.warn("User name is null.  Unable to makeKeysForJobset1Index");
        }

        return keys;
    }

    // Setters :
    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.m_description = description;
    }

    // Getters :
    /**
     * @return the description
     */
    public String getDescription() {
        return m_description;
    }

    /**
     * @return the filePathName
     */
    public String getFilePathName() {
        return m_filePathName;
    }

    /**
     * @return the jobName
     */
    public String getJobName() {
        return m_jobName;
    }

    /**
     * @return the nxtStepKey
     */
    public Integer getNxtStepKey() {
        return m_nxtStepKey;
    }

    /**
     * @return the type
     */
    public Integer getType() {
        return m_type;
    }

    /***
     * @return type as string
     */
    public String getTypeString() {
        return m_type.toString();
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return m_userName;
    }

    /**
     * @return the jobStep
     */
    public JobStep getJobStep() {
        return m_jobStep;
    }

    /**
     * @param _jobStep
     *            the JobStep to set
     */
    public void setJobStep(JobStep _jobStep) {
        this.m_jobStep = _jobStep;
    }

    // Methods :

    /**
     * Add new JobRecord
     * 
     * @return true on success, false on failure
     */
    public boolean add() {
        // Order of steps: fill a new record, reject an existing job with the same keys, replace
        // the job's steps, and only then insert the job row. A failure at any point returns false.
        boolean success = false;
        try {
            if (m_jobFile == null) {
                log.error("Unable to add job record; null handle to job table returned");
                return success;
            }
            // add record to file
            DBRecord jobRec = m_jobFile.newRecord();
            this.setRecord(jobRec);
            
            DBKey[] keys = makeKeysForJobset1Index();
            if (keys != null && m_jobFile.find(m_indexNbr, keys) != null) {
                log.error("Duplicate Exception: Could not add JobRecord; job record already exists");
                return success;
            }
            m_jobStep.deleteRange(); //delete existing job steps before adding them again
            // If the steps cannot be added, the job row is never inserted.
            if(!m_jobStep.add()) return success;
            // A duplicate found by the insert itself is caught below and reported as false.
            m_jobFile.insert(jobRec);
            success = true;
        } catch (IOException e) {
            log.error("Database Error: Could not add JobRecord", e);
        } catch (OPFDuplicateElementException e) {
            log.error("Duplicate Exception: Could not add JobRecord", e);
        }
        return success;
    }

    /**
     * Find job record.
     * 
     * @return INQUIRE_JOB_NOT_FOUND if not found, INQUIRE_JOB_NAME_ONLY_FOUND if the job is found
     *         but its step is not, INQUIRE_JOB_FOUND if the job and its step are found
     */
    public int inquire() {
        // search for record in jobFile
        // USERNAME[/JOBNAME]
    	int indexNumber = m_jobFile.getIndexNbr(INDEX_JOBSET1);
        // The key array takes its size from the number of index fields; when the user name is
        // null, its entries stay null and are passed to find unchanged.
        DBField keyFields[] = m_jobFile.getIndexFields(indexNumber);
        DBKey keys[] = new DBKey[keyFields.length];
        
        if(m_userName != null){
        keys[0] = keyFields[0].makeKey(m_userName);
        keys[1] = keyFields[1].makeKey(m_jobName);
        } else{
            log.warn("User name is null.  Unable to makeKeysForJobset1Index");
        }

        // find record in file
        DBRecord record = m_jobFile.find(indexNumber, keys);

        if (record != null) {
            // A found row replaces all six instance fields before the step is looked up.
            setFieldsFromRecord(record);
            if (log.isDebugEnabled()) {
                log.debug("inquire found job: " + m_jobName);
            }
            if(!m_jobStep.inquire())
                return INQUIRE_JOB_NAME_ONLY_FOUND;
            else
                return INQUIRE_JOB_FOUND;
        } else
            return INQUIRE_JOB_NOT_FOUND;
    }

    public boolean update() {
        boolean success = false;
        try {
            if (log.isDebugEnabled()) {
                log.debug("changeing job step for job: " + m_jobName);
            }
            // Step changes are written first and apart from the job row, so they remain even when
            // the job row is not found.
            m_jobStep.update();
            if (m_jobFile == null) {
                log.error("Unable to update job record; null handle to job table returned");
                return success;
            }
            // The row is located and locked by user name and job name, then every field is
            // overwritten from this instance and written back.
            DBRecord record = this.findAndLock();
            if (record != null) {
                this.setRecord(record);
                m_jobFile.update(record);
                success = true;
            }
        } catch (OPFDuplicateElementException e) {
            log.error("Duplicate Exception: Could not update JobRecord", e);
        } catch (OPFStaleElementException e) {
            log.error("OPFStaleElementException: Could not update JobRecord", e);
        }
        return success;
    }

    public boolean delete() {
        try {
            // Unboxing a null next-step key throws here, and the catch below turns that into a
            // false result. For example, a key of 3 deletes steps 0, 1 and 2.
            if (m_nxtStepKey == 0)
                m_jobStep.deleteRange();
            else {
                for (int i = 0; i < m_nxtStepKey; ++i) {
                    m_jobStep.delete(i);
                }
            }
            RecurringJob recurringJob = null;
            try{
                // Removes the recurring-job entry for this user that has the trimmed job name; its
                // table handle is recorded in the finally block so it can still be closed if the
                // delete throws.
                recurringJob = new RecurringJob(m_gen, m_userName, null);
                recurringJob.delete(m_jobName.trim());
            }finally{
                if(recurringJob!=null)
                    m_openFiles.add(recurringJob.getRecurringJobFile());
            }
            // search for record in jobFile
            // USERNAME[/JOBNAME]
            int indexNumber = m_jobFile.getIndexNbr(INDEX_JOBSET1);
            DBField keyFields[] = m_jobFile.getIndexFields(indexNumber);
            DBKey keys[] = new DBKey[keyFields.length];

            if(m_userName != null){
            keys[0] = keyFields[0].makeKey(m_userName);
            keys[1] = keyFields[1].makeKey(m_jobName);
            } else{
                    log.warn("User name is null.  Unable to makeKeysForJobset1Index");
            }
            
            // The job row is removed last, after its steps and the recurring-job entry.
            m_jobFile.delete(indexNumber, keys);

            return true;
        } catch (Exception e) {
            log.error("Database Error: Could not delete JobRecord", e);
            return false;
        }
    }

    /**
     * Records the start and the direction even when no record is found, so a following nextNlt
     * still reads from the table.
     */
    public boolean firstNlt(boolean forward) {
        boolean success = false;
        // USERNAME[/JOBNAME]
        DBKey[] keys = makeKeysForJobset1Index();
        DBRecord record = m_jobFile.firstNlt(m_indexNbr, keys);
        if (record != null) {
            setFieldsFromRecord(record);
            success = true;
        }
        m_firstIteratorCalled = true;
        m_forwardIterator = forward;
        return success;
    }

    /**
     * Returns false without touching the table when no firstNlt or firstRange call came first;
     * going backward uses previousNlt.
     */
    public boolean nextNlt() {
        boolean success = false;
        DBRecord record = null;
        if (m_firstIteratorCalled) {
            if (m_forwardIterator) {
                record = m_jobFile.nextNlt(m_indexNbr);
            } else {
                record = m_jobFile.previousNlt(m_indexNbr);
            }
            if (record != null) {
                setFieldsFromRecord(record);
                success = true;
            }
        }
        return success;
    }

    /**
     * Works like firstNlt, but over the range of records that match the keys built from the user
     * name and job name.
     */
    public boolean firstRange(boolean forward) {
        boolean success = false;
        // USERNAME[/JOBNAME]
        DBKey[] keys = makeKeysForJobset1Index();
        DBRecord record = m_jobFile.firstRange(m_indexNbr, keys);
        if (record != null) {
            setFieldsFromRecord(record);
            success = true;
        }
        m_firstIteratorCalled = true;
        m_forwardIterator = forward;
        return success;
    }

    /**
     * Moves forward or backward depending on the flag set by the last first* call.
     */
    public boolean nextRange() {
        boolean success = false;
        DBRecord record = null;
        if (m_firstIteratorCalled) {
            if (m_forwardIterator) {
                record = m_jobFile.nextRange(m_indexNbr);
            } else {
                record = m_jobFile.previousRange(m_indexNbr);
            }
            if (record != null) {
                setFieldsFromRecord(record);
                success = true;
            }
        }
        return success;
    }

    /**
     * Looks up the JOBSET1 index by name instead of using the cached number; both refer to the
     * same index.
     */
    private DBRecord findAndLock() {
        // USERNAME[/JOBNAME]
        DBKey[] keys = makeKeysForJobset1Index();
        return m_jobFile.findAndLock(m_jobFile.getIndexNbr(INDEX_JOBSET1), keys);
    }
    /**
     * Writes all six instance fields into the record, including null strings and Integers as they
     * are.
     */
    private void setRecord(DBRecord jobRec) {
        m_jobFile.getField("USERNAME").putString(jobRec, 0, m_userName);
        m_jobFile.getField("JOBNAME").putString(jobRec, 0, m_jobName);
        m_jobFile.getField("DESCRIPTION").putString(jobRec, 0, m_description);
        m_jobFile.getField("TYPE").putValue(jobRec, 0, m_type);
        m_jobFile.getField("NXTSTEPKEY").putValue(jobRec, 0, m_nxtStepKey);
        m_jobFile.getField("FILEPATHNAME").putString(jobRec, 0, m_filePathName);
    }
    /**
     * String fields are trimmed on the way in, so padded values read from the table match the
     * values used to build keys.
     */
    private void setFieldsFromRecord(DBRecord jobRec) {
        m_userName = m_jobFile.getField("USERNAME").getString(jobRec, 0).trim();
        m_jobName = m_jobFile.getField("JOBNAME").getString(jobRec, 0).trim();
        m_description = m_jobFile.getField("DESCRIPTION").getString(jobRec, 0).trim();
        m_type = (Integer) m_jobFile.getField("TYPE").getValue(jobRec, 0);
        m_nxtStepKey = (Integer) m_jobFile.getField("NXTSTEPKEY").getValue(jobRec, 0);
        m_filePathName = m_jobFile.getField("FILEPATHNAME").getString(jobRec, 0).trim();
    }
}
