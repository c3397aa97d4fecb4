/*
 * Validates a request to delete one recurring job and removes it in a transaction.
 * deleteRecurringJob resolves the caller id from the user profile. checkRequiredFields then
 * requires every field of the record, with no defaults. The method checks that the caller has
 * batch access to the job owner, deletes through the DAO and commits. On success it returns a
 * fixed confirmation string; each failure is reported by throwing.
 */
package com.lorrovia.ios.jobs.recjob.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.impl.BatchUserSecuredException;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.jobs.recjob.RecurringJobData;
import com.lorrovia.ios.jobs.recjob.RecurringJobDataImpl;
import com.lorrovia.ios.jobs.recjob.impl.dao.RecurringJobDAO;
import com.lorrovia.ios.jobs.recjob.impl.dao.RecurringJobDAOImpl;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * <code>RecurringJobDeleter</code> is the main business logic implementation
 * for the Recurring Job Deletion Service.
 */
public class RecurringJobDeleter {
  /**
   * What String containing the version control information
   */
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/recjob/impl/Attic/RecurringJobDeleter.java,v 1.1.6.1.2.9 2008/09/19 03:39:41 cvsuser Exp $";

  private static final Log log = LogFactory.getLog(RecurringJobDeleter.class);

  /**
   * Working copy made in the constructor; it is passed whole to the DAO delete.
   */
  private RecurringJobData m_recurringJobData;
  private UserProfile m_userProfile;
  private IosSecurityRuntime m_iosSecRuntime;

  /****************************************************************************
   * Copies the given recurring job data and keeps the user profile.
   */
  public RecurringJobDeleter(final RecurringJobData _recurringJobData,
      final UserProfile _userProfile) {
    // Later reads use this new object, not the argument object.
    m_recurringJobData = new RecurringJobDataImpl(_recurringJobData);
    m_userProfile = _userProfile;
  }

  /****************************************************************************
   * Deletes the recurring job.
   */
  public String deleteRecurringJob() {
    if (log.isDebugEnabled()) {
      log.debug("deleteRecurringJob(): processing request");
      String logStr = LoggingHelper.formatHeader("RECURRING JOB "
          + "DATA") + (m_recurringJobData != null ?
          m_recurringJobData.toString() : "null");
      log.debug("deleteRecurringJob(): " + logStr);
    }
    // Held locally rather than in a field; it feeds the error properties, the transaction and the
    // DAO.
    String rmid = null;

    // A null profile or an empty id fails before validation and before any transaction begins.
    if (m_userProfile == null) {
      throw new ComponentNotFoundException("UserProfile",
        "RecurringJobDeleter:deleteRecurringJob(): UserProfile not found.");
    }

    try {
      rmid = m_userProfile.getId();
      if ((rmid == null) || ("".equals(rmid))) {
        throw new ComponentNotFoundException("RMID",
          "RecurringJobDeleter:deleteRecurringJob(): Rmid not found.");
      }
    } catch (AgentException ae) {
       throw AgentExceptionConversionUtil.convertAgentException(ae,
          "RecurringJobDeleter:deleteRecurringJob(): ");
    }

    if (log.isDebugEnabled()) {
      log.debug("deleteRecurringJob(): validating parameters");
    }
    // Runs before the access check so that the owner and job name used there and in its error
    // properties are present.
    checkRequiredFields();

    try {
      if (log.isDebugEnabled()) {
        log.debug("deleteRecurringJob(): validating security");
      }
      m_iosSecRuntime = IosSecurityFactory.getInstance();
      // Only batch access to the job owner is tested here, with no job-level check; a no-access
      // result throws with name and owner attached.
      if (m_iosSecRuntime.isBatchUserSecured(m_recurringJobData.getJobOwner(),
          m_userProfile).isNoAccess()) {
        BatchUserSecuredException bus = new BatchUserSecuredException(rmid,
            "RecurringJobDeleter:deleteRecurringJob():user is secured");
        bus.addProperty(StdParm.JobName.id, m_recurringJobData.getJobName());
        bus.addProperty(StdParm.JobOwner.id, m_recurringJobData.getJobOwner());
        throw bus;
      }
    } catch (IosSecurityException se) {
      // Errors while evaluating access become an Unsure violation holding the cause plus the job,
      // the owner and the submitter.
      SecurityViolationException sve = new SecurityViolationException("Unsure",
          "RecurringJobDeleter:deleteRecurringJob():Problem was found testing security.",
          se);
      sve.addProperty(StdParm.JobName.id, m_recurringJobData.getJobName());
      sve.addProperty(StdParm.JobOwner.id, m_recurringJobData.getJobOwner());
      sve.addProperty(StdParm.SubmitUser.id, rmid);
      throw sve;
    }
    // The delete runs in a transaction keyed by the caller id; a RuntimeException from the DAO
    // rolls it back and is rethrown, otherwise the transaction commits.
    TransactionController.begin(rmid);
    try  {
      RecurringJobDAO recurringJobDao = new RecurringJobDAOImpl(rmid);

      if (log.isDebugEnabled()) {
        log.debug("deleteRecurringJob(): deleting recurring job.");
      }
      recurringJobDao.deleteRecurringJob(m_recurringJobData);
    }
    catch (RuntimeException re) {
      TransactionController.rollback();
      throw re;
    }

    TransactionController.commit();

    // The fixed text is returned only after the commit succeeds.
    return "Recurring job Deleted.";
  }

  /**
   * validate all the required parameters are filled in
   */
  private void checkRequiredFields() {
    // Every field is required, and empty strings count as missing for text fields; the first
    // missing one raises the error, in the order owner, sequence number, name, run time, stop
    // date, grace period, queue, frequency, late flag, start date.
    if ((m_recurringJobData.getJobOwner() == null) ||
        (m_recurringJobData.getJobOwner().equals(""))) {
      throw new RequiredParameterMissingException(StdParm.JobOwner.id,
          "RecurringJobDeleter:checkRequiredFields(): Recurring job owner is required.");
    }

    if (m_recurringJobData.getSequenceNumber() == null) {
      throw new RequiredParameterMissingException(StdParm.SequenceNumber.id,
          "RecurringJobDeleter:checkRequiredFields(): Recurring job sequence number is required.");
    }

    if ((m_recurringJobData.getJobName() == null) ||
        (m_recurringJobData.getJobName().equals(""))) {
      throw new RequiredParameterMissingException(StdParm.JobName.id,
          "RecurringJobDeleter:checkRequiredFields(): Recurring job name is required.");
    }

    if ((m_recurringJobData.getStartTimeString() == null) ||
        (m_recurringJobData.getStartTimeString().equals(""))) {
      throw new RequiredParameterMissingException(StdParm.RunTime.id,
          "RecurringJobDeleter:checkRequiredFields(): Recurring job " +
          StdParm.RunTime.id + " is required.");
    }

    if ((m_recurringJobData.getStopDateString() == null) ||
        (m_recurringJobData.getStopDateString().equals(""))) {
      throw new RequiredParameterMissingException(StdParm.StopDate.id,
          "RecurringJobDeleter:checkRequiredFields(): Recurring job stop date is required.");
    }

    if ((m_recurringJobData.getGracePeriod() == null) ||
        (m_recurringJobData.getGracePeriod().equals(""))) {
      throw new RequiredParameterMissingException(StdParm.GracePeriod.id,
         "RecurringJobDeleter:checkRequiredFields(): Recurring job grace period is required.");
    }

    // Queue, frequency, late flag and start date are required here; they get no defaults on this
    // path.
    if ((m_recurringJobData.getJobQueue() == null) ||
        (m_recurringJobData.getJobQueue().equals(""))) {
      throw new RequiredParameterMissingException(StdParm.JobQueue.id,
          "RecurringJobDeleter:checkRequiredFields(): Recurring job queue is required.");
    }

    if (m_recurringJobData.getFrequency() == null) {
      throw new RequiredParameterMissingException(StdParm.Frequency.id,
          "RecurringJobDeleter:checkRequiredFields(): Recurring job frequency is required.");
    }

    if (m_recurringJobData.getLateFlag() == null) {
      throw new RequiredParameterMissingException(StdParm.LateFlag.id,
          "RecurringJobDeleter:checkRequiredFields(): Recurring job late flag is required.");
    }

    if ((m_recurringJobData.getStartDateString() == null) ||
       (m_recurringJobData.getStartDateString().equals(""))) {
      throw new RequiredParameterMissingException(StdParm.StartDate.id,
         "RecurringJobDeleter:checkRequiredFields(): Recurring job start date is required.");
    }
  }

}
