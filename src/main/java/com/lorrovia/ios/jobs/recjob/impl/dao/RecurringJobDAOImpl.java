/*
 * Reads and writes recurring job rows in the "recurjob" table and converts them to and from
 * RecurringJobData objects, using file handles from TransactionController. Each public method
 * opens the file and stores it in m_recurJobFile, which the private helpers read, so a helper only
 * works after its caller has set that field. Rows are keyed on index rcjset1 by owner, then
 * sequence number. Adding takes the number after the owner's last row, and deleting shifts higher
 * numbers down by one to close the gap. Update and delete lock the row and compare it with the
 * caller's copy first, throwing StaleDataException if they differ.
 */
package com.lorrovia.ios.jobs.recjob.impl.dao;

import com.lorrovia.ios.common.DBFilterComponents;
import com.lorrovia.ios.common.Filter;
import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.StaleDataException;
import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.recjob.ListRecurringJobData;
import com.lorrovia.ios.jobs.recjob.RecurringJobData;
import com.lorrovia.ios.jobs.recjob.RecurringJobDataImpl;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdFilterParm;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBFilter;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.opf.OPFDuplicateElementException;
import com.lorrovia.rdtech.opf.OPFStaleElementException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RecurringJobDAOImpl implements RecurringJobDAO {
	public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/recjob/impl/dao/Attic/RecurringJobDAOImpl.java,v 1.1.6.1.2.14 2009/08/20 09:26:12 devuser Exp $";
		
	private static final Log log = LogFactory.getLog(RecurringJobDAOImpl.class);
	
	/**
	 * Positions of each column in the arrays from getRecJobFieldArray and getFields(), also passed
	 * to getField(int); both lookups must keep this same order for reads and writes to hit the
	 * right column.
	 */
	private static final int USERNAME	 	= 0;
	private static final int SEQNUMBER	 	= 1;
	private static final int JOBNAME		= 2;
	private static final int JOBQUEUE	 	= 3;
	private static final int STATUS  		= 4;
	private static final int FREQUENCY		= 5;
	private static final int STARTDATE  	= 6;
	private static final int STARTTIME  	= 7;
	private static final int STOPDATE   	= 8;
	private static final int NXTRUNDATE		= 9;
	private static final int LSTSUBMITDATE	= 10;
	private static final int GRACEPERIOD	= 11;
	private static final int LATEFLAG   	= 12;

	private String m_rmid;

	/**
	 * Handle shared by the public methods and the helpers; each public method reassigns it before
	 * calling helpers, and getRecurringJobs with firstcall false continues the range left open on
	 * it.
	 */
	private DBFile m_recurJobFile;
	private final String RECURJOBTABLE = "recurjob";
	/**
	 * Index whose first key field takes the owner name and whose second takes the sequence number,
	 * as every makeKey call below assumes.
	 */
	private final String RECURJOBINDEXSET1 = "rcjset1";
	
	public RecurringJobDAOImpl(String _rmid) {
		m_rmid = _rmid;
	}
	
	public RecurringJobDAOImpl() {
	}

	@Override
	public List<RecurringJobData> getRecurringJobs(ListRecurringJobData keyData, boolean firstcall) {
		ArrayList<RecurringJobData> recurjobList = null;
        RecurringJobData jobDTO = keyData.getRecurringJobData();
        String _recurJobOwnerName = jobDTO.getJobOwner();
        Filter filter = keyData.getFilter();
        DBRecord record = null;

		if (log.isDebugEnabled()) {
			StringBuffer logStr = new StringBuffer();
			logStr.append("getRecurringJobs(): ").append(StdParm.JobOwner.id);
			logStr.append("=");
			logStr.append(_recurJobOwnerName);
			logStr.append(", ");
			logStr.append("firstCall=");
			logStr.append(Boolean.toString(firstcall));
			log.debug(logStr);
		}
		
        // Reassigns the shared handle with lock type 0, the type every read-only method here uses,
        // while the methods that write use 4.
        m_recurJobFile = TransactionController.getFile(RECURJOBTABLE, 0);
        int rcjset1IndexNumber = m_recurJobFile.getIndexNbr(RECURJOBINDEXSET1);

        // A first call positions the range by owner key and filter; a later call relies on the
        // range cursor from the previous call still being current.
        if (firstcall) {
            record = firstRangeRecurJobRec(_recurJobOwnerName, filter);
        } else {
            record = m_recurJobFile.nextRange(rcjset1IndexNumber);
        }

		recurjobList = new ArrayList<RecurringJobData>();
		
        while (record != null) {
            // The field array is rebuilt on each pass but only USERNAME is read from it; the DTO
            // itself is built through getStrField and getIntField.
            DBField[] fields = getRecJobFieldArray(m_recurJobFile);
            // check if this is a match for the requesting user...
            String[] values = fields[USERNAME].getString(record);
            if (values.length > 0) {
                // Stored names are trimmed and compared ignoring case, so "Smith" matches a stored
                // "SMITH  "; a null owner accepts every row in the range.
                if ((_recurJobOwnerName != null && _recurJobOwnerName.equalsIgnoreCase(values[0].trim())) || (_recurJobOwnerName == null)) {
                    jobDTO = createRecurringJobDTOFromDBRecord(record);                

                    recurjobList.add(jobDTO);
                    
                    // if the reply has reached the desired size, return
                    if (recurjobList.size() == keyData.getMaxRecordCount().intValue()) {
                        return recurjobList;
                    }
                }
            }        
            record = m_recurJobFile.nextRange(rcjset1IndexNumber);
        }
        
        return recurjobList;
	}

	/**
	 * Builds the start of the range scan: the owner becomes the first key, the second key stays
	 * null so every sequence number of that owner is covered, and a null or empty owner leaves
	 * both keys null so the range is not narrowed by owner.
	 */
	private DBRecord firstRangeRecurJobRec(String recurJobOwnerKey, Filter filter) {

        int indexNumber = m_recurJobFile.getIndexNbr(RECURJOBINDEXSET1);
        DBField[] dbKeyFields = m_recurJobFile.getIndexFields(indexNumber);

        // Sized to the index's field count; the code writes slots 0 and 1, so it needs at least
        // two index fields.
        DBKey[] keys = new DBKey[dbKeyFields.length];

        if (recurJobOwnerKey != null && !recurJobOwnerKey.equals("")) {
            keys[0] = dbKeyFields[0].makeKey(recurJobOwnerKey);  // set first key
        } else {
            keys[0] = null;
        }
        keys[1] = null;  // set 2nd key   
        
        DBFilter dbFilter = null;
        if (filter != null) {
            dbFilter = makeDBFilterString(m_recurJobFile, filter);
        }

        return m_recurJobFile.firstRange(indexNumber, keys, dbFilter);
    }
	
	/**
	 * Used only by jobIsRecurring, which keeps the returned handle local instead of storing it in
	 * m_recurJobFile.
	 */
	private DBFile openFile(int lockType) {
		return TransactionController.getFile(RECURJOBTABLE, lockType);
	}
	/**
	  * Returns a DBFile object that is used to access the recurring job file.
	 * @param lockType the type of lock.
	  */
	private DBFile openRecurringJobFile(int lockType) {
		return TransactionController.getFile(RECURJOBTABLE, lockType);
	}

	/**
	 * Reads the first value of the column from the shared handle and trims the padding, so
	 * m_recurJobFile must already be set.
	 */
	private String getStrField(int fldNumber, DBRecord record) {
	       return m_recurJobFile.getField(fldNumber).getString(record ,0).trim();
	}

	/**
	 * Parses the trimmed text; a non-numeric column raises NumberFormatException, and
	 * getNextSequenceNumber treats a NullPointerException from this path as "no row found".
	 */
	private Integer getIntField(int fldNumber, DBRecord record) {
	       return new Integer(getStrField(fldNumber, record));
	}   
	
    @Override
    public Integer addRecurringJob(RecurringJobData _recurJob) {
        
        m_recurJobFile = null;
        Integer nextSeqNumber = null;
        
        try {
            m_recurJobFile = openRecurringJobFile(4);
            nextSeqNumber = getNextSequenceNumber(_recurJob.getJobOwner());

            DBRecord d_record = createDBRecordFromRecurringJob(_recurJob, nextSeqNumber);
            
            if (log.isDebugEnabled()) {
            	log.debug("addRecurringJob(): next sequence number=" + nextSeqNumber.toString());
            }
            
            // write the row
            m_recurJobFile.insert(d_record);
            return nextSeqNumber;
        } catch (IOException ioe) {
            // Failures to open the file become DBAccessException, and a duplicate key on insert
            // becomes DBWriteException carrying owner and job name.
            throw new DBAccessException("RECURJOB", "RecurringJobDAOImpl:addRecurringJob(): unable to open file.", ioe); 
        } catch (OPFDuplicateElementException opf) {
            DBWriteException dbw = new DBWriteException("RECURJOB", "RecurringJobDAOImpl:addRecurringJob(): duplicate recurring job record.", opf);
            dbw.addProperty(StdParm.JobOwner.id, _recurJob.getJobOwner());
            dbw.addProperty(StdParm.JobName.id, _recurJob.getJobName());
            throw dbw;
        }
    }

    /**
     * Finds the owner's last row in index order, with only the owner key set, and returns its
     * sequence number plus one; for example, a last row numbered 3 gives 4.
     */
    private Integer getNextSequenceNumber(String jobOwner) {
        int indexNbr = m_recurJobFile.getIndexNbr(RECURJOBINDEXSET1);
        DBField[] rcjset1Fields = m_recurJobFile.getIndexFields(indexNbr);

        // set up search keys
        DBKey[] recJobKeys = new DBKey[2];
        recJobKeys[0] = rcjset1Fields[0].makeKey(jobOwner);

        // The second key stays null so the range spans every sequence number of this owner.
        DBRecord d_lastRecord = m_recurJobFile.lastRange(indexNbr, recJobKeys, null, null);

        // no existing record for the owner starts the numbering at 0
        try {
            // When the owner has no rows the record is null and reading it throws
            // NullPointerException, which the catch below turns into 0, so the first job of an
            // owner is numbered 0.
            Integer lastSeqNumber = getIntField(SEQNUMBER, d_lastRecord);
            return lastSeqNumber.intValue() + 1;                    
        } catch (NullPointerException npe) {
            return new Integer(0);
        }
    }
    
    /**
     * Fills a new record from the bean, substituting "0" for a missing status, frequency or late
     * flag and "00000000" for missing next-run and last-submit dates; the grace period has no
     * default and must be non-null.
     */
    private DBRecord createDBRecordFromRecurringJob(RecurringJobData recurJob, Integer nextSeqNumber) {
    	
        // new record to insert into the recurring job file
        DBRecord d_record = m_recurJobFile.newRecord();

        // copy values into record
        DBField[] fields = m_recurJobFile.getFields();
        // the jobOwner is not generated by the service, take what was passed in
        fields[USERNAME].putString(d_record, 0, recurJob.getJobOwner());
        // the sequence number is taken as the returned value
        fields[SEQNUMBER].putString(d_record, 0, nextSeqNumber.toString());
        // the rest are copied across from the supplied bean
        fields[JOBNAME].putString(d_record, 0, recurJob.getJobName());
        fields[JOBQUEUE].putString(d_record, 0, recurJob.getJobQueue());
        fields[STATUS].putString(d_record, 0, (recurJob.getStatus() != null ? recurJob.getStatus().toString() : "0"));
        // Frequency and late flag are stored as enum ordinals, so reordering those enum constants
        // changes how existing rows are read back.
        fields[FREQUENCY].putString(d_record, 0, (recurJob.getFrequency() != null ? Integer.toString(recurJob.getFrequency().ordinal()) : "0"));
        fields[STARTDATE].putString(d_record, 0, recurJob.getStartDateString());
        fields[STARTTIME].putString(d_record, 0, recurJob.getStartTimeString());
        fields[STOPDATE].putString(d_record, 0, recurJob.getStopDateString());
        fields[NXTRUNDATE].putString(d_record, 0, (recurJob.getNextRunDateDate() != null ? recurJob.getNextRunDateString() : "00000000"));
        fields[LSTSUBMITDATE].putString(d_record, 0, (recurJob.getLastSubmitDateDate() != null ? recurJob.getLastSubmitDateString() : "00000000"));
        fields[GRACEPERIOD].putString(d_record, 0, recurJob.getGracePeriod().toString());
        fields[LATEFLAG].putString(d_record, 0, (recurJob.getLateFlag() != null ? Integer.toString(recurJob.getLateFlag().ordinal()) : "0"));
    
        return d_record;
    }

    /**
     * Converts a row into a DTO with trimmed strings and parsed integers; the stale checks in
     * update and delete compare callers' objects against this form, so any change here changes
     * what counts as equal.
     */
    private RecurringJobDataImpl createRecurringJobDTOFromDBRecord(DBRecord d_record) 
    {
        RecurringJobDataImpl resultJobData = new RecurringJobDataImpl();
        // copy the database record into the result
        resultJobData.setJobOwner(getStrField(USERNAME, d_record));
        resultJobData.setSequenceNumber(getIntField(SEQNUMBER, d_record));
        resultJobData.setJobName(getStrField(JOBNAME, d_record));
        resultJobData.setJobQueue(getStrField(JOBQUEUE, d_record));
        resultJobData.setStatus(getIntField(STATUS, d_record));
        resultJobData.setFrequency(getIntField(FREQUENCY, d_record));
        resultJobData.setStartDate(getStrField(STARTDATE, d_record));
        resultJobData.setStartTime(getStrField(STARTTIME, d_record));
        resultJobData.setStopDate(getStrField(STOPDATE, d_record));
        resultJobData.setNextRunDate(getStrField(NXTRUNDATE, d_record));
        resultJobData.setLastSubmitDate(getStrField(LSTSUBMITDATE, d_record));
        resultJobData.setGracePeriod(getIntField(GRACEPERIOD, d_record));
        resultJobData.setLateFlag(getIntField(LATEFLAG, d_record));
        
        return resultJobData;
    }
    
	@Override
	public RecurringJobData getRecurringJob(RecurringJobData _keyJobData) {
		// Looks up the job by the owner and sequence number carried in the key object.
		return getRecurringJobImpl(_keyJobData.getJobOwner(), _keyJobData.getSequenceNumber());
	}

    @Override
    public RecurringJobData getRecurringJob(String _jobOwner, Integer _seqNumber) 
    {
           return getRecurringJobImpl(_jobOwner, _seqNumber);
    }

    /**
     * Exact-key lookup on owner and sequence number; a null sequence number becomes an empty key,
     * and a missing row raises RecordNotFoundException carrying both keys.
     */
    private RecurringJobDataImpl getRecurringJobImpl(String jobOwner, Integer seqNumber)
    {
        RecurringJobDataImpl resultJobData = null;
        m_recurJobFile = null;
        m_recurJobFile = openRecurringJobFile(0);

        int indexNbr = m_recurJobFile.getIndexNbr(RECURJOBINDEXSET1);
        DBField[] rcjset1Fields = m_recurJobFile.getIndexFields(indexNbr);

        // set up search keys
        DBKey[] recJobKeys = new DBKey[2];
        recJobKeys[0] = rcjset1Fields[0].makeKey(jobOwner);
        recJobKeys[1] = rcjset1Fields[1].makeKey((seqNumber != null ? seqNumber.toString() : ""));
        if (log.isDebugEnabled()) {
        	StringBuffer logStr = new StringBuffer();
        	logStr.append("getRecurringJob(): keys: [");
        	logStr.append(StdParm.JobOwner.id).append("=").append(jobOwner);
        	logStr.append(", ");
        	logStr.append(StdParm.SequenceNumber.id).append("=");
        	logStr.append((seqNumber != null ? seqNumber.toString() : "null"));
        	logStr.append("]");
        	log.debug(logStr);
        }

        // find does not lock, unlike the findAndLock used by the update and delete paths.
        DBRecord d_record = m_recurJobFile.find(indexNbr, recJobKeys);
        if (d_record == null) {
        	RecordNotFoundException rnfe = new RecordNotFoundException("recurJob",
        		"RecurringJobDAOImpl:getRecurringJob(): find returned null.");
        	rnfe.addProperty(StdParm.JobOwner.id, jobOwner);
        	rnfe.addProperty(StdParm.SequenceNumber.id, (seqNumber != null ? seqNumber.toString() : ""));
        	throw rnfe;
        }

        resultJobData = createRecurringJobDTOFromDBRecord(d_record);
 
        return resultJobData;
    }

	@Override
	public Boolean jobIsRecurring(JobData jobData) {
        DBFile recurringJobFile = null;
        boolean recurs = false;

        recurringJobFile = openFile(0);
        int rcjset1IndexNumber = recurringJobFile.getIndexNbr(RECURJOBINDEXSET1);
        DBField[] dbKeyFields = recurringJobFile.getIndexFields(rcjset1IndexNumber);

        DBKey[] keys = new DBKey[dbKeyFields.length];

        keys[0] = dbKeyFields[0].makeKey(jobData.getJobOwner());  // set first key
        keys[1] = null;  // set 2nd key   

        String jobNameStr = "JOBNAME = ?";
        String[] jobNameArray = {jobData.getJobName()};
        // The name match is done by the database filter with the name as a bound value, unlike
        // deleteRecurringJob(JobData), which compares names in Java ignoring case.
        DBFilter filter = recurringJobFile.getFilter(jobNameStr, jobNameArray);

        // Only the first match is needed, so the range is not advanced.
        DBRecord record = recurringJobFile.firstRange(rcjset1IndexNumber, keys, filter);
        if (record != null) { // record found
	       		recurs = true;
        }
        return recurs;
	}

    /**
     * Looks each column up by name into a 13-slot array laid out by the position constants above.
     */
    private DBField[] getRecJobFieldArray(DBFile _recurringJobFile)
    {
        DBField[] fields = new DBField[13];

            fields[USERNAME] = _recurringJobFile.getField("username");

            fields[SEQNUMBER] = _recurringJobFile.getField("seqnumber");

            fields[JOBNAME] = _recurringJobFile.getField("jobname");

            fields[JOBQUEUE] = _recurringJobFile.getField("jobqueue");

            fields[STATUS] = _recurringJobFile.getField("status");

            fields[FREQUENCY] = _recurringJobFile.getField("frequency");

            fields[STARTDATE] = _recurringJobFile.getField("startdate");

            fields[STARTTIME] = _recurringJobFile.getField("starttime");

            fields[STOPDATE] = _recurringJobFile.getField("stopdate");

            fields[NXTRUNDATE] = _recurringJobFile.getField("nxtrundate");

            fields[LSTSUBMITDATE] = _recurringJobFile.getField("lstsubmitdate");

            fields[GRACEPERIOD] = _recurringJobFile.getField("graceperiod");

            fields[LATEFLAG] = _recurringJobFile.getField("lateflag");

        return fields;
    }   

    /**
     * Unlike createRecurringJobDTOFromDBRecord, values are not trimmed, so numeric columns with
     * padding would make the Integer constructor throw NumberFormatException.
     */
    private RecurringJobData createDTOFromFields(DBField[] flds, DBRecord rec)
    {
        RecurringJobDataImpl jobDTO = new RecurringJobDataImpl();
    
        jobDTO.setJobOwner(flds[USERNAME].getString(rec, 0));
        jobDTO.setSequenceNumber(new Integer(flds[SEQNUMBER].getString(rec, 0)));
        jobDTO.setJobName(flds[JOBNAME].getString(rec, 0));
        jobDTO.setJobQueue(flds[JOBQUEUE].getString(rec, 0));
        jobDTO.setStatus(new Integer(flds[STATUS].getString(rec, 0)));
        jobDTO.setFrequency(new Integer(flds[FREQUENCY].getString(rec, 0)));
        jobDTO.setStartDate(flds[STARTDATE].getString(rec, 0));
        jobDTO.setStartTime(flds[STARTTIME].getString(rec, 0));
        jobDTO.setStopDate(flds[STOPDATE].getString(rec, 0));
        jobDTO.setNextRunDate(flds[NXTRUNDATE].getString(rec, 0));
        jobDTO.setLastSubmitDate(flds[LSTSUBMITDATE].getString(rec, 0));
        jobDTO.setGracePeriod(new Integer(flds[GRACEPERIOD].getString(rec, 0)));
        jobDTO.setLateFlag(new Integer(flds[LATEFLAG].getString(rec, 0)));

        return jobDTO; 
    }
    
    /**
     * Update the sequence numbers of entries greater than the one that has
     * been deleted. This needs to be done to prevent gaps existing in the
     * sequence number.
     */
    private void updateSequenceNumbers(DBKey[] keys, Integer seqNumber, Integer indexNbr) 
    {
        String[] filterParms = new String[1];
        filterParms[0] = seqNumber.toString();

        // The keys must carry only the owner so the range spans all of that owner's rows; the
        // filter then picks rows above the deleted number and each is decremented by one, so rows
        // 0,1,2,3 with 1 deleted leave 0,1,2.
        DBFilter filter = m_recurJobFile.getFilter("SeqNumber > ?", filterParms);
        String updateText = "SeqNumber -= '1'";
        m_recurJobFile.updateRange(indexNbr.intValue(), keys, filter, updateText);        
    }


    @Override
    public void updateRecurringJob(RecurringJobData _currentRecurJob, RecurringJobData _updatedRecurJob) {
        String jobOwner = _currentRecurJob.getJobOwner();
        // The caller's current copy must carry a sequence number; a null one fails here before the
        // file is opened.
        String seqNumberStr = Integer.toString(_currentRecurJob.getSequenceNumber().intValue());
        
        m_recurJobFile = null;

        try {
              m_recurJobFile = openRecurringJobFile(4);

            int indexNbr = m_recurJobFile.getIndexNbr(RECURJOBINDEXSET1);
            DBField[] rcjset1Fields = m_recurJobFile.getIndexFields(indexNbr);

            // set up search keys
            DBKey[] recurJobKeys = new DBKey[2];
            recurJobKeys[0] = rcjset1Fields[0].makeKey(jobOwner);
            recurJobKeys[1] = rcjset1Fields[1].makeKey(seqNumberStr);
            if (log.isDebugEnabled()) {
            	StringBuffer logStr = new StringBuffer();
            	logStr.append("updateRecurringJob(): keys: [");
            	logStr.append(StdParm.JobOwner.id).append("=").append(jobOwner);
            	logStr.append(", ");
            	logStr.append(StdParm.SequenceNumber.id).append("=").append(seqNumberStr);
            	logStr.append("]");
            	log.debug(logStr);
            }

            // locate the row
            DBRecord d_record = m_recurJobFile.findAndLock(indexNbr, recurJobKeys);
            if (d_record == null) {
				RecordNotFoundException rnfe = new RecordNotFoundException("recurJob",
					"RecurringJobDAOImpl:updateRecurringJob(): Recurring job not found: find returned null.");
				rnfe.addProperty(StdParm.JobOwner.id, jobOwner);
				rnfe.addProperty(StdParm.SequenceNumber.id, (seqNumberStr != null ? seqNumberStr : ""));
				throw rnfe;
            }
            
            if (log.isDebugEnabled()) {
            	log.debug("updateRecurringJob(): checking for stale data");
            }
            // stale update detection
            RecurringJobData dbRecurringJob = createRecurringJobDTOFromDBRecord(d_record);
            // Any difference between the caller's copy and the stored row, such as an edit made by
            // someone else since it was read, aborts before anything is written.
            if (!_currentRecurJob.equals(dbRecurringJob)) {
                StaleDataException sde = new StaleDataException(RECURJOBTABLE,
                        "RecurringJobDAOImpl:updateRecurringJob(): RecurJob does not match database, refresh data and resubmit request.");
                sde.addProperty(StdParm.JobOwner.id, jobOwner);
                sde.addProperty(StdParm.SequenceNumber.id, (seqNumberStr != null ? seqNumberStr : ""));
                throw sde;
            }

            // The following fields are editable:
            //  Frequency
            //  GracePeriod
            //  JobName
            //  JobQueue
            //  LateFlag
            //  NextRunDate
            //  StartDate, StartTime
            //  StopDate
            updateDBFields(d_record, _updatedRecurJob, dbRecurringJob);
                        
            m_recurJobFile.update(d_record);
        } catch (OPFStaleElementException osee) {
			StaleDataException sde = new StaleDataException(RECURJOBTABLE,
				"RecurringJobDAOImpl:updateRecurringJob(): Refresh data and resubmit request.", osee);
			sde.addProperty(StdParm.JobOwner.id, jobOwner);
			sde.addProperty(StdParm.SequenceNumber.id, (seqNumberStr != null ? seqNumberStr : ""));
        	throw sde;  		
        } catch (OPFDuplicateElementException odee) {
			DBWriteException dbw = new DBWriteException("RECURJOB",
				"RecurringJobDAOImpl:updateRecurringJob(): duplicate recurring job record.", odee);
			// The duplicate report carries the updated owner and job name, not the current ones.
			dbw.addProperty(StdParm.JobOwner.id, _updatedRecurJob.getJobOwner());
			dbw.addProperty(StdParm.JobName.id, _updatedRecurJob.getJobName());
            throw dbw;
        }		
     }


     /**
      * Writes into the locked record only the editable fields whose values differ between update
      * and current; status, owner, sequence number and last-submit date are never touched, and the
      * update's frequency, late flag, name, queue and date strings must be non-null.
      */
     private void updateDBFields(DBRecord d_record, RecurringJobData update, RecurringJobData current) {   	 
        DBField[] fields = m_recurJobFile.getFields();

        if (update.getFrequency().ordinal() != current.getFrequency().ordinal()) {
            fields[FREQUENCY].putString(d_record, 0, Integer.toString(update.getFrequency().ordinal()));
        }
        if (update.getGracePeriod() != current.getGracePeriod()) {
            fields[GRACEPERIOD].putString(d_record, 0, Integer.toString(update.getGracePeriod().intValue()));
        }
        if (!update.getJobName().equals(current.getJobName())) {
            fields[JOBNAME].putString(d_record, 0, update.getJobName());
        }
        if (!update.getJobQueue().equals(current.getJobQueue())) {
            fields[JOBQUEUE].putString(d_record, 0, update.getJobQueue());
        }
        if (update.getLateFlag().ordinal() != current.getLateFlag().ordinal()) {
            fields[LATEFLAG].putString(d_record, 0, Integer.toString(update.getLateFlag().ordinal()));
        }
        
        // date values
        if (update.getNextRunDateDate() == null && current.getNextRunDateDate() != null) {
        	fields[NXTRUNDATE].putString(d_record, 0, "00000000");
        } else {
            if (update.getNextRunDateString() != null) {
                if (!update.getNextRunDateString().equals(current.getNextRunDateString())) {
                	fields[NXTRUNDATE].putString(d_record, 0, update.getNextRunDateString());
                }            	
            }
        } 
        if (!update.getStartDateString().equals(current.getStartDateString())) {
        	fields[STARTDATE].putString(d_record, 0, update.getStartDateString());
        }
        if (!update.getStartTimeString().equals(current.getStartTimeString())) {
        	fields[STARTTIME].putString(d_record, 0, update.getStartTimeString());
        }
        if (!update.getStopDateString().equals(current.getStopDateString())) {
        	fields[STOPDATE].putString(d_record, 0, update.getStopDateString());
        }
        
	}		

    @Override
    public void deleteRecurringJob(JobData _jobData) {
        DBRecord record = null;
    	m_recurJobFile = null;	
        String _recurJobOwnerName = _jobData.getJobOwner();

        m_recurJobFile = openRecurringJobFile(4);
        
        int indexNbr = m_recurJobFile.getIndexNbr(RECURJOBINDEXSET1);
        DBField[] rcjset1Fields = m_recurJobFile.getIndexFields(indexNbr);        
        // set up search keys
        DBKey[] recurJobKeys = new DBKey[1];
        recurJobKeys[0] = rcjset1Fields[0].makeKey(_recurJobOwnerName);
        if (log.isDebugEnabled()) {
        	StringBuffer logStr = new StringBuffer();
        	logStr.append("deleteRecurringJob(): keys: [");
        	logStr.append(StdParm.JobOwner.id).append("=").append(_recurJobOwnerName);
        	logStr.append("]");
        	log.debug(logStr);
        }
        // Starts at the first row not less than the owner key and walks forward to the end of the
        // file, so rows of later owners are also visited and must be filtered out by the name
        // check below.
        record = m_recurJobFile.firstNlt(indexNbr, recurJobKeys);
        DBField[] fields = getRecJobFieldArray(m_recurJobFile);
        DBKey[] recurDeleteJobKeys = new DBKey[2];
        recurDeleteJobKeys[0] = rcjset1Fields[0].makeKey(_recurJobOwnerName);
        ArrayList<Integer> deletedSeqNbrs = new ArrayList<Integer>();

        while (record != null) {
           String[] values = fields[USERNAME].getString(record);
           if (values.length > 0) {
        	   if (_recurJobOwnerName != null && _recurJobOwnerName.equalsIgnoreCase(values[0].trim())) {
        		   String[] jobname = fields[JOBNAME].getString(record);
        		   if (jobname.length > 0) {
        			   // The job name must be non-null, since it is the receiver of the
        			   // comparison.
        			   if (_jobData.getJobName().equalsIgnoreCase(jobname[0].trim())) {
        				   String seqNbr = fields[SEQNUMBER].getString(record)[0];
        				   // The sequence key is made from the raw stored column value, with the
        				   // owner key already set before the loop.
        				   recurDeleteJobKeys[1] = rcjset1Fields[1].makeKey(seqNbr); // USERNAME key will be set
        				   m_recurJobFile.delete(indexNbr, recurDeleteJobKeys);
        				   deletedSeqNbrs.add(new Integer(seqNbr));
        			   }
        		   }
        	   }
           }
           record = m_recurJobFile.nextNlt(indexNbr);
        }
        
        // Update the sequence numbers; each earlier deletion has already shifted later ones down by one.
        for (int i = 0; i < deletedSeqNbrs.size(); i++ ) {
            // With deletions recorded as 2 then 5, the first call shifts rows above 2 down so the
            // old 5 becomes 4, and the second call passes 5 - 1 = 4.
            Integer seqNbr = new Integer(deletedSeqNbrs.get(i).intValue() - i);
            // Only the owner key is set in recurJobKeys, so each call covers all of the owner's
            // rows.
            updateSequenceNumbers(recurJobKeys, seqNbr, new Integer(indexNbr));
        }
    }	
    
    @Override
    public void deleteRecurringJob(RecurringJobData _recurJob) {
        String jobOwner = _recurJob.getJobOwner();
        String seqNumberStr = Integer.toString(_recurJob.getSequenceNumber().intValue());
        
        m_recurJobFile = null;
            m_recurJobFile = openRecurringJobFile(4);

        int indexNbr = m_recurJobFile.getIndexNbr(RECURJOBINDEXSET1);        
        DBField[] rcjset1Fields = m_recurJobFile.getIndexFields(indexNbr);

        // set up search keys
        DBKey[] recurJobKeys = new DBKey[2];
        recurJobKeys[0] = rcjset1Fields[0].makeKey(jobOwner);
        recurJobKeys[1] = rcjset1Fields[1].makeKey(seqNumberStr);   
        if (log.isDebugEnabled()) {
        	StringBuffer logStr = new StringBuffer();
        	logStr.append("deleteRecurringJob(): keys: [");
        	logStr.append(StdParm.JobOwner.id).append("=").append(jobOwner);
        	logStr.append(", ");
        	logStr.append(StdParm.SequenceNumber.id).append("=").append(seqNumberStr);
        	logStr.append("]");
        	log.debug(logStr);
        }

        // locate the row
        DBRecord d_record = m_recurJobFile.findAndLock(indexNbr, recurJobKeys);
        if (d_record == null) {
			RecordNotFoundException rnfe = new RecordNotFoundException("recurJob",
				"RecurringJobDAOImpl:deleteRecurringJob(): Recurring job not found: find returned null.");
			rnfe.addProperty(StdParm.JobOwner.id, jobOwner);
			rnfe.addProperty(StdParm.SequenceNumber.id, (seqNumberStr != null ? seqNumberStr : ""));
			throw rnfe;
        }
        
        if (log.isDebugEnabled()) {
        	log.debug("deleteRecurringJob(): checking for stale data");
        }
        // For delete, ensure that the database record matches the recurring job before deleting
        RecurringJobData dbRecurringJob = createRecurringJobDTOFromDBRecord(d_record);
        // A mismatch raises StaleDataException before the row is deleted, so nothing is deleted.
        if (!_recurJob.equals(dbRecurringJob)) {
            StaleDataException sde = new StaleDataException(RECURJOBTABLE,
                    "RecurringJobDAOImpl:deleteRecurringJob(): Refresh data and resubmit request.");
            sde.addProperty(StdParm.JobOwner.id, jobOwner);
            sde.addProperty(StdParm.SequenceNumber.id, (seqNumberStr != null ? seqNumberStr : ""));
            throw sde;
        }

        // delete the row
        m_recurJobFile.delete(d_record);

        // Clearing the sequence key widens the range to all of the owner's rows for the
        // renumbering step.
        recurJobKeys[1] = null;  // USERNAME key already set	

        if (log.isDebugEnabled()) {
        	log.debug("deleteRecurringJob(): updating sequence numbers");
        }
        // update the sequence numbers
        updateSequenceNumbers(recurJobKeys, _recurJob.getSequenceNumber(), indexNbr);
    }
    
    /**
     * Converts a filter object to a database filter.
     * 
     * @param dbFile database file.
     * @param filter filter to convert.
     * @return database filter, or null if no filter was given.
     */
    private DBFilter makeDBFilterString(DBFile dbFile, Filter filter) {
        // return null if no filter
        if (filter == null) {
            return null;
        }

        // The filter is translated using the recurring-job parameter set, which yields a filter
        // string with placeholders and a matching array of values that getFilter binds in order.
        DBFilterComponents filterComponents = filter.getDBFilterComponents(StdFilterParm.getRecurringJobFilterParms());
        String filterString = filterComponents.getFilterString();
        String[] filterValues = filterComponents.getFilterValues();
        DBFilter result = dbFile.getFilter(filterString, filterValues);
        if (log.isDebugEnabled()) {
	    	StringBuffer logStr = new StringBuffer();
	    	logStr.append("makeDBFilterString(): ").append(LoggingHelper.NEWLINE);
	    	logStr.append("     filterString=").append(filterString);
	    	logStr.append(LoggingHelper.NEWLINE);
	    	logStr.append("     filterValues=").append(Arrays.toString(filterValues));
	        log.debug(logStr);
        }
        return result;
    }
}
