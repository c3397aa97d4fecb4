package com.lorrovia.ios.jobs.queuedjob.impl.dao;

import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.queuedjob.ListQueuedJobData;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;

import java.util.List;

/**
 * data access contract for queued job records; callers see only these methods, so the storage
 * behind them can change without touching code that uses this interface.
 */
public interface QueuedJobDAO {

    //basic gets
    //gets a single queuedJob
    QueuedJobData getQueuedJobData(String job_id);

    //gets a collection of queuedJobs, firstCall starts the range, otherwise the open range continues
    List<QueuedJobData> getQueuedJobs(ListQueuedJobData listQueuedJobData, boolean firstCall);

    //gets the last queued job for the job passed
    QueuedJobData getLastRunForJob(JobData jobData);

    //update
    void updateQueuedJob(QueuedJobData queuedJobData);

    //delete procedures
    //deletes the queued job record
    void deleteQueuedJobRecord(QueuedJobData queuedJobData);

    //run check
    //is the queued job an update?
    boolean queuedJobIsUpdate(QueuedJobData queuedJobData);

    //is the job currently queued?
    boolean isJobInQueue(JobData jobData);

    //checks whether the function code is invalid for the product line, token and security class
    boolean isInvalidFC(String FC, String PDL, String Token, String SecClass);
}
