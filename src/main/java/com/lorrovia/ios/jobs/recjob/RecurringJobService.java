package com.lorrovia.ios.jobs.recjob;

import com.lorrovia.ios.agent.UserProfile;

/**
 * Interface definition for Services to run jobs.
 */
public interface RecurringJobService {

	/**
	 * Every operation takes the caller's UserProfile along with the job data. updateRecurringJob
	 * receives a ChangeRecurringJobData carrying both the current and the updated values.
	 * deleteRecurringJob reports its outcome as a String rather than returning a job.
	 */
	static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/recjob/Attic/RecurringJobService.java,v 1.1.6.1 2006/12/19 18:30:27 devuser Exp $";

	/**
	 * Add a recurring job.
	    * @param job Recurring job
	    * @param userProfile UserProfile
	    * @return Recurring job
	    */
	public RecurringJobData addRecurringJob(RecurringJobData job, UserProfile userProfile);

	/**
	 * Inquire a recurring job.
	    * @param job Recurring job
	    * @param userProfile UserProfile
	    * @return Recurring job
	    */
	public RecurringJobData inquireRecurringJob(RecurringJobData job, UserProfile userProfile);

	/**
	 * Returns a list of recurring jobs.
	    * @param listRequest ListRecurringJobData
	    * @param userProfile UserProfile
	    * @return ListRecurringJobData
	    */
	public ListRecurringJobData listRecurringJob(ListRecurringJobData listRequest, UserProfile userProfile);

	/**
	 * Update a recurring job.
	    * @param job Recurring job
	    * @param userProfile UserProfile
	    * @return Recurring job
	    */
	public RecurringJobData updateRecurringJob(ChangeRecurringJobData job, UserProfile userProfile);

	/**
	 * Delete a recurring job.
	    * @param job Recurring job
	    * @param userProfile UserProfile
	    * @return String result
	    */
	public String deleteRecurringJob(RecurringJobData job, UserProfile userProfile);

}
