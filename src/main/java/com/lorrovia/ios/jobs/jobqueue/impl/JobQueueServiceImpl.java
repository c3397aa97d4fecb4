package com.lorrovia.ios.jobs.jobqueue.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.jobs.jobqueue.JobQueue;
import com.lorrovia.ios.jobs.jobqueue.JobQueueService;

/**
 * JobQueue Service implementation class.
 */
public class JobQueueServiceImpl implements JobQueueService {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueue/impl/Attic/JobQueueServiceImpl.java,v 1.1.4.1 2007/10/22 15:46:09 devuser Exp $";

    /**
     * Add a job queue to the database
     */
    @Override
    public JobQueue addJobQueue(JobQueue _jobQueue, UserProfile _userProfile) {
        // A new worker is made per call because each worker keeps the request and profile in
        // fields and reassigns them while processing.
        JobQueueAdder jqa = new JobQueueAdder(_jobQueue, _userProfile);
        return jqa.addJobQueue();
    }

   /**
     * Delete a job queue from the database
     */
    @Override
    public JobQueue deleteJobQueue(JobQueue _jobQueue, UserProfile _userProfile) {
        JobQueueDeleter jqd = new JobQueueDeleter(_jobQueue, _userProfile);
        return jqd.deleteJobQueue();
    }

   /**
     * Inquire the job queue record on the database
     */
    @Override
    public JobQueue inquireJobQueue(JobQueue _jobQueue, UserProfile _userProfile) {
        JobQueueInquirer jqi = new JobQueueInquirer(_jobQueue, _userProfile);
        return jqi.inquireJobQueue(); 
    }

    /**
     * Update a job queue on the database
     */
    @Override
    public JobQueue updateJobQueue(JobQueue _jobQueue, UserProfile _userProfile) {
        // The updater merges the request with the stored queue before validating, unlike the
        // adder, which applies fixed defaults.
        JobQueueUpdater jqu = new JobQueueUpdater(_jobQueue, _userProfile);
        return jqu.updateJobQueue(); 
    }        

}
