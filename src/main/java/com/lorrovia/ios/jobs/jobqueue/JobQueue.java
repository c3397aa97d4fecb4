package com.lorrovia.ios.jobs.jobqueue;

import com.lorrovia.ios.common.GroupMember;

/**
 * Defines the properties of a job queue that can be saved and retrieved.
 *
 */
public interface JobQueue extends GroupMember {

    /**
     * returns the queue maximum allocation for the
     * number of jobs that can run at one time for the queue
     *
    */
    public Integer getMaxJobs();

    /**
     * returns the queue maximum allocation for the
     * number of XML Update Jobs that can run at one time for the queue
     *
     */
    public Integer getMaxUpdateJobs();

    /**
     * returns the Status of the queue (ACTIVE or INACTIVE)
     *
     */
    public JobQueueConst.QueueStatus getStatus();

    /**
     * returns the system priority for the queue
     * between MIN_QUEUE_PRIORITY and MAX_QUEUE_PRIORITY
     *
     */
    public Integer getQueuePriority();
}
