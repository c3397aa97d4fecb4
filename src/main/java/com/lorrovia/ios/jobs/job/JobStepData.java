package com.lorrovia.ios.jobs.job;

import com.lorrovia.ios.util.StdConst;

import java.util.List;

/**
 * Interface used to access the JobStep Data.  This data is typically
 * provided to the JobService when submitting a Job, or returned from the
 * JobService when working with JobStepRpt and JobStepWrk data.
 * 
 *  
 */
public interface JobStepData {

  // *** Accessor methods

  /**
   * 
   * @return String representation of the job owner
   */
  public String getJobOwner();

  /**
   * 
   * @return String representation of the job name
   */
  public String getJobName();

  /**
   * 
   * @return Integer representation of the job step number
   */
  public Integer getStepNbr();

  /**
   * 
   * @return Integer representation of the job step key
   */
  public Integer getStepKey();

  /**
   * 
   * @return String representation of the job step description
   */
  public String getDescription();

  /**
   * 
   * @return StepType representation of the job step type
   */
  public StdConst.StepType getStepType();

  /**
   * 
   * @return String representation of token-ized parameter string
   */
  public String getToken();

  /**
   * 
   * @return String representation of the product line
   */
  public String getProductLine();

  /**
   * 
   * @return String representation of the data area
   */
  public String getDataArea();

  /**
   * 
   * @return Parameters or token contents
   */
  public String getParams();

  /**
   * 
   * @return Integer representation of the integral report server
   */
  public Integer getIntRptServer();

  /**
   * 
   * @return Integer representation of the transaction size
   */
  public Integer getTranSize();
  
  /**
   * return the CSVFile Path+Filename
   */
  public String getFilePathName();
  
  /**
   * return the Machine name 
   */
  public String getMachineName();
  
  /**
   * 
   * @return List of associated JobStepRpt objects
   */
  public List<JobStepRptData> getJobStepRpts();
  
  /**
   * 
   * @return List of associated JobStepWrk objects
   */
  public List<JobStepWrkData> getJobStepWrks();

  /**
   * These return primitive boolean, so unlike the Integer and String accessors above they can
   * never be null and implementations must always give an answer.
   */
  public boolean getHasParameters();
  public boolean getHasCSVAttributes();
  
  
  /**
   * 
   * @param other
   * @return true if the jobstep objects are considered the same (job owner, name, step key etc are the same).
   */
  public boolean isEqual(JobStepData other);
}
