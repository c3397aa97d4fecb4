/*
 * Validates a request to create a recurring job and stores it in one transaction. addRecurringJob
 * resolves the caller's id from the user profile. checkRequiredFields then rejects missing fields
 * and fills defaults. Access checks on the owner and the job, a stop-before-start check and the
 * next run date calculation all run before any database work. Inside the transaction it confirms
 * that the base job and any non-default queue exist, inserts the record, writes the returned
 * sequence number into the working copy and reads the stored row back. All steps read and change
 * the copy made in the constructor.
 */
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
import com.lorrovia.ios.jobs.recjob.RecurringJobData;
import com.lorrovia.ios.jobs.recjob.RecurringJobDataImpl;
import com.lorrovia.ios.jobs.recjob.RecurringJobUtil;
import com.lorrovia.ios.jobs.recjob.impl.dao.RecurringJobDAO;
import com.lorrovia.ios.jobs.recjob.impl.dao.RecurringJobDAOImpl;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * <code>RecurringJobAdder</code> is the main business logic implementation for
 * the Recurring Job Add Service.
 */
public class RecurringJobAdder {
  /**
   * What String containing the version control information
   */
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/recjob/impl/Attic/RecurringJobAdder.java,v 1.1.6.1.2.12 2008/09/19 03:38:59 cvsuser Exp $";

  private static final Log log = LogFactory.getLog(RecurringJobAdder.class);

  /**
   * Queue name put in when the request gives none; a queue equal to it, ignoring case, is not
   * looked up in the queue table.
   */
  private static final String DEFAULT_QUEUE = "**********";
  /**
   * Frequency and late flag stored when the request leaves them null.
   */
  private static final Integer DEFAULT_FREQUENCY = 0;
  private static final Integer DEFAULT_LATEFLAG = 0;

  /**
   * Caller id from the user profile, reset and set again on every addRecurringJob call; it keys
   * the transaction and the DAO and fills error properties.
   */
  private String m_rmid;
  /**
   * Working copy that checkRequiredFields fills with defaults and that later receives the next run
   * date and the sequence number.
   */
  private RecurringJobDataImpl m_recurringJobData;
  private UserProfile m_userProfile;
  /**
   * Fetched again from the factory on each call.
   */
  private IosSecurityRuntime m_iosSecRuntime;

  /****************************************************************************
   * Copies the given recurring job data and keeps the user profile.
   */
  public RecurringJobAdder(final RecurringJobData _recurringJobData,
      final UserProfile _userProfile) {
    // Later setters act on this new object, not on the argument object.
    m_recurringJobData = new RecurringJobDataImpl(_recurringJobData);
    m_userProfile = _userProfile;
  }

  /****************************************************************************
   * Adds the recurring job and returns the stored record.
   */
  public RecurringJobData addRecurringJob() {
    if (log.isDebugEnabled()) {
      log.debug("addRecurringJob(): processing request");
      String logStr = LoggingHelper.formatHeader("RECURRING JOB "
          + "DATA") + (m_recurringJobData != null ?
          m_recurringJobData.toString() : "null");
      log.debug("addRecurringJob(): " + logStr);
    }
    // Cleared first so that a value left from an earlier call on this instance is not reused if
    // the profile lookup fails.
    m_rmid = null;
    RecurringJobData recurJobResult = null;

    // A null profile fails here, before validation and before any transaction is opened.
    if (m_userProfile == null) {
      throw new ComponentNotFoundException("UserProfile",
        "RecurringJobAdder:addRecurringJob(): UserProfile not found.");
    }

    try {
      // getId may throw AgentException, which is converted to the common exception type; an empty
      // id is treated like a missing one.
      m_rmid = m_userProfile.getId();
      if ((m_rmid == null) || ("".equals(m_rmid))) {
        throw new ComponentNotFoundException("RMID",
          "RecurringJobAdder:addRecurringJob(): Rmid not found.");
      }
    } catch (AgentException ae) {
       throw AgentExceptionConversionUtil.convertAgentException(ae,
          "RecurringJobAdder:addRecurringJob(): ");
    }

    if (log.isDebugEnabled()) {
      log.debug("addRecurringJob(): validating parameters");
    }
    // Must run before the access checks and date logic, which read owner, name, queue and both
    // dates; it throws on the first missing field and sets defaults the later steps rely on.
    checkRequiredFields();

    try {
      if (log.isDebugEnabled()) {
        log.debug("addRecurringJob(): validating security");
      }
      m_iosSecRuntime = IosSecurityFactory.getInstance();
      // Two checks in order: first the caller needs batch access to the job owner, and only if
      // that passes is access to the named job for that owner tested. A no-access result in either
      // throws with job name and owner attached.
      if (m_iosSecRuntime.isBatchUserSecured(m_recurringJobData.getJobOwner(),
        m_userProfile).isNoAccess()) {
        BatchUserSecuredException bus = new BatchUserSecuredException(m_rmid,
            "RecurringJobAdder:addRecurringJob():user is secured");
        bus.addProperty(StdParm.JobName.id, m_recurringJobData.getJobName());
        bus.addProperty(StdParm.JobOwner.id, m_recurringJobData.getJobOwner());
        throw bus;
      } else {
        if (m_iosSecRuntime.isJobSecured(m_recurringJobData.getJobName(),
          m_recurringJobData.getJobOwner(), m_userProfile).isNoAccess()) {
          SecurityViolationException sve =
             new SecurityViolationException("Job",
            "RecurringJobAdder:addRecurringJob():job is secured");
          sve.addProperty(StdParm.JobName.id, m_recurringJobData.getJobName());
          sve.addProperty(StdParm.JobOwner.id, m_recurringJobData.getJobOwner());
          sve.addProperty(StdParm.SubmitUser.id, m_rmid);
          throw sve;
        }
      }
    } catch (IosSecurityException se) {
      // Any error raised while evaluating access becomes a violation of kind Unsure that keeps the
      // cause, the job, the owner and the submitter.
      SecurityViolationException sve = new SecurityViolationException("Unsure",
          "RecurringJobAdder:addRecurringJob():Problem was found testing security.",
          se);
      sve.addProperty(StdParm.JobName.id, m_recurringJobData.getJobName());
      sve.addProperty(StdParm.JobOwner.id, m_recurringJobData.getJobOwner());
      sve.addProperty(StdParm.SubmitUser.id, m_rmid);
      throw sve;
    }

    Date startDate = m_recurringJobData.getStartDateDate();
    Date stopDate = m_recurringJobData.getStopDateDate();
    // Equal dates pass; only a stop date strictly before the start date is rejected, with both
    // date strings in the error.
    if (stopDate.before(startDate)) {
      IllegalValueException ive =
        new IllegalValueException(StdParm.StopDate.id,
          m_recurringJobData.getStopDateString(),
          "RecurringJobAdder:addRecurringJob(): Stop date can't be before start date.");
      ive.addProperty(StdParm.StartDate.id, m_recurringJobData.getStartDateString());
      throw ive;
    }

    // Computed from the validated copy before the transaction opens, so the next run date is part
    // of the inserted record.
    m_recurringJobData.setNextRunDate(RecurringJobUtil.calculateNextRunDate(
       m_recurringJobData));

    // Every step from here until commit shares one transaction keyed by the caller id; a
    // RuntimeException anywhere inside rolls it back and is rethrown unchanged.
    TransactionController.begin(m_rmid);
    JobDAO jobDao = DAOFactory.getJobDAO();
    try  {

      try {
        if (log.isDebugEnabled()) {
          log.debug("addRecurringJob(): validating that recurJob exists");
        }
        // The recurring job must point at an existing job: a key holding only owner and name is
        // read, and a missing record becomes an IllegalValueException on the job name.
        JobDataImpl keyJobData = new JobDataImpl();
        keyJobData.setJobOwner(m_recurringJobData.getJobOwner());
        keyJobData.setJobName(m_recurringJobData.getJobName());
        jobDao.readJob(keyJobData);
      }
      catch (RecordNotFoundException rnfe) {
        throw new IllegalValueException(StdParm.JobName.id,
          m_recurringJobData.getJobName(),
          "RecurringJobAdder:addRecurringJob(): Job record does not exist.",
          rnfe);
      }

      String jobQueue = m_recurringJobData.getJobQueue();
      // jobQueue is not null here because checkRequiredFields replaces a null or empty queue with
      // the default; only a queue other than the default is checked against the queue table.
      if (!jobQueue.equalsIgnoreCase(DEFAULT_QUEUE)) {
        JobQueueDAO queueDAO = DAOFactory.getJobQueueDAO();
        try {
          if (log.isDebugEnabled()) {
            log.debug("addRecurringJob(): validating that jobQueue exists");
          }
          queueDAO.readJobQueue(jobQueue);
        }
        catch (RecordNotFoundException rnfe) {
          throw new IllegalValueException(StdParm.JobQueue.id, jobQueue,
            "RecurringJobAdder:addRecurringJob(): Invalid job queue: job queue does not exist.",
            rnfe);
        }
      }

      RecurringJobDAO recJobDao = new RecurringJobDAOImpl(m_rmid);

      if (log.isDebugEnabled()) {
        log.debug("addRecurringJob(): adding RecurJob record");
      }
      // The sequence number returned by the insert is written into the working copy so that the
      // read-back below can locate the new row.
      Integer seqNumber = recJobDao.addRecurringJob(m_recurringJobData);

      m_recurringJobData.setSequenceNumber(seqNumber);

      if (log.isDebugEnabled()) {
        log.debug("addRecurringJob(): retrieving newly added record.");
      }
      // The returned object is the record as the DAO reads it back, not the request copy.
      recurJobResult = recJobDao.getRecurringJob(m_recurringJobData);
    }
    catch (RuntimeException re) {
      TransactionController.rollback();
      throw re;
    }

    // Commit happens only after both the insert and the read-back succeed.
    TransactionController.commit();

    return recurJobResult;
  }

  /**
   * validate all the required parameters are filled in, and set proper defaults
   * if they are blank.
   */
  private void checkRequiredFields() {
    // Text fields count as missing when null or empty; the first missing one in the order owner,
    // name, run time, stop date, grace period raises the error.
    if ((m_recurringJobData.getJobOwner() == null) ||
        (m_recurringJobData.getJobOwner().equals(""))) {
      throw new RequiredParameterMissingException(StdParm.JobOwner.id,
          "RecurringJobAdder:checkRequiredFields(): Job owner is required.");
    }

    if ((m_recurringJobData.getJobName() == null) ||
        (m_recurringJobData.getJobName().equals(""))) {
      throw new RequiredParameterMissingException(StdParm.JobName.id,
          "RecurringJobAdder:checkRequiredFields(): Job name is required.");
    }

    if ((m_recurringJobData.getStartTimeString() == null) ||
        (m_recurringJobData.getStartTimeString().equals(""))) {
      throw new RequiredParameterMissingException(StdParm.RunTime.id,
          "RecurringJobAdder:checkRequiredFields(): Job " +
          StdParm.RunTime.id + " is required.");
    }

    if ((m_recurringJobData.getStopDateString() == null) ||
        (m_recurringJobData.getStopDateString().equals(""))) {
      throw new RequiredParameterMissingException(StdParm.StopDate.id,
          "RecurringJobAdder:checkRequiredFields(): Job stop date is required.");
    }

    if ((m_recurringJobData.getGracePeriod() == null) ||
        (m_recurringJobData.getGracePeriod().equals(""))) {
      throw new RequiredParameterMissingException(StdParm.GracePeriod.id,
         "RecurringJobAdder:checkRequiredFields(): Job grace period is required.");
    }

    // Optional fields get defaults instead of errors: a null or empty queue, a null frequency and
    // a null late flag.
    if ((m_recurringJobData.getJobQueue() == null) ||
        (m_recurringJobData.getJobQueue().equals(""))) {
      m_recurringJobData.setJobQueue(DEFAULT_QUEUE);
    }
    if (m_recurringJobData.getFrequency() == null) {
      m_recurringJobData.setFrequency(DEFAULT_FREQUENCY);
    }
    if (m_recurringJobData.getLateFlag() == null) {
      m_recurringJobData.setLateFlag(DEFAULT_LATEFLAG);
    }
    // A blank start date becomes today in the default time zone, written as year, two-digit month
    // and two-digit day with no separators.
    if ((m_recurringJobData.getStartDateString() == null) ||
       (m_recurringJobData.getStartDateString().equals(""))) {
      Calendar today = Calendar.getInstance();
      String todayStr = "";
      todayStr = todayStr + Integer.toString(today.get(Calendar.YEAR));
      // Calendar months start at 0, so the pad is added for indices below 9, which are months 1 to
      // 9 after the +1: index 2 gives "03" and index 10 gives "11".
      todayStr = todayStr + ((today.get(Calendar.MONTH) < 9) ? "0" : "");
      todayStr = todayStr + Integer.toString(today.get(Calendar.MONTH) + 1);
      // Day of month starts at 1; days below 10 are padded, so day 5 gives "05" and day 12 gives
      // "12".
      todayStr = todayStr + ((today.get(Calendar.DAY_OF_MONTH) < 10) ? "0" : "");
      todayStr = todayStr + Integer.toString(today.get(Calendar.DAY_OF_MONTH));
      m_recurringJobData.setStartDate(todayStr);
      if (log.isDebugEnabled()) {
        log.debug("checkRequiredFields(): defaulted " +
          StdParm.StartDate.id + " to today");
      }
    }

  }

}
