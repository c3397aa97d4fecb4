package com.lorrovia.ios.jobs.job.impl.dao;

import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.DBFilterComponents;
import com.lorrovia.ios.common.Filter;
import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.job.JobDataImpl;
import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.ios.jobs.job.JobStepRptData;
import com.lorrovia.ios.jobs.job.JobStepWrkData;
import com.lorrovia.ios.jobs.job.ListJobData;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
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
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  Interface to Job File IDBFile implementation
 */

public class JobDAOImpl
    implements JobDAO
{

  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/dao/Attic/JobDAOImpl.java,v 1.1.4.1.2.12.2.1 2010/06/04 08:03:22 devuser Exp $";
  private static final Log log = LogFactory.getLog(JobDAOImpl.class);

  // field indexes:
  private static final int USERNAME    = 0;
  private static final int JOBNAME     = 1;
  private static final int DESCRIPTION = 2;
  private static final int TYPE        = 3;
  private static final int NXTSTEPKEY  = 4;
  private static final int FILEPATHNAME= 5;


  /**
   * Every public method reassigns this from TransactionController before use, and the helpers that
   * read or build records use whatever file it last held. A helper must therefore run only after
   * its caller has fetched the file.
   */
  private DBFile m_jobFile;
  private String m_rmid;
  private int m_currentIndexNumber;

  /**
   * Delete job
   *
   * @param _keyJob
   * 		JobData that contains the data of the Job to be deleted
   */
  @Override
  public void deleteJob(JobData _keyJob)
  {

    // delete the steps
    List <JobStepData>jobSteps = _keyJob.getJobSteps();

    // Steps are removed before the job record, so the parent is never deleted while its steps are
    // still written.
    JobStepDAOImpl jobStepDAO = new JobStepDAOImpl();
    jobStepDAO.deleteJobSteps(jobSteps);

    // delete the job itself
    this.deleteJobRecord(_keyJob);
  }

  /**
   * delete record as identified by the key fields of job
   *
   * @param job
   *            job identifying record to delete
   */
  private void deleteJobRecord(JobData job)
  {
    this.m_jobFile = TransactionController.getFile("job", 20);
    if (log.isDebugEnabled())
    {
      StringBuffer logStr = new StringBuffer();
      logStr.append("deleteJobRecord(): keys: [").append(StdParm.JobOwner.id)
            .append("=").append(job.getJobOwner()).append(", ")
            .append(StdParm.JobName.id).append("=").append(job.getJobName())
            .append("]");
      log.debug(logStr.toString());
    }
    DBRecord jobRecord = this.createDBRecordFromJob(job);
    this.m_jobFile.delete(jobRecord);
  }

  /**
   * Read Job together with its jobSteps
   *
   * @param _keyJob
   * 		JobData object which contains the Job key
   *
   * @return	jobData
   * 		JobData object that contains the Job information
   *
   * @exception RecordNotFoundException
   * 		Job was not found in the file
   */
  @Override
  public JobData readJob(JobData _keyJob)
  {

    JobDataImpl resultJobData = this.getJobImpl(_keyJob.getJobOwner(), _keyJob.getJobName());
    List <JobStepData>jobSteps = new ArrayList<JobStepData>();
                JobStepDAO jobStepDAO = DAOFactory.getJobStepDAO();
                jobSteps = jobStepDAO.readJobSteps(resultJobData);
                // The returned job always carries the step list read for that owner and name.
                resultJobData.setJobSteps(jobSteps);
    return resultJobData;
  }

  /**
   * Add job
   *
   * @param _job
   * 		JobData that contains the information about the job
   *
   * @exception DBAccessException
   * 		Job record could not be inserted on file
   * @exception DBWriteException
   * 		Job keyfield value already exists
   */
  @Override
  public void addJob(JobData _job)
  {
    JobStepDAO jobStepDAO = DAOFactory.getJobStepDAO();
    JobStepRptDAO jobStepRptDAO = DAOFactory.getJobStepRptDAO();
    JobStepWrkDAO jobStepWrkDAO = DAOFactory.getJobStepWrkDAO();

    List <JobStepData>jobSteps = _job.getJobSteps();
    List <JobStepRptData>jobStepRpts;
    List <JobStepWrkData>jobStepWrks;

    if (log.isDebugEnabled())
    {
      log.debug("addJob(): adding jobSteps");
    }
    // A null step list throws NullPointerException here. An empty list adds only the job record.
    for (JobStepData jobStep : jobSteps)
    {
      // Each step is inserted before its report and work children, and all steps go in before the
      // job record itself.
      jobStepDAO.addJobStep(jobStep);
      // add jobStepRpts before jobStepWrks
      jobStepRpts = jobStep.getJobStepRpts();
      if (jobStepRpts != null)
      {
        if (log.isDebugEnabled())
        {
          log.debug("addJob(): adding jobStepRpts");
        }
        for (JobStepRptData jobStepRpt : jobStepRpts)
        {
          jobStepRptDAO.addJobStepRpt(jobStepRpt);
        }
      }

      jobStepWrks = jobStep.getJobStepWrks();
      if (jobStepWrks != null)
      {
        if (log.isDebugEnabled())
        {
          log.debug("addJob(): adding jobStepWrks");
        }
        for (JobStepWrkData jobStepWrk : jobStepWrks)
        {
          jobStepWrkDAO.addJobStepWrk(jobStepWrk);
        }
      }
    }

    // Add Job Record
    this.addJobRecord(_job);
  }

  /**
   * read job method retrieval code
   * @param jobOwner     jobOwner field value
   * @param jobName			jobName field value
   * @return jobData retrieved
   * @exception RecordNotFoundException No job found to match key
   */
  private JobDataImpl getJobImpl(String jobOwner, String jobName)
  {
    this.m_jobFile = null;
    this.m_jobFile = TransactionController.getFile("job", 0);
    int indexNbr = this.m_jobFile.getIndexNbr("jobset1");

    DBField[] jobset1Fields = this.m_jobFile.getIndexFields(indexNbr);
    DBKey[] jobKeys = new DBKey[2];
    jobKeys[0] = jobset1Fields[0].makeKey(jobOwner);
    jobKeys[1] = jobset1Fields[1].makeKey(jobName);
    if (log.isDebugEnabled())
    {
      StringBuffer logStr = new StringBuffer();
      logStr.append("getJobImpl(): keys: [").append(StdParm.JobOwner.id)
            .append("=").append(jobOwner).append(", ")
            .append(StdParm.JobName.id).append("=").append(jobName).append("]");
      log.debug(logStr);
    }

    // The key order matches jobset1: owner first, then name.
    DBRecord record = this.m_jobFile.find(indexNbr, jobKeys);
    if (record == null)
    {
      RecordNotFoundException rnfe = new RecordNotFoundException(
        "job", "JobDAOImpl:getJob: find returned null");

      rnfe.addProperty(StdParm.JobOwner.id, jobOwner);
      rnfe.addProperty(StdParm.JobName.id,  jobName );
      // The key values travel with the exception so callers can report which job was missing.
      throw rnfe;
    }
    return this.createJobFromDBRecord(record);
  }


  /**
   * read job records for a list request
   * @param listRequest      jobData holds data/options
   * @param firstJob         handoff string
   * @param lastJob          job handoff string
   * @return List of JobData returned
   */
  public List<JobData> readJobRecsForList(ListJobData listRequest,
                                          String firstJob, String lastJob)
  {
    DBRecord  record    = null;
    int       maxRecs   = listRequest.getMaxRecordCount();
    List<JobData> resultList = new ArrayList<JobData>();
    this.m_jobFile = TransactionController.getFile("job", 4);
    this.m_currentIndexNumber = this.m_jobFile.getIndexNbr("jobset1");

    DBField[] jobset1Fields    = this.m_jobFile.getIndexFields(
      this.m_currentIndexNumber);
    DBKey[]   jobKeys          = new DBKey[2];
    // Both handoff strings must have the form "owner:name". A string without a colon leaves only
    // one element, and indexing [1] throws ArrayIndexOutOfBoundsException.
    String [] firstJobKeys     = firstJob.split(":");
    jobKeys[0]                 = jobset1Fields[0].makeKey(firstJobKeys[0]);
    jobKeys[1]                 = jobset1Fields[1].makeKey(firstJobKeys[1]);

    if (log.isDebugEnabled())
    {
      StringBuffer logStr = new StringBuffer();
      logStr.append("readJobRecsForList(): firstJob keys: [")
            .append(StdParm.JobOwner.id).append("=").append(firstJobKeys[0])
            .append(", ").append(StdParm.JobName.id).append("=")
            .append(firstJobKeys[1]).append("]");
      log.debug(logStr);
    }

    DBFilter dbFilter = null;
    Filter filter = listRequest.getFilter();
    if (filter != null)
    {
      dbFilter = this.makeDBFilterString(this.m_jobFile, filter);
    }

    // Positions on the first record whose jobset1 key is not less than (firstOwner, firstName), so
    // the start point is inclusive.
    record = this.m_jobFile.firstNlt(this.m_currentIndexNumber, jobKeys,
      dbFilter);

    String [] lastJobKeys = lastJob.split(":");

    if (log.isDebugEnabled())
    {
      StringBuffer logStr = new StringBuffer();
      logStr.append("readJobRecsForList(): last job keys: [")
            .append(StdParm.JobOwner.id).append("=").append(lastJobKeys[0])
            .append(", ").append(StdParm.JobName.id).append("=")
            .append(lastJobKeys[1]).append("]");
      log.debug(logStr);
    }

    while (this.recordInRange(record, lastJobKeys[0], lastJobKeys[1]))
    {
      JobDataImpl job = this.createJobFromDBRecord(record);
      resultList.add(job);
      // The check runs after add, so the size is at least 1. A maxRecs of 0 or less never matches
      // and the loop runs until recordInRange fails.
      if (resultList.size() == maxRecs)
      {
        break;
      }
      // Continues along the index that firstNlt positioned, which is why the index number is kept
      // in a field.
      record = this.m_jobFile.nextNlt(this.m_currentIndexNumber);
    }
    return resultList;
  }

  /**
   * determine if record read is in range of target endpoint
   * @param record      record to  determine
   * @param jobOwner        last handoff jobOwner field
   * @param jobName        last handoff jobName  field
   * @return true when in range
   */
  private boolean recordInRange(DBRecord record, String jobOwner,
                                String jobName  )
  {
    // A null record means the scan has run past the end of the file.
    if (record == null)
    {
      return false;
    }
    // The upper bound is inclusive and compares owner first, then name, both trimmed. With last
    // "bob:zeta", ("bob","zeta") is in range and ("bob","zz") is not.
    int un = this.getStrField(USERNAME, record).compareTo(jobOwner);
    if (un < 0)
    {
      return true;
    }
    if (un == 0)
    {
      int jn = this.getStrField(JOBNAME, record).compareTo(jobName);
      if (jn <= 0)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns a trimmed string value for the requested numbered field
   *
   * @param fldNumber  int field id
   * @param record     DBRecord record to access
   *
   * @return String value of the requested field
   */
  private String getStrField(int fldNumber, DBRecord record)
  {
    // Trimming drops any padding stored in the field, so the comparisons and returned values never
    // carry trailing spaces.
    return this.m_jobFile.getField(fldNumber).getString(record, 0).trim();
  }
  /**
   * Returns an Integer value for the requested numbered field
   *
   * @param fldNumber  int field id
   * @param record     DBRecord record to access
   *
   * @return Integer value of the requested field
   */
  private Integer getIntField(int fldNumber, DBRecord record)
  {
    // A blank or non-numeric field throws NumberFormatException here.
    return new Integer(this.getStrField(fldNumber, record));
  }

  /**
   *
   * Convert int value to string for DB operations
   * @param value	int
   * @return    String
   */
  private String getStringFromIntField(int value)
  {
    return Integer.toString(value);
  }

  /**
   * Make DBFilterString
   *
   * @param dbFile IDBFile instance to access
   * @param filter incoming filter criteria
   * @return DBFilter settings for DB access operations
   */
  private DBFilter makeDBFilterString(DBFile dbFile, Filter filter)
  {

    Map<String, String> filterParms = StdFilterParm.getJobFilterParms();

    // If purging against the job filter parameters leaves no filter, null is returned and the list
    // read runs unfiltered.
    filter = (filter == null) ? null : filter.purgeFilter(filterParms);
    if (filter == null)
    {
      return null;
    }
    DBFilterComponents filterComponents
      = filter.getDBFilterComponents(filterParms);

    String filterString = filterComponents.getFilterString();
    String [] filterValues = filterComponents.getFilterValues();
    DBFilter result = dbFile.getFilter(filterString, filterValues);
    if (log.isDebugEnabled())
    {
      StringBuffer logStr = new StringBuffer();
      logStr.append("makeDBFilterString(): ").append(LoggingHelper.NEWLINE);
      logStr.append("     filterString=").append(filterString);
      logStr.append(LoggingHelper.NEWLINE);
      logStr.append("     filterValues=").append(Arrays.toString(filterValues));
      log.debug(logStr);
    }
    return result;
  }

  /**
   * Returns JobData instance created from DBRecord content
   * @param record DBRecord to access for data
   * @return JobData instance
   */
  private JobDataImpl createJobFromDBRecord(DBRecord record)
  {
    JobDataImpl job = new JobDataImpl();
    job.setJobName(this.getStrField(JOBNAME, record));
    job.setJobOwner(this.getStrField(USERNAME, record));
    job.setDescription(this.getStrField(DESCRIPTION, record));
    // The type is stored as the enum ordinal, as written in createDBRecordFromJob. Reordering
    // JobType constants would change how existing records read back.
    job.setJobType(StdConst.JobType.getValue(this.getIntField(TYPE, record)));
    job.setNxtStepKey(this.getIntField(NXTSTEPKEY, record) ); // Next step Key to assign for a new step
    job.setWorkFilePath(this.getStrField(FILEPATHNAME, record));
    return job;
  }

  /**
   * The field positions come from the index constants, which must match the field order of the job
   * file. Every field is written, so this record serves both for insert and as the key image for
   * delete.
   */
  private DBRecord createDBRecordFromJob(JobData job)
  {
    DBRecord d_record = this.m_jobFile.newRecord();
    DBField[] fields = this.m_jobFile.getFields();

    fields[USERNAME].putString(d_record, 0, job.getJobOwner());
    fields[JOBNAME].putString(d_record, 0, job.getJobName());
    fields[DESCRIPTION].putString(d_record, 0, job.getDescription());
    fields[TYPE].putString(d_record, 0,
			   this.getStringFromIntField(job.getJobType().ordinal()));
    // A null next-step key throws NullPointerException. A key of 7 is stored as the string "7".
    fields[NXTSTEPKEY].putString(d_record, 0,
                      		this.getStringFromIntField(job.getNxtStepKey().intValue()));
    fields[FILEPATHNAME].putString(  d_record, 0, job.getWorkFilePath() );

    return d_record;
  }

  /**
   * add job record (no child records)
   * @param   job JobData to add
   * @exception DBAccessException fileio failure
   * @exception DBWriteException    duplicate key condition
   */
  private void addJobRecord(JobData job)
  {
    try
    {
      this.m_jobFile = TransactionController.getFile("job", 4);
      // add
      DBRecord d_record = this.createDBRecordFromJob(job);
      if (log.isDebugEnabled())
      {
        StringBuffer logStr = new StringBuffer();
        logStr.append("addJobRecord(): keys: [").append(StdParm.JobOwner.id)
              .append("=").append(job.getJobOwner()).append(", ")
              .append(StdParm.JobName.id).append("=").append(job.getJobName())
              .append("]");
        log.debug(logStr);
      }
      // A duplicate owner/name key raises OPFDuplicateElementException, which is rethrown as
      // DBWriteException with both keys attached.
      this.m_jobFile.insert(d_record);

    }
    catch (IOException ie)
    {
      throw new DBAccessException("JOB",
        "JobDAOImpl:addJob():unable to insert record.", ie);
    }
    catch (OPFDuplicateElementException opf)
    {
      DBWriteException dbw = new DBWriteException("JOB",
        "JobDAOImpl:addJob():duplicate job record.", opf);

      dbw.addProperty(StdParm.JobOwner.id, job.getJobOwner());
      dbw.addProperty(StdParm.JobName.id, job.getJobName());
      throw dbw;
    }
  }

  @Override
  public void updateJob(JobData changeJobData)
  {
    if (log.isDebugEnabled())
    {
      log.debug("updateJob():updating job's information.");
    }
    // The stored record is the base. Only a non-null description and work file path are taken from
    // the request, so owner, name and next-step key keep their stored values.
    JobDataImpl changedJob = this.getJobImpl(changeJobData.getJobOwner(),changeJobData.getJobName());
    if (changeJobData.getDescription() != null)
    {
      changedJob.setDescription(changeJobData.getDescription());
    }
    if (changeJobData.getWorkFilePath() != null)
    {
      changedJob.setWorkFilePath(changeJobData.getWorkFilePath());
    }
    // A differing job type is rejected before anything is written. A null type in the request
    // means no change.
    if (changeJobData.getJobType() != null && !changedJob.getJobType().equals(changeJobData.getJobType()))
    {
      throw new IllegalValueException(
        StdParm.JobType.id, changeJobData.getJobType().toString(),
        "JobDAOImpl:updateJob:cannot change jobType.");
    }
    if (log.isDebugEnabled())
    {
      log.debug("updateJob():updating the job record.");
    }
    this.updateJobRecord(changedJob);
  }

  /**
   * update job (job record only)
   * @param   job JobData to update
   * @throws DBAccessException stale record
   * @exception DBWriteException duplicate key condition
   */
  private void updateJobRecord(JobData job)
  {
    DBRecord jobRecord;
    DBField[] jobset1Fields;
    DBKey[] jobKeys;
    int indexNbr;
    try
    {
      this.m_jobFile = TransactionController.getFile("job", 4);
      indexNbr = this.m_jobFile.getIndexNbr("jobset1");

      jobset1Fields = this.m_jobFile.getIndexFields(indexNbr);
      jobKeys = new DBKey[2];
      jobKeys[0] = jobset1Fields[0].makeKey(job.getJobOwner());
      jobKeys[1] = jobset1Fields[1].makeKey(job.getJobName());
      if (log.isDebugEnabled())
      {
        StringBuffer logStr = new StringBuffer();
        logStr.append("updateJobRecord(): keys: [")
              .append(StdParm.JobOwner.id).append("=").append(job.getJobOwner())
              .append(", ").append(StdParm.JobName.id).append("=")
              .append(job.getJobName()).append("]");
        log.debug(logStr);
      }
      // The record is locked before it is modified so the update applies to the version just read.
      // A stale element surfaces as DBAccessException.
      jobRecord = this.m_jobFile.findAndLock(indexNbr, jobKeys);
      jobRecord = this.updateDBRecordFromJob(jobRecord, job);
      this.m_jobFile.update(jobRecord);
    }
    catch (OPFStaleElementException e)
    {
      throw new DBAccessException("JOB",
        "JobDAOImpl:updateJob():unable to update job in file.", e);
    }
    catch (OPFDuplicateElementException opf)
    {
      DBWriteException dbw = new DBWriteException("JOB",
        "JobDAOImpl:updateJob():duplicate job record.", opf);

      dbw.addProperty(StdParm.JobOwner.id, job.getJobOwner());
      dbw.addProperty(StdParm.JobName.id, job.getJobName());
      throw dbw;
    }
  }

 /**
  *
  * @param record DBRecord to update
	* @param job	JobData holds change data
  * @return DBRecord updated
  */
  private DBRecord updateDBRecordFromJob(DBRecord record, JobData job)
  {
    DBField[] fields = this.m_jobFile.getFields();
    // The key fields are written back with the values used to find the record.
    fields[USERNAME].putString(record, 0, job.getJobOwner());
    fields[JOBNAME].putString(record, 0, job.getJobName());
    fields[DESCRIPTION].putString(record, 0, job.getDescription());
    fields[TYPE].putString(record, 0,
                this.getStringFromIntField(job.getJobType().ordinal()));
    fields[NXTSTEPKEY].putString(record, 0,
                this.getStringFromIntField(job.getNxtStepKey().intValue()));
    fields[FILEPATHNAME].putString(  record, 0, job.getWorkFilePath() );
    return record;
  }
}
