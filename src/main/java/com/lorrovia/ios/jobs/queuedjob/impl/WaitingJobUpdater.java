package com.lorrovia.ios.jobs.queuedjob.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.BatchUserSecuredException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.jobs.queuedjob.ChangeQueuedJobData;
import com.lorrovia.ios.jobs.queuedjob.ChangeQueuedJobDataImpl;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobDataImpl;
import com.lorrovia.ios.jobs.queuedjob.impl.dao.QueuedJobDAO;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.lawsec.db.DBThinUtils;
import com.lorrovia.lawsec.util.LocalizedException;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Updates a waiting job instance in IOS from data passed to IOS by
 * web/native clients, via JobScheduler.
 */
public class WaitingJobUpdater {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/queuedjob/impl/Attic/WaitingJobUpdater.java,v 1.1.4.1.2.13 2008/09/19 03:38:24 builduser Exp $";

    private static final Log log = LogFactory.getLog(WaitingJobUpdater.class);

	/**
	 * The change request from the client code invoking this class.
	 */
	private ChangeQueuedJobDataImpl m_queuedJobData;

	/**
	 * The requested values of the job's fields. Obtained from the
	 * queuedJobData object.
	 */
	private QueuedJobDataImpl requestedValues;

	/**
	 * Contains the updated version of the data that is passed to the DAO.
	 */
	private QueuedJobDataImpl updatedData;

	/**
	 * Contains the user profile of the user calling this class' services
	 */
	private UserProfile m_userProfile;

	/**
	 * Contains the resource manager ID associated with the transaction in this
	 * class.
	 */
	private String m_rmid;

	/**
	 * The IOS Security Runtime object which is used for checking security
	 * parameters of jobs and job queues.
	 */
	private IosSecurityRuntime iosSecRuntime;

	/**
	 * Constructor for the WaitingJobUpdater class. Initializes the fields of
	 * the class.
	 * <p>
	 * 
	 * @param _queuedJobData
	 *            ChangeQueuedJobData parameter
	 * @param _userProfile
	 *            UserProfile object
	 */
	public WaitingJobUpdater(ChangeQueuedJobData _queuedJobData,
			UserProfile _userProfile) {
		// The casts require the Impl classes; any other implementation fails here with
		// ClassCastException.
		this.m_queuedJobData = (ChangeQueuedJobDataImpl) _queuedJobData;
		this.requestedValues = (QueuedJobDataImpl) _queuedJobData
				.getCurrentData();
		this.updatedData = (QueuedJobDataImpl) _queuedJobData.getUpdatedData();
		this.m_userProfile = _userProfile;
		try {
			// The user id serves both as the transaction resource id and as the SubmitUser
			// reported on security exceptions.
			m_rmid = m_userProfile.getId();
		} catch (AgentException ae) {
			// Converted so that construction throws only unchecked exceptions.
			throw AgentExceptionConversionUtil.convertAgentException(ae,
					"WaitingJobUpdater: ");
		}
		this.iosSecRuntime = IosSecurityFactory.getInstance();
	}

	/**
	 * Runs the WaitingJobUpdater class to update a waiting job on the
	 * scheduler.
	 * <p>
	 * 
	 * @return String
	 */
	public String updateWaitingJob() {
		// Guarded so that the toString calls on the job data are skipped when debug logging is
		// off.
		if (log.isDebugEnabled()){
			log.debug("updateWaitingJob(): processing request");
			String logStr = LoggingHelper.formatHeader("CURRENT QUEUED JOB DATA")
					+ (this.requestedValues != null ? this.requestedValues.toString() : "    null");
			log.debug("updateWaitingJob(): " + logStr);
			logStr = LoggingHelper.formatHeader("UPDATED QUEUED JOB DATA")
					+ (this.updatedData != null ? this.updatedData.toString() : "    null");
			log.debug("updateWaitingJob(): " + logStr);
		}
		
		/*
		 * Validate the request which are the parameters passed to the calling
		 * method.
		 */
		if (log.isDebugEnabled())
			log.debug("updateWaitingJob(): validating parameters");
		validateRequestParms();

		if (log.isDebugEnabled())
		     log
			     .debug("updateWaitingJob(): populating updated queued job dto");

		/*
		 * Retrieve the current queued job data from the scheduler; and then
		 * validate the change against the current data: start date/time,
		 * job owner/queue security and job status.
		 */
		QueuedJobData queuedJob = null;
		// The read is committed on its own, so the security and status checks below run outside
		// any transaction, against data that may change before the update.
		TransactionController.begin(this.m_rmid);
		try {
			QueuedJobDAO queuedJobDAO = DAOFactory.getQueuedJobDAO();
			queuedJob = queuedJobDAO.getQueuedJobData(this.requestedValues
					.getJobNumber());
			TransactionController.commit();
		} catch (RuntimeException re) {
			// Rolls back before rethrowing so that no transaction is left open on failure.
			TransactionController.rollback();
			throw re;
		}
		// Must run before the start date is copied below: when only a start time is known, this
		// writes today's date into requestedValues, and the copy step then carries it into
		// updatedData.
		validateStartDateTime(queuedJob);

		/*
		 * Check batch user security for the job owner and job security for
		 * the job.
		 */
		try {
			if (log.isDebugEnabled())
				log.debug("updateWaitingJob(): validating security");
			// Both checks use the owner and name stored on the job, not anything from the request.
			if (this.iosSecRuntime.isBatchUserSecured(
					queuedJob.getJobOwner(), this.m_userProfile).isNoAccess()) {
				BatchUserSecuredException bus = new BatchUserSecuredException(
						this.m_rmid, "WaitingJobUpdater:updateWaitingJob():"
								+ "user is secured");
				bus.addProperty(StdParm.JobName.id, queuedJob.getJobName());
				bus.addProperty(StdParm.JobOwner.id, queuedJob.getJobOwner());
				throw bus;
			}

			if (this.iosSecRuntime.isJobSecured(queuedJob.getJobName(),
					queuedJob.getJobOwner(), this.m_userProfile).isNoAccess()) {
				SecurityViolationException sve = new SecurityViolationException(
						"Job", "WaitingJobUpdater:updateWaitingJob():"
								+ "job is secured");
				sve.addProperty(StdParm.JobName.id, queuedJob.getJobName());
				sve.addProperty(StdParm.JobOwner.id, queuedJob.getJobOwner());
				sve.addProperty(StdParm.SubmitUser.id, this.m_rmid);
				throw sve;
			}
		} catch (IosSecurityException se) {
			// A failure while checking security denies the change instead of letting it through.
			SecurityViolationException sve = new SecurityViolationException(
					"Unsure", "WaitingJobUpdater:updateWaitingJob():"
							+ "Problem was found testing security.", se);
			sve.addProperty(StdParm.JobName.id, queuedJob.getJobName());
			sve.addProperty(StdParm.JobOwner.id, queuedJob.getJobOwner());
			sve.addProperty(StdParm.SubmitUser.id, this.m_rmid);
			throw sve;
		}

		/*
		 * Grab the current job queue and check security for it.
		 */
		String currentJobQueue = queuedJob.getJobQueue();
		// The user needs access to the queue the job is in now, even if the request does not move
		// it, as well as to any new queue.
		if (currentJobQueue != null && !"".equals(currentJobQueue))
			checkJobQueueSecurity(currentJobQueue);

		/*
		 * If no queue or blank queue was passed in, no updates have been
		 * requested to the job queue. If one was passed in and it is not blank,
		 * an update to the job queue field has been requested. First we check
		 * it for security, then we set it for updates.
		 */
		String jobQueue = this.requestedValues.getJobQueue();
		if (jobQueue != null && jobQueue.trim().length() > 0) {
			checkJobQueueSecurity(jobQueue);
			if (jobQueue != null && jobQueue.trim().length() > 0)
				this.updatedData.setJobQueue(jobQueue);
		}

		/*
		 * Copy the requested start date and time, if given, into the update
		 * data. A value that cannot be parsed is reported as an illegal value.
		 */
		String startDate = this.requestedValues.getStartDateString();
		try {
			if (startDate != null)
				this.updatedData.setStartDate(startDate);
		} catch (ParseException e) {
			// The raw unparsed string is kept on the exception so the client can see which value
			// was rejected.
			throw new IllegalValueException(StdParm.StartDate.id, startDate,
					"WaitingJobUpdater:  could not parse the requested startDate", e);
		}
		
		String startTime = this.requestedValues.getStartTimeString();
		try {
			if (startTime != null)
				this.updatedData.setStartTime(startTime);
		} catch (ParseException e) {
			throw new IllegalValueException(StdParm.StartTime.id, startTime,
					"WaitingJobUpdater:  could not parse the requested startTime", e);
		}

		/*
		 * Job Status
		 * Without a requested status change, make sure the current job status code is
		 * between 30-59, which is the code for a waiting job. Otherwise
		 * validate the requested status change.
		 */
		StdConst.JobStatus requestedStatus = this.requestedValues.getJobStatus();
		StdConst.JobStatus currentStatus =  queuedJob.getJobStatus();
		// The waiting-range check applies when no status or the current one is requested; a status
		// change is checked by validateJobStatus instead, which accepts only waiting statuses.
		if (requestedStatus == null || requestedStatus == currentStatus) {
			// The range includes waiting and excludes recurringSkipped.
			if ((currentStatus.toInt() < StdConst.JobStatus.waiting.toInt())
					|| (currentStatus.toInt() >= StdConst.JobStatus.recurringSkipped
							.toInt())) {
				StringBuffer msg = new StringBuffer(
						"WaitingJobUpdater:updateWaitingJob(): ");
				msg.append(StdParm.jobStatus.id).append(
						" must in one of the waiting statuses (30-59)");
				throw new IllegalValueException(StdParm.jobStatus.id,
						currentStatus.toString(), msg.toString());
			}
		} else {
			validateJobStatus(queuedJob);
			// Set only after validateJobStatus has accepted the transition.
			this.updatedData.setJobStatus(requestedStatus);
		}

		/*
		 * Pass the update data to the DAO, then refresh the change object with
		 * the stored data so it is available to the caller.
		 */
		TransactionController.begin(m_rmid);
		try {
			QueuedJobDAO dao = DAOFactory.getQueuedJobDAO();
			if (log.isDebugEnabled())log.debug("updateWaitingJob(): updating queued job");
			dao.updateQueuedJob(this.updatedData);
			// Re-read inside the same transaction so the caller gets the values as stored, not as
			// sent.
			this.m_queuedJobData.setUpdatedData((QueuedJobDataImpl) dao
					.getQueuedJobData(this.updatedData.getJobNumber()));

			TransactionController.commit();
			return "Waiting Job Updated";
		} catch (RuntimeException re) {
			TransactionController.rollback();
			throw re;
		}

	}
    
	/**
	 * Checks job queue name for security
	 * 
	 * @param jobQueue
	 */
	private void checkJobQueueSecurity(String jobQueue) {
		if (log.isDebugEnabled())
			log
					.debug("checkJobQueueSecurity(): validating jobQueue security; jobQueue="
							+ jobQueue);
		if (jobQueue == null || jobQueue.trim().length() <= 0)
			return;
		try {
			// Any result other than no access lets the queue be used.
			if (this.iosSecRuntime.isJobQueueSecured(jobQueue, this.m_userProfile)
					.isNoAccess())
				throw new SecurityViolationException("JOBQUEUE",
						"WaitingJobUpdater:  jobQueue " + jobQueue + " is secured");
		} catch (IosSecurityException e) {
			e.printStackTrace();
			// As with the job check, a failure of the lookup is reported as a secured queue.
			throw new SecurityViolationException("JOBQUEUE",
					"WaitingJobUpdater:  jobQueue " + jobQueue + " is secured", e);
		}
	}

	/**
	 * Checks the validity of the request argument parameters sent from the
	 * client.
	 */
	private void validateRequestParms() {
		/*
		 * jobNumber is first mandatory thing to check for.
		 */
		String jobNumber = this.requestedValues.getJobNumber();
		if (jobNumber == null || jobNumber.trim().equals("")) {
			throw new RequiredParameterMissingException(StdParm.JobNumber.id,
					"WaitingJobUpdater:  Job number is required");
		}
		// Set first because both the DAO update and the re-read after it find the job by this
		// number.
		this.updatedData.setJobNumber(jobNumber);

		/*
		 * Take a look at the job queue.
		 */
		String jobQueue = this.requestedValues.getJobQueue();
		boolean fQueueExists = false;
		if (jobQueue == null || jobQueue.trim().length() == 0) {
			// A blank queue means no queue change, so the existence lookup is skipped.
			return;
		}
		if (log.isDebugEnabled())
			log.debug("validateRequestParms(): validating jobQueue");
		try {

			// A null list, like a failed lookup, ends in RecordNotFoundException.
			String[] queList = DBThinUtils.getJobQueues();
			if (queList != null) {
				for (String queue : queList) {
					// The match ignores case, but the queue is later stored as the client typed
					// it, not in the listed spelling.
					if (queue.equalsIgnoreCase(jobQueue)) {
						fQueueExists = true;
						break;
					}
				}
			}
		} catch (LocalizedException e) {
			// A failed lookup is treated as a missing job queue
			fQueueExists = false;
		}
		if (!fQueueExists) {
			throw new RecordNotFoundException("JOBQUEUE",
					"QueuedJobService.changeWaitingJob: did not find job queue: "
							+ jobQueue);
		}
	}

	/**
	 * Validates the start date and start time for the changed waiting job.
	 * The requested values are used where given, otherwise the current ones.
	 * A start date without a start time throws a
	 * RequiredParameterMissingException; a start time without a start date
	 * gets today's date as start date.
	 * <p/>
	 * 
	 * @param current
	 *            QueuedJobData
	 */
	private void validateStartDateTime(QueuedJobData current) {
		String newStartDate = this.requestedValues.getStartDateString();
		String newStartTime = this.requestedValues.getStartTimeString();

		// These variables would be set to the values incoming with the change
		// request (if not null), or failing that the values from the current
		// job data
		String endStartDate = ((newStartDate != null) ? newStartDate : current
				.getStartDateString());
		String endStartTime = ((newStartTime != null) ? newStartTime : current
				.getStartTimeString());

		if ((endStartDate != null) && (!"".equals(endStartDate))) {
			// Either value may come from the stored job, so a request that sets only a date is
			// rejected when the job has no stored start time.
			if ((endStartTime == null) || ("".equals(endStartTime))) {
				String msg = "validateStartDateTime: "
						+ StdParm.StartTime.id
						+ " must be provided when there is a start date.";
				throw new RequiredParameterMissingException(
						StdParm.StartTime.id, msg);
			}
		}
		// If we don't have a start date, set it to today's date
		if ((endStartDate == null) || ("".equals(endStartDate))) {
			if ((endStartTime != null) && (!"".equals(endStartTime))) {
				// set start date to today's date if date was not provided.
				DateFormat dateFmt = new SimpleDateFormat(
						"yyyyMMdd");
				Date now = new Date(System.currentTimeMillis());
				String todayStr = dateFmt.format(now);
				try {
					// This writes into the request, not into updatedData, so the change takes
					// effect only because the start date is copied from requestedValues after this
					// method returns.
					this.requestedValues.setStartDate(todayStr);
				} catch (ParseException e) {
					throw new RuntimeException("validateStartDateTime: exception"
							+ " occurred while creating today's date.", e);
				}
			} // end if start time is non-null and non-empty
		}
	}

	/**
	 * Validates the job status for the changed waiting job. This method
	 * allows HOLD to WAITING, WAITING to HOLD, and INVALID PARAMETERS to
	 * WAITING or HOLD.
	 * 
	 * <p>
	 * 
	 * @param current
	 *            QueuedJobData
	 */
    private void validateJobStatus(QueuedJobData current) {
        StdConst.JobStatus currentStatus = current.getJobStatus();
        StdConst.JobStatus changeStatus = this.requestedValues.getJobStatus();

        if (changeStatus == null) {
            return;
        }
        // An unchanged status is always accepted, whatever it is.
        if (currentStatus == changeStatus) {
            return;
        }
        if ((currentStatus == StdConst.JobStatus.hold)
                && (changeStatus == StdConst.JobStatus.waiting)) {
            return;
        }
        if ((currentStatus == StdConst.JobStatus.waiting)
                && (changeStatus == StdConst.JobStatus.hold)) {
            return;
        }
        // invalidParameters can move to waiting or hold, but nothing moves back to
        // invalidParameters.
        if ((currentStatus == StdConst.JobStatus.invalidParameters)
                && ((changeStatus == StdConst.JobStatus.waiting)
                    || (changeStatus == StdConst.JobStatus.hold))) {
            return;
        }

        String msg = "validateJobStatus: {0} can be changed from {1} to {2} "
                + "or vice-versa, or from {3} to {1} or {2}.";
        // With the three statuses filled in, the message names the hold/waiting swap and the two
        // ways out of invalidParameters.
        msg = MessageFormat.format(msg, new Object[] {
                StdParm.jobStatus.id, StdConst.JobStatus.hold.toString(),
                StdConst.JobStatus.waiting.toString(),
                StdConst.JobStatus.invalidParameters.toString() });
        throw new IllegalValueException(StdParm.jobStatus.id, changeStatus
                .toString(), msg);
    }
}
