/*
 * Deletes a stored job definition together with its step rows and, when one exists, its
 * recurring-job record, all inside one transaction opened under the caller's id. The constructor
 * takes that id from the user profile and rejects a missing profile or a blank id. deleteJob then
 * validates owner and name, maps the owner to its OS id, reads the job to confirm it exists,
 * checks batch and job security, and refuses the delete while the job is queued. Deletes run
 * children first, and any runtime failure rolls the work back.
 */
package com.lorrovia.ios.jobs.job.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.RecordNotDeletedException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.job.JobDataImpl;
import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.ios.jobs.job.impl.dao.JobDAO;
import com.lorrovia.ios.jobs.job.impl.dao.JobStepDAO;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.ios.util.UserNameUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//--------------------------------------------------------------------
/**  
* JobDeleter is responsible for deleting a Job definition, plus all of the
* step definitions attributed to the job.
* Before performing any deletions this procedure will check to see if the 
* job is in the queue.
*/
public class JobDeleter 
{
  public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/Attic/JobDeleter.java,v 1.1.6.1.2.13 2010/01/19 05:41:30 dev2 Exp $";
                      
  private static final Log log = LogFactory.getLog (JobDeleter.class);

  //====================================================================
  // Members
  //====================================================================
  private JobDefUtils     m_jobDefHelper = new JobDefUtils();
  private UserProfile     m_UserProfile;
  private JobData         m_JobData;
  /**
   * Id taken from the user profile; deleteJob opens its transaction under it.
   */
  private String m_rmid;

  //--------------------------------------------------------------------
  // CONSTRUCTORS
  //--------------------------------------------------------------------
  public JobDeleter(JobData _jobData, UserProfile _userProfile)
  {
    //set the member vars
    m_JobData = _jobData;
    m_UserProfile = _userProfile;
     m_UserProfile = _userProfile;
    // a user profile is required
    if (m_UserProfile == null)
    {
      // Checked before getId so a null profile fails with a named component error instead of a
      // NullPointerException.
      throw new ComponentNotFoundException
                              ("userProfile",
                               "JobDeleter:JobDeleter():"+
                               " UserProfile is required.");
    }
    try {
    	m_rmid = _userProfile.getId();
    if (m_rmid == null || "".equals(m_rmid) ) {
     // A null or empty id is rejected here because deleteJob needs it to begin the transaction.
     throw new ComponentNotFoundException ("RMID",
                                           "JobDeleter:JobDeleter():"+
                                            "could not retrieve rmid"+
                                            " from UserProfile");
    }
    }catch(AgentException ae)
    {
      // The converted exception is thrown without a throws clause, so it is unchecked.
      throw AgentExceptionConversionUtil.convertAgentException(ae, "JobDeleter:JobDeleter():");
    }
  }
  //--------------------------------------------------------------------
  /** deleteJob deletes the job, its step definitions and, if it is
    * recurring, its recurring record.
    * @hidden
    */
  public String deleteJob()
  {
    if (log.isDebugEnabled ())
    {
      log.debug("deleteJob(): processing request");
      String logStr = LoggingHelper.formatHeader ("JOB DATA")
                + ((m_JobData != null)?
                    m_JobData.toString ():"    null");
      log.debug("deleteJob(): "+logStr);
    }
    String jobName = null;
    String jobOwnerName = null;
    boolean recurringFlag = false;
    // The transaction is begun before the try so that every runtime exception inside, including
    // the parameter checks, reaches the rollback below.
    TransactionController.begin(m_rmid);
    try
    {   
    
		jobName = m_JobData.getJobName();
		if ((jobName == null) || ("".equals(jobName)))
		{
			throw new RequiredParameterMissingException(StdParm.JobName.id, "JobDeleter:deleteJob():job name is required.");
		}
		// The upper-cased name is used only for the security check and exception properties;
		// m_JobData keeps the name as given, and that is what readJob looks up.
		jobName = jobName.toUpperCase();
		jobOwnerName = m_JobData.getJobOwner();		
		if ((jobOwnerName == null) || ("".equals(jobOwnerName)))
		{
			throw new RequiredParameterMissingException(StdParm.JobOwner.id, "JobDeleter:deleteJob():job owner name is required.");
		}
		// The mapped owner is written back into m_JobData, so readJob and the security check both
		// use the same owner form.
		jobOwnerName = jobOwnerName!= null ? UserNameUtil.getEnvOSIdFromDomainId(jobOwnerName): "";
		if (jobOwnerName == null || "".equals(jobOwnerName))
		{
			throw new RequiredParameterMissingException(StdParm.JobOwner.id,"JobDeleter:JobDeleter():report owner name is required.");
		}
               ((JobDataImpl)m_JobData).setJobOwner(jobOwnerName);

	JobDAO jobDAO = DAOFactory.getJobDAO();
	JobStepDAO jobstepDAO = DAOFactory.getJobStepDAO();

	JobData jobData = null;

	try{
		// Reading first confirms the job exists and yields the record the later DAO calls act on;
		// a missing job is reported as not deleted, tagged with the job name.
		jobData = jobDAO.readJob (m_JobData);
	}
	catch(RecordNotFoundException rnfe)
	{
		RecordNotDeletedException rnde = 
		new RecordNotDeletedException("JOB", "JobDeleter:deleteJob():Job doesn't exist - Cannot Delete.");

		rnde.addProperty(StdParm.JobName.id, jobName);

		throw rnde;
	}
    
	// now validate security
	m_jobDefHelper.isBatchOrJobSecured(jobOwnerName, jobName,
					   m_UserProfile);
	//Check if job is recurring
	if (DAOFactory.getRecurringJobDAO().jobIsRecurring(jobData) ){
		// Set before the queue check so a queued recurring job gets its own message, and reused to
		// decide whether the recurring record is deleted.
		recurringFlag = true;
	}
	// Determine if Job is in queue and throw exception if true
	if (DAOFactory.getQueuedJobDAO().isJobInQueue(jobData))
	{
		if(recurringFlag){
			RecordNotDeletedException rnde = new RecordNotDeletedException("JOB",
				"JobDeleter:deleteJob():Job Exists In Recdef As a Recurring Job - Cannot Delete.");
		rnde.addProperty(StdParm.JobName.id, jobName);
		throw rnde;
		}
		else{
			RecordNotDeletedException rnde = new RecordNotDeletedException("JOB",
				"JobDeleter:deleteJob():Job in queue, can't delete.");
		rnde.addProperty(StdParm.JobName.id, jobName);
		throw rnde;
		}
	}

	// Children go first: steps, then the recurring record, then the job row itself.
	List<JobStepData> stepList = jobstepDAO.readJobSteps(jobData);
	jobstepDAO.deleteJobSteps(stepList);
	//Delete the recurring record prior to removing the job
	if (recurringFlag) {
		DAOFactory.getRecurringJobDAO().deleteRecurringJob(jobData);
	}
	jobDAO.deleteJob(jobData);

	// Commit happens only after every delete succeeds.
	TransactionController.commit();

	return "Job Deleted";
    }
    catch (RuntimeException rex)
    {
      TransactionController.rollback();
      throw rex;
	
    }
  }
}
