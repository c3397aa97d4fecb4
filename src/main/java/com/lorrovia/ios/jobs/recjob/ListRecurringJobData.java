package com.lorrovia.ios.jobs.recjob;

import com.lorrovia.ios.common.Filter;

import java.util.List;

/**
 * DTO that represents recurring jobs when listing.
 */
public interface ListRecurringJobData {

	/**
	 * Returns a list of RecurringJobData objects.
	 *
	 * @return List
	 */
	public List<RecurringJobData> getRecurringJobList();

	/**
	 * Returns a RecurringJobData that contains a single job's data.
	 *
	 * @return RecurringJobData
	 */
	public RecurringJobData getRecurringJobData();

	/**
	 *   Returns filter.
	 *
	 * @return Filter
	 */
	public Filter getFilter();

	/**
	   Returns the number of records related to the filter.
	   *
	   *  @return number of records
	*/
	public Integer getNumRecords();

	/**
	   Returns Boolean indicating whether there are more records.
	   *
	   *  @return true or false
	*/
	public Boolean hasMoreRecords();

	/**
	   Returns maximum number of records to be requested.
	   *
	   *  @return maximum number of records
	*/
	public Integer getMaxRecordCount();

}
