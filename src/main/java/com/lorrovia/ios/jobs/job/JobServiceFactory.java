/*
 * Returns a new JobServiceImpl on every call; nothing is cached.
 */
package com.lorrovia.ios.jobs.job;

import com.lorrovia.ios.jobs.job.impl.JobServiceImpl;

public class JobServiceFactory {

  public static JobService getJobService(){
    return new JobServiceImpl();
  }
	  
}
