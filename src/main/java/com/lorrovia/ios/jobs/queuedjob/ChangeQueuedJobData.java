package com.lorrovia.ios.jobs.queuedjob;

/**
 * This pairs a before image, used to match the stored job, with the values that are to be written
 * over it.
 */
public interface ChangeQueuedJobData
{

    /**
     * Get the current queued job data, to be used as the where
     * condition in an update/replace operation
     *
     * @return a QueuedJobData object.
     */
    public QueuedJobData getCurrentData();


    /**
     * The data to which the current data is to be changed.
     *
     * @return a QueuedJobData object
     */
    public QueuedJobData getUpdatedData();
}
