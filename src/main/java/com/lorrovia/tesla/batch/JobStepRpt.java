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
import com.lorrovia.rdtech.util.Lawson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents one entry in GEN$JOBSTEPRPT file.  This file is used to
 * map output from the workfile1 table to a report file, which is then
 * in turn, mapped to a internal print spool file name.
 */
public class JobStepRpt {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/tesla/batch/Attic/JobStepRpt.java,v 1.1.4.1.2.4 2008/04/01 16:31:56 devuser Exp $";

    private int m_indexJsrSet1 = -1; // index used in 'jobsteprpt' IOS file for gen db

    private DBFile m_jobStepRptFile = null;

    private boolean m_firstCalled = false;

    private DBDataArea m_gen = null;

	private String m_productLine;
	private String m_dataArea;
    private String m_token;
	private String m_sysCode;

    private String m_osUser;

    private String m_userName;

    private String m_jobName;

    private Integer m_stepNumber;

    private String m_prtFileName;

    private String m_prtFilePath;

    private String m_dstGrp;

    private String m_printerName;

    private String m_fileName;

    private Integer m_nCopies;

    private Integer m_save;

    private Integer m_autoPrint;

    private static final int JOBOWNER = 0;

    private static final int JOBNAME = 1;

    private static final int STEPKEY = 2;

    private static final int PRTFILENAME = 3;

    private static final int PRTFILEPATH = 4;

    private static final int DSTGRP = 5;

    private static final int PRINTERNAME = 6;

    private static final int FILENAME = 7;

    private static final int NCOPIES = 8;

    private static final int AUTOPRINT = 9;

    private static final int SAVE = 10;

    // Media type of a work table entry that is a print file
    public static final int WT_PRINT = 0;

    private Log log = LogFactory.getLog(JobStepRpt.class);
    
    private List<DBFile> m_openFiles = new ArrayList<DBFile>();
    
    /**
     * Constructor
     * @param userName
     * @param jobName
     * @param stepNumber
     */
    public JobStepRpt(String userName, String jobName, int stepNumber) {
        m_userName = userName;
        m_jobName = jobName;
        m_stepNumber = stepNumber;
    }


    /**
     * Constructor
     * @param _gen A GEN context to operate in.
     * @param _jobStepRptAttributes attributes of the job step report to create
     * @throws AgentException
     */
    public JobStepRpt(DBDataArea _gen, Map<String,Object> _jobStepRptAttributes) throws AgentException {
        // The file is opened first so a failure to open throws AgentException and no object is
        // built; the file handle and index number are then ready for the methods below.
        openJobStepRptFile(_gen);
        m_osUser = (String)_jobStepRptAttributes.get(StdParm.UserName.id);
        m_userName = (String)_jobStepRptAttributes.get(StdParm.JobOwner.id);
        m_jobName = (String)_jobStepRptAttributes.get(StdParm.JobName.id);
        // A missing step number leaves m_stepNumber null, and createPrtFilePath then throws
        // NullPointerException when an OS user is present.
        m_stepNumber = (Integer)_jobStepRptAttributes.get(StdParm.JobStepNumber.id);
        m_token = (String)_jobStepRptAttributes.get(StdParm.Token.id);
        String prtFileName = (String)_jobStepRptAttributes.get(StdParm.PrintFileName.id);
        // A null or empty print file name falls back to the token; if the token is also null,
        // string concatenation yields "null.prt".
        if ((prtFileName == null) || ("".equals(prtFileName))) {
            prtFileName = m_token;
        }
        m_prtFileName = prtFileName + ".prt";
        // This must run after m_osUser, m_jobName and m_stepNumber are set, because the path is
        // built from all three.
        m_prtFilePath = createPrtFilePath();
        m_dstGrp = "";
        m_printerName = "";
        m_fileName = "";

        // Defaults are one copy, save on (1) and auto print off (0).
        m_nCopies = new Integer(1);

        m_save = new Integer(1);

        m_autoPrint = new Integer(0);
        
        m_productLine = (String)_jobStepRptAttributes.get(StdParm.ProductLine.id);
        m_dataArea = (String)_jobStepRptAttributes.get(StdParm.DataArea.id);
        m_sysCode = (String)_jobStepRptAttributes.get(StdParm.SystemCode.id);
    }

    
    /**
     * Create the print file path
     * @return the print file path, or an empty string if there is no OS user
     */
    private String createPrtFilePath() {
        if (m_osUser != null) {
            // Check for a domain on the username and
            // if one exists, assign file path value
            // as DOMAIN_user rather than just user
            String prtPathUser = "";
            int i = m_osUser.indexOf("\\");
            // The check is i > 0, not i >= 0, so a name that starts with a backslash is kept whole
            // and not split into a domain.
            if (i > 0) {
                String domain = m_osUser.substring(0, i);
                prtPathUser = domain.toUpperCase() + "_" + m_osUser.substring(i + 1);
            } else {
                prtPathUser = m_osUser;
            }
            
            return Lawson.lawdir + "/" + "print" + "/" + prtPathUser + "/" + m_jobName.toLowerCase() + "/"
                + (m_stepNumber + 1);
        } else {
            return "";
        }

        
    }

    /**
     * Set attributes of the record.
     * @param userName      Job Owner
     * @param jobName       Job Name
     * @param stepNumber    Job step number
     * @param prtFileName   Print file name
     * @param prtFilePath   Print file path
     * @param dstGrp        Distribution group
     * @param printerName   Printer name
     * @param fileName      Workfile name
     * @param nCopies       Number of copies
     * @param save          Save?
     * @param autoPrint     Auto Print?
     */
    public void setJobStepRptFields(String userName, String jobName, int stepNumber, String prtFileName, 
                                    String prtFilePath, String dstGrp, String printerName, String fileName, 
                                    Integer nCopies, Integer save, Integer autoPrint) {
        m_userName = userName;
        m_jobName = jobName;
        m_stepNumber = stepNumber;
        m_prtFileName = prtFileName;
        m_prtFilePath = prtFilePath;
        m_dstGrp = dstGrp;
        m_printerName = printerName;
        m_fileName = fileName;
        m_nCopies = nCopies;
        m_save = save;
        m_autoPrint = autoPrint;

        if (log.isDebugEnabled()) {
            log.debug("CTOR: " + userName + ", " + jobName + ", " + stepNumber 
                      + ", " + prtFileName + ", " + prtFilePath + ", " + dstGrp
                      + ", " + printerName + ", " + fileName + ", " + nCopies
                      + ", " + save + "," + autoPrint);
        }
    }

    public DBFile getOpenFile(){
    	return m_jobStepRptFile;
    }
    
    /**
     * Init for tabular
     * @param jobStepRptRecord
     */
    private void init(DBRecord jobStepRptRecord) {
        m_userName = m_jobStepRptFile.getField("USERNAME").getString(jobStepRptRecord, 0).trim();
        m_jobName = m_jobStepRptFile.getField("JOBNAME").getString(jobStepRptRecord, 0).trim();
        m_stepNumber = (Integer)m_jobStepRptFile.getField("STEPKEY").getValue(jobStepRptRecord, 0);
        m_prtFileName = m_jobStepRptFile.getField("PRTFILENAME").getString(jobStepRptRecord, 0).trim();
        m_prtFilePath = m_jobStepRptFile.getField("PRTFILEPATH").getString(jobStepRptRecord, 0).trim();
        m_dstGrp = m_jobStepRptFile.getField("DSTGRP").getString(jobStepRptRecord, 0).trim();
        m_printerName = m_jobStepRptFile.getField("PRINTERNAME").getString(jobStepRptRecord, 0).trim();
        m_fileName = m_jobStepRptFile.getField("FILENAME").getString(jobStepRptRecord, 0).trim();
        m_fileName = m_fileName.toLowerCase();
        m_nCopies = (Integer)m_jobStepRptFile.getField("NCOPIES").getValue(jobStepRptRecord, 0);
        m_save = (Integer)m_jobStepRptFile.getField("SAVE").getValue(jobStepRptRecord, 0);
        m_autoPrint = (Integer)m_jobStepRptFile.getField("AUTOPRINT").getValue(jobStepRptRecord, 0);
        if (log.isDebugEnabled()) {
            log.debug("init: " + m_userName + ", " + m_jobName + ", " + m_stepNumber 
                    + ", " + m_prtFileName + ", " + m_prtFilePath + ", " + m_dstGrp
                    + ", " + m_printerName + ", " + m_fileName + ", " + m_nCopies
                    + ", " + m_save + "," + m_autoPrint);
        }
    }

    /**
     * Delete a tabular record.
     * @param _stepNumber job step number for which to delete records.
     */
    public void delete(int _stepNumber) {
        m_stepNumber = _stepNumber;
        deleteRange();
    }
    
    /**
     * Delete a range of records.
     */
    public void deleteRange() 
    {
        // Requires the file opened by the map constructor or by first(); after the int constructor
        // alone the handle is null and the index is -1.
        DBField[] keyFields = m_jobStepRptFile.getIndexFields(m_indexJsrSet1);
        // The key array is sized for all four JSRSET1 key fields. The print file name key is never
        // set here, so every print file of the owner and job is covered.
        DBKey[] keys = new DBKey[4];

        keys[JOBOWNER] = keyFields[JOBOWNER].makeKey(m_userName);
        keys[JOBNAME] = keyFields[JOBNAME].makeKey(m_jobName);
        // A negative step number leaves the step key null, so only owner and job limit the range
        // and all steps are deleted.
        if (m_stepNumber.intValue() >= 0) {
            keys[STEPKEY] = keyFields[STEPKEY].makeKeyFromValue(new Integer(m_stepNumber.intValue()));
        }

        if (log.isDebugEnabled()) {
            log.debug("deleteRange: deleting all jobsteprpt recs for " + m_userName + ", " + m_jobName);
        }
        m_jobStepRptFile.delete(m_indexJsrSet1, keys);

    }
    
    public List<DBFile> getOpenFiles() {
    	return m_openFiles;
    }

    /**
     * Add a record to the GEN$JOBSTEPRPT file for spooling
     */
    public boolean add() {
        // Stops at the first failure: no workfile1 rows are processed if the main record cannot be
        // inserted.
        if (!addRpt()) {
        	return false;
        }

        if (!addWorkFile1Rpts()) {
        	return false;
        }
        return true;
    }
    
    
    
    /**
     * Creates a jobsteprpt record for ONE particular report
     * @see #add()
     */
    public boolean addRpt() {
    	boolean success = false;
        try {
            // Failures are logged and reported as false rather than thrown, including a duplicate
            // key.
            DBRecord jobStepRptRecord = getRecord();

            m_jobStepRptFile.insert(jobStepRptRecord);
            if (log.isDebugEnabled()) {
                log.debug("Created jobsteprpt for: " + m_userName + ", " + m_jobName + ", " + m_prtFileName);
            }
            
            success = true;
            
        } catch (IOException ioe) {
            log.error("Exception creating jobsteprpt for " + m_jobName, ioe);
       } catch (OPFDuplicateElementException odee) {
            log.error("Duplicate exception creating jobsteprpt for " + m_jobName, odee);
       }
        return success;
    }
    
    /**
     * Adds a jobsteprpt record for each WORKFILE1 record.
     * 
     */
    public boolean addWorkFile1Rpts() {
    	boolean success = false;
    	// With no product line the workfile1 range cannot be keyed, so nothing is added.
    	if (m_productLine == null) {
    		log.error("Null product line returned for given dataArea: " + m_dataArea);
    		return success;
    	}

    	//open the workFile1 table
    	DBFile workFile1 = null;
    	try {
    		workFile1 = m_gen.openFile("workfile1", 0, 0);
    	} catch (IOException io) {
    		log.error("Could not open workfile1 table.", io);
    		return success;
    	} finally {
    		// Registered in the finally block only if the open succeeded. workfile1 is never
    		// closed in this class; it stays in m_openFiles.
    		if (workFile1 != null) {
    			m_openFiles.add(workFile1);
    		}
    	}
    	if (workFile1 == null) {
    		log.error("Null workFile1 returned when attempting to open workfile1");
    		return success;
    	}
    	
    	int indexWF1Set1 = workFile1.getIndexNbr("WF1SET1");
    	DBField[] keyFields = workFile1.getIndexFields(indexWF1Set1);

    	// Only the first three WF1SET1 key fields are filled; any further keys stay null.
    	if (keyFields.length < 3) {
    		log.error("Invalid key field length returned: " + keyFields.length);
    		return success;
    	}

    	//NB: these indeces are based on the key fields defined in the IOS definition file for the table.
    	DBKey[] keys = new DBKey[keyFields.length];
    	keys[0] = keyFields[0].makeKey(m_productLine);
    	keys[1] = keyFields[1].makeKey(m_sysCode);
    	keys[2] = keyFields[2].makeKey(m_token);

    	DBField fileNameField = workFile1.getField("FileName");
    	DBField fileMediaField = workFile1.getField("Media");

    	DBRecord workFile1Rec = null;

      
    	// The loop writes one jobsteprpt record per print-type workfile1 row. Each row overwrites
    	// m_fileName and m_prtFileName, so afterwards the object holds the names from the last
    	// such row.
    	workFile1Rec = workFile1.firstRange(indexWF1Set1, keys);
    	String workFileName = "";
    	String workFileMediaType = "";
    	boolean allAdded = true;

    	while (workFile1Rec != null) {
    		workFileMediaType = fileMediaField.getString(workFile1Rec, 0);

    		if (workFileMediaType == null) {
    			//A workFile1 rec with a NULL media type gets no jobStepRpt;
    			//just skip it.
    			workFile1Rec = workFile1.nextRange(indexWF1Set1);
    			continue;
    		}

    		// A media string that is not numeric throws NumberFormatException out of this method.
    		if (new Integer(workFileMediaType).intValue() == WT_PRINT) {
                workFileName = fileNameField.getString(workFile1Rec, 0);
                m_fileName = workFileName;
                m_prtFileName = workFileName.toLowerCase();
    			// A failed insert here is logged; the loop goes on and the method then
    			// returns false.
    			if (!addRpt()) {
    				allAdded = false;
    			}
                if (log.isDebugEnabled()) {
                    log.debug("createJobStepRpts: workfilename = " + workFileName);
                }
    		}
    		workFile1Rec = workFile1.nextRange(indexWF1Set1);
    	}
    	       success = allAdded;
    	       return success;

    }

    /**
     * Build a new record from the current attributes.
     * @return a DBRecord.
     */
    private DBRecord getRecord() {
        DBRecord r = m_jobStepRptFile.newRecord();
        DBField[] fields = m_jobStepRptFile.getFields();
        fields[JOBOWNER].putString(r, 0, m_userName);
        fields[JOBNAME].putString(r, 0, m_jobName);
        fields[STEPKEY].putValue(r, 0, m_stepNumber);
        fields[PRTFILENAME].putString(r, 0, m_prtFileName, false);
        fields[PRTFILEPATH].putString(r, 0, m_prtFilePath);
        fields[DSTGRP].putString(r, 0, m_dstGrp);
        fields[PRINTERNAME].putString(r, 0, m_printerName);
        fields[FILENAME].putString(r, 0, m_fileName);
        fields[NCOPIES].putValue(r, 0, m_nCopies);
        fields[AUTOPRINT].putValue(r, 0, m_autoPrint);
        fields[SAVE].putValue(r, 0, m_save);
        return r;
    }   
    
    /**
     * Update a jobStepRpt record
     * @return true/false success status.
     * @throws AgentException
     */
    public boolean updateJobStepRpt() throws AgentException {
    	boolean success = false;

        if (log.isDebugEnabled()) {
            log.debug("Updating jobsteprpt for: " + m_userName + ", " + m_jobName + ", " + m_stepNumber 
                    + ", " + m_prtFileName + ", " + m_prtFilePath + ", " + m_nCopies
                    + ", " + m_save + "," + m_autoPrint);
            log.debug("stepNumber = " + m_stepNumber);
        }

        try {
            DBKey[] keys = makeKeysForIndexJsrSet1();
            DBRecord jobStepRptRecord = m_jobStepRptFile.findAndLock(m_indexJsrSet1, keys);
            if (jobStepRptRecord != null) {
                // Every field, key fields included, is rewritten from the current attributes.
                jobStepRptRecord = createJobStepRptRecord(jobStepRptRecord);
                m_jobStepRptFile.update(jobStepRptRecord);
                success = true;
            }
        } catch (OPFDuplicateElementException odee) {
             log.warn("Duplicate jobStepRpt element exception", odee);
        } catch (OPFStaleElementException osee) {
             log.error("Unable to update jobsteprpt - stale element exception", osee);
             throw new AgentException("DATABASE_ERROR", osee);
        }

        return success;
    }
    
    /**
     * Fields are looked up by name here, unlike getRecord, so this method does not depend on field
     * order. A null record is replaced with a new one.
     */
    private DBRecord createJobStepRptRecord(DBRecord jobStepRptRecord) {
        if (jobStepRptRecord == null) {
            jobStepRptRecord = m_jobStepRptFile.newRecord();
            if (log.isDebugEnabled()) {
                log.debug("Creating new jobsteprpt");
            }

        }
        
        DBField userNameField = m_jobStepRptFile.getField("Username");
        DBField jobNameField = m_jobStepRptFile.getField("Jobname");
        DBField stepNumberField = m_jobStepRptFile.getField("StepKey");
        DBField prtFileNameField = m_jobStepRptFile.getField("Prtfilename");
        DBField prtFilePathField = m_jobStepRptFile.getField("Prtfilepath");
        DBField dstGrpField = m_jobStepRptFile.getField("Dstgrp");
        DBField printerNameField = m_jobStepRptFile.getField("Printername");
        DBField fileNameField = m_jobStepRptFile.getField("Filename");
        DBField nCopiesField = m_jobStepRptFile.getField("ncopies");
        DBField saveField = m_jobStepRptFile.getField("Save");
        DBField autoPrintField = m_jobStepRptFile.getField("AUTOPRINT");


        userNameField.putString(jobStepRptRecord, 0, m_userName);
        jobNameField.putString(jobStepRptRecord, 0, m_jobName);
        stepNumberField.putValue(jobStepRptRecord, 0, m_stepNumber);
        prtFileNameField.putString(jobStepRptRecord, 0, m_prtFileName);
        prtFilePathField.putString(jobStepRptRecord, 0, m_prtFilePath);
        dstGrpField.putString(jobStepRptRecord, 0, m_dstGrp);
        printerNameField.putString(jobStepRptRecord, 0, m_printerName);
        fileNameField.putString(jobStepRptRecord, 0, m_fileName);
        nCopiesField.putValue(jobStepRptRecord, 0, m_nCopies);
        saveField.putValue(jobStepRptRecord, 0, m_save);
        autoPrintField.putValue(jobStepRptRecord, 0, m_autoPrint);

        if (log.isDebugEnabled()) {
            log.debug("returning jobsteprpt record");
        }

        return jobStepRptRecord;

    }    

    /**
     * Get Job name
     * @return the job name.
     */
    public String getJobName() {
        return m_jobName;
    }

    /**
     * Get Job owner
     * @return Job Owner
     */
    public String getUserName() {
        return m_userName;
    }

    /**
     * Get Distribution group
     * @return Distribution group
     */
    public String getDstGrp() {
        return m_dstGrp;
    }

    /**
     * Get file name
     * @return File name
     */
    public String getFileName() {
        return m_fileName;
    }

    /**
     * Get number of copies specified
     * @return Number of copies
     */
    public Integer getnCopies() {
        return m_nCopies;
    }

    /**
     * Get printer selection 
     * @return Printer name
     */
    public String getPrinterName() {
        return m_printerName;
    }

    /**
     * Get spool print file name
     * @return Print file name
     */
    public String getPrtFileName() {
        return m_prtFileName;
    }

    /**
     * Get print file path
     * @return Print file path
     */
    public String getPrtFilePath() {
        return m_prtFilePath;
    }

    /**
     * Get Save switch
     * @return Save switch (0/1)
     */
    public Integer getSave() {
        return m_save;
    }

    /**
     * Get auto print switch
     * @return Auto print switch (0/1)
     */
    public Integer getAutoPrint() {
        return m_autoPrint;
    }

    /**
     * Get a string representation of this object
     * @return the string.
     */
    @Override
    public String toString() {
        return "jobStepRpt." + m_userName + "." + m_jobName;
    }


    /**
     * Retrieve the keys which act as delimiters when searching through
     * the JSR Index Set.
     * @return array of DBKey objects.
     */
    private DBKey[] makeKeysForIndexJsrSet1()
    {
        if (log.isDebugEnabled()) {
            log.debug("makeKeysForIndexJsrSet1: " + m_indexJsrSet1);
            log.debug(m_userName + ", " + m_jobName + ", " + m_stepNumber + ", " + m_prtFileName);
        }

        DBField[] keyFields = m_jobStepRptFile.getIndexFields(m_indexJsrSet1);
        // Key fields left null are only the step key when the step number is negative and the
        // print file name key when the name is null.
        DBKey[] keys = new DBKey[4];

        keys[JOBOWNER] = keyFields[JOBOWNER].makeKey(m_userName);
        keys[JOBNAME] = keyFields[JOBNAME].makeKey(m_jobName);
        // m_stepNumber is unboxed here and throws NullPointerException if it was never set.
        if (m_stepNumber.intValue() >= 0) {
            keys[STEPKEY] = keyFields[STEPKEY].makeKeyFromValue(new Integer(m_stepNumber.intValue()));
        }
        if(m_prtFileName!=null) {
            keys[PRTFILENAME] = keyFields[PRTFILENAME].makeKey(m_prtFileName);

		}
        return keys;
    }
    
    /**
     * Open the file if not already open.
     * @throws AgentException
     */
    private void openJobStepRptFile(DBDataArea gen) throws AgentException {
        if (m_jobStepRptFile == null) {
            try {
                m_gen = gen;
                m_jobStepRptFile = m_gen.openFile("jobsteprpt", 0, 4);

                m_indexJsrSet1 = m_jobStepRptFile.getIndexNbr("JSRSET1");
                if (log.isDebugEnabled()) {
                    log.debug("jobsteprpt file handle opened");
                }
            } catch (IOException e) {
                // If the open succeeded but reading the index failed, the handle is closed and
                // cleared here, so the finally block does not register it.
                if (m_jobStepRptFile != null) {
                    m_jobStepRptFile.close();
                    m_jobStepRptFile = null;
                }
                log.warn("Could not open GEN/JOBSTEPRPT", e);
                throw new AgentException("DATABASE_ERROR", new String[] { "Could not open the JOBSTEPRPT file" });
            } finally {
            	if (m_jobStepRptFile != null) {
            		m_openFiles.add(m_jobStepRptFile);
            	}
            }
        }
    }

    /**
     * The field is not cleared, so openJobStepRptFile will not reopen the file after this call.
     */
    public void closeJobStepRptFile() {
        if (m_jobStepRptFile != null) {
            m_jobStepRptFile.close();
        }
    }

    /**
     * Get the next jobStepRpt record.
     * @return The next jobStepRpt record.
     */
    private DBRecord nextRecord() {
        DBRecord jobStepRptRec = null;
        if (m_jobStepRptFile != null) {
            jobStepRptRec = m_jobStepRptFile.nextRange(m_indexJsrSet1);
        }

        return jobStepRptRec;
    }

	/**
     * Get the first jobsteprpt record
     * @return FALSE means there are no jobsteprpt records.
     */
    public boolean first(DBDataArea gen){
        DBRecord jobStepRptRec;
        boolean rc = false;
        // The flag is set even if opening or the lookup fails, so a later next() calls nextRange
        // and does not retry first().
        m_firstCalled = true;

        try {
        	openJobStepRptFile(gen);
            DBKey[] keys = makeKeysForIndexJsrSet1();
            jobStepRptRec = m_jobStepRptFile.firstRange(m_indexJsrSet1, keys);
            if (jobStepRptRec != null) {
                init(jobStepRptRec);
                rc = true;
            } else {
                if (log.isDebugEnabled())
                    log.debug("Null jobStepRptRec returned from firstNlt call for job: " + m_jobName);
            }
        } catch (AgentException ae) {
            log.error("Exception getting first jobsteprpt record", ae);
        }

        return rc;
    }

    /**
     * Calling next() before first() behaves like first(). The gen argument is used only on that
     * first call.
     */
    public boolean next(DBDataArea gen){
    	boolean rc = false;

        if (!m_firstCalled) {
            return first(gen);
        } else {
        	DBRecord jobStepRptRec = nextRecord();
        	if (jobStepRptRec != null){
        		init(jobStepRptRec);
        		rc = true;
        	}
        }
        
        return rc;
    }

}
