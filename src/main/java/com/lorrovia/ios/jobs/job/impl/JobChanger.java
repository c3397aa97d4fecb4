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
/**  JobChanger is responsible for changing a Job definition.  This
  * procedure is responsible for the following tasks:  <p>
  * <ul>
  * <li>verifying the security for the batch owner   <p>
  * <li>verifying the security for the job owner/job_name    <p>
  * <li>changing the job definition    <p>
  * <li>retrieving the changed definition from the database  <p>
  * </ul>
  */
public class JobChanger 
{
  private static final Log log = LogFactory.getLog (JobChanger.class);
  //--------------------------------------------------------------------
  /**
   *  @hidden
   */
  public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/Attic/JobChanger.java,v 1.1.4.1.2.10 2007/06/13 17:07:10 dev1 Exp $";
  private 
  JobData     m_changeJobData;
  private
  UserProfile m_submitUserProfile;
  private String m_rmid;

  //--------------------------------------------------------------------
  // Constructor
  //--------------------------------------------------------------------
  /**
   *  @param _jobData JobData
   *  @param _userProfile UserProfile
   */
  public JobChanger ( JobData _jobData,
                      UserProfile _userProfile )
  {
    // The profile is dereferenced below without a null check, so a null profile fails here with a
    // NullPointerException.
    m_changeJobData = _jobData;
    m_submitUserProfile = _userProfile;
    try {
    	// The id is read once and kept, because changeJob begins its transaction with it.
    	m_rmid = _userProfile.getId();
    // A null or empty id is rejected at construction time, so changeJob always has a non-empty id
    // to begin the transaction with.
    if (m_rmid == null || "".equals(m_rmid) ) {
     throw new ComponentNotFoundException ("RMID",
                                           "JobChanger:JobChanger():"+
                                            "could not retrieve rmid"+
                                            " from UserProfile");
    }
    }catch(AgentException ae)
    {
      // The constructor declares no checked exceptions, so the converted exception must be
      // unchecked and the caller does not have to handle AgentException.
      throw AgentExceptionConversionUtil.convertAgentException(ae, "JobChanger:JobChanger()():");
    }
  }
  //--------------------------------------------------------------------
  /**  changeJob handles requests to change a batch job definition.
    * @return the changed job definition as read back from the database
    * @throws RuntimeException Thrown when an unexpected runtime exception 
    * such as a database error is caught; the transaction is rolled back.
    * @hidden
    */
  public JobData changeJob()
  {
    // The debug guard keeps toString() of the job data from running when debug logging is off.
    if (log.isDebugEnabled ())
    {
      log.debug("changeJob(): processing request");
      String logStr = LoggingHelper.formatHeader ("JOB DATA")
                + ((m_changeJobData != null)?
                    m_changeJobData.toString ():"null");
      log.debug("changeJob(): "+logStr);
    }
    // check to make sure we have valid data
    if (m_jobDefHelper.isNullObject (m_changeJobData.getJobOwner ()))
    {
      throw new RequiredParameterMissingException
                          (StdParm.JobOwner.id,
                           "JobChanger:changeJob():jobOwner"+
                           " is required to change a job."
                          );
    }
    if (m_jobDefHelper.isNullObject (m_changeJobData.getJobName ()))
    {
      throw new RequiredParameterMissingException
                          (StdParm.JobName.id,
                           "JobChanger:changeJob():jobName"+
                           " is required to change a job."
                          );
    }
    if (log.isDebugEnabled ())
    {
      log.debug("changeJob(): validating security");
    }
    // now validate security
    m_jobDefHelper.isBatchOrJobSecured
      (m_changeJobData.getJobOwner(),
       m_changeJobData.getJobName(),
       m_submitUserProfile);
    // Security is checked before the transaction begins, so anything thrown by that check needs no
    // rollback.
    try
    {
      TransactionController.begin(m_rmid);
      if (log.isDebugEnabled ())
      {
        log.debug("changeJob():updating job record.");
      }
      JobDAO jobDAO = DAOFactory.getJobDAO();
      // The update and the read-back run in the same transaction, so the returned data is the
      // stored row with defaults filled in, not the caller's input.
      jobDAO.updateJob (m_changeJobData);
      // Read in the job definition that was just changed.  We 
      // do this to populate any attributes and sub objects with
      // defaults.
      JobData jobData = jobDAO.readJob (m_changeJobData);
      // Add back missing parameters.
      JobData jobReturn = m_jobDefHelper.
                          addListStepsMissingAttributes(jobData);
      // The commit happens only after the read and the attribute fill succeed. A RuntimeException
      // from any of these steps undoes the update.
      TransactionController.commit();
      return jobReturn;
    } catch (RuntimeException re)
    {
      // The same exception is rethrown after the rollback, so callers see the original failure.
      TransactionController.rollback();
      throw re;
    }
  }
  //====================================================================
  // Member objects
  //====================================================================
  private JobDefUtils m_jobDefHelper = new JobDefUtils();

}
