package com.lorrovia.ios.jobs.job;

import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;
import com.lorrovia.ios.util.StdConst;

import java.util.List;

/**
 * Interface used to access Job Data.  This data is typically provided to or
 * returned from the JobService when dealing with Job Data.
 * 
 * A JobData object can contain any number of JobStepData objects.  Each
 * JobStepData object can also contain any number of JobStepRpt objects and
 * JobStepWrk objects.
 * 
 * A JobData object can also contain any number of QueuedJobData objects.
 *  
 */
public interface JobData {
  // *** Accessor methods

  /**
   * 
   * @return String representing the job owner
   */
  public String getJobOwner();

  /**
   * 
   * @return String representing the job name
   */
  public String getJobName();

  /**
   * 
   * @return String representing the description of this job
   */
  public String getDescription();

  /**
   * 
   * @return the JobType which tells how this job is executed, or null
   */
  public StdConst.JobType getJobType();

  /**
   * 
   * @return number of the next job step to execute as an Integer
   */
  public Integer getNxtStepKey();

  /**
   * 
   * @return path of file which defines this job
   */
  public String getWorkFilePath();
  
  /**
   * Returns the job steps associated with this job.
   * 
   * @return List of job steps for this job
   */
  public List<JobStepData> getJobSteps();

  /**
   * Returns the queued jobs for this job.  Each entry in the List contains the 
   * data for one job scheduled at a certain time.
   *
   * @return List of all instances of QueuedJobData objects 
   */
  public List<QueuedJobData> getQueuedJobs();

  /**
   * 
   * @return boolean telling if this job stores a report
   */
  public Boolean hasReport();
  
  /**
   * 
   * @return boolean telling if this job is recurring
   */
  public Boolean isRecurring();
}
