package com.lorrovia.ios.jobs.job.impl.dao;

import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.ios.jobs.job.JobStepWrkData;

import java.util.List;

/**
 * DAO for tables that hold JobStepWrk data.
 */
public interface JobStepWrkDAO 
{

    /**
     * Returns a List of JobStepWrkData objects, for the specified JobStepData
     * object.
     */
    List<JobStepWrkData> readJobStepWrks(JobStepData jobStep);

    /**
     * Returns the specified JobStepWrkData object.
     */
    JobStepWrkData readJobStepWrkRecord(JobStepWrkData jobStepWrk);

    /**
     * Returns the specified JobStepWrkData object.
     */
    JobStepWrkData readJobStepWrkRecord(String jobOwner, String jobName, Integer stepKey, String wrkFileName);
    
    /**
     * Adds the specified JobStepWrk object.
     */
    void addJobStepWrk(JobStepWrkData jobStepWrk);

    /**
     * Adds the specified JobStepWrk object for the specified JobStepData
     * object.
     */
    void addJobStepWrk(JobStepWrkData jobStepWrk, JobStepData jobStep);

    /**
     * Delete the specifed record
     */
    void deleteJobStepWrkRecord(JobStepWrkData jobStepWrk);

    /**
     * Delete the specifed record
     */
    void deleteJobStepWrkRecord(JobStepWrkData jobStepWrk, JobStepData jobStep);

    /**
     * Update the specifed record
     */
    void updateJobStepWrk(JobStepWrkData jobStepWrk, JobStepData jobStep);

}
