/*
 * Reads one recurring job by its key after checking the caller. inquireRecurringJob resolves the
 * caller id from the user profile, requires a job owner and a sequence number and checks batch
 * access to the owner. It then fetches the record through the DAO inside a transaction. The
 * transaction commits after the read or rolls back and rethrows on a RuntimeException.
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
 * <code>RecurringJobInquirer</code> is the main business logic implementation
 * for the Recurring Job Inquiry Service.
 */
public class RecurringJobInquirer {
  /**
   * What String containing the version control information
   */
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/recjob/impl/Attic/RecurringJobInquirer.java,v 1.1.4.1.2.7 2008/09/19 03:40:08 cvsuser Exp $";

  private static final Log log = LogFactory.getLog(RecurringJobInquirer.class);

  /**
   * Working copy used as the lookup key; only owner and sequence number are required on it.
   */
  private RecurringJobDataImpl m_recurringJobData;
  private UserProfile m_userProfile;
  private IosSecurityRuntime m_iosSecRuntime;

  /****************************************************************************
   * Copies the given recurring job data and keeps the user profile.
   */
  public RecurringJobInquirer(final RecurringJobData _recurringJobData,
      final UserProfile _userProfile) {
    m_recurringJobData = new RecurringJobDataImpl(_recurringJobData);
    m_userProfile = _userProfile;
  }

  /****************************************************************************
   * Reads the recurring job.
   */
  public RecurringJobData inquireRecurringJob() {
    if (log.isDebugEnabled()) {
      log.debug("inquireRecurringJob(): processing request");
      String logStr = LoggingHelper.formatHeader("RECURRING JOB "
          + "DATA") + (m_recurringJobData != null ?
          m_recurringJobData.toString() : "null");
      log.debug("inquireRecurringJob(): " + logStr);
    }
    String rmid = null;

    // A null profile or an empty id fails before any parameter or access check.
    if (m_userProfile == null) {
      throw new ComponentNotFoundException("UserProfile",
        "RecurringJobInquirer:inquireRecurringJob(): UserProfile not found.");
    }

    try {
      rmid = m_userProfile.getId();
      if ((rmid == null) || ("".equals(rmid))) {
        throw new ComponentNotFoundException("RMID",
          "RecurringJobInquirer:inquireRecurringJob(): Rmid not found.");
      }
    } catch (AgentException ae) {
       throw AgentExceptionConversionUtil.convertAgentException(ae,
          "RecurringJobInquirer:inquireRecurringJob(): ");
    }

    if (log.isDebugEnabled()) {
      log.debug("inquireRecurringJob(): validating parameters");
    }
    // For the owner only null is rejected, and only owner and sequence number are checked; the job
    // name is used solely for error properties.
    if (m_recurringJobData.getJobOwner() == null) {
      throw new RequiredParameterMissingException(StdParm.JobOwner.id,
          "RecurringJobInquirer:inquireRecurringJob(): Job owner is required.");
    }

    if (m_recurringJobData.getSequenceNumber() == null) {
      throw new RequiredParameterMissingException(StdParm.SequenceNumber.id,
          "RecurringJobInquirer:inquireRecurringJob(): Sequence number is required.");
    }

    if (log.isDebugEnabled()) {
      log.debug("inquireRecurringJob(): validating security");
    }
    try {
      m_iosSecRuntime = IosSecurityFactory.getInstance();
      // Access is judged on the job owner alone; a no-access result throws with name and owner
      // attached.
      if (m_iosSecRuntime.isBatchUserSecured(m_recurringJobData.getJobOwner(),
          m_userProfile).isNoAccess()) {
        BatchUserSecuredException bus = new BatchUserSecuredException(rmid,
            "RecurringJobInquirer:inquireRecurringJob():user is secured");
        bus.addProperty(StdParm.JobName.id, m_recurringJobData.getJobName());
        bus.addProperty(StdParm.JobOwner.id, m_recurringJobData.getJobOwner());
        throw bus;
      }
    } catch (IosSecurityException se) {
      // Errors while evaluating access become an Unsure violation holding the cause, the job, the
      // owner and the submitter.
      SecurityViolationException sve = new SecurityViolationException("Unsure",
          "RecurringJobInquirer:inquireRecurringJob():Problem was found testing security.",
          se);
      sve.addProperty(StdParm.JobName.id, m_recurringJobData.getJobName());
      sve.addProperty(StdParm.JobOwner.id, m_recurringJobData.getJobOwner());
      sve.addProperty(StdParm.SubmitUser.id, rmid);
      throw sve;
    }

    // The DAO is created before the transaction opens; only the read runs inside it.
    RecurringJobDAO recJobDao = new RecurringJobDAOImpl(rmid);
    RecurringJobData recurJobResult = null;

    TransactionController.begin(rmid);
    try {
      if (log.isDebugEnabled()) {
        log.debug("inquireRecurringJob(): retrieving recurJob record");
      }
      // The result is whatever the DAO returns for the key; it is returned only after the commit.
      recurJobResult = recJobDao.getRecurringJob(m_recurringJobData);
    }
    catch (RuntimeException re) {
      TransactionController.rollback();
      throw re;
    }

    TransactionController.commit();

    return recurJobResult;
  }

}
