package com.lorrovia.ios.jobs.job.impl.dao;

import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.job.ListJobData;

import java.util.List;

/**
 * JobListDAO Interface
 * This Interface defines the methods for doing Job list queries
 *
 */

public interface JobListDAO
{

  /**
   * Get job list
   *
   * @param listRequest	list request holding the filter conditions and options
   * @param firstCall	true to start a new list read, false to read on from the previous call
   *
   * @return					jobList: A list of job records
   *
   */
	List<JobData> getJobList(ListJobData listRequest, boolean firstCall);

}
