package com.lorrovia.ios.jobs.recjob.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.BatchUserSecuredException;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.jobs.job.JobDataImpl;
import com.lorrovia.ios.jobs.job.impl.dao.JobDAO;
import com.lorrovia.ios.jobs.jobqueue.impl.dao.JobQueueDAO;
import com.lorrovia.ios.jobs.recjob.ChangeRecurringJobData;
import com.lorrovia.ios.jobs.recjob.RecurringJobData;
import com.lorrovia.ios.jobs.recjob.RecurringJobDataImpl;
import com.lorrovia.ios.jobs.recjob.RecurringJobUtil;
import com.lorrovia.ios.jobs.recjob.impl.dao.RecurringJobDAO;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

	/**
	 * This class is used to change a recurring job. The user provides
	 * the current data and the updated data. Only required fields
	 * values and the fields that should be changed are specified.
	 */
	public class RecurringJobUpdater {
		/**
		* @(#) WHAT string.
		*/
		static public final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/recjob/impl/Attic/RecurringJobUpdater.java,v 1.1.6.1.2.14 2008/09/19 03:41:09 bjones Exp $";
	
		/**
		 * Handler for logging operations.
		 */
		private static final Log log = LogFactory.getLog(RecurringJobUpdater.class);
		/**
		 * The RMID for the session. Obtained from the UserProfile.
		 */
		private String m_rmid;
		/**
		 * RecurringJobData data with represents the current database values that should
		 * be updated.
		 */
		private RecurringJobData m_currentRecurringJobData;
		/**
		 * RecurringJobDataImpl data with represents the updated values that should
		 * be placed onto the database.
		 */
		private RecurringJobDataImpl m_updatedRecurringJobData;
		/**
		 * The UserProfile of the entity making the request.
		 */
		private UserProfile m_userProfile;

		/**
		 * IOS Security runtime used to secure request.
		 */
		private IosSecurityRuntime m_iosSecRuntime;
	
		/**
		 * Create a RecurringJobUpdater to update the recurring job referenced
		 * by the current data. The updated data represents the values that will
		 * be placed onto the recurring job.
		 * @param _changeRecurJobData - The current and the updated recurring job data.
		 * @param _userProfile - The current user's data.
		 */
		public RecurringJobUpdater(
				ChangeRecurringJobData _changeRecurJobData,
				UserProfile _userProfile) {
			// The current data is kept as given. The updated data is placed in a new
			// RecurringJobDataImpl, which populateUpdatedRecurringJob later fills in with current
			// values.
			m_currentRecurringJobData = _changeRecurJobData.getCurrentData();
			m_updatedRecurringJobData = new RecurringJobDataImpl(_changeRecurJobData.getUpdatedData());
			m_userProfile = _userProfile;
		}
	
		/**
		 * Update the recurring job referenced by the current data. If a field
		 * of the updated data is not provided, the current value is kept. If a
		 * new value is provided, the field will be updated.
		 * @return The updated recurring job information.
		 */
		public RecurringJobData updateRecurringJob() {
			if (log.isDebugEnabled()) {
	
				log.debug("updateRecurringJob(): processing request");
	
				String logStr =
					LoggingHelper.formatHeader("CURRENT RECURRING JOB DATA") +
					(m_currentRecurringJobData != null ?
						m_currentRecurringJobData.toString() : "null");
				log.debug("updateRecurringJob(): " + logStr);

				logStr =
					LoggingHelper.formatHeader("UPDATED RECURRING JOB DATA") +
					(m_updatedRecurringJobData != null ?
						m_updatedRecurringJobData.toString() : "null");
				log.debug("updateRecurringJob(): " + logStr);
			}
			// This is cleared so that a failed lookup below leaves no rmid from an earlier call on
			// this object.
			m_rmid = null;

			// This is checked before getId so a missing profile is reported as such rather than as
			// a NullPointerException.
			if(m_userProfile == null)
			{
				throw new ComponentNotFoundException(
					"UserProfile",
					"RecurringJobUpdater:updateRecurringJob(): UserProfile not found.");
			}
			try
			{
				m_rmid = m_userProfile.getId();
				// An empty rmid counts as missing. This exception is not an AgentException, so the
				// catch below passes it through.
				if ((m_rmid == null) || ("".equals(m_rmid)))
					throw new ComponentNotFoundException("RMID", "RecurringJobUpdater:updateRecurringJob(): Rmid not found.");
			}
			catch(AgentException ae)
			{
				throw AgentExceptionConversionUtil.convertAgentException(ae, "RecurringJobUpdater:updateRecurringJob(): ");
			}

			if (log.isDebugEnabled()) {
				log.debug("updateRecurringJob(): validating parameters");
			}
			// Required fields of the current data are checked before security, because the
			// security calls use its owner and job name.
			checkRequiredFields();

			// ****************************************
			// SECURITY VALIDATION
			// ****************************************
			try {
				if (log.isDebugEnabled()) {
					log.debug("updateRecurringJob(): validating security");
				}
				// Both checks use the current job's owner and name. The owner check runs first, so
				// a secured owner is reported as BatchUserSecuredException even if the job is
				// secured too.
				m_iosSecRuntime = IosSecurityFactory.getInstance();
				// Determine if the current user can perform the indicated
				// action on the current job.
			
				// First determine if the job owner is secured from the user.
			
				if (m_iosSecRuntime.isBatchUserSecured(m_currentRecurringJobData.getJobOwner(), m_userProfile).isNoAccess()) {
						BatchUserSecuredException bus = new BatchUserSecuredException(
								m_rmid,
								"RecurringJobUpdater:updateRecurringJob():user is secured");
						bus.addProperty(StdParm.JobName.id, m_currentRecurringJobData.getJobName());
						bus.addProperty(StdParm.JobOwner.id, m_currentRecurringJobData.getJobOwner());
						throw bus;
				}
			
				// Then determine if the job itself is secured from the user.
				if (m_iosSecRuntime.isJobSecured(m_currentRecurringJobData.getJobName(),
						m_currentRecurringJobData.getJobOwner(),m_userProfile).isNoAccess()) {
					SecurityViolationException sve = new SecurityViolationException(
							"Job",
							"RecurringJobUpdater:updateRecurringJob():job is secured");
					sve.addProperty(StdParm.JobName.id, m_currentRecurringJobData.getJobName());
					sve.addProperty(StdParm.JobOwner.id, m_currentRecurringJobData.getJobOwner());
					sve.addProperty(StdParm.SubmitUser.id, m_rmid);
					throw sve;
				}
			} catch (IosSecurityException se) {
			 	// A failure inside the security runtime is reported as a
			 	// SecurityViolationException of kind Unsure, carrying the job, owner and
			 	// submitting user.
			 	SecurityViolationException sve = new SecurityViolationException(
			 			"Unsure",
			 			"RecurringJobUpdater:updateRecurringJob():Problem was found testing security.",
			 			se);
				sve.addProperty(StdParm.JobName.id, m_currentRecurringJobData.getJobName());
				sve.addProperty(StdParm.JobOwner.id, m_currentRecurringJobData.getJobOwner());
				sve.addProperty(StdParm.SubmitUser.id, m_rmid);
			 	throw sve;
			}
		
			// The transaction begins only after validation and security have passed, so those
			// failures need no rollback.
			TransactionController.begin(m_rmid);
			try {
				if (log.isDebugEnabled()) {
					log.debug("updateRecurringJob(): populating updated recurring job dto");
				}
				// This must run before the equals check. Blank fields are filled from the current
				// data, so an update naming only unchanged values compares equal.
				populateUpdatedRecurringJob(m_rmid);
			
				// skip rest of updates if nothing changed at all
				if (m_updatedRecurringJobData.equals(m_currentRecurringJobData)) {
					if (log.isDebugEnabled()) {
						log.debug("updateRecurringJob(): no changes found, returning");
					}
					TransactionController.commit();
					return m_updatedRecurringJobData;
				}
				// Rule 1:
				// Stop date must not be before start date
				Date startDate = m_updatedRecurringJobData.getStartDateDate();
				Date stopDate = m_updatedRecurringJobData.getStopDateDate();
				// Date.before is strict, so a stop date equal to the start date is accepted. Both
				// dates are present because populateUpdatedRecurringJob fills them from the
				// required current values.
				if (stopDate.before(startDate)) {
					IllegalValueException ive = new IllegalValueException(
							StdParm.StopDate.id,
							m_updatedRecurringJobData.getStopDateString(),
							"RecurringJobUpdater:updateRecurringJob(): Stop date can't " +
									"be before start date.");
					ive.addProperty(StdParm.StartDate.id,
							m_updatedRecurringJobData.getStartDateString());
					throw ive;
				}
			
				// if the next run date was cleared, calculate it again
				if (m_updatedRecurringJobData.getNextRunDateDate() == null) {
					m_updatedRecurringJobData.setNextRunDate(
						RecurringJobUtil.calculateNextRunDate(m_updatedRecurringJobData));
					if (log.isDebugEnabled()) {
						StringBuffer logStr = new StringBuffer();
						logStr.append("updateRecurringJob(): " +
								StdParm.NextRunDate.id);
						logStr.append(" calculated: ");
						logStr.append(
							(m_updatedRecurringJobData.getNextRunDateString() == null?
								"null":
								m_updatedRecurringJobData.getNextRunDateString()));
						log.debug(logStr.toString());
					}
				}
			
				RecurringJobDAO recurringJobDao = DAOFactory.getRecurringJobDAO();
				if (log.isDebugEnabled()) {
					log.debug("updateRecurringJob(): updating recurring job");
				}
				// Both the current and the merged updated data go to the DAO, and the rollback
				// below covers its RuntimeExceptions.
				recurringJobDao.updateRecurringJob(m_currentRecurringJobData, m_updatedRecurringJobData);
			} catch (RuntimeException re) {
				TransactionController.rollback();
				throw re;
			}
			TransactionController.commit();
			return m_updatedRecurringJobData;
		}
	
		/**
		 * Ensures that a caller supplied all the required parameters.
		 *
		 * @throws RequiredParameterMissingException if a required field
		 * 				value is missing.
		 */
		private void checkRequiredFields() {
	
			// Only the current data is checked, in this order, so the first missing field is the
			// one reported. Strings count as missing when null or empty; sequence number,
			// frequency and late flag count as missing only when null.
			if ((m_currentRecurringJobData.getJobOwner()==null) ||
				(m_currentRecurringJobData.getJobOwner().equals("")))
			{
				throw new RequiredParameterMissingException(
					StdParm.JobOwner.id,
					"RecurringJobUpdater:checkRequiredFields(): " +
						"Current Recurring job owner is required.");
			}
			if ((m_currentRecurringJobData.getSequenceNumber()==null))
			{
				throw new RequiredParameterMissingException(
					StdParm.SequenceNumber.id,
					"RecurringJobUpdater:checkRequiredFields(): " +
							"Current Recurring job sequence number " +
								"is required.");
		 	}
			if ((m_currentRecurringJobData.getJobName()==null) ||
				(m_currentRecurringJobData.getJobName().equals("")))
			{
				throw new RequiredParameterMissingException(
					StdParm.JobName.id,
					"RecurringJobUpdater:checkRequiredFields(): " +
						"Current Recurring job name is required.");
			}
			if ((m_currentRecurringJobData.getStartTimeString()==null) ||
				(m_currentRecurringJobData.getStartTimeString().equals("")))
			{
				throw new RequiredParameterMissingException(
					StdParm.RunTime.id,
					"RecurringJobUpdater:checkRequiredFields(): " +
						"Current Recurring job " + StdParm.RunTime.id +
							" is required.");
			}
			if ((m_currentRecurringJobData.getStopDateString()==null) ||
				(m_currentRecurringJobData.getStopDateString().equals("")))
			{
				throw new RequiredParameterMissingException(
					StdParm.StopDate.id,
					"RecurringJobUpdater:checkRequiredFields(): " +
						"Current Recurring job stop date is required.");
			}
			if ((m_currentRecurringJobData.getGracePeriod()==null) ||
				(m_currentRecurringJobData.getGracePeriod().equals("")))
			{
				throw new RequiredParameterMissingException(
					StdParm.GracePeriod.id,
					"RecurringJobUpdater:checkRequiredFields(): " +
						"Current Recurring job grace period is required.");
			}
			if ((m_currentRecurringJobData.getJobQueue()==null) ||
				(m_currentRecurringJobData.getJobQueue().equals("")))
			{
				throw new RequiredParameterMissingException(
					StdParm.JobQueue.id,
					"RecurringJobUpdater:checkRequiredFields(): " +
						"Current Recurring job queue is required.");
			}										
			if (m_currentRecurringJobData.getFrequency()==null)
			{
				throw new RequiredParameterMissingException(
					StdParm.Frequency.id,
					"RecurringJobUpdater:checkRequiredFields(): " +
						"Current Recurring job frequency is required.");
			}										
			if (m_currentRecurringJobData.getLateFlag()==null)
			{
				throw new RequiredParameterMissingException(
					StdParm.LateFlag.id,
					"RecurringJobUpdater:checkRequiredFields(): " +
						"Current Recurring job late flag is required.");
			}										
			if ((m_currentRecurringJobData.getStartDateString()==null) ||
				(m_currentRecurringJobData.getStartDateString().equals("")))
			{
				throw new RequiredParameterMissingException(
					StdParm.StartDate.id,
					"RecurringJobUpdater:checkRequiredFields(): " +
						"Current Recurring job start date is required.");
			}
		}
		/**
		 * Obtains the updated values that should be placed on the recurring job data.
		 * @param rmid The unique identifier of the caller.
		 */
		private void populateUpdatedRecurringJob(String rmid)
		{
			//  If a value is not supplied, the current value is used, otherwise
			//  the supplied value is validated and used. Changing the schedule
			//  clears the next run date so that it is calculated again.

			// Basic restore of fields that cannot be updated.
			m_updatedRecurringJobData.setLastSubmitDate(m_currentRecurringJobData.getLastSubmitDateString());
			// The next run date is restored here first, and the schedule checks below may clear
			// it. That order must stay, or a cleared value would be overwritten.
			m_updatedRecurringJobData.setNextRunDate(m_currentRecurringJobData.getNextRunDateString());
			m_updatedRecurringJobData.setSequenceNumber(m_currentRecurringJobData.getSequenceNumber());
			m_updatedRecurringJobData.setStatus(m_currentRecurringJobData.getStatus());
			// The owner is restored before the job name check, which reads the job under this
			// owner.
			m_updatedRecurringJobData.setJobOwner(m_currentRecurringJobData.getJobOwner());

			// is job name to be update
			if (m_updatedRecurringJobData.getJobName() != null && !m_updatedRecurringJobData.getJobName().equals(""))
			{
				if (log.isDebugEnabled()) {
					log.debug("populateUpdatedRecurringJob(): validating " + StdParm.JobName.id);
				}

				JobDAO jobDao = DAOFactory.getJobDAO();
				try
				{
					JobDataImpl keyJobData = new JobDataImpl();
					keyJobData.setJobOwner(m_updatedRecurringJobData.getJobOwner());
					keyJobData.setJobName(m_updatedRecurringJobData.getJobName());
					jobDao.readJob(keyJobData);
				}
				catch (RecordNotFoundException rnfe)
				{
					throw new IllegalValueException(
							StdParm.JobName.id,
							m_updatedRecurringJobData.getJobName(),
							"RecurringJobUpdater:populateUpdatedRecurringJob(): " +
								"Invalid job name: job does not exist.",
								rnfe);
				}
			}
			else
				m_updatedRecurringJobData.setJobName(m_currentRecurringJobData.getJobName());

			// is job queue to be update
			if (m_updatedRecurringJobData.getJobQueue() != null && !m_updatedRecurringJobData.getJobQueue().equals(""))
			{
				if (log.isDebugEnabled()) {
					log.debug("populateUpdatedRecurringJob(): validating " + StdParm.JobQueue.id);
				}

				JobQueueDAO queueDAO = DAOFactory.getJobQueueDAO();
				String jobQueue = m_updatedRecurringJobData.getJobQueue();
				try
				{
					// A non-empty queue must exist. A missing one is reported as an
					// IllegalValueException carrying the queue name.
					queueDAO.readJobQueue(jobQueue);
				}
				catch (RecordNotFoundException rnfe)
				{
					throw new IllegalValueException(
						StdParm.JobQueue.id,
						jobQueue,
						"RecurringJobUpdater:populateUpdatedRecurringJob(): " +
							"Invalid job queue: job queue does not exist.",
						rnfe);
				}
			}
			else
				m_updatedRecurringJobData.setJobQueue(m_currentRecurringJobData.getJobQueue());

			// A supplied start time, stop date, start date or frequency clears the next run date
			// so updateRecurringJob recalculates it. A null value keeps the current one.
			if (m_updatedRecurringJobData.getStartTimeDate() == null)
				m_updatedRecurringJobData.setStartTime(m_currentRecurringJobData.getStartTimeString());
			else
				m_updatedRecurringJobData.setNextRunDate(null);

			if (m_updatedRecurringJobData.getStopDateDate() == null)
				m_updatedRecurringJobData.setStopDate(m_currentRecurringJobData.getStopDateString());
			else
				m_updatedRecurringJobData.setNextRunDate(null);

			if (m_updatedRecurringJobData.getStartDateDate() == null)
				m_updatedRecurringJobData.setStartDate(m_currentRecurringJobData.getStartDateString());
			else
				m_updatedRecurringJobData.setNextRunDate(null);

			// The current frequency's ordinal is passed, so the current data must carry a
			// frequency, which checkRequiredFields ensures.
			if (m_updatedRecurringJobData.getFrequency() == null)
				m_updatedRecurringJobData.setFrequency(m_currentRecurringJobData.getFrequency().ordinal());
			else
				m_updatedRecurringJobData.setNextRunDate(null);

			// Grace period and late flag do not affect the schedule, so they never clear the next
			// run date.
			if (m_updatedRecurringJobData.getGracePeriod() == null)
				m_updatedRecurringJobData.setGracePeriod(m_currentRecurringJobData.getGracePeriod());

			// This uses the ordinal as frequency does. checkRequiredFields ensures the current
			// late flag is not null.
			if (m_updatedRecurringJobData.getLateFlag() == null)
				m_updatedRecurringJobData.setLateFlag(m_currentRecurringJobData.getLateFlag().ordinal());
		}
	}
