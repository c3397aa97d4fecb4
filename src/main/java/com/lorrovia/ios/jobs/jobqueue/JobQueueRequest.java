package com.lorrovia.ios.jobs.jobqueue;

import com.lorrovia.ios.common.ServiceRequestWrapper;

/**
 * Wrapper object to hold the result (if any) of a job queue service call.
 *
 */
public class JobQueueRequest extends ServiceRequestWrapper {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueue/Attic/JobQueueRequest.java,v 1.1.4.1 2007/10/22 15:46:33 devuser Exp $";

    /** Store the requested job queue data. */
    private JobQueue m_jobQueue;

    /**
     * Constructor. Sets up the request wrapper with an empty result.
     */
    public JobQueueRequest() {
        super();
        // Starts with an empty queue so getResult is not null before setResult is called.
        m_jobQueue = new JobQueueImpl();
    }


    /**
     * Get the requested job queue object.
     *
     * @return the requested job queue
     */
    @Override
    public JobQueue getResult() {
        return m_jobQueue;
    }


    /**
     * Set the requested job queue object.
     * The result should never be set to null. If the result is to be removed,
     * set the result to empty instead.
     *
     * @param _jobQueue the requested job queue
     */
    public void setResult(JobQueue _jobQueue) {
        // Stores the reference as given, with no null check.
        m_jobQueue = _jobQueue;
    }
}
