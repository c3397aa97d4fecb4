/*
 * Returns a job definition read from the database after checking that the caller may see it. The
 * constructor stores the requested job and user profile and takes the profile's id, rejecting a
 * null or empty one. inquireJob then requires owner and name, runs the batch-or-job security
 * check, and only afterwards opens a transaction under that id to read the job and fill in missing
 * step attributes. Any runtime exception during the read rolls the transaction back and is
 * rethrown.
 */
package com.lorrovia.ios.jobs.job.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.job.impl.dao.JobDAO;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//--------------------------------------------------------------------
/**  JobInquirer is responsible for returning a 'view' of the Job definition.  This
  * procedure is responsible for the following tasks:  <p>
  * <ul>
  * <li>verifying the security for the batch owner   <p>
  * <li>verifying the security for the job owner/job_name    <p>
  * </ul>
  */
public class JobInquirer 
{
  private static final Log log = LogFactory.getLog (JobInquirer.class);
  //--------------------------------------------------------------------
  /**
   *  @hidden
   */
  public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/Attic/JobInquirer.java,v 1.1.4.1.2.8 2007/06/13 17:07:27 dev1 Exp $";
  /**
   * Carries the owner and name that identify the job; the whole object is also the key handed to
   * readJob.
   */
  private 
  JobData     m_inquireJobData;
  private
  UserProfile m_submitUserProfile;
  /**
   * Id from the user profile, used to begin the read transaction.
   */
  private String m_rmid;

  //--------------------------------------------------------------------
  // Constructor
  //--------------------------------------------------------------------
  /**
   *  @param _jobData -- the job in question
   *  @param _userProfile UserProfile -- the current user
   */
  public JobInquirer( JobData _jobData, UserProfile _userProfile )
  {
    // hold onto stuff we'll need later
    m_inquireJobData = _jobData;
    m_submitUserProfile = _userProfile;
    try {
    	m_rmid = _userProfile.getId();
    if (m_rmid == null || "".equals(m_rmid) ) {
     // A null or empty id is rejected here because inquireJob needs it to begin the transaction.
     throw new ComponentNotFoundException ("RMID",
                                           "JobInquirer:JobInquirer():"+
                                            "could not retrieve rmid"+
                                            " from UserProfile");
    }
    }catch(AgentException ae)
    {
      // The converted exception is thrown without a throws clause, so it is unchecked.
      throw AgentExceptionConversionUtil.convertAgentException(ae, "JobInquirer:JobInquirer()():");
    }
  }
  //--------------------------------------------------------------------
  /**  Get the specific Job snapshot.
   *  @return JobData -- the JobData representing the Job specified
   */
  public JobData inquireJob()
  {
    if (log.isDebugEnabled())
    {
        log.debug("inquireJob(): processing request");
        String logStr = LoggingHelper.formatHeader("JOB DATA") +
                        (m_inquireJobData != null ?
                         m_inquireJobData.toString() : "null");
        log.debug("inquireJob(): " + logStr);
    }
    
    // check to make sure we have valid data
    if (m_jobDefHelper.isNullObject (m_inquireJobData.getJobOwner ()))
    {
      // Owner and name are both required before security is checked, because the security check is
      // keyed on them.
      throw new RequiredParameterMissingException
                          (StdParm.JobOwner.id,
                           "JobInquirer:inquireJob():jobOwner"+
                           " is required to inquire a job."
                          );
    }
    if (m_jobDefHelper.isNullObject (m_inquireJobData.getJobName ()))
    {
      throw new RequiredParameterMissingException
                          (StdParm.JobName.id,
                           "JobInquirer:inquireJob():jobName"+
                           " is required to inquire a job."
                          );
    }
    if (log.isDebugEnabled ())
    {
      log.debug("inquireJob(): validating security");
    }
    // validate security
    m_jobDefHelper.isBatchOrJobSecured
      (m_inquireJobData.getJobOwner(),
       m_inquireJobData.getJobName(),
       m_submitUserProfile);

    try 
    {
      // The transaction is begun only after validation and security pass, so a rejected request
      // never starts one.
      TransactionController.begin(m_rmid);
    
      JobDAO jobDAO = DAOFactory.getJobDAO();
      
      if (log.isDebugEnabled ())
      {
          log.debug("inquireJob(): retrieving job record");
      }
      JobData jobData = jobDAO.readJob(m_inquireJobData);

      if (log.isDebugEnabled ())
      {
          log.debug("inquireJob():have job, returning.");
      }
      
      // The helper's result is returned rather than jobData itself, so steps lacking attributes
      // come back filled in.
      JobData returnJobData =
      m_jobDefHelper.addListStepsMissingAttributes(jobData);
  
      // Commit precedes the return; a runtime failure in the read or the helper reaches the
      // rollback instead.
      TransactionController.commit();
   
      return returnJobData;
    }
    catch( RuntimeException re )
    {
      // Rethrown unchanged after rollback so callers see the original cause.
      TransactionController.rollback();
      throw re;
    }
  }
  //====================================================================
  // Member objects
  //====================================================================
  private JobDefUtils m_jobDefHelper = new JobDefUtils();

}
