/*
 * Declares access to job step records: reading, adding, updating and deleting them, mostly as
 * JobStepData, while two securable-step lookups return the lawsec API's JobStep type instead.
 */
package com.lorrovia.ios.jobs.job.impl.dao;

import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.lawsec.api.job.JobStep;

import java.util.List;

/**
 * @brief Job Step data access interface.
 */
public interface JobStepDAO {

    public List<JobStepData> readJobSteps(final JobData jobData);

    public void addJobStep(final JobStepData jobStep);

    public JobStepData readJobStepRecord(final JobStepData jobStep);

    public void updateJobStepRecord(final JobStepData jobStep);

    /**
     * Takes an rmid string as well as the job, unlike getNextSecurableJobStepRecord, which takes
     * only the job.
     */
    public JobStep getFirstSecurableJobStepRecord(final JobData jobData,
                                                        String rmid);

    public JobStep getNextSecurableJobStepRecord(final JobData jobData);

    public List<JobStepData> getJobSteps(final JobStepData jobStep);

    public void deleteJobSteps(final List<JobStepData> jobSteps);
}
