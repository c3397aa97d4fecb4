package com.lorrovia.ios.jobs.recjob.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.jobs.recjob.ChangeRecurringJobData;
import com.lorrovia.ios.jobs.recjob.ListRecurringJobData;
import com.lorrovia.ios.jobs.recjob.RecurringJobData;
import com.lorrovia.ios.jobs.recjob.RecurringJobService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * RecurringJobServiceImpl implements the RecurringJobService
 * service interface. All requests for recurring job actions enter
 * through this class.
 * <br>
 * <br>Special Constructors: None
 */
public class RecurringJobServiceImpl implements RecurringJobService {
	/**
	* @(#) WHAT string.
	*/
	static public final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/recjob/impl/Attic/RecurringJobServiceImpl.java,v 1.1.6.1 2006/12/19 18:30:29 asmith Exp $";
	/**
	 * Handler for logging operations.
	 */
	private static final Log log =
		LogFactory.getLog(RecurringJobServiceImpl.class);
	/**
	 *	Creates an empty RecurringJobServiceImpl.
	 */
	public RecurringJobServiceImpl() {
	}
	/**
	 * Adds a new recurring job.
	 *
	 * @param _recurringJobData - Data entry components of the
	 * recurring job object (include rmid, Job_Name, STRT_DATE, ...)
	 *
	 * @param _userProfile - Data entry components of the user
	 * profile (rmid, user language, clac, ...)
	 *
	 * @return <ul><li>The newly added recurring job data.</ul>
	 */
	@Override
	public RecurringJobData addRecurringJob(
			RecurringJobData _recurringJobData,
			UserProfile _userProfile) {
		// Each request gets a new worker object holding that request's state, so the service
		// itself keeps none between calls.
		RecurringJobAdder rja = new RecurringJobAdder(_recurringJobData,
													  _userProfile);
		return rja.addRecurringJob();
	}
	
	/**
	 * Reads a recurring job.
	 *
	 * @param _recurringJobData - Data entry components of the
	 * recurring job object (include rmid, Job_Name, STRT_DATE, ...)
	 *
	 * @param _userProfile - Data entry components of the user
	 * profile (rmid, user language, clac, ...)
	 *
	 * @return <ul><li>The recurring job data.</ul>
	 */
	@Override
	public RecurringJobData inquireRecurringJob(
			RecurringJobData _recurringJobData,
			UserProfile _userProfile) {
		// This follows the same pattern as addRecurringJob, with one inquirer per call.
		RecurringJobInquirer rji = new RecurringJobInquirer(_recurringJobData,
													  _userProfile);
		return rji.inquireRecurringJob();
	} 
	/**
	 * Updates a recurring job. Only required fields and fields to be
	 * changed must be filled.
	 *
	 * @param _changeRecurJobData - The current and the updated
	 * recurring job data.
	 *
	 * @param _userProfile - Data entry components of the user
	 * profile (rmid, user language, clac, ...)
	 *
	 * @return <ul><li>The updated recurring job data.</ul>
	 */
	@Override
	public RecurringJobData updateRecurringJob(
			ChangeRecurringJobData _changeRecurJobData,
			UserProfile _userProfile) {
		// The updater keeps the rmid and the merged data in fields, so it must not be reused
		// across requests.
		RecurringJobUpdater rju = new RecurringJobUpdater(_changeRecurJobData,
													  _userProfile);
		return rju.updateRecurringJob();
	}
	/**
	 * Retrieves a list of recurring job data according to the search
	 * criteria.
	 *
	 * @param _listRecurringJobData - The search criteria and paging
	 * data for the list.
	 *
	 * @param _userProfile - Data entry components of the user
	 * profile (rmid, user language, clac, ...)
	 *
	 * @return A list of recurring job data.
	 */
	 @Override
	 public ListRecurringJobData listRecurringJob(
			ListRecurringJobData _listRecurringJobData,
			UserProfile _userProfile) {
		// The DAO that holds the paging position is created inside each call, so follow-up reads
		// stay within this request.
		RecurringJobListCreator creator = new RecurringJobListCreator();
		return creator.getRecurringJobList(_listRecurringJobData, _userProfile);
	}
	/**
	 * Deletes a recurring job.
	 *
	 * @param _recurringJobData - Data entry components of the
	 * recurring job object (include rmid, Job_Name, STRT_DATE ...)
	 *
	 * @param _userProfile - Data entry components of the user
	 * profile (rmid, user language, clac, ...)
	 *
	 * @return <ul><li>The result returned by the deleter.</ul>
	 */
	@Override
	public String deleteRecurringJob(
			RecurringJobData _recurringJobData,
			UserProfile _userProfile) {
		// The deleter's String result is returned unchanged.
		RecurringJobDeleter rjd = new RecurringJobDeleter(_recurringJobData,
													  _userProfile);
		return rjd.deleteRecurringJob();
	}	
}
