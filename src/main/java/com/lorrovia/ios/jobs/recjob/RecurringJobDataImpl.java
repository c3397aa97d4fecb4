package com.lorrovia.ios.jobs.recjob;

import com.lorrovia.ios.common.AttributeReader;
import com.lorrovia.ios.common.DateWrapper;
import com.lorrovia.ios.common.TimeWrapper;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.UserNameUtil;

import java.util.Date;
import java.util.HashMap;

/**
 * DTO that represents a recurring job's data.
 */
public class RecurringJobDataImpl implements RecurringJobData {

	/**
	 * These are inclusive bounds for setStatus and setGracePeriod. A value outside them throws
	 * IllegalValueException, and null is always accepted as unset.
	 */
	public static final int MIN_STATUS = 0;
	public static final int MAX_STATUS = 1;
	public static final int MIN_GRACE_PERIOD = 0;
	public static final int MAX_GRACE_PERIOD = 99;

	private String m_jobOwner;
	private Integer  m_sequenceNumber;
	private String m_jobName;
	private String m_jobQueue;

	private StdConst.RecurringJobFrequency m_frequency;
	private DateWrapper m_startDate;
	private TimeWrapper m_startTime;
	private DateWrapper m_stopDate;
	private DateWrapper m_nextRunDate;
	private DateWrapper m_lastSubmitDate;

	private Integer m_gracePeriod;
	private StdConst.RecurringJobLateFlag m_lateFlag;
	private Integer m_status;

	public RecurringJobDataImpl(){}

	/**
	 * The copy goes through the setters, so every value is checked again and each date is parsed
	 * again from its string form. The enums are passed as their ordinal, so the copy depends on
	 * getValue(Integer) mapping an ordinal back to the same constant.
	 */
	public RecurringJobDataImpl(RecurringJobData _recurringJobData){
		this.setFrequency(_recurringJobData.getFrequency()!=null ? _recurringJobData.getFrequency().ordinal() : null);
		this.setGracePeriod(_recurringJobData.getGracePeriod());
		this.setJobName(_recurringJobData.getJobName());
		this.setJobOwner(_recurringJobData.getJobOwner());
		this.setJobQueue(_recurringJobData.getJobQueue());
		// Dates and the time are copied as strings. A string that DateWrapper or TimeWrapper
		// cannot parse makes this constructor throw IllegalValueException. A null or empty string
		// leaves the field null.
		this.setLastSubmitDate(_recurringJobData.getLastSubmitDateString());
		this.setLateFlag(_recurringJobData.getLateFlag()!=null ? _recurringJobData.getLateFlag().ordinal() : null);
		this.setNextRunDate(_recurringJobData.getNextRunDateString());
		this.setSequenceNumber(_recurringJobData.getSequenceNumber());
		this.setStartDate(_recurringJobData.getStartDateString());
		this.setStartTime(_recurringJobData.getStartTimeString());
		this.setStatus(_recurringJobData.getStatus());
		this.setStopDate(_recurringJobData.getStopDateString());
		return;
	}

	/**
	 *   Returns the job owner.
	 *
	 *  @return job owner
	 */
	public String getJobOwner(){
		return m_jobOwner;
	}

	/**
	 *   Get the sequence number for this job.
	 *
	 *  @return  sequence number
	 */
	public Integer getSequenceNumber(){
		return m_sequenceNumber;
	}

	/**
	 *   Returns the job name.
	 *
	 *  @return job name
	 */
	public String getJobName(){
		return m_jobName;
	}

	/**
	 *   Returns the job queue.
	 *
	 *  @return job queue
	 */
	public String getJobQueue(){
		return m_jobQueue;
	}

	/**
	 *   Returns the job status (0 or 1).
	 *
	 * @return Status
	 */
	 public Integer getStatus(){
	 	return m_status;
	 }

	/**
	 *   Returns length of grace period.
	 *
	 *  @return grace period
	 */
	public Integer getGracePeriod(){
		return m_gracePeriod;
	 }


	/**
	   Returns the date to start running this job.
	   *
	   *  @return start date
	*/
	public Date getStartDateDate(){
		return (m_startDate != null ? m_startDate.getDateDate() : null);
	}

	/**
	   Returns the date to start running this job.
	   *
	   *  @return start date
	*/
	public String getStartDateString(){
		return (m_startDate != null ? m_startDate.getDateString() : null);
	}

	/**
	   Returns the daily time to run this job.
	   *
	   *  @return run time
	*/
	public Date getStartTimeDate(){
		return (m_startTime != null ? m_startTime.getTimeDate() : null);
	}

	/**
	   Returns the daily time to run this job.
	   *
	   *  @return run time
	*/
	public String getStartTimeString(){
		return (m_startTime != null ? m_startTime.getTimeString() : null);
	}

	/**
	   Returns the date to stop running this job.
	   *
	   *  @return stop date
	*/
	public Date getStopDateDate(){
		return (m_stopDate != null ? m_stopDate.getDateDate() : null);
	}

	/**
	   Returns the date to stop running this job.
	   *
	   *  @return stop date
	*/
	public String getStopDateString(){
		return (m_stopDate != null ? m_stopDate.getDateString() : null);
	}

	/**
	   Returns the next date this job will run.
	   *
	   *  @return next run date
	*/
	public Date getNextRunDateDate(){
		return (m_nextRunDate != null ? m_nextRunDate.getDateDate() : null);
	}

	/**
	   Returns the next date this job will run.
	   *
	   *  @return next run date
	*/
	public String getNextRunDateString(){
		return (m_nextRunDate != null ? m_nextRunDate.getDateString() : null);
	}

	/**
	   Returns the last date this job was run.
	   *
	   *  @return last submit date
	*/
	public Date getLastSubmitDateDate(){
		return (m_lastSubmitDate != null ?  m_lastSubmitDate.getDateDate() : null);
	}

	/**
	   Returns the last date this job was run.
	   *
	   *  @return last submit date
	*/
	public String getLastSubmitDateString(){
		return (m_lastSubmitDate != null ?  m_lastSubmitDate.getDateString() : null);
	}

	/**
	   Returns the handling for a late job.
	   *
	   * @return LateFlag
	*/
	public StdConst.RecurringJobLateFlag getLateFlag(){
	 	return m_lateFlag;
	}

	/**
	 *   Returns the frequency of this job.
	 *
	 * @return frequency
	 */

	public StdConst.RecurringJobFrequency getFrequency() {
		return m_frequency;
	}

	/**
	 *   Set the job owner .
	 *
	 * @param jobOwner job owner id
	 */

	public void setJobOwner(String _jobOwner){
		m_jobOwner = _jobOwner;
		return;
	}

	/**
	 *   Set the job name.
	 *
	 * @param jobName job name
	 */

	public void setJobName(String _jobName){
		m_jobName = _jobName;
		return;
	}

	/**
	 *   Set the job queue.
	 *
	 * @param jobQueue job queue
	 */

	public void setJobQueue(String _jobQueue){
		m_jobQueue = _jobQueue;
		return;
	}

	/**
	 *   Set the job number.
	 *
	 * @param sequenceNumber job sequence number
	 */

	public void setSequenceNumber(Integer _sequenceNumber){
		// Null clears the value and zero is accepted. A negative number throws and leaves the
		// previous value in place.
		if (_sequenceNumber != null) {
			if (_sequenceNumber.intValue() < 0) {
				String sequenceNumStr = _sequenceNumber != null ? _sequenceNumber.toString() : "";
				throw new IllegalValueException(StdParm.SequenceNumber.id, sequenceNumStr,
						"RecurringJobDataImpl:" + "setSequenceNumber(): Sequence number can't be negative.");
			}
			m_sequenceNumber = _sequenceNumber;
		} else {
			m_sequenceNumber = null;
		}
	}

	/**
	 *   Set the job status.
	 *
	 * @param status Job status
	 */

	public void setStatus(Integer _status){
		// Only 0 and 1 pass this check. For example, 2 or -1 throws, and the old status stays.
		if (_status != null) {
			if (_status.intValue() > RecurringJobDataImpl.MAX_STATUS || _status.intValue() < RecurringJobDataImpl.MIN_STATUS) {
				throw new IllegalValueException(StdParm.jobStatus.id, _status.toString(),
						"RecurringJobDataImpl:" + "setStatus(): Job status must be between " + RecurringJobDataImpl.MIN_STATUS
								+ " and " + RecurringJobDataImpl.MAX_STATUS);
			}
			m_status = _status;
		} else {
			m_status = null;
		}
	}

	/**
	 *   Set the grace period.
	 *
	 * @param gracePeriod Grace period
	 */

	public void setGracePeriod(Integer _gracePeriod){
		// The range is 0 to 99 inclusive. For example, 99 is stored and 100 throws, keeping the
		// previous value.
		if (_gracePeriod != null) {
			if (_gracePeriod.intValue() > RecurringJobDataImpl.MAX_GRACE_PERIOD || _gracePeriod.intValue() < RecurringJobDataImpl.MIN_GRACE_PERIOD) {
				throw new IllegalValueException(StdParm.GracePeriod.id, _gracePeriod.toString(),
						"RecurringJobDataImpl:" + "setGracePeriod(): Grace period must be between " + RecurringJobDataImpl.MIN_GRACE_PERIOD
								+ " and " + RecurringJobDataImpl.MAX_GRACE_PERIOD);
			}
			m_gracePeriod = _gracePeriod;
		} else {
			m_gracePeriod = null;
		}
	}

	/**
	   Set the handling for a late job.
	   *
	   * @param LateFlag
	*/
	public void setLateFlag(Integer _lateFlag){
		// The conversion is left entirely to getValue. This setter applies no range check of its
		// own and stores whatever getValue returns.
		m_lateFlag = StdConst.RecurringJobLateFlag.getValue(_lateFlag);
	}

	/**
	   Set the handling for a late job.
	   *
	   * @param LateFlag
	*/
	public void setLateFlag(String _lateFlag){
		m_lateFlag = StdConst.RecurringJobLateFlag.getValue(_lateFlag);
	}

	/**
	 *   Set the frequency of this job.
	 *
	 * @param frequency frequency
	 */
	public void setFrequency(String _frequency) {
		m_frequency = StdConst.RecurringJobFrequency.getValue(_frequency);
		return;
	}

	/**
	 *   Set the frequency of this job.
	 *
	 * @param frequency frequency
	 */
	public void setFrequency(Integer _frequency) {
		m_frequency = StdConst.RecurringJobFrequency.getValue(_frequency);
		return;
	}

	/**
	   Set the date to start running this job.
	   *
	   *  @param startDate
	*/
	public void setStartDate(String _startDate){
		// Null and the empty string both clear the date. Any other text must parse as a
		// DateWrapper; otherwise IllegalValueException is thrown with the ParseException as its
		// cause, and the old date is kept.
		if (_startDate != null && !_startDate.equals("")) {
			try {
				m_startDate = new DateWrapper(_startDate);
			} catch (java.text.ParseException pe) {
				throw new IllegalValueException(StdParm.StartDate.id, _startDate,
						"RecurringJobDataImpl:" + "setStartDate(): " + "Illegal format for start date.", pe);
			}
		} else {
			m_startDate = null;
		}
	}

	/**
	   Set the daily time to run this job.
	   *
	   *  @param runTime
	*/
	public void setStartTime(String _startTime){
		// Null and the empty string both clear the time. Otherwise the text must parse as a
		// TimeWrapper, or IllegalValueException is thrown.
		if (_startTime != null && !_startTime.equals("")) {
			try {
				m_startTime = new TimeWrapper(_startTime);
			} catch (java.text.ParseException pe) {
				throw new IllegalValueException(StdParm.RunTime.id, _startTime,
						"RecurringJobDataImpl:" + "setStartTime(): " + "Illegal format for start time.", pe);
			}
		} else {
			m_startTime = null;
		}
	}

	/**
	   Set the date to stop running this job.
	   *
	   *  @param stopDate
	*/
	public void setStopDate(String _stopDate){
		// This follows the same rules as setStartDate: empty or null clears the date, and
		// unparsable text throws.
		if (_stopDate != null && !_stopDate.equals("")) {
			try {
				m_stopDate = new DateWrapper(_stopDate);
			} catch (java.text.ParseException pe) {
				throw new IllegalValueException(StdParm.StopDate.id, _stopDate,
						"RecurringJobDataImpl:" + "setStopDate(): " + "Illegal format for stop date.", pe);
			}
		} else {
			m_stopDate = null;
		}
	}

	/**
	   Set the next date this job will run.
	   *
	   *  @param nextRunDate
	*/
	public void setNextRunDate(String _nextRunDate){
		// This follows the same rules as setStartDate: empty or null clears the date, and
		// unparsable text throws.
		if (_nextRunDate != null && !_nextRunDate.equals("")) {
			try {
				m_nextRunDate = new DateWrapper(_nextRunDate);
			} catch (java.text.ParseException pe) {
				throw new IllegalValueException(StdParm.NextRunDate.id, _nextRunDate,
						"RecurringJobDataImpl:" + "setNextRunDate(): " + "Illegal format for nextRunDate.", pe);
			}
		} else {
			m_nextRunDate = null;
		}
	}

	/**
	   Set the last date this job was run.
	   *
	   *  @param lastSubmitDate
	*/
	public void setLastSubmitDate(String _lastSubmitDate){
		// This follows the same rules as setStartDate: empty or null clears the date, and
		// unparsable text throws.
		if (_lastSubmitDate != null && !_lastSubmitDate.equals("")) {
			try {
				m_lastSubmitDate = new DateWrapper(_lastSubmitDate);
			} catch (java.text.ParseException pe) {
				throw new IllegalValueException(StdParm.LastSubmitDate.id, _lastSubmitDate,
						"RecurringJobDataImpl:" + "setLastSubmitDate(): " + "Illegal format for lastSubmitDate.", pe);
			}
		} else {
			m_lastSubmitDate = null;
		}
	}

	/**
	   Factory method to create an instance of a DTO from Attributes.
	   *
	   * @param _attributes Attributes
	   * @return recurring job data
	*/

	public static RecurringJobData createRecurringJobDTO(
			AttributeReader _attributes) {
		// A new instance is always filled here. If any attribute is invalid, the exception
		// propagates and no object is returned.
		RecurringJobDataImpl recurringJob = new RecurringJobDataImpl();
		createRecurringJobDTO(recurringJob, _attributes);
		return recurringJob;
	}

	/**
	   Factory method to modify a DTO instance from Attributes.
	   *
	   * @param _recJob DTO to fill
	   * @param _attributes Attributes
	*/

	public static void createRecurringJobDTO(RecurringJobDataImpl _recJob,
			AttributeReader _attributes) {
		// The setters run in this order and stop at the first invalid value. When this method
		// fills an existing DTO, earlier fields may already be overwritten by then. The owner goes
		// through UserNameUtil only when present; a missing owner is stored as null.
		_recJob.setJobOwner(_attributes.getString(StdParm.JobOwner.id) != null ? UserNameUtil.getEnvOSIdFromDomainId(_attributes.getString(StdParm.JobOwner.id)) : null);
		_recJob.setJobQueue(_attributes.getString(StdParm.JobQueue.id));
		_recJob.setJobName(_attributes.getString(StdParm.JobName.id));
		// the frequency may come as a number or as a code
		try {
			// Any IllegalValueException thrown inside this try triggers the retry with the String
			// form. That includes one raised by setFrequency itself, not only one raised by
			// getInteger.
			_recJob.setFrequency(_attributes.getInteger(StdParm.Frequency.id));
		} catch (IllegalValueException iv) {
			_recJob.setFrequency(_attributes.getString(StdParm.Frequency.id));
		}
		_recJob.setGracePeriod(_attributes.getInteger(StdParm.GracePeriod.id));
		_recJob.setSequenceNumber(_attributes
				.getInteger(StdParm.SequenceNumber.id));

		try {
			// The late flag is read the same way: first as a number, then as a String if the
			// numeric read throws IllegalValueException.
			_recJob.setLateFlag(_attributes.getInteger(StdParm.LateFlag.id));
		} catch (IllegalValueException iv) {
			_recJob.setLateFlag(_attributes.getString(StdParm.LateFlag.id));
		}
		_recJob.setStatus(_attributes.getInteger(StdParm.jobStatus.id));
		_recJob.setStartDate(_attributes.getString(StdParm.StartDate.id));
		_recJob.setStartTime(_attributes.getString(StdParm.RunTime.id));
		_recJob.setStopDate(_attributes.getString(StdParm.StopDate.id));
		_recJob.setNextRunDate(_attributes.getString(StdParm.NextRunDate.id));
		_recJob
				.setLastSubmitDate(_attributes.getString(StdParm.LastSubmitDate.id));
	}


	/**
	 * This overloads equals rather than overriding equals(Object). Collections and callers that
	 * hold an Object therefore never reach it, and hashCode is not tied to it. m_status is not
	 * part of the comparison.
	 */
	public boolean equals(RecurringJobData _aRecurringJobData) {
		if (m_gracePeriod != null) {
			if (!m_gracePeriod.equals(_aRecurringJobData.getGracePeriod()))
				return false;
		} else if (_aRecurringJobData.getGracePeriod() != null)
			return false;

		if (m_frequency != null) {
			if (!m_frequency.equals(_aRecurringJobData.getFrequency()))
				return false;
		} else if (_aRecurringJobData.getFrequency() != null)
			return false;

		if (m_jobName != null) {
			if (_aRecurringJobData.getJobName() == null || !m_jobName.toUpperCase().trim().equals(
					_aRecurringJobData.getJobName().toUpperCase().trim()))
				return false;
		} else if (_aRecurringJobData.getJobName() != null)
			return false;

		if (m_jobOwner != null) {
			if (!m_jobOwner.equals(_aRecurringJobData.getJobOwner()))
				return false;
		} else if (_aRecurringJobData.getJobOwner() != null)
			return false;

		if (m_jobQueue != null) {
			if (!m_jobQueue.equalsIgnoreCase(
					_aRecurringJobData.getJobQueue()))
				return false;
		} else if (_aRecurringJobData.getJobQueue() != null)
			return false;

		// Dates are compared by their parsed Date value, not by their string form. A wrapper whose
		// Date is null counts the same as an absent date.
		if (m_lastSubmitDate != null && m_lastSubmitDate.getDateDate() != null) {
			if (!m_lastSubmitDate.getDateDate().equals(
					_aRecurringJobData.getLastSubmitDateDate()))
				return false;
		} else if (_aRecurringJobData.getLastSubmitDateDate() != null)
			return false;

		if (m_lateFlag != null) {
			if (!m_lateFlag.equals(_aRecurringJobData.getLateFlag()))
				return false;
		} else if (_aRecurringJobData.getLateFlag() != null)
			return false;

		if (m_nextRunDate != null && m_nextRunDate.getDateDate() != null) {
			if (!m_nextRunDate.getDateDate().equals(
					_aRecurringJobData.getNextRunDateDate()))
				return false;
		} else if (_aRecurringJobData.getNextRunDateDate() != null)
			return false;

		if (m_sequenceNumber != null) {
			if (!m_sequenceNumber.equals(_aRecurringJobData.getSequenceNumber()))
				return false;
		} else if (_aRecurringJobData.getSequenceNumber() != null)
			return false;

		if (m_startDate != null && m_startDate.getDateDate() != null) {
			if (!m_startDate.getDateDate().equals(
					_aRecurringJobData.getStartDateDate()))
				return false;
		} else if (_aRecurringJobData.getStartDateDate() != null)
			return false;

		// The start time is compared by the Date from TimeWrapper, with the same null handling as
		// the dates.
		if (m_startTime != null && m_startTime.getTimeDate() != null) {
			if (!m_startTime.getTimeDate().equals(
					_aRecurringJobData.getStartTimeDate()))
				return false;
		} else if (_aRecurringJobData.getStartTimeDate() != null)
			return false;

		if (m_stopDate != null && m_stopDate.getDateDate() != null) {
			if (!m_stopDate.getDateDate().equals(
					_aRecurringJobData.getStopDateDate()))
				return false;
		} else if (_aRecurringJobData.getStopDateDate() != null)
			return false;

		return true;
	}

	/**
	   Returns the content of this object in form of name-value pairs
	   suitable for logging.
	   *
	               *  @return String of name-value pairs.
	*/
	public String toString()
	{
		// An unset field is stored as a null value, which HashMap permits, so every key appears in
		// the log text.
		HashMap<String, String> members = new HashMap<String, String>();
	     	members.put(StdParm.JobOwner.id, m_jobOwner);
	     	members.put(StdParm.JobName.id, m_jobName);
	     	members.put(StdParm.JobQueue.id, m_jobQueue);
	     	members.put(StdParm.SequenceNumber.id, m_sequenceNumber!=null ? m_sequenceNumber.toString() : null);
	     	members.put(StdParm.Frequency.id, m_frequency!=null ? m_frequency.toString() : null);
	    	members.put(StdParm.StartDate.id, m_startDate != null?m_startDate.getDateString() : null);
	    	members.put(StdParm.RunTime.id, m_startTime != null?m_startTime.getTimeString() : null);
	    	members.put(StdParm.StopDate.id, m_stopDate != null?m_stopDate.getDateString() : null);
	    	members.put(StdParm.NextRunDate.id, m_nextRunDate != null?m_nextRunDate.getDateString() : null);
	    	members.put(StdParm.LastSubmitDate.id, m_lastSubmitDate != null?m_lastSubmitDate.getDateString() : null);
	    	members.put(StdParm.GracePeriod.id, m_gracePeriod != null?m_gracePeriod.toString() : null);
	    	members.put(StdParm.LateFlag.id, m_lateFlag != null?m_lateFlag.toString() : null);
	    	members.put("Status", m_status != null?m_status.toString() : null);
	    	
		return LoggingHelper.formatParameterMap(members);
	}
}
