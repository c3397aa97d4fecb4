package com.lorrovia.ios.jobs.jobqueue;

import com.lorrovia.ios.agent.UserProfile;

/**
 * Processes the job queue actions.
 *
 */
public interface JobQueueService {

    /**
     * Each operation takes the queue to act on and returns a job queue. The user argument may be
     * null in all four, so implementations cannot rely on a logged-in user being present.
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueue/Attic/JobQueueService.java,v 1.1.4.1 2007/10/22 15:46:33 devuser Exp $";

    /**
     * Add a job queue to the persistence mechanism.
     *
     * @param _jobQueueToAdd job queue to be added
     * @param _user logged in user (optional - may be null)
     * @return a reference to the job queue that contains any
     *         exception/message the storage mechanism encountered
     */
    public JobQueue addJobQueue(JobQueue     _jobQueueToAdd,
                            UserProfile      _user);

    /**
     * Delete a job queue from the persistence mechanism.
     *
     *@param _jobQueueToDelete job queue to be deleted
     *@param _user logged in user (optional - may be null)
     * @return a reference to the job queue that contains any
     *         exception/message the storage mechanism encountered
     */
    public JobQueue deleteJobQueue(JobQueue  _jobQueueToDelete,
                               UserProfile   _user);

    /**
     * Inquire a job queue from the persistence mechanism.
     *
     * @param _jobQueueToGet job queue to be returned
     * @param _user logged in user (optional - may be null)
     * @return a reference to the job queue that contains any
     *         exception/message the storage mechanism encountered
     */
    public JobQueue inquireJobQueue(JobQueue _jobQueueToGet,
                             UserProfile      _user);
    
    /**
     * Update a job queue in the persistence mechanism.
     *
     * @param _jobQueueToUpdate job queue to be updated
     * @param _user logged in user (optional - may be null)
     * @return a reference to the job queue that contains any
     *         exception/message the storage mechanism encountered
     */
    public JobQueue updateJobQueue(JobQueue _jobQueueToUpdate, 
                            UserProfile      _user);
}
