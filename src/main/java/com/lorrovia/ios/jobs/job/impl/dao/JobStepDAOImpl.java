package com.lorrovia.ios.jobs.job.impl.dao;

import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.DBFilterComponents;
import com.lorrovia.ios.common.Filter;
import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.StaleDataException;
import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.ios.jobs.job.JobStepDataImpl;
import com.lorrovia.ios.jobs.job.JobStepRptData;
import com.lorrovia.ios.jobs.job.JobStepWrkData;
import com.lorrovia.ios.jobs.job.ListJobData;
import com.lorrovia.ios.jobs.job.SecurableJobStepDataImpl;
import com.lorrovia.ios.util.GenDAOUtil;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdFilterParm;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.lawsec.api.job.JobStep;
import com.lorrovia.rdtech.db.api.DBDataArea;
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
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*******************************************************************************
* <p>Title: JobStepDAOImpl.java</p>
*
* <p>Description: Database Access Object for the DBFile JobStep. 
* 				  The JobStepImpl class knows what needs to be done to
* 				  add, get, delete, or update this DBFile.  This
* 				  allows the Job class to remain DB independent
* 				  and use 'calls' to the JobStep class to 
* 				  be involved with DBFile transactions.
* 				</p>
*   ********************************************************************************
*/
public class JobStepDAOImpl implements JobStepDAO {

    // Version tracking string.
    public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/dao/Attic/JobStepDAOImpl.java,v 1.1.4.1.2.13.2.1 2010/06/04 08:03:21 devuser Exp $";
    
    // Apache Commons logger
    private static final Log log = LogFactory.getLog(JobStepDAOImpl.class);
     
    // constants -- JobStep file field numbers											  
    private static final int USERNAME 		= 0;	// User Name
    /**
     * These numbers index m_jobStepFile.getFields() and getField() for both reads and writes, so
     * they must match the JOBSTEP record layout.
     */
    private static final int JOBNAME	 	= 1;	// Job Name
    private static final int STEPNBR 		= 2;	// Step (display) Order
    private static final int STEPKEY 		= 3;	// Step key
    private static final int DESCRIPTION 	= 4;	// Step Description
    private static final int TYPE			= 5;	// Step Type
    private static final int TOKEN			= 6;	// Work Table Token
    private static final int PRODUCTLINE	= 7;	// Product Line
    private static final int PROJECT    	= 8;	// Data Area
    private static final int PARAMS			= 9;	// Params
    private static final int INTRPTSERVER	=10;	// Interface Server Number
    private static final int TRANSIZE		=11;	// Individual Transaction Size
    private static final int FILEPATHNAME	=12;	// File Path and File Name
    private static final int MACHINENAME	=13;	// Machine Name
    
    /**
     * Reassigned by every public entry point. The field helpers below read through it, so they
     * must only run after an open.
     */
    private DBFile m_jobStepFile; 			    // major class variable to be shared
 
    // members used for security support
	private String         m_rmid = null;                    // RMId
	private DBDataArea     m_genDA = null;                   // GenDA


	/* (non-Javadoc)
	 * @see com.lorrovia.ios.jobs.job.impl.dao.JobStepDAO#deleteJobSteps(java.util.List)
	 */
	public void deleteJobSteps(List<JobStepData> _jobSteps) {
		// For each step the reports and work files are deleted before the step record itself. Null
		// child lists are skipped.
		for (JobStepData jobStep : _jobSteps) {
			// delete any reports associated with this job step
			JobStepRptDAO jobStepRptDAO = DAOFactory.getJobStepRptDAO();
			List<JobStepRptData> jobStepRpts = jobStep.getJobStepRpts();
			if (jobStepRpts != null) {
			    for (JobStepRptData jobStepRpt : jobStepRpts) {
					jobStepRptDAO.deleteJobStepRptRecord(jobStepRpt);
				}
		    }
		
			// delete any workfiles associated with the attached report
			JobStepWrkDAO jobStepWrkDAO = DAOFactory.getJobStepWrkDAO();
			List<JobStepWrkData> jobStepWrks = jobStep.getJobStepWrks();
			if (jobStepWrks != null) {
			    for (JobStepWrkData jobStepWrk : jobStepWrks) {
			    	jobStepWrkDAO.deleteJobStepWrkRecord(jobStepWrk);
				}
		    }
			deleteJobStepRecord(jobStep);
		}
	}
	
	/**
	 * The row to delete is identified by a record built from the data, not by a prior find. All
	 * fields are rebuilt, so the Integer getters used by createDBRecordFromJobStep must be
	 * non-null.
	 */
	private void deleteJobStepRecord(JobStepData jobStep) {
		m_jobStepFile = null;
		// open the file
		m_jobStepFile = openFile(20);
		// transfer from JobStepData to DBRecord
    	DBRecord jobRecord = createDBRecordFromJobStep(jobStep);
    	
        // debug info
        if (log.isDebugEnabled()) {
        	StringBuffer logStr = new StringBuffer();
        	logStr.append("deleteJobStepRecord(): ");
        	logStr.append("keys: [");
        	logStr.append(StdParm.JobOwner.id).append("=").append(jobStep.getJobOwner()).append(", ");
        	logStr.append(StdParm.JobName.id).append("=").append(jobStep.getJobName()).append(", ");
        	logStr.append(StdParm.JobStepNumber.id).append("=").append((jobStep.getStepNbr()!=null?jobStep.getStepNbr().toString():null)).append("]");              
        	log.debug(logStr);
        }
        m_jobStepFile.delete(jobRecord);
    }	
	
    /* (non-Javadoc)
     * @see com.lorrovia.ios.jobs.job.impl.dao.JobStepDAO#readJobStepRecord(com.lorrovia.ios.jobs.job.JobStepData)
     */
    public JobStepData readJobStepRecord(JobStepData _jobStep) {
    	return getJobStep(_jobStep);
    }
	
    /* (non-Javadoc)
     * @see com.lorrovia.ios.jobs.job.impl.dao.JobStepDAO#readJobSteps(com.lorrovia.ios.jobs.job.JobData)
     */
    public List<JobStepData> readJobSteps(JobData _job) {
    	/*************************************************************************  
    	**  	The job header contains a field that tracks the next step key.
    	**  	We only want to find this many steps.
    	**      reads all the job steps of the given job
    	**************************************************************************
    	*/
    	int numberJobSteps = _job.getNxtStepKey();
    	// this means empty so accomodate
    	if (numberJobSteps==0) numberJobSteps = 1;
    	
    	// the list to receive the steps as they are found
    	List<JobStepData> jobSteps = new ArrayList<JobStepData>();
    	//**********************************************
        // DEBUG info
        if (log.isDebugEnabled()) {
        	StringBuffer logStr = new StringBuffer();
        	logStr.append("readJobSteps(): ");
        	logStr.append("keys: [");
        	logStr.append(StdParm.JobOwner.id).append("=").append(_job.getJobOwner()).append(", ");
        	logStr.append(StdParm.JobName.id).append("=").append(_job.getJobName()).append("]");
        	log.debug(logStr);
        }
        //**********************************************
        for (int i=0;i<numberJobSteps;i++){
	    	// Probes step numbers 0 to nxtStepKey-1 one at a time; nxtStepKey 3 probes 0, 1 and 2,
	    	// and a value of 0 still probes step 0. A missing number raises
	    	// RecordNotFoundException, which is swallowed so the loop goes on to the next number.
	    	try {
	    		// get the job step
	    		JobStepDataImpl jobStep = new JobStepDataImpl(getJobStep(_job.getJobOwner(),_job.getJobName(),i));
	    		
	    		// get the list of job step rpts for this job step
				JobStepRptDAO jobStepRptDAO = DAOFactory.getJobStepRptDAO();
				// Reports and work files are read for each step and attached, so every returned
				// step carries its children; deleteJobSteps walks the same lists.
				List<JobStepRptData> jobStepRpts = jobStepRptDAO.readJobStepRpts(jobStep);
				jobStep.setJobStepRpts(jobStepRpts);
				
				// get the list of job step wrks for this job step
				JobStepWrkDAO jobStepWrkDAO = DAOFactory.getJobStepWrkDAO();
				List<JobStepWrkData> jobStepWrks = jobStepWrkDAO.readJobStepWrks(jobStep);
				jobStep.setJobStepWrks(jobStepWrks);
				
	    		// add to the list
	    		jobSteps.add(jobStep);
	    	} catch (RecordNotFoundException rnfe) {
	    		// we will catch this when there is no step #, simply continue until max steps 
	    	}
    	}
    	return jobSteps;
    }

    public JobStepData getJobStep(String jobOwner, String jobName, int stepNumber) {
    	// empty the file
    	m_jobStepFile = null;
    	JobStepDataImpl jobStep = null;
    	
    	try {
	    	// open the file
	    	m_jobStepFile = openFile(0);
	    									
	        DBRecord tmp_r;

			//*********************************************************
			// Create the search key fields
			//*********************************************************
			int indexNbr = m_jobStepFile.getIndexNbr("jstset2");
			DBField[] jstset2Fields = m_jobStepFile.getIndexFields(indexNbr);
								   					   					
			//*********************************************************
			// Create the search keys
			//*********************************************************
			DBKey jobStepKeys[] = new DBKey[3];
			jobStepKeys[0] =  jstset2Fields[0].makeKey(jobOwner);
			jobStepKeys[1] =  jstset2Fields[1].makeKey(jobName);
			// All three key parts are set, so firstRange finds the single step with this owner,
			// name and step number.
			jobStepKeys[2] =  jstset2Fields[2].makeKey(Integer.toString(stepNumber));
													     		       						   			
			// find the first record in the key range
			tmp_r = m_jobStepFile.firstRange(indexNbr, jobStepKeys);	
				
			// An empty result becomes a RecordNotFoundException that carries owner and name.
			// readJobSteps relies on this to skip missing step numbers.
			if (tmp_r == null) {
				RecordNotFoundException rnfe = new RecordNotFoundException("jobstep", "JobStepDAOImpl:getJobStep: find returned null");
				rnfe.addProperty(StdParm.JobOwner.id,jobOwner);
				rnfe.addProperty(StdParm.JobName.id, jobName);
				throw rnfe;
			}
			
			// job step retrieved so create a data object
			// this stores the key information
			jobStep = createJobStepFromDBRecord(tmp_r);

		} catch (RuntimeException e) {
			throw e;		// pass on problems as they can be RecordNotFound or DBAccess
		}
		  	
    	return jobStep;
    }
    
    public JobStepData getJobStep(JobStepData keyJobStepData) {
    	// default
    	return getJobStep(keyJobStepData.getJobOwner(),keyJobStepData.getJobName(),keyJobStepData.getStepNbr());
    }
    
    public List<JobStepData> readJobStepsForList (ListJobData listRequest, boolean firstCall) {
    	//**********************************************
    	// firstCall true starts the search and all others
    	// are passed with firstCall=false
    	//
        //**********************************************
    	// Owner key search
    	String jobOwner = listRequest.getJobOwner(); 
    	// An empty owner becomes null, so no owner key is set and the range covers every owner.
    	// jobName is never set here, so the range always spans all jobs of the matched owners.
    	if (null != jobOwner && jobOwner.length() == 0) {
    		jobOwner = null;
    	}
    	
    	String jobName = null;
    	
    	// This is a list and not an actual security request
    	m_countRecs = true;
    	
    	// set the maximum for the list
    	Integer max = listRequest.getMaxRecordCount();
    	// With no maximum on the request, m_maxRecs keeps the value an earlier call on this
    	// instance set, or 500 if none did.
    	if (max != null) {
    		m_maxRecs = max.intValue();
    	}
    	
    	// we only want the first step back
    	m_firstStepOnly = listRequest.getFirstStepOnly();
    	
        // getJobSteps returns List<JobStepDataImpl>, which cannot be assigned to
        // List<JobStepData>, so the results are copied into a new list of the interface type.
        return new ArrayList<JobStepData>(getJobSteps(jobOwner, jobName, listRequest.getFilter(), firstCall));
    }
    
    /* (non-Javadoc)
     * @see com.lorrovia.ios.jobs.job.impl.dao.JobStepDAO#getJobSteps(com.lorrovia.ios.jobs.job.JobStepData)
     */
    public List<JobStepData> getJobSteps(JobStepData keyData) {
    	List<JobStepData> result = null;
    	String jobOwner = keyData.getJobOwner();
    	String jobName = keyData.getJobName();
    	// need both the owner and name for this
    	if (null != jobOwner && !jobOwner.equals("")) {
    		if (null != jobName && !jobName.equals("")) {
    			// we do not need to count the records in a security get
    			m_countRecs = false;
    			// we want all steps in this (firstCall)
    			m_firstStepOnly = false;
    			result = new ArrayList<JobStepData>(getJobSteps(jobOwner, jobName, null, true));
        	} else {
    	    	// Both owner and name are required. The message says whether the value was null or
    	    	// empty.
    	    	throw new RequiredParameterMissingException(StdParm.JobName.id, "JobStepDAOImpl:getJobSteps: jobName is "+(jobName==null?"null":"missing"));
    	    }
    	} else {
    		throw new RequiredParameterMissingException(StdParm.JobOwner.id, "JobStepDAOImpl:getJobSteps: jobOwner is "+(jobOwner==null?"null":"missing"));
    	}
    	return result;
    }
    	
    /**************************************************************************
    ** method: getJobSteps
    **
    ** purpose: single method for all methods that require a list of job steps
    ** 			in return.
    **
    **************************************************************************
    */
    private List<JobStepDataImpl> getJobSteps (String jobOwnerKey, String jobNameKey, Filter filter, boolean firstCall) {
    	DBRecord record = null;
    	// open the file
    	m_jobStepFile = TransactionController.getFile("jobstep", 0);
    	
    	int indexNbr = m_jobStepFile.getIndexNbr("jstset2");
    	
        // debug info
        if (log.isDebugEnabled()) {
        	StringBuffer logStr = new StringBuffer();
        	logStr.append("getJobSteps(): ");
        	logStr.append("firstCall=");
        	logStr.append(Boolean.toString(firstCall)).append(", ");
        	logStr.append(StdParm.JobOwner.id).append("=").append(jobOwnerKey).append(", ");
        	logStr.append(StdParm.JobName.id).append("=").append(jobNameKey);
        	log.debug(logStr);
        }
        if (firstCall) {
        	record = firstRangeJobStepRec(jobOwnerKey, jobNameKey, filter);
        } else {
        	// A continuation call does not rebuild the keys or the filter. It reads on from the
        	// range position held by the file handle.
        	record = m_jobStepFile.nextRange(indexNbr);
        }
        
        List<JobStepDataImpl> resultList = new ArrayList<JobStepDataImpl>();
        
        // this will tell us if we are at the 'first step'
    	if (firstCall || m_keyEval == null) m_keyEval = new KeyChgEvaluator();
    	KeyChgEvaluator keyEval = m_keyEval;
        
        while(record!=null) {
        	JobStepDataImpl jobStep = createJobStepFromDBRecord(record);
        
    		// now check the key & screen out anything not first step request
        	if (keyEval.addStepToResult(jobStep))		resultList.add(jobStep);
            
            // only count if this is not for the security and further if we
            // have reached the max
	        if (m_countRecs && resultList.size()>=m_maxRecs)	break;

	        // get the next record
	        record = m_jobStepFile.nextRange(indexNbr);	
        }
        return resultList;
    }
    
	/**************************************************************************
	**  method firstRangeJobStepRec(String, String, Filter) 
	**
	**************************************************************************
	**		
	*/ 
	private DBRecord firstRangeJobStepRec(String jobOwnerKey, String jobNameKey, Filter filter) {	
		//***********************************************************************
		//  Create the search key fields
		//***********************************************************************
		int indexNbr = m_jobStepFile.getIndexNbr("jstset2");
		DBField[] jstset2Fields = m_jobStepFile.getIndexFields(indexNbr);
		// Slots left null leave that key part open. The step part is never set, so the range
		// covers every step of the matched jobs.
		DBKey[] jobStepKeys = new DBKey[3];
									   					   					
		//******************************************
		//  Create the search keys
		if (jobOwnerKey != null) jobStepKeys[0] =  jstset2Fields[0].makeKey(jobOwnerKey);
		if (jobNameKey != null) jobStepKeys[1] =  jstset2Fields[1].makeKey(jobNameKey);
		
		DBFilter dbFilter = null;
		if(filter!=null) 	dbFilter = makeDBFilterString(m_jobStepFile, filter);
		//******************************************
		return m_jobStepFile.firstRange(indexNbr, jobStepKeys, dbFilter);
	}
    /**************************************************************************
    **  method: createJobStepFromDBRecord
    **
    **************************************************************************
    **   action: take the information from the isam buffer into the class record
    **   			Notes: - we trim some entries and not others
    */
    private JobStepDataImpl createJobStepFromDBRecord(DBRecord record) {
    	
    	JobStepDataImpl jobStep = new JobStepDataImpl();
    	
		jobStep.setJobName(getStrField(JOBNAME,record));
		jobStep.setJobOwner(getStrField(USERNAME,record));
				
		jobStep.setStepNbr(getIntField(STEPNBR,record));
		jobStep.setStepKey(getIntField(STEPKEY,record));		
		jobStep.setDescription(getStrField(DESCRIPTION,record));
		// The type is stored as the enum ordinal (see createDBRecordFromJobStep) and turned back
		// by getValue, so reordering or inserting StdConst.StepType constants changes the meaning
		// of every stored step.
		jobStep.setStepType(StdConst.StepType.getValue(getIntField(TYPE,record)));
		jobStep.setToken(getStrField(TOKEN,record));
		jobStep.setProductLine(getStrField(PRODUCTLINE,record));
		jobStep.setDataArea(getStrField(PROJECT,record));
		// Params alone keep leading and trailing spaces. Every other text field is trimmed.
		jobStep.setParams(getStrFieldUntrimmed(PARAMS,record));
		
		jobStep.setIntRptServer(getIntField(INTRPTSERVER,record));
		jobStep.setTranSize(getIntField(TRANSIZE,record));
		jobStep.setFilePathName(getStrField(FILEPATHNAME,record));
		jobStep.setMachineName(getStrField(MACHINENAME,record));
		
		return jobStep;	
    }
    
    /**********************************************************************************
    **  method: createDBRecordFromJobStep
    **
    **	purpose: using the fields information from a DBFile, add a record passed
    **                      
    *************************************************************************************/
	private DBRecord createDBRecordFromJobStep(JobStepData jobStep) {
    	// Every Integer getter below is unboxed with intValue(), so a null step number, step key,
    	// report server or transaction size throws NullPointerException before anything is
    	// written.
    	DBRecord d_record = m_jobStepFile.newRecord();
    	DBField[] fields = m_jobStepFile.getFields();
    	
   		fields[USERNAME].putString(d_record, 	  0, jobStep.getJobOwner()
   																);   										
   		fields[JOBNAME].putString(d_record, 	  0, jobStep.getJobName()		
  																);   				
		
		fields[STEPNBR].putString(d_record, 	  0, Integer.toString(jobStep.getStepNbr().intValue())
   																);   										
   		fields[STEPKEY].putString(d_record, 	  0, Integer.toString(jobStep.getStepKey().intValue())		
  																);
   		fields[DESCRIPTION].putString(d_record,   0, jobStep.getDescription()
   																);   										
   		// Writes the ordinal. The declaration order of StdConst.StepType is therefore part of the
   		// stored format and must stay stable.
   		fields[TYPE].putString(d_record, 	  	  0, Integer.toString(jobStep.getStepType().ordinal())
  																);   				
   		fields[TOKEN].putString(d_record,         0, jobStep.getToken()
   																);   										
   		fields[PRODUCTLINE].putString(d_record,   0, jobStep.getProductLine()		
  																);   										
   		fields[PROJECT].putString(d_record,       0, jobStep.getDataArea()
  																);   										
   		fields[PARAMS].putString(d_record,       0, jobStep.getParams(),false
  																);   										

   		fields[INTRPTSERVER].putString(d_record,  0, Integer.toString(jobStep.getIntRptServer().intValue())		
  																);   										
   		fields[TRANSIZE].putString(d_record,      0, Integer.toString(jobStep.getTranSize().intValue())		
  																);   										
   		fields[FILEPATHNAME].putString(d_record,  0, jobStep.getFilePathName()
  																);   										
   		fields[MACHINENAME].putString(d_record,   0, jobStep.getMachineName()
  																);																																
		return d_record;		
	}
	
	/**
	 * Builds the database filter for job step searches.
	 */
	private DBFilter makeDBFilterString (DBFile dbFile, Filter filter) {
		//************************************************
		//  Create filter for job step searches
		//************************************************
		Map<String,String> filterParms = StdFilterParm.getJobStepFilterParms();
		filter = filter==null?null:filter.purgeFilter(filterParms);
		// no active filter
		if (filter == null) return null;
				
		DBFilterComponents filterComponents = filter.getDBFilterComponents(filterParms);
		String filterString = filterComponents.getFilterString();
		String[] filterValues = filterComponents.getFilterValues();
		DBFilter result = dbFile.getFilter(filterString, filterValues);
		//********************************
		// debug info
		if (log.isDebugEnabled()) {
			StringBuffer logStr = new StringBuffer();
			logStr.append("makeDBFilterString(): ").append(LoggingHelper.NEWLINE);
			logStr.append("     filterString=").append(filterString).append(LoggingHelper.NEWLINE);
			logStr.append("     filterValues=").append(Arrays.toString(filterValues));
			log.debug(logStr);
		}
		return result;
	}
    
    /**************************************************************************
    ** method: openFile
    **
    **************************************************************************
    **   action: opens the Jobstep isam file  
    */
    private DBFile openFile(int lockType) {
    	return TransactionController.getFile("jobstep", lockType);
    }
    
    /**************************************************************************
    ** method: getStrField
    ** purpose: allows a common way to obtain text fields
    **
    **************************************************************************
    */
    private String getStrField (int fldNumber, DBRecord record) {
    	//*******************************************
    	// 0 base field index, 0 base record index
	   	// assumes singular characteristics (no arrays)
	   	return m_jobStepFile.getField(fldNumber).getString(record, 0).trim();
    }
    
    private String getStrFieldUntrimmed (int fldNumber, DBRecord record) {
    	//*******************************************
    	// 0 base field index, 0 base record index
	   	// assumes singular characteristics (no arrays)
	   	return m_jobStepFile.getField(fldNumber).getString(record, 0);
    }
    
    /**************************************************************************
    ** method: getIntField
    ** purpose: allows a common way to obtain numerical fields
    **
    **************************************************************************
    */
    private Integer getIntField (int fldNumber, DBRecord record) {
    	//*******************************************
    	// 0 base field index, 0 base record index
	   	// assumes singular characteristics (no arrays)
	   	return new Integer(m_jobStepFile.getField(fldNumber).getString(record, 0).trim());
    }
      
    /* (non-Javadoc)
     * @see com.lorrovia.ios.jobs.job.impl.dao.JobStepDAO#addJobStep(com.lorrovia.ios.jobs.job.JobStepData)
     */
    public void addJobStep(JobStepData jobStep) {
    	// empty the file
    	m_jobStepFile = null;
    	
    	try {
			// open the file
			m_jobStepFile = openFile(4);
	        // call createDBRecordFromJobStep to 
			// move from JobStepData to DBRecord
	    	DBRecord d_record = createDBRecordFromJobStep(jobStep);
	    	
	        // debug info
	        if (log.isDebugEnabled()) {
	        	StringBuffer logStr = new StringBuffer();
	        	logStr.append("addJobStep(): ");
	        	logStr.append("keys: [");
	        	logStr.append(StdParm.JobOwner.id).append("=").append(jobStep.getJobOwner()).append(", ");
	        	logStr.append(StdParm.JobName.id).append("=").append(jobStep.getJobName()).append(", ");
	        	logStr.append(StdParm.JobStepNumber.id).append("=").append((jobStep.getStepNbr()!=null?jobStep.getStepNbr().toString():null)).append("]");              
	        	log.debug(logStr);
	        }
	    	m_jobStepFile.insert(d_record);
		} catch (IOException ie) {
			throw new DBAccessException("JOBSTEP", "JobStepDAOImpl:addJobStep():unable to open file.", ie);
		} catch (OPFDuplicateElementException opf) {
			DBWriteException dbw = new DBWriteException("JOBSTEP", "JobStepDAOImpl:addJobStep():duplicate job record.", opf);
			dbw.addProperty(StdParm.JobOwner.id, jobStep.getJobOwner());
			dbw.addProperty(StdParm.JobName.id, jobStep.getJobName());
			// Reached only after createDBRecordFromJobStep has succeeded, so getStepNbr is
			// non-null here.
			dbw.addProperty(StdParm.JobStepNumber.id, Integer.toString(jobStep.getStepNbr().intValue()));
			throw dbw;
		}
    }
    
    /* (non-Javadoc)
     * @see com.lorrovia.ios.jobs.job.impl.dao.JobStepDAO#updateJobStepRecord(com.lorrovia.ios.jobs.job.JobStepData)
     */
    public void updateJobStepRecord(JobStepData _jobStep) {
    	updateJobStep(_jobStep);
    }
    
    private DBRecord updateDBRecordFromJobStep(DBRecord record, JobStepData jobStep) {
    	
    	DBField[] fields = m_jobStepFile.getFields();
	    	
	    			  fields[USERNAME].putString(record, 	0, jobStep.getJobOwner()		
   																);
	    			  fields[JOBNAME].putString(record, 	0, jobStep.getJobName()		
   																);
	    			  fields[STEPNBR].putString(record, 	0, Integer.toString(jobStep.getStepNbr().intValue())		
  																);
	    			  fields[STEPKEY].putString(record, 	0, Integer.toString(jobStep.getStepKey().intValue())		
   																);
	    			  fields[DESCRIPTION].putString(record, 0, jobStep.getDescription()	
  	   																);
	    			  fields[TYPE].putString(record, 		0, Integer.toString(jobStep.getStepType().ordinal()) 		
  																);
	    			  fields[TOKEN].putString(record, 		0, jobStep.getToken()								
  	   																);
	    			  fields[PRODUCTLINE].putString(record, 0, jobStep.getProductLine()								
  	   																);
	    			  fields[PROJECT].putString(record, 	0, jobStep.getDataArea() 									
   																);	                            		
	    			  fields[PARAMS].putString(record, 	   0, jobStep.getParams(),false	 									
   																);	                            		
	    			  fields[INTRPTSERVER].putString(record,0, Integer.toString(jobStep.getIntRptServer().intValue())										
  	   																);
	    			  fields[TRANSIZE].putString(record, 	0, Integer.toString(jobStep.getTranSize().intValue()) 		
  																	);
	    			  fields[FILEPATHNAME].putString(record,0, jobStep.getFilePathName()								
  	   																);
	    			  fields[MACHINENAME].putString(record, 0, jobStep.getMachineName() 								
   																);	
    	
    	return record;
    	
    }
    
    private void updateJobStep(JobStepData jobStep) {
    	// empty the file
    	m_jobStepFile = null;
    	
    	try {
			// open the file
			m_jobStepFile = openFile(4);
							
	        DBRecord jobStepRecord;
			
			//*********************************************************
			// Create the search key fields
			//*********************************************************
			int indexNbr = m_jobStepFile.getIndexNbr("jstset2");
			DBField[] jstset2Fields = m_jobStepFile.getIndexFields(indexNbr);
								   					   					
			//*********************************************************
			// Create the search keys
			//*********************************************************
			DBKey jobStepKeys[] = new DBKey[3];
			jobStepKeys[0] =  jstset2Fields[0].makeKey(jobStep.getJobOwner());
			jobStepKeys[1] =  jstset2Fields[1].makeKey(jobStep.getJobName());
			jobStepKeys[2] =  jstset2Fields[2].makeKey(Integer.toString(jobStep.getStepNbr().intValue()));
													     		       						   			
			// debug info
			if (log.isDebugEnabled()) {
				StringBuffer logStr = new StringBuffer();
				logStr.append("updateJobStep(): ");
				logStr.append("keys: [");
				logStr.append(StdParm.JobOwner.id).append("=").append(jobStep.getJobOwner()).append(", ");
				logStr.append(StdParm.JobName.id).append("=").append(jobStep.getJobName()).append(", ");
				logStr.append(StdParm.JobStepNumber.id).append("=").append((jobStep.getStepNbr()!=null?jobStep.getStepNbr().toString():null)).append("]");              
				log.debug(logStr);
			}
			
			// get an exclusive lock on the record
			jobStepRecord = m_jobStepFile.findAndLock(indexNbr, jobStepKeys);
				
			// copy the job step into the record
	    	jobStepRecord = updateDBRecordFromJobStep(jobStepRecord, jobStep);
	    	
	    	// update the file
	    	m_jobStepFile.update(jobStepRecord);
		} catch (OPFStaleElementException e) {
			throw new StaleDataException("JOBSTEP","JobStepDAOImpl:updateJobStep():job step out of sync with database, please refresh and resubmit.",e);
		}  catch (OPFDuplicateElementException opf) {
			DBWriteException dbw = new DBWriteException("JOBSTEP", "JobStepDAOImpl:updateJobStep():duplicate job record.", opf);
			dbw.addProperty(StdParm.CopyToJobOwner.id, jobStep.getJobOwner());
			dbw.addProperty(StdParm.CopyToJobName.id, jobStep.getJobName());
			throw dbw;
		}
    }    

    /** (non-Javadoc)
     * @see com.lorrovia.ios.jobs.job.impl.dao.JobStepDAO#getFirstSecurableJobStepRecord(com.lorrovia.ios.jobs.job.JobData, java.lang.String)
     */
    public JobStep getFirstSecurableJobStepRecord(JobData _job, String _rmid) {
        // Opens through the GenDA for this rmid instead of TransactionController. The handle left
        // in m_jobStepFile is the one getNextSecurableJobStepRecord reads from.
        m_rmid = _rmid;
    	m_genDA = GenDAOUtil.getGenDA("JobStepDAOImpl", m_rmid);
    	openFileForSecurity(0);
    	DBRecord jobStepRecord = getSecurableJobStepRecord(_job.getJobName(), _job.getJobOwner(), true);
    	return getSecurableJobStepData(jobStepRecord);
    }
    
    /*
     * (non-Javadoc)
     * @see com.lorrovia.ios.jobs.job.impl.dao.JobStepDAO#getNextSecurableJobStepRecord(com.lorrovia.ios.jobs.job.JobData)
     */
    public JobStep getNextSecurableJobStepRecord(JobData _job) {
    	// Uses the handle from the latest open on this instance. If m_jobStepFile is null, a
    	// DBAccessException is thrown.
    	DBRecord jobStepRecord = getSecurableJobStepRecord(_job.getJobName(), _job.getJobOwner(), false);
    	return getSecurableJobStepData(jobStepRecord);
    }
    
    private JobStep getSecurableJobStepData(DBRecord jobStepRecord) {
    	SecurableJobStepDataImpl securableJobStepData = null;
    	// A null record means there are no more steps, and null is returned instead of an
    	// exception.
    	if(jobStepRecord != null)	{
    		JobStepData jobStepData = createJobStepFromDBRecord(jobStepRecord);
    		securableJobStepData = new SecurableJobStepDataImpl(jobStepData);
    	}
    	return securableJobStepData;
    }
    
    private DBRecord getSecurableJobStepRecord(String jobName, String jobOwner, boolean firstStep) {
        DBRecord jobStepRecord;
    	try {
    		if(m_jobStepFile != null) {
    			int indexNbr = m_jobStepFile.getIndexNbr("jstset2");
    			if (firstStep) {
    				// Always need to reset the key values when we want to look at all job records
    				// for securable reports, because the ownerKey can change.
    				//  Create the search key fields
    				DBField[] jstset2Fields = m_jobStepFile.getIndexFields(indexNbr);
    				DBKey jobStepKeys[] = new DBKey[3];
    											   					   					
    				// Create the search keys
    				if (jobOwner != null) jobStepKeys[0] =  jstset2Fields[0].makeKey(jobOwner);
    				if (jobName != null) jobStepKeys[1] =  jstset2Fields[1].makeKey(jobName);
    				jobStepRecord = m_jobStepFile.firstRange(indexNbr, jobStepKeys);
    			} else {
    				// DO NOT alter the key values when we want to get info on the next record 
    				// obtained from this file.
    				jobStepRecord = m_jobStepFile.nextRange(indexNbr);
    			}
    		} else {
    			throw new DBAccessException("JOBSTEP", "JobStepDAOImpl:getSecurableJobStepRecord(): unable to open table, file handle was lost");
    		}
    	} catch (RuntimeException e) {
    		throw e;		// pass on problems as they can be RecordNotFound or DBAccess
    	}
    	
    	return jobStepRecord;
	}    

    /**
     * method: openFileForSecurity
     * 
     * Uses the GenDA provided in the iOS implementation
     */
	private void openFileForSecurity (int lockType) {
		try {
    		m_jobStepFile = m_genDA.openFile("JOBSTEP", 0, lockType );  
		} catch (IOException e) {
			throw new DBAccessException("JOBSTEP","JobStepDAOImpl:openFileForSecurity(): unable to open table",e);
		}
		// A null handle is treated the same as a failed open.
		if (m_jobStepFile == null) {
	    	throw new DBAccessException("JOBSTEP","JobStepDAOImpl:openFileForSecurity(): unable to open table, result is null");
	    }
	}
	
	/**
	 * Per-request settings kept on the instance and read by getJobSteps and KeyChgEvaluator, so
	 * one instance must not serve two requests at the same time.
	 */
	private boolean m_countRecs = false;
	private boolean m_firstStepOnly = false;
	private int m_maxRecs = StdConst.defaultMaxRecords;
	private KeyChgEvaluator m_keyEval = null;
		
	// The purpose of this class is to determine if a step that meets the
	// search criteria is the first step in the job
	private class KeyChgEvaluator {
		private String m_jobNameKey = "";	 // adjusted by keyChanged to match prior
		private String m_jobOwnerKey = ""; 	 // adjusted by keyChanged to match prior
		
		KeyChgEvaluator() {}
				
		boolean addStepToResult (JobStepData step) {
			// if they need all steps we can go back immediately
			if (!m_firstStepOnly) 	return true;		// for all steps all the time
			
		    // only the first step needed
			if (keyChanged(step.getJobOwner(),step.getJobName()))  return true;
			
			return false;
		}
		
		/**
		 * Compares only with the step just before, so it relies on the range returning each job's
		 * steps together, as the jstset2 order of owner then name gives. A new evaluator is made
		 * on each first call, so the last job seen carries over to continuation calls.
		 */
		private boolean keyChanged(String jobOwner, String jobName) {
			if (jobName.equals(m_jobNameKey) && jobOwner.equals(m_jobOwnerKey)) 	return false;
			m_jobNameKey = jobName;
			m_jobOwnerKey = jobOwner;
			return true;
		}
	}

}
