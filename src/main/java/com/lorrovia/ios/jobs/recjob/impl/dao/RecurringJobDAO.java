package com.lorrovia.ios.jobs.recjob.impl.dao;

import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.recjob.ListRecurringJobData;
import com.lorrovia.ios.jobs.recjob.RecurringJobData;

import java.util.List;

/**
 *  Interface definition which specifies methods that must exist in
 *  Recurring Job persistent store implementations.
 */

public interface RecurringJobDAO
{
    /**
     * Implementations are obtained through RecurringJobDAOFactory. One recurrence is identified by
     * job name plus seqNbr. That is the value addRecurringJob returns, and the pair the lookup and
     * delete calls taking RecurringJobData must both carry. The "@(#)" prefix lets the what(1)
     * convention find this string in built classes.
     */
    public static final String WhatStr
        = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/recjob/impl/dao/Attic/RecurringJobDAO.java,v 1.1.6.1.2.4 2009/08/20 09:26:12 devuser1 Exp $";

        /**
         * Gets all recurring job data from persistent store that meet the
         * criteria passed in listData.
         *
         * @param listData input data transfer object.
         *
         * @param firstCall if true the range is started from the first matching
         *      record; if false the range left open by the previous call is
         *      continued.
         *
         * @return the recurring job list data.
         */
        List<RecurringJobData> getRecurringJobs(ListRecurringJobData listData, 
                                                boolean firstCall);

        /**
         * Adds recurring job data to persistent store.
         *
         * @param rjData is the recurring job to store
         *
         * @return the seqNbr set in the database for the delivered
         * recurring job.
         */
        Integer addRecurringJob(RecurringJobData rjData);

        /**
         * Gets data related to the specified job from persistent store.
         * The rjData passed in must specify both name and recurrence.
         *
         * @return the RecurringJobData for the specified job.
         *
         */
        RecurringJobData getRecurringJob(RecurringJobData rjData);

        /**
         * Gets data related to the specified job from persistent store.
         *
         * @param name scheduled job name.
         * @param seqNbr specifies which recurrence of the job is required.

         * @return the data for the specified job, or null if not found.
         */
        RecurringJobData getRecurringJob(String name,
                                         Integer seqNbr);

        /**
         * Deletes the specified recurring job data from persistent store.
         * The rjData passed in must specify both name and recurrence.
         *
         */
        void deleteRecurringJob(RecurringJobData rjData);

        /**
         * Updates the job based on the given new job. The old job is supplied
         * as an argument for validating the updates on the existing record.
         * @param oldJobData an existing job data retrieved from the persistence layer
         * @param newJobData a new job DTO
         */
        void updateRecurringJob(RecurringJobData oldJobData, RecurringJobData newJobData);
        /**
         * Returns the boolean flag indicating whether or not the given job data
         * object already exists in the persistent store.
         * @param jobData the object containing the job data.
         * @return whether or not the recurring job has already been submitted.
         */
        Boolean jobIsRecurring(JobData jobData);
        /**
         * Deletes the data for the recurring job instance in the database by the given job object.
         * @param jobData a job data object identifying the recurring job instance.
         */
        void deleteRecurringJob(JobData jobData);
        
}
