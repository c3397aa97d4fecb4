/*
 * Declares reading, adding, updating and deleting of job records passed as JobData.
 */
package com.lorrovia.ios.jobs.job.impl.dao;

import com.lorrovia.ios.jobs.job.JobData;

public interface JobDAO {

    public JobData readJob(JobData jobData);

    public void addJob(JobData job);

    public void updateJob(JobData job);

    public void deleteJob(JobData job);

}
