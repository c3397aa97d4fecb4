package com.lorrovia.ios.jobs.recjob;

import com.lorrovia.ios.util.StdConst;

import java.util.Date;

/**
 * DTO that represents a recurring job's data.
 */
public interface RecurringJobData {

	/**
	 * Returns the job's name.
	 *
	 * @return Job name
	 */
	public String getJobName();

	/**
	 * Returns the job's owner.
	 *
	 * @return Job owner
	 */
	public String getJobOwner();

	/**
	 * Returns the queue this job will run in.
	 *
	 * @return Run queue
	 */
	public String getJobQueue();

	/**
	 * Returns the sequence number for this job.
	 *
	 * @return Sequence number
	 */
	public Integer getSequenceNumber();

	/**
	   Returns the job status (0 or 1).
	   *
	   * @return Status
	   */
	 public Integer getStatus();

	/**
	 * Returns the frequency this job should run at
	 *
	 * @return Frequency
	 */
	public StdConst.RecurringJobFrequency getFrequency();

	/**
	 * Returns the length of grace period.
	 *
	 * @return grace period
	 */
	public Integer getGracePeriod();

	/**
	 * Returns the date to start running this job.
	 *
	 * @return Start date
	 */
	public String getStartDateString();
	
	/**
	 * Returns the date to start running this job.
	 *
	 * @return Start date
	 */
	public Date getStartDateDate();

	/**
	 * Returns the daily time to run this job.
	 *
	 * @return Run time
	 */
	public String getStartTimeString();
	
	/**
	 * Returns the daily time to run this job.
	 *
	 * @return Run time
	 */
	public Date getStartTimeDate();

	/**
	 * Returns the date to stop running this job.
	 *
	 * @return Stop date
	 */
	public String getStopDateString();
	
	/**
	 * Returns the date to stop running this job.
	 *
	 * @return Stop date
	 */
	public Date getStopDateDate();

	/**
	 * Returns the next date this job will run.
	 *
	 * @return Next run date
	 */
	public String getNextRunDateString();
	
	/**
	 * Returns the next date this job will run.
	 *
	 * @return Next run date
	 */
	public Date getNextRunDateDate();

	/**
	 * Returns the last date this job was run.
	 *
	 * @return Last submit date
	 */
	public String getLastSubmitDateString();
	
	/**
	 * Returns the last date this job was run.
	 *
	 * @return Last submit date
	 */
	public Date getLastSubmitDateDate();

	/**
	 * Returns the handling for a late job.
	 *
	 * @return Late flag
	 */
	public StdConst.RecurringJobLateFlag getLateFlag();

	/**
	 * Checks if this DTO equals another.
	 *
	 * @param _recurringJobData Recurring job data
	 * @return true if they are equal
	 */
	public boolean equals(RecurringJobData _recurringJobData);

}
