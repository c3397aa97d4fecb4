package com.lorrovia.ios.jobs.job;

import java.util.List;

/**
 * Interface used to access JobStepWrk and JobStep data.  This data is typically
 * provided to or returned from the JobService when dealing with JobStepWrk data.
 *  
 */

public interface CSVAttrData {

  /**
   * Gets the parent JobStep data
   * 
   * @return the <code>JobStepData</code>
   */
  public JobStepData getJobStep();

  /** 
   * Gets the list of CSVAttributes
   * 
   * @return the <code>List&lt;JobStepWrkData&gt;</code> 
   */
  public List<JobStepWrkData> getCSVAttributes();
  
}
