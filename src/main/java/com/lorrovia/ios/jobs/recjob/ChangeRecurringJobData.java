package com.lorrovia.ios.jobs.recjob;

/**
 * DTO that represents a recurring job when making changes.
 */
public interface ChangeRecurringJobData {

	/**
	 * Returns the current data.
	 */
	public RecurringJobData getCurrentData();

	/**
	 * Returns the updated data.
	 */
	public RecurringJobData getUpdatedData();
}
