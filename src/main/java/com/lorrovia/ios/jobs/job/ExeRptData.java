package com.lorrovia.ios.jobs.job;

/**
 * Interface used to access the ExeRpt file data.  This data is typically
 * provided to the JobService when submitting a Job, or returned from the
 * JobService when working with JobStepRpt data.
 * 
 */

public interface ExeRptData {

  // *** Accessor methods

  /**
   * 
   * @return String representing the token
   */
  public String getToken();

  /**
   * 
   * @return String representing the product line
   */
  public String getProductLine();

  /**
   * 
   * @return String representing the print file name
   */
  public String getPrintFileName();
  
  /**
   * 
   * @return String representing the print file path
   */
  public String getPrintFilePath();
  
}
