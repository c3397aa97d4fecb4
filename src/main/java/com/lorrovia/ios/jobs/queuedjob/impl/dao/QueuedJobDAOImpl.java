package com.lorrovia.ios.jobs.queuedjob.impl.dao;

import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.DBFilterComponents;
import com.lorrovia.ios.common.DBFilterNode;
import com.lorrovia.ios.common.Filter;
import com.lorrovia.ios.common.FilterNode;
import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.StaleDataException;
import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.job.JobDataImpl;
import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.ios.jobs.queuedjob.ListQueuedJobData;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobDataImpl;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdFilterParm;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.ios.util.UserNameUtil;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBFilter;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.opf.OPFDuplicateElementException;
import com.lorrovia.rdtech.opf.OPFStaleElementException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DAO over the "queuedjob" file. Every public method reassigns m_queuedJobFile before calling the
 * private helpers, which all read the file from that field. Calls on one instance from several
 * threads therefore share it.
 */
public class QueuedJobDAOImpl implements QueuedJobDAO
{
	public static final String	WhatStr	= "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/queuedjob/impl/dao/Attic/QueuedJobDAOImpl.java,v 1.1.6.1.2.25 2009/09/08 07:02:57 devuser Exp $";

	private static final Log	log					= LogFactory.getLog(QueuedJobDAOImpl.class);


	private DBFile				m_queuedJobFile;


	public QueuedJobDAOImpl()
	{
	}	// constructor

	/**
	 * PGM_ISUPDATE is a field position in the program file and INVALIDFCS one in the userscr file.
	 * The constants below are positions in the queuedjob getFields() array; positions 7 and 18 are
	 * not referenced by this class.
	 */
	final private static int	PGM_ISUPDATE		= 5;
	final private static int	INVALIDFCS			= 3;

	// Keys to file fields
	final private static int	JOBNUMBER	= 0;
	final private static int	USERNAME	= 1;
	final private static int	JOBNAME		= 2;
	final private static int	JOBQUEUE	= 3;

	final private static int	STATUS		= 4;
	final private static int	TYPE		= 5;
	final private static int	SEQNUMBER	= 6;

	final private static int	STARTDATE	= 8;
	final private static int	STARTTIME	= 9;
	final private static int	ACTSTARTDATE	= 10;
	final private static int	ACTSTARTTIME	= 11;
	final private static int	STOPDATE		= 12;
	final private static int 	STOPTIME		= 13;
	final private static int	PRODUCTLINE		= 14;
	final private static int	TOKEN			= 15;




	final private static int	FILLER2				= 16;
	final private static int	PROCESSID			= 17;
	final private static int	MACHINENAME			= 19;




	/**
	 * True as soon as one record matches owner, name and any listed status. Each status needs its
	 * own firstRange call because the third index key takes a single value.
	 */
	@Override
	public boolean isJobInQueue(JobData _jobData)
	{

		m_queuedJobFile = openFile(0);

		boolean isJobQueued = false;

		// setup index name and fields
		int indexNumber = m_queuedJobFile.getIndexNbr("qjbset11");
		DBField[] dbKeyFields = m_queuedJobFile.getIndexFields(indexNumber);
		DBKey[] searchKeys = new DBKey[3];
		StdConst.JobStatus[] statusValues=
		{
			StdConst.JobStatus.running		,				
			StdConst.JobStatus.needsRecovery	,			
			StdConst.JobStatus.waiting		,		
			StdConst.JobStatus.waitingOnTime	,			
			StdConst.JobStatus.waitingRecovery,		
			StdConst.JobStatus.waitingStep	,			
			StdConst.JobStatus.queueInactive	,			
			StdConst.JobStatus.invalidParameters,			
			StdConst.JobStatus.hold
		};

		searchKeys[0] = dbKeyFields[0].makeKey(_jobData.getJobOwner());
		searchKeys[1] = dbKeyFields[1].makeKey(_jobData.getJobName());
		for (int i=0;i< statusValues.length; i++)
		{
			// The key uses toInt(), the same encoding updateQueuedJob writes into STATUS.
			searchKeys[2] = dbKeyFields[2].makeKey(statusValues[i].toInt().toString());
			if (m_queuedJobFile.firstRange(indexNumber, searchKeys) != null )
			{
				isJobQueued = true;
				break;
			}
		}
					
		return isJobQueued;

	}	// isJobInQueue()

	/**
	 * With firstCall false the range is resumed with nextRange instead of restarted, so it depends
	 * on a range left open on QJBSET11 by an earlier call. Either way the loop drains the whole
	 * remaining range into one list.
	 */
	@Override
	public List<QueuedJobData> getQueuedJobs(ListQueuedJobData keyData, boolean firstCall)
	{
		ArrayList<QueuedJobData> queuedJobList = new ArrayList<QueuedJobData>();
		QueuedJobData queuedJobData = null;

		m_queuedJobFile = null;


		QueuedJobData queuedJobDTO = keyData.getQueuedJobData();

		Filter filter = keyData.getFilter();


		if (log.isDebugEnabled())
		{
			StringBuffer logStr = new StringBuffer();
			logStr.append ("getQueuedJobs(): ")
				.append (StdParm.JobOwner.id).append ("=")
				.append (queuedJobDTO.getJobOwner())
				.append (", firstCall=").append (Boolean.toString (firstCall));
			log.debug (logStr);
		}

		// open queued job file
		m_queuedJobFile = openFile(0);

		// setup index name and fields
		int indexNumber = m_queuedJobFile.getIndexNbr("QJBSET11");

		// setup keys
		String jobOwner = queuedJobDTO.getJobOwner();

		DBRecord record = null;

		// get first range of queued records
		if (firstCall)
		{
			record = firstRangeQueuedJobRec(indexNumber, jobOwner, filter);
		}	// firstCall
		else
		{
			record = m_queuedJobFile.nextRange(indexNumber);
		}	// !firstCall


		while (record != null)
		{
			// Skip records with status 80
			if ( getIntField (STATUS, record ).intValue() != StdConst.JobStatus.nextJobNumber.toInt())
			{
				queuedJobData = createQueuedJobFromDBRecord(record);
				queuedJobList.add(queuedJobData);
			}	// if


			record = m_queuedJobFile.nextRange(indexNumber);
		}	// while

		return queuedJobList;
	}	// getQueuedJobs();


	/**
	 * The file must be assigned before createDBRecordFromQueuedJob, which builds the record from
	 * m_queuedJobFile. Delete gets a record built from the data, not one read from the file, so
	 * the data must carry the key values.
	 */
	@Override
	public void deleteQueuedJobRecord(QueuedJobData _queuedJob)
	{
		// open queuedjob file
		m_queuedJobFile = TransactionController.getFile("queuedjob", 20);

		// setup the keys

		if (log.isDebugEnabled())
		{
			StringBuffer logStr = new StringBuffer();

			logStr.append("deleteQueuedJobRecord(): ")
				.append("keys: [")
				.append(StdParm.JobOwner.id).append("=").append(_queuedJob.getJobOwner())
				.append(", ")
				.append(StdParm.JobName.id).append("=").append(_queuedJob.getJobName()).append("]");
			log.debug(logStr.toString());
		}

		DBRecord queuedJobRecord = createDBRecordFromQueuedJob(_queuedJob);

		m_queuedJobFile.delete(queuedJobRecord);
	}	// deleteQueuedJobRec
	
	/**
	 * Reads the stored job by owner and name, then returns true at the first step whose program
	 * record has a numeric isupdate value of 1. A job with no steps, or with only blank product
	 * lines, returns false. A non-numeric isupdate value makes parseInt throw.
	 */
	@Override
	public boolean queuedJobIsUpdate(QueuedJobData _queuedJob)
	{
        JobDataImpl  jobData = new  JobDataImpl();
        jobData.setJobName(_queuedJob.getJobName());
        jobData.setJobOwner(_queuedJob.getJobOwner());
        jobData = (JobDataImpl)DAOFactory.getJobDAO().readJob(jobData);
        
		// open program file and index
	    DBFile programFile = TransactionController.getFile("program", 0);
	    int indexNbr = programFile.getIndexNbr("pgmset2");
        List<JobStepData> jobsteps = jobData.getJobSteps();
        if (!jobsteps.isEmpty())
        {
            for (JobStepData jobStep: jobsteps)
            {
                // Steps without a product line have no program record to look up and are skipped.
                if (jobStep.getProductLine() == null || 
                		jobStep.getProductLine().trim().equals(""))
                	continue;
                DBKey[] searchKeys = null;
                DBField[] programset2Fields = programFile.getIndexFields(indexNbr);

                searchKeys = new DBKey[2];
                searchKeys[0] = programset2Fields[0].makeKey(jobStep.getProductLine());
                searchKeys[1] = programset2Fields[1].makeKey(jobStep.getToken());
        	      
        	      
        	        DBRecord dbRecord = programFile.find(indexNbr, searchKeys);
        	        DBField isupdateField = programFile.getField(PGM_ISUPDATE);
    	            if (dbRecord != null && 
    	            		isupdateField != null && 
    	            		Integer.parseInt(isupdateField.getString(dbRecord, 0)) == 1)
    	            	return true;
            }
        }
	    return false;
	}

	/**
	 * Get an alphanumeric representation of an integer field
	 * 
	 * @param value integer value
	 * @return String string representation of the values to create the DB string.
	 */
	private String getStringFromIntField( int value )
	{
		return Integer.toString( value );
	} // getStringFromIntField


	// ////////////////////////////////////////////////////////////////////
	// private methods


	/**
	 * @param indexNumber
	 * @param jobOwnerKey
	 * @param filter
	 * @return queuedJob record
	 */
	private DBRecord firstRangeQueuedJobRec(int indexNumber, String jobOwnerKey, Filter filter)
	{
		// create the keys

		DBField[] dbKeyFields = m_queuedJobFile.getIndexFields(indexNumber);

		DBKey[] keys = new DBKey[dbKeyFields.length];


		// With no owner given, the first key is left null. Otherwise the domain id is converted to
		// the environment OS id before it becomes the key.
		if ( jobOwnerKey == null || jobOwnerKey.equals("") )
		{
			keys[0] = null;
		}
		else
		{
			String userName = UserNameUtil.getEnvOSIdFromDomainId( jobOwnerKey );
			keys[0] = dbKeyFields[0].makeKey(userName);
		}

		keys[1] = null;
		// create the filter
		DBFilter dbFilter = null;
		// The filter is optional; null yields no DB filter.
		if (filter != null)
			dbFilter = makeDBFilterString(m_queuedJobFile, filter);

		// range search based on Keys
		return (m_queuedJobFile.firstRange(indexNumber, keys, dbFilter));

	}	// firstRangeQueuedJobRec


	/**
	 * Determine which index to use on the filter
	 * @param filter the filter to use in the search
	 * @return String the name of the index to use in the search for the record
	 */
	private String determineIndex( Filter filter )
	{
		String indexName;

		if ( filter != null && filter.containsNode( StdParm.State.id ) )
		{
			FilterNode node = filter.getNode( StdParm.State.id );
			DBFilterNode dbNode = node.toDBStrings();

			if ( dbNode.getRight().equals("completed") )
			{
				indexName = "QJBSET12";
			}	// completed
			else if ( dbNode.getRight().equals("waiting") )
			{
				indexName = "QJBSET8";
			}	// waiting
			else if ( dbNode.getRight().equals("active") )
			{
				indexName = "QJBSET6";
			}	// active
			else
			{
				indexName = "QJBSET11";
			}	// all

		}	// stateNode is in the filter
		else
		{
			indexName = "QJBSET11";
		}	// stateNode is not in the filter

		if ( log.isDebugEnabled() )
			log.debug( "determineIndex(): index to be used is "
				+ indexName );

		return ( indexName );
	}	// determineIndex


	/**
	 * Provides the filter that tells the DB what to filter for
	 * 
	 * @param dbFile the database file the filter is to be used on
	 * @param filter the filter to be applied to the database query
	 * @return DBFilter the DB filter to use as an additional parameter in the
	 * open range selection
	 */
	private DBFilter makeDBFilterString( DBFile dbFile, Filter filter )
	{

		if ( filter == null )
			return ( null );

		DBFilterComponents filterComponents = filter
			.getDBFilterComponents( StdFilterParm.getQueuedJobFilterParms() );
		String filterString = filterComponents.getFilterString();
		String[] filterValues = filterComponents.getFilterValues();

		DBFilter result = dbFile.getFilter( filterString, filterValues );


		if ( log.isDebugEnabled() )
		{
			StringBuffer logStr = new StringBuffer();
			logStr.append( "makeDBFilterString(): " ).append(
				LoggingHelper.NEWLINE );
			logStr.append( "     filterString=" ).append( filterString ).append( LoggingHelper.NEWLINE );
			logStr.append( "     filterValues=" ).append( Arrays.toString( filterValues ) );

			log.debug( logStr );
		}	// if

		return ( result );
	}	// makeDBFilterString


	/**
	 * Owner is checked before name, so if both are missing the exception names the owner. The keys
	 * stay all null and the filter does the matching, so lastRange returns the matching record
	 * that sorts last on QJBSET1, the job-number index used by getQueuedJobData. With no match an
	 * empty QueuedJobDataImpl is returned, never null.
	 */
	@Override
	public QueuedJobData getLastRunForJob(JobData jobData)
	{
		m_queuedJobFile = null;

		QueuedJobData result = null;
		// open queued job file
		m_queuedJobFile = openFile(0);

		// setup index name and fields
		int indexNumber = m_queuedJobFile.getIndexNbr("QJBSET1");
		DBField[] dbKeyFields = m_queuedJobFile.getIndexFields(indexNumber);
		DBKey[] queuedJobKeys = new DBKey[dbKeyFields.length];

		// setup filter and searchString

		String jobOwner = jobData.getJobOwner();
		String jobName = jobData.getJobName();

		if ((jobOwner == null) || jobOwner.equals("") )
		{
			throw new RequiredParameterMissingException(StdParm.JobOwner.id,
				"QueuedJobDAOImpl:getLastRunForJob: jobOwner is required");
		}	// if jobOwner
		else if ( (jobName == null) || jobName.equals("") )
		{
			throw new RequiredParameterMissingException(StdParm.JobName.id,
				"QueuedJobDAOImpl:getLastRunForJob: jobName is required");
		}	// else if jobName

		if (log.isDebugEnabled())
		{
			StringBuffer logStr = new StringBuffer();
			logStr.append("getLastRunForJob(): ")
				.append("keys: [")
				.append(StdParm.JobOwner.id).append("=").append(jobOwner)
				.append(", ")
				.append(StdParm.JobName.id).append("=").append(jobName)
				.append("]");
			log.debug(logStr);
		}	// if

		// create the filter
		String filterString = "USERNAME=? AND JOBNAME=?";
		String[] filterVals =
		{
			jobOwner, jobName
		};
		DBFilter dbFilter = m_queuedJobFile.getFilter(filterString, filterVals);

		// get last queuedJob record
		DBRecord record = m_queuedJobFile.lastRange(indexNumber, queuedJobKeys, null, null, dbFilter);

		if (record == null)
		{
			// no previous run: return an empty queued job
			result = new QueuedJobDataImpl();
		}
		else
		{	// build from the DBRecord
			result = createQueuedJobFromDBRecord(record);
		}

		return (result);
	}


	// /////////////////////////////////////////////////////////////////
	// Create specific queuedJobDatabase objects
	// /////////////////////////////////////////////////////////////////

	/**
	 * Create a DBRecord from the QueuedJobData
	 * 
	 * @param job job to process
	 * @return DBRecord d_record for database
	 */
	private DBRecord createDBRecordFromQueuedJob( QueuedJobData job )
	{

		// create DB record and get fields
		DBRecord d_record = m_queuedJobFile.newRecord();
		DBField[] fields = m_queuedJobFile.getFields();


		fields[ JOBNAME ].putString( d_record, 0, job.getJobName() );
		fields[ JOBNUMBER ].putString( d_record, 0, job.getJobNumber() );
		fields[ JOBQUEUE ].putString( d_record, 0, job.getJobQueue() );
		fields[ USERNAME ].putString( d_record, 0, job.getJobOwner() );
		fields[ STATUS ].putString( d_record, 0, job.getJobStatus().toInt().toString() );


		fields[ TYPE ].putString( d_record, 0, getStringFromIntField( job.getJobType().ordinal() ) );

		fields[ PROCESSID ].putString( d_record, 0, job.getProcessId() );
		fields[ MACHINENAME ].putString( d_record, 0, job.getMachineName() );
		fields[ SEQNUMBER ].putString( d_record, 0, getStringFromIntField( job.getJobSeqNumber().intValue() ) );
		fields[ PRODUCTLINE ].putString( d_record, 0, job.getProductLine() );
		fields[ TOKEN ].putString( d_record, 0, job.getToken() );

		if ( job.getStartDateDate() != null )
		{
			fields[ STARTDATE ].putString( d_record, 0, job.getStartDateString() );
		}	// startDateDate

		if ( job.getStartTimeDate() != null)
		{
			fields[ STARTTIME ].putString( d_record, 0, job.getStartTimeString() );
		}
		
		if ( job.getActStartDateDate() != null )
		{
			fields[ ACTSTARTDATE ].putString( d_record, 0, job.getActStartDateString() );
		}	// actStartDateDate
		if (job.getActStartTimeDate() != null )
		{
			fields[ ACTSTARTTIME ].putString( d_record, 0, job.getActStartTimeString() );
		}	// 	actStartTimeDate      
		if ( job.getStopDateDate() != null)
		{
			fields[ STOPDATE ].putString( d_record, 0, job.getStopDateString() );
		}	
		if ( job.getStopTimeDate() != null)
		{
			fields[ STOPTIME ].putString( d_record, 0, job.getStopTimeString() );
		}	    
        
		return d_record;
	}	// createDBRecordFromQueuedJob


	/**
	 * Each date or time that fails to parse becomes a DBAccessException carrying the field name
	 * and its raw value. They are parsed in the order start date, start time, stop date, stop
	 * time, actual start date, actual start time, and the first failure stops the conversion.
	 */
	private QueuedJobData createQueuedJobFromDBRecord( DBRecord record )
	{
		QueuedJobDataImpl queuedJobData = new QueuedJobDataImpl();

		queuedJobData.setJobName( getStrField( JOBNAME, record ) );
		queuedJobData.setJobNumber( getStrField( JOBNUMBER, record ) );
		queuedJobData.setJobQueue( getStrField( JOBQUEUE, record ) );
		queuedJobData.setJobOwner( getStrField( USERNAME, record ) );
		queuedJobData.setJobStatus( StdConst.JobStatus.getValue( getIntField( STATUS, record ) ) );
		queuedJobData.setJobType( StdConst.StepType.getValue( getIntField( TYPE, record ) ) );
		queuedJobData.setProcessId( getStrField( PROCESSID, record ) );
		queuedJobData.setMachineName( getStrField( MACHINENAME, record ) );
		queuedJobData.setJobSeqNbr( getIntField( SEQNUMBER, record ));
		queuedJobData.setProductLine( getStrField( PRODUCTLINE, record ) );
		queuedJobData.setToken( getStrField( TOKEN, record ) );


		try
		{
			queuedJobData.setStartDate( getStrField( STARTDATE, record ) );
		}
		catch ( ParseException e )
		{	// db access exception - format
			DBAccessException ex = new DBAccessException( "QUEUEDJOB",
				"QueuedJobDAOImpl:createQueuedJobFromDBRecord: format error from DB value", e );
			ex.addProperty( "fieldName", "startDate" );
			ex.addProperty( "fieldValue", getStrField( STARTDATE, record ) );
			throw ex;
		}	// catch

		try
		{
			queuedJobData.setStartTime( getStrField( STARTTIME, record ) );
		} 
		catch ( ParseException e )
		{	// db access exception - format
			DBAccessException ex = new DBAccessException( "QUEUEDJOB",
				"QueuedJobDAOImpl:createQueuedJobFromDBRecord: format error from DB value", e );
			ex.addProperty( "fieldName", "startTime" );
			ex.addProperty( "fieldValue", getStrField( STARTTIME, record ) );
			throw ex;
		}	// catch
		
		try
		{
			queuedJobData.setStopDate( getStrField( STOPDATE, record ) );
		} 
		catch ( ParseException e )
		{	// db access exception - format
			DBAccessException ex = new DBAccessException( "QUEUEDJOB",
				"QueuedJobDAOImpl:createQueuedJobFromDBRecord: format error from DB value", e );
			ex.addProperty( "fieldName", "stopDate" );
			ex.addProperty( "fieldValue", getStrField( STOPDATE, record ) );
			throw ex;
		}	// catch
		
		try
		{
			queuedJobData.setStopTime( getStrField( STOPTIME, record ) );
		} 
		catch ( ParseException e )
		{	// db access exception - format
			DBAccessException ex = new DBAccessException( "QUEUEDJOB",
				"QueuedJobDAOImpl:createQueuedJobFromDBRecord: format error from DB value", e );
			ex.addProperty( "fieldName", "stopTime" );
			ex.addProperty( "fieldValue", getStrField( STOPTIME, record ) );
			throw ex;
		}	// catch
		
		try
		{
			queuedJobData.setActStartDate( getStrField( ACTSTARTDATE, record ) );
		} 
		catch ( ParseException e )
		{	// db access exception - format
			DBAccessException ex = new DBAccessException( "QUEUEDJOB",
				"QueuedJobDAOImpl:createQueuedJobFromDBRecord: format error from DB value", e );
			ex.addProperty( "fieldName", "actStartDate" );
			ex.addProperty( "fieldValue", getStrField( ACTSTARTDATE, record ) );
			throw ex;
		}	// catch		
		
		
		try
		{
			queuedJobData.setActStartTime( getStrField( ACTSTARTTIME, record ) );
		} 
		catch ( ParseException e )
		{	// db access exception - format
			DBAccessException ex = new DBAccessException( "QUEUEDJOB",
				"QueuedJobDAOImpl:createQueuedJobFromDBRecord: format error from DB value", e );
			ex.addProperty( "fieldName", "actStartTime" );
			ex.addProperty( "fieldValue", getStrField( ACTSTARTTIME, record ) );
			throw ex;
		}	// catch	
		
		return ( queuedJobData );
	}	// createQueuedJobFromDBRecord

	/**
	 * Uses whichever file m_queuedJobFile currently holds, and returns the value trimmed at both
	 * ends.
	 */
	private String getStrField( int fldNumber, DBRecord record )
	{
		return m_queuedJobFile.getField( fldNumber ).getString( record, 0 ).trim();
	}	// getStrField



	/**
	 * Get the requested field value and convert the string to an Integer.
	 * 
	 * This method assumes that the field value is an integer.
	 * 
	 * @param fldNumber number of the field to get.
	 * @param record rec to get field from
	 * @return Integer value of requested field.
	 */
	private Integer getIntField( int fldNumber, DBRecord record )
	{
		// Integer's String constructor throws NumberFormatException on a blank or non-numeric
		// value.
		return new Integer( m_queuedJobFile.getField( fldNumber ).getString(record, 0).trim() );
	}	// getIntField


	/**
	 * Open the queuedJob file
	 * 
	 * @param lockType type of lock to use in opening the file
	 * @return DBFile object representing the file opened
	 */
	private DBFile openFile( int lockType )
	{
		// Every caller except deleteQueuedJobRecord opens with lock type 0.
		return ( TransactionController.getFile("queuedjob", lockType ) );
	}	// openFile


	@Override
	public QueuedJobData getQueuedJobData(String _jobNumber)
	{
		QueuedJobData resultQueuedJob = null;

		m_queuedJobFile = null;

		// open queued job file
		m_queuedJobFile = openFile(0);

		// setup index name and fields
		int indexNbr = m_queuedJobFile.getIndexNbr("qjbset1");
		DBField[] qjbset1Fields = m_queuedJobFile.getIndexFields(indexNbr);

		DBKey[] queuedJobKeys = new DBKey[1];


		// setup keys
		queuedJobKeys[0] = qjbset1Fields[0].makeKey(_jobNumber);

		if (log.isDebugEnabled())
		{
			log.debug("getQueuedJobData(): keys: [" + StdParm.JobNumber.id + "=" + _jobNumber + "]");
		}

		DBRecord d_record = m_queuedJobFile.find(indexNbr, queuedJobKeys);
		if (d_record == null)
		{
			// Thrown if the job number is not found
			RecordNotFoundException rnfe = new RecordNotFoundException("queuedjob",
				"QueuedJobDAOImpl:getQueuedJobData(): find returned null");
			rnfe.addProperty(StdParm.JobNumber.id, _jobNumber);
			throw rnfe;
		}	// if

		resultQueuedJob = createQueuedJobFromDBRecord(d_record);
		// A found record can still be rejected here. The placeholder is reported with the same
		// RecordNotFoundException as a missing record.
		if (resultQueuedJob.getJobStatus() == StdConst.JobStatus.nextJobNumber)
		{
			// Throw if the job number is the place holder for getting
			// the next job number in the sequence.
			RecordNotFoundException rnfe = new RecordNotFoundException("queuedjob",
				"QueuedJobDAOImpl:getQueuedJobData(): find returned place holder.");
			rnfe.addProperty(StdParm.JobNumber.id, _jobNumber);
			throw rnfe;

		}
		else
		{
			return (resultQueuedJob);
		}
	}	// getQueuedJobData


	/**
	 * Only queue, status, start date/time and stop date/time can change; actual start date/time
	 * and all other fields are never written here. A null value leaves the field as stored. An
	 * empty date writes "00000000" (8 digits) and an empty time writes "000000" (6 digits).
	 */
	@Override
	public void updateQueuedJob(QueuedJobData _queuedJob)
	{
		// open queued job file
		m_queuedJobFile = openFile(0);

		// setup index name and fields
		int indexNumber = m_queuedJobFile.getIndexNbr("qjbset1");
		DBField[] dbKeyFields = m_queuedJobFile.getIndexFields(indexNumber);
		DBKey[] queuedJobKeys = new DBKey[dbKeyFields.length];


		// setup search keys
		String jobNumber = _queuedJob.getJobNumber();

		if (log.isDebugEnabled())
		{
			log.debug("updateQueuedJob(): keys: [" + StdParm.JobNumber.id + "=" + jobNumber + "]");
		}	// if debug

		queuedJobKeys[0] = dbKeyFields[0].makeKey(jobNumber);

		// get fields from DB file record
		DBField[] fields = m_queuedJobFile.getFields();

		try
		{
			// get the record
			DBRecord record = m_queuedJobFile.findAndLock(indexNumber, queuedJobKeys);
			if (record == null)
			{
				RecordNotFoundException rnfe = new RecordNotFoundException("queuedJob",
					"QueuedJobDAOImpl:updateQueuedJob(): Queued job not found: find returned null.");
				rnfe.addProperty(StdParm.JobNumber.id, jobNumber);
				throw rnfe;
			}	// if record is not found

			// update the record
			if (log.isDebugEnabled())
			{
				log.debug("updateQueuedJob(): updating queued job record");
			}	// if debug

			if (_queuedJob.getJobQueue() != null)
			{
				fields[ JOBQUEUE ].putString(record, 0, _queuedJob.getJobQueue());
			}	// if
			if (_queuedJob.getJobStatus() != null)
			{
				fields[ STATUS ].putString( record, 0, _queuedJob.getJobStatus().toInt().toString());

			}	// if
			
			
			//Only update startDate if indicated
			// - update if value non-null
			
			String startDateStr;
			startDateStr= _queuedJob.getStartDateString();
			if ( startDateStr != null )
			{
				if ( "".equals( startDateStr ) )
				{
					fields[STARTDATE].putString( record, 0, "00000000");
				}
				else
				{
					fields[STARTDATE].putString( record, 0, startDateStr );
				}
			} 
			

			//Only update starTtime if indicated
			// - update if value non-null
			String  startTimeStr;
			startTimeStr = _queuedJob.getStartTimeString();
			if ( startTimeStr != null )
			{
				if ("".equals(startTimeStr)  )
				{
					fields[STARTTIME].putString( record, 0, "000000");
				}
				else
				{
					fields[STARTTIME].putString( record, 0, startTimeStr );
				}
			}
			//set stopDate
	        String stopDateStr;
	        stopDateStr= _queuedJob.getStopDateString();
	        if ( stopDateStr != null )
	        {
	          if ("".equals(stopDateStr))
	        	  fields[ STOPDATE ].putString( record, 0 , "00000000");
	          else
	        	  fields[ STOPDATE ].putString( record, 0, stopDateStr );
	        }

	        //set stopTime
	        String stopTimeStr;
	        stopTimeStr= _queuedJob.getStopTimeString();
	        if ( stopTimeStr != null )
	        {
	          if ("".equals(stopTimeStr))
	                  fields[ STOPTIME ].putString( record, 0, "000000" );
	          else
	                  fields[ STOPTIME ].putString( record, 0, stopTimeStr );
	        }


			// update DB record
			m_queuedJobFile.update(record);

		}
		catch (OPFDuplicateElementException odee)
		{
			// DB access error
			DBWriteException dbw = new DBWriteException( "queuedjob",
				"QueuedJobDAOImpl:updateQueuedJob(): duplicate queued job record.", odee );

			dbw.addProperty( StdParm.JobNumber.id, jobNumber );

			throw dbw;
		}
		catch (OPFStaleElementException osee)
		{
			// stale data exception
			StaleDataException sde = new StaleDataException("queuedjob",
				"QueuedJobDAOImpl:updateQueuedJob(): Refresh data and resubmit request.", osee);

			sde.addProperty( StdParm.JobNumber.id, jobNumber );

			throw sde;
		}	// catch stale element exception
	}	// updateQueuedJob

	/**
	 * Check if function code is valid for user
	 * 
	 * @param FC - function code
	 * @param PDL - product line
	 * @param Token - token
	 * @param SecClass - job security class
	 * @return boolean - true - function code is invalid, false otherwise
	 */
	@Override
	public boolean isInvalidFC(String FC, String PDL, String Token, String SecClass)
	{
		boolean bReturn = false;
		DBFile	userscr_file = TransactionController.getFile("userscr", 0);

		try
		{
			// Construct a key for the set to find on.
			int indexNumber = userscr_file.getIndexNbr("USCSET1");
			DBField[] dbKeyFields = userscr_file.getIndexFields(indexNumber);

			DBKey[] searchKeys = new DBKey[3];
			searchKeys[0] = dbKeyFields[0].makeKey(PDL);
			searchKeys[1] = dbKeyFields[1].makeKey(Token);
			searchKeys[2] = dbKeyFields[2].makeKey(SecClass);

			DBRecord rec = userscr_file.find(indexNumber, searchKeys);
			if (rec != null)

			{	// userscr records exist

				String InvalidFCs = userscr_file.getField(INVALIDFCS).getString(rec, 0).trim();
				if (InvalidFCs.indexOf(FC) != -1)
				{
					bReturn=true;
				}
			}
		}
		catch (Exception ex)
		{
			bReturn = false;
		}
		return bReturn;

	}

}	// class QueuedJobDAOImpl
