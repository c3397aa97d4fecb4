package com.lorrovia.ios.jobs.job.impl.dao;

import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.ios.jobs.job.JobStepRptData;
import com.lorrovia.ios.jobs.job.JobStepRptDataImpl;
import com.lorrovia.ios.printer.Printer;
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
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements DAO operations for the "jobsteprpt" file. 
 */
public class JobStepRptDAOImpl implements JobStepRptDAO {

    /** CVS version marker */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/dao/Attic/JobStepRptDAOImpl.java,v 1.1.4.1.2.6 2008/07/07 02:29:13 devuser1 Exp $";

    /** Logger */
    private static final Log log = LogFactory.getLog(JobStepRptDAOImpl.class);

    /** (non-Javadoc)
     * @see com.lorrovia.ios.jobs.job.impl.dao.JobStepRptDAO#readJobStepRpts(JobStepData)
     */
    public List<JobStepRptData> readJobStepRpts(JobStepData jobStep) {
        // Owner and name come from the step. If either is null, that key slot stays open, so
        // records of any owner or name with this step key are returned.
        return getJobStepRpts(jobStep.getJobOwner(), jobStep.getJobName(), jobStep.getStepKey());
    }
    
	/**
	 *  Returns a List of JobStepRpt data objects, for the specified printer. 
	 */    
    public List<JobStepRptData> getJobStepRptsUsingPrinter(Printer printer)
    {
    	// The printer and its name must not be null, because the name is both the filter value and
    	// the left side of the comparison below. When nothing matches, the result is an empty
    	// list.
    	List<JobStepRptData> jobStepRpts = new ArrayList<JobStepRptData>();    	    	
		m_jobStepRptFile = TransactionController.getFile("jobStepRpt", 0);
		int indexNbr = m_jobStepRptFile.getIndexNbr("jsrset1");
		String printerField = "printername = ?";
		String[] printerValue = { printer.getName() };
		DBFilter dbFilter = m_jobStepRptFile.getFilter(printerField, printerValue);	
		// No key values are given, so the range starts at the first record of jsrset1 and only the
		// printer name filter narrows it.
		for (DBRecord record = m_jobStepRptFile.firstRange(indexNbr, null, dbFilter); record != null;
		record = m_jobStepRptFile.nextRange(indexNbr)) {		    		
			JobStepRptData jobStepRpt = getJobStepRptFromRecord(record);
	        // The stored name is trimmed before this comparison. Only records whose name equals
	        // the printer name exactly are kept, whatever the filter let through.
	        if ((printer.getName()).equals(jobStepRpt.getPrinterName()))
	        {		        	
		    	jobStepRpts.add(jobStepRpt);
	        }
		}			
    	return jobStepRpts;
    }
    
    public boolean isJobStepRptUsingDistGroup(String distGroup) {
        // Only the first matching record is read. The answer is true as soon as one record has
        // this distribution group.
        m_jobStepRptFile = openFile(0);
        int indexNbr = m_jobStepRptFile.getIndexNbr("jsrset1");
        String filterString = "DSTGRP = ?";        
        String[] filterValues = new String[1];
        filterValues[0] = distGroup;
        DBFilter dbFilter = m_jobStepRptFile.getFilter(filterString, filterValues);
        if (m_jobStepRptFile.firstRange(indexNbr, null, dbFilter) != null) {
            return true;
        }
        return false;
    }

    /**
     * Deletes a jobsteprpt file's record.
     * 
     * @param jobStepRpt
     *                the jobStepRptD data object.
     */
    public void deleteJobStepRptRecord(JobStepRptData jobStepRpt)
    {
        m_jobStepRptFile = null;
        // The file must be stored in m_jobStepRptFile before the record is built, because
        // getRecordFromJobStepRpt creates the record and looks up its fields through that member.
        m_jobStepRptFile = openFile(20);
        // The record to delete is built from every field of the data object, not read from the
        // file first.
        DBRecord jobRecord = getRecordFromJobStepRpt(jobStepRpt);

        if (log.isDebugEnabled()) {
            StringBuffer logStr = new StringBuffer();
            logStr.append("deleteJobStepRptRecord(): keys: [")
                .append(StdParm.JobOwner.id).append("=").append(jobStepRpt.getJobOwner())
                .append(", ").append(StdParm.JobName.id).append("=").append(jobStepRpt.getJobName())
                .append(", ").append(StdParm.JobStepKey.id).append("=").append(Integer.toString(jobStepRpt.getStepKey()))
                .append(", ").append(StdParm.PrintFileName.id).append("=").append(jobStepRpt.getPrtFileName())
                .append("]");
            log.debug(logStr);
        }

        m_jobStepRptFile.delete(jobRecord);
    }

    /**
     * Retrieve the JobStepRpt data, by the job name, job owner, and job step
     * key
     * 
     * @param jobOwnerKey
     *                string representing the job owner, or null for any
     * @param jobNameKey
     *                string representing the job name, or null for any
     * @param jobStepKey
     *                int value representing the job step key value
     * @return list of matching jobStepRpt objects
     */
    public List<JobStepRptData> getJobStepRpts(String jobOwnerKey, String jobNameKey, int jobStepKey) {

        List<JobStepRptData> resultList = new ArrayList<JobStepRptData>();
        m_jobStepRptFile = null;
        m_jobStepRptFile = openFile(0);

        // JOBOWNER, JOBNAME and STEPKEY index both the file's fields and the fields of jsrset1.
        // The first three index fields must therefore be owner, name and step key, in that order.
        int indexNbr = m_jobStepRptFile.getIndexNbr("jsrset1");

        // get the index fields for the selected index
        DBField[] jsrset1Fields = m_jobStepRptFile.getIndexFields(indexNbr);

        // build the key for the first range
        DBKey[] jobStepRptKeys = new DBKey[4];

        // JobOwner key field
        if (jobOwnerKey != null) {
            // A null owner leaves this slot null, and so does a null name below. The fourth slot
            // is never filled, so every record under the given keys is returned.
            jobStepRptKeys[0] = jsrset1Fields[JOBOWNER].makeKey(jobOwnerKey);
        }

        // JOBNAME key field
        if (jobNameKey != null) {
            jobStepRptKeys[1] = jsrset1Fields[JOBNAME].makeKey(jobNameKey);
        }

        // STEPKEY key field
        jobStepRptKeys[2] = jsrset1Fields[STEPKEY].makeKey(Integer.toString(jobStepKey));

        if (log.isDebugEnabled()) {
            StringBuffer logStr = new StringBuffer();
            logStr.append("getJobStepRpts(): keys: [")
                .append(StdParm.JobOwner.id).append("=").append(jobOwnerKey)
                .append(", ").append(StdParm.JobName.id).append("=").append(jobNameKey)
                .append(", ").append(StdParm.JobStepKey.id).append("=").append(Integer.toString(jobStepKey))
                .append("]");
            log.debug(logStr);
        }

        // Records come back in jsrset1 order until nextRange returns null. If nothing matches, the
        // list is empty.
        for (DBRecord record = m_jobStepRptFile.firstRange(indexNbr, jobStepRptKeys); record != null;
                record = m_jobStepRptFile.nextRange(indexNbr)) {
            JobStepRptDataImpl jobStepRpt = getJobStepRptFromRecord(record);
            resultList.add(jobStepRpt);
        }

        return resultList;
    }

    /**
     * Retrieve the JobStepRpt data, by job name, jobowner, and stepKey value
     * 
     * @param keyJobStepRpt
     *            JobStepRptData object with fields (jobowner, jobname and
     *            stepKey) populated to retrieve
     * @return new JobStepRpt object initialized with values from the data
     *         store
     * @throws RecordNotFoundException
     */
    public JobStepRptDataImpl getJobStepRpt(JobStepRptData keyJobStepRpt) {
        m_jobStepRptFile = null;
        m_jobStepRptFile = openFile(0);

        DBRecord record = null;
        int indexNbr = m_jobStepRptFile.getIndexNbr("jsrset1");

        // get the index fields for the selected index
        DBField[] jsrset1Fields = m_jobStepRptFile.getIndexFields(indexNbr);

        // build the key for the first range
        DBKey[] jobStepRptKeys = new DBKey[4];

        // fill the keys from the appropriate fields in the data object
        // JobOwner key field
        jobStepRptKeys[0] = jsrset1Fields[JOBOWNER].makeKey(keyJobStepRpt.getJobOwner());

        // JOBNAME key field
        jobStepRptKeys[1] = jsrset1Fields[JOBNAME].makeKey(keyJobStepRpt.getJobName());

        // STEPKEY key field
        jobStepRptKeys[2] = jsrset1Fields[STEPKEY].makeKey(Integer.toString(keyJobStepRpt.getStepKey()));

        if (log.isDebugEnabled()) {
            StringBuffer logStr = new StringBuffer();
            logStr.append("getJobStepRpt(): keys: [")
                .append(StdParm.JobOwner.id).append("=").append(keyJobStepRpt.getJobOwner())
                .append(", ").append(StdParm.JobName.id).append("=").append(keyJobStepRpt.getJobName())
                .append(", ").append(StdParm.JobStepKey.id).append("=").append(Integer.toString(keyJobStepRpt.getStepKey()))
                .append("]");
            log.debug(logStr);
        }

        // read the first range
        record = m_jobStepRptFile.firstRange(indexNbr, jobStepRptKeys);

        // test if the read was successful
        JobStepRptDataImpl resultJobStepRptData = new JobStepRptDataImpl();

        // Only the first record of the range is used. Since the fourth key slot is left empty,
        // several records under the same owner, name and step yield the one first in index order.
        // With no match, the exception carries owner and name but not the step key.
        if (record == null) {
            RecordNotFoundException rnfe = new RecordNotFoundException("jobsteprpt",
                   "JobStepRptDAOImpl:copyJobStepRpt():" + " firstRange returned null");
            rnfe.addProperty(StdParm.JobOwner.id, keyJobStepRpt.getJobOwner());
            rnfe.addProperty(StdParm.JobName.id, keyJobStepRpt.getJobName());
            throw rnfe;
        }

        // set the new data object with the matched record values
        else {
            resultJobStepRptData = getJobStepRptFromRecord(record);
        }

        return resultJobStepRptData;

    }

    /**
     * Opens the jobsteprpt table with the given lock type.
     * 
     * @param lockType
     *                the record lock type to open the file with
     */
    private DBFile openFile(int lockType) {

        // Callers store the result in m_jobStepRptFile, and the field helpers and record mapping
        // read through that member, so it must be set before they run. Reads pass 0, add and
        // update pass 4, and delete passes 20.
        return TransactionController.getFile("jobsteprpt", lockType);
    }

    /**
     * Returns the string representation of the field of a given field number
     * 
     * @param fldNumber
     *                field number (zero based)
     * @param record
     *                record that holds the value.
     */
    private String getStrField(int fldNumber, DBRecord record) {

        // Values are trimmed, so padding stored in the field is never returned.
        return m_jobStepRptFile.getField(fldNumber).getString(record, 0).trim();
    }

    /**
     * Returns the int representation of the field of a given field number
     * 
     * @param fldNumber
     *                field number (zero based)
     * @param record
     *                record that holds the value.
     */
    private Integer getIntField(int fldNumber, DBRecord record) {

        // The text is trimmed and parsed as a decimal integer; for example, a stored " 2" becomes
        // 2. A blank or non-numeric value throws NumberFormatException.
        return new Integer(m_jobStepRptFile.getField(fldNumber).getString(record, 0).trim());
    }

    /**
     * Inserts a new jobsteprpt record built from the passed JobStepRpt data.
     * 
     * @param jobStepRpt
     *                The JobStepRpt data to be added
     */
    public void addJobStepRpt(JobStepRptData jobStepRpt) {

        // declare the DBRecord object
        DBRecord d_record;

        m_jobStepRptFile = null;

        // A duplicate key becomes a DBWriteException carrying owner, name and print file name. A
        // failed open becomes a DBAccessException.
        try {
            // need to open the file before creating a new rec
            m_jobStepRptFile = openFile(4);

            // This is built only after openFile, because the new record and its fields come from
            // m_jobStepRptFile.
            d_record = getRecordFromJobStepRpt(jobStepRpt);


            if (log.isDebugEnabled()) {
                StringBuffer logStr = new StringBuffer();
                logStr.append("addJobStepRpt(): keys: [")
                    .append(StdParm.JobOwner.id).append("=").append(jobStepRpt.getJobOwner())
                    .append(", ").append(StdParm.JobName.id).append("=").append(jobStepRpt.getJobName())
                    .append(", ").append(StdParm.JobStepKey.id).append("=").append(Integer.toString(jobStepRpt.getStepKey()))
                    .append(", ").append(StdParm.PrintFileName.id).append("=").append(jobStepRpt.getPrtFileName())
                    .append("]");
                log.debug(logStr);
            }

            m_jobStepRptFile.insert(d_record);

        } catch (IOException ie) {
            throw new DBAccessException("JOBSTEPRPT",
                    "JobStepRptDAOImpl:addJobStepRpt():" + "unable to open file.", ie);
        } catch (OPFDuplicateElementException opf) {
            DBWriteException dbw = new DBWriteException("JOBSTEPRPT",
                    "JobStepRptDAOImpl:addJobStepRpt():" + "duplicate jobsteprpt record.", opf);
            dbw.addProperty(StdParm.JobOwner.id, jobStepRpt.getJobOwner());
            dbw.addProperty(StdParm.JobName.id, jobStepRpt.getJobName());
            dbw.addProperty(StdParm.PrintFileName.id, jobStepRpt.getPrtFileName());
            throw dbw;
        }
    }

    /**
     * Updates the jobsteprpt record with the values of the passed JobStepRpt
     * data.
     * 
     * @param jobStepRpt
     *                The JobStepRpt data to be written
     */
    public void updateJobStepRpt(JobStepRptData jobStepRpt) {

        // declare the DBRecord object
        DBRecord d_record;

        m_jobStepRptFile = null;

        // A stale record becomes a DBAccessException, and a duplicate key becomes a
        // DBWriteException carrying owner and name.
        try {
            // need to open the file before creating a new rec
            m_jobStepRptFile = openFile(4);

            d_record = getRecordFromJobStepRpt(jobStepRpt);

            if (log.isDebugEnabled()) {
                StringBuffer logStr = new StringBuffer();
                logStr.append("updateJobStepRpt(): keys: [")
                    .append(StdParm.JobOwner.id).append("=").append(jobStepRpt.getJobOwner())
                    .append(", ").append(StdParm.JobName.id).append("=").append(jobStepRpt.getJobName())
                    .append(", ").append(StdParm.JobStepKey.id).append("=").append(Integer.toString(jobStepRpt.getStepKey()))
                    .append(", ").append(StdParm.PrintFileName.id).append("=").append(jobStepRpt.getPrtFileName())
                    .append("]");
                log.debug(logStr);
            }

            // The record is built wholly from the data object, so every field is written,
            // including ones the caller did not change.
            m_jobStepRptFile.update(d_record);

        } catch (OPFStaleElementException e) {
            throw new DBAccessException("JOBSTEPRPT",
            		"JobStepRptDAOImpl:updateJobStepRpt():" + "unable to update job step rpt in file.", e);
        } catch (OPFDuplicateElementException opf) {
            DBWriteException dbw = new DBWriteException("JOBSTEPRPT",
                    "JobStepRptDAOImpl:updateJobStepRpt():" + "duplicate job record.", opf);
            dbw.addProperty(StdParm.CopyToJobOwner.id, jobStepRpt.getJobOwner());
            dbw.addProperty(StdParm.CopyToJobName.id, jobStepRpt.getJobName());
            throw dbw;
        }
    }

    /**
     * This method transforms the passed instance of the DBRecord into an
     * instance of the JobStepRpt data structure
     * 
     * IMPORTANT!!!: This method assumes that both the JobStepRpt and DBRecord
     * class layouts are EXACTLY identical so that a simple one-for-one field
     * mapping can be used to transform one into the other.
     * 
     * @param record
     *                The input DBRecord to be transformed
     * @return The output JobStepRpt data that is the transformed DBRecord
     */
    private JobStepRptDataImpl getJobStepRptFromRecord(DBRecord record) {

        // All thirteen fields are read by position. STEPKEY, NCOPIES and the four flags go through
        // getIntField, so any of them blank or non-numeric makes the whole read fail.
        JobStepRptDataImpl resultJobStepRptData = new JobStepRptDataImpl();
        resultJobStepRptData.setJobName(this.getStrField(JOBNAME, record));
        resultJobStepRptData.setJobOwner(this.getStrField(JOBOWNER, record));
        resultJobStepRptData.setStepKey(this.getIntField(STEPKEY, record));
        resultJobStepRptData.setPrtFileName(this.getStrField(PRTFILENAME, record));
        resultJobStepRptData.setPrtFilePath(this.getStrField(PRTFILEPATH, record));
        resultJobStepRptData.setDstGrp(this.getStrField(DSTGRP, record));
        resultJobStepRptData.setPrinterName(this.getStrField(PRINTERNAME, record));
        resultJobStepRptData.setFileName(this.getStrField(FILENAME, record));
        resultJobStepRptData.setNCopies(this.getIntField(NCOPIES, record));

        resultJobStepRptData.setAutoPrint(this.getIntField(AUTOPRINT, record));
        resultJobStepRptData.setSave(this.getIntField(SAVE, record));
        resultJobStepRptData.setFCDA(this.getIntField(FCDA, record));
        resultJobStepRptData.setIsStdOut(this.getIntField(ISSTDOUT, record));

        return resultJobStepRptData;

    }

    /**
     * This method transforms the passed instance of the JobStepRpt data
     * structure into an instance of the DBRecord.
     * 
     * IMPORTANT!!!: This method assumes that both the JobStepRpt and DBRecord
     * class layouts are EXACTLY identical so that a simple one-for-one field
     * mapping can be used to transform one into the other.
     * 
     * @param jobStepRpt
     *                The input JobStepRpt data to be transformed
     * @return The output DBRecord that is the transformed JobStepRpt data
     */
    private DBRecord getRecordFromJobStepRpt(JobStepRptData jobStepRpt) {
        // Need to do a one-for-one mapping between each of the two class's
        // member data

        // create an empty record
        DBRecord record = m_jobStepRptFile.newRecord();

        // get a reference to the file layout's fields for use in initializing
        // the record object field values
        DBField[] fields = m_jobStepRptFile.getFields();

        // Load the member data of the JobStepRpt
        fields[JOBOWNER].putString(record, 0, jobStepRpt.getJobOwner());
        fields[JOBNAME].putString(record, 0, jobStepRpt.getJobName());
        // Numbers are stored as decimal text, for example step key 12 as "12", and parsed back by
        // getIntField.
        fields[STEPKEY].putString(record, 0, Integer.toString(jobStepRpt.getStepKey()));
        fields[PRTFILENAME].putString(record, 0, jobStepRpt.getPrtFileName());
        fields[PRTFILEPATH].putString(record, 0, jobStepRpt.getPrtFilePath());
        fields[DSTGRP].putString(record, 0, jobStepRpt.getDstGrp());
        fields[PRINTERNAME].putString(record, 0, jobStepRpt.getPrinterName());
        fields[FILENAME].putString(record, 0, jobStepRpt.getFileName());
        fields[NCOPIES].putString(record, 0, Integer.toString(jobStepRpt.getNCopies()));

        fields[AUTOPRINT].putString(record, 0, Integer.toString(jobStepRpt.getAutoPrint()));
        fields[SAVE].putString(record, 0, Integer.toString(jobStepRpt.getSave()));
        fields[FCDA].putString(record, 0, Integer.toString(jobStepRpt.getFCDA()));
        fields[ISSTDOUT].putString(record, 0, Integer.toString(jobStepRpt.getIsStdOut()));

        // return the new DBRecord of the JobStepRpt
        return record;
    }

    /*
     * The following constants define the integer representations of file
     * fields. The values correspond to the numerical representation of the
     * fields in the file
     */
    int JOBOWNER = 0;

    /**
     * These positions must match the field order of the jobsteprpt file, and for the first three
     * also the order of index jsrset1. Reading and writing both use them, so changing one moves
     * both sides.
     */
    int JOBNAME = 1;

    int STEPKEY = 2;

    int PRTFILENAME = 3;

    int PRTFILEPATH = 4;

    int DSTGRP = 5;

    int PRINTERNAME = 6;

    int FILENAME = 7;

    int NCOPIES = 8;
    
    int AUTOPRINT = 9;
    int SAVE = 10;
    int FCDA = 11;
    int ISSTDOUT = 12;

    // instance variables for the job step rpt file
    private DBFile m_jobStepRptFile;
}
