package com.lorrovia.ios.jobs.job.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.BatchUserSecuredException;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.job.JobDataImpl;
import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.ios.jobs.job.JobStepDataImpl;
import com.lorrovia.ios.jobs.job.JobStepRptData;
import com.lorrovia.ios.jobs.job.JobStepRptDataImpl;
import com.lorrovia.ios.jobs.job.JobStepWrkData;
import com.lorrovia.ios.jobs.job.JobStepWrkDataImpl;
import com.lorrovia.ios.jobs.job.impl.dao.JobDAO;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.ios.util.UserNameUtil;
import com.lorrovia.rdtech.util.Lawson;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//--------------------------------------------------------------------
/**    JobCopier is responsible for allowing a user to copy another job.  This
    * procedure is responsible for the following tasks:<p>
    *    <ul>
    *    <li> copy the parent job table     </p>
    *    <li> copy the child step table    </p>
    *    <li> copy the child report table    </p>
    *    <li> copy the child wrk file table    </p>
    *    </ul>
*/
public class JobCopier 
{
  private static final Log log = LogFactory.getLog (JobCopier.class);
  //====================================================================
  // Static object attributes.
  //====================================================================
  //--------------------------------------------------------------------

    /**
     *  @hidden
     */
    public final static String WhatStr =
                     "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/Attic/JobCopier.java,v 1.1.6.1.2.9 2008/10/13 07:11:02 dev2 Exp $";


  //====================================================================
  // Object attributes
  //====================================================================
  private 
  UserProfile m_submitUserProfile;
    private 
    JobData     m_ownerJobData;
    private 
    JobData     m_copyJobData;
    private
    String m_rmid;
    private IosSecurityRuntime m_iosSecRuntime;

  //====================================================================
  // Methods 
  //====================================================================
  //--------------------------------------------------------------------
  // Constructor
  //--------------------------------------------------------------------
  /**
   *  @param _ownerJobData JobData The job to copy
   *  @param _copyJobData JobData The job to be created by copying the 
            owner job data
   *  @param _userProfile UserProfile
   *  @hidden
   */
  public JobCopier ( JobData _ownerJobData,
                       JobData _copyJobData,
                       UserProfile _userProfile )
  {
    // The profile must be non-null; getId() is called on it below.
    m_ownerJobData = _ownerJobData;
    m_copyJobData = _copyJobData;
    m_submitUserProfile = _userProfile;
    try {
    	m_rmid = _userProfile.getId();
    // A null or empty id is rejected here, so copyJob can always begin its transaction with it.
    if (m_rmid == null || "".equals(m_rmid) ) {
     throw new ComponentNotFoundException ("RMID",
                                           "JobChanger:JobChanger():"+
                                            "could not retrieve rmid"+
                                            " from UserProfile");
    }
    }catch(AgentException ae)
    {
      // The AgentException is converted to an unchecked exception, because the constructor
      // declares none.
      throw AgentExceptionConversionUtil.convertAgentException(ae, "JobChanger:JobChanger()():");
    }
  }

  //--------------------------------------------------------------------
  /**  copyJob runs a copy job definition.
    * @return  Returns a message relay indicating whether or not the copy
    * operation completed successfully.
    * @hidden
    */
  public String copyJob()
  {
    // Both the source and the target job data are logged, and only when debug is on.
    if (log.isDebugEnabled ())
    {
      log.debug("copyJob(): processing request");
      String logStr = LoggingHelper.formatHeader ("JOB DATA")
                + ((m_ownerJobData != null)?
                    m_ownerJobData.toString ():"    null");
      log.debug("copyJob(): "+logStr);
      logStr = LoggingHelper.formatHeader ("COPY TO JOB DATA")
                + ((m_copyJobData != null)?
                    m_copyJobData.toString ():"    null");
      log.debug("copyJob(): "+logStr);
    }
      // Does user exist?
      if (!m_jobDefHelper.doesUserExist(m_ownerJobData.getJobOwner(),
                                    m_rmid))
    {
        // Both owners must exist before anything else is checked. Each existence check is made
        // with the submitting user's id.
        throw new RequiredParameterMissingException
                                (StdParm.CopyToJobOwner.id,
                                "CopyJob:execute(): Job Owner doesn't exist." );
    }
      // Does user exist?
        if (!m_jobDefHelper.doesUserExist(m_copyJobData.getJobOwner(),
                                      m_rmid))
        {
        throw new RequiredParameterMissingException
                            (StdParm.JobOwner.id,
             "CopyJob:execute(): Copy To Job Owner doesn't exist." );
        }
        
    // do we have a job name?
    if (m_ownerJobData.getJobName () == null)
    {
      // Only null names are rejected. An empty job name or copy-to name passes these checks.
      throw new RequiredParameterMissingException
                              (StdParm.JobName.id,
                                "CopyJob:execute(): Job Name is required" );
    }
    // we have a copy job name?
    if (m_copyJobData.getJobName () == null)
    {
      throw new RequiredParameterMissingException
                               (StdParm.CopyToJobName.id,
                              "CopyJob:execute(): Copy To Job Name is required" );
    }
    try
    {
      // verify security
      if (log.isDebugEnabled ())
      {
        log.debug("copyJob(): validating security");
      }
      // The security runtime is fetched on every call and kept in a field.
      m_iosSecRuntime = IosSecurityFactory.getInstance ();
      // check first if the user is secured by batch user security
      if ( m_iosSecRuntime.isBatchUserSecured (m_ownerJobData.getJobOwner (),
                                               m_submitUserProfile).isNoAccess ())
      {
        // Batch-user security is checked for the source owner first, then for the target owner.
        // Any no-access result stops the copy before the transaction starts.
        BatchUserSecuredException bus =
          new BatchUserSecuredException
            (m_rmid,
             "JobCopier:copyJob():user is secured");
          bus.addProperty (StdParm.JobName.id,
                           m_ownerJobData.getJobName ());
        bus.addProperty (StdParm.JobOwner.id,
                         m_ownerJobData.getJobOwner ());
          bus.addProperty (StdParm.SubmitUser.id,
                           m_rmid);
        throw bus;
      }
      if ( m_iosSecRuntime.isBatchUserSecured (m_copyJobData.getJobOwner (),
                                               m_submitUserProfile).isNoAccess ())
      {
        BatchUserSecuredException bus =
          new BatchUserSecuredException
            (m_rmid,
             "JobCopier:copyJob():user is secured");
          bus.addProperty (StdParm.CopyToJobName.id,
                           m_copyJobData.getJobName ());
        bus.addProperty (StdParm.CopyToJobOwner.id,
                         m_copyJobData.getJobOwner ());
          bus.addProperty (StdParm.SubmitUser.id,
                           m_rmid);
        throw bus;
      }
      // Job-level security is checked only for the source job. The target job is covered by the
      // batch-user check on its owner.
      if (m_iosSecRuntime.isJobSecured (m_ownerJobData.getJobName(),
                                        m_ownerJobData.getJobOwner(),
                                        m_submitUserProfile).isNoAccess ()
      )
      {
        SecurityViolationException sve =
          new SecurityViolationException
            ("Job",
             "JobCopier:copyJob():job is secured");

        sve.addProperty (StdParm.JobName.id,
                         m_ownerJobData.getJobName ());
        sve.addProperty (StdParm.JobOwner.id,
                         m_ownerJobData.getJobOwner ());
          sve.addProperty (StdParm.SubmitUser.id,
                           m_rmid);
        throw sve;
      }
    }
    catch (IosSecurityException se)
    {
      // It is not known which of the three checks threw. The wrapped exception therefore carries
      // both job names, both owners and the submitting user.
      SecurityViolationException sve  =
                          new SecurityViolationException
                            ("Unsure",
             "JobCopier:copyJob():Exception was thrown"+
             " testing security.",
             se);
      sve.addProperty (StdParm.JobName.id,
                       m_ownerJobData.getJobName ());
      sve.addProperty (StdParm.JobOwner.id,
                       m_ownerJobData.getJobOwner ());
      sve.addProperty (StdParm.CopyToJobName.id,
                       m_copyJobData.getJobName ());
      sve.addProperty (StdParm.CopyToJobOwner.id,
                       m_copyJobData.getJobOwner ());
          sve.addProperty (StdParm.SubmitUser.id,
                           m_rmid);
      throw sve;
    }

    // Process copy job
    try
    {
      // The whole copy runs in one transaction. A RuntimeException anywhere in copyJobRecord rolls
      // it back, so no partial job is left in the database.
      TransactionController.begin(m_rmid);
      if (log.isDebugEnabled ())
      {
        log.debug("copyJob():recieved parameters,"+
                  " starting copy.");
      }
      copyJobRecord();
      if (log.isDebugEnabled ())
      {
          log.debug("copyJob():finished copying job, returning.");
      }

      TransactionController.commit();

      // On success a fixed message string is returned; every failure is reported by an exception
      // instead.
      return "Copy Job Completed Successfully.";
    }
    catch (RuntimeException re)
    {
      TransactionController.rollback();
      throw re;
    }
  }
  //--------------------------------------------------------------------
  public void copyJobRecord()
  {
    // Get the owner job data, the owner job has been validated at this 
    // point.
    if (log.isDebugEnabled ())
    {
        log.debug("copyJobRecord():getting current job record.");
    }
    // copyJobRecord opens no transaction and makes no security check of its own. copyJob calls it
    // only after its checks pass and inside its transaction.
    JobDAO jobDAO = DAOFactory.getJobDAO();
    // Read the owner job definition.  This
    // gets us the attributes and sub objects populated with
    // defaults.
    JobData currentJob = jobDAO.readJob (m_ownerJobData);
    // Copy the current job data to this new job data.
    if (log.isDebugEnabled ())
    {
        log.debug("copyJobRecord():copying job.");
    }

    // Copy the job and change the job owner and name of the new job
    JobDataImpl newJob = new JobDataImpl(currentJob);
    // The new job starts as a copy of the source job as read from the database, defaults included.
    // Only the owner and name are replaced.
    newJob.setJobOwner(m_copyJobData.getJobOwner());
    newJob.setJobName(m_copyJobData.getJobName());
    
    /* Loop over the job steps, set job owner and name in the step, and copy.
     * Within loop over job step reports copy each and modify job owner, 
     * job name, and print file path in each.
     * Within loop over job step work files copy each and modify job owner
     * and job name in each. */
    List<JobStepData> newJobSteps = new ArrayList<JobStepData>();
    // Every step, report and work file is rebuilt with the target owner and name, so no copied
    // child still carries the source job's key. Other fields, such as the step key, come from the
    // copy constructors.
    for (JobStepData currentJobStep : currentJob.getJobSteps())
    {
      JobStepDataImpl newJobStep = new JobStepDataImpl(currentJobStep);
      newJobStep.setJobOwner(m_copyJobData.getJobOwner());
      newJobStep.setJobName(m_copyJobData.getJobName());

      // Copy step reports
      List<JobStepRptData> newJobStepRpts = new ArrayList<JobStepRptData>();
      for (JobStepRptData currentJobStepRpt : currentJobStep.getJobStepRpts())
      {
        JobStepRptDataImpl newJobStepRpt = 
          new JobStepRptDataImpl(currentJobStepRpt);
        newJobStepRpt.setJobOwner(m_copyJobData.getJobOwner());
        newJobStepRpt.setJobName(m_copyJobData.getJobName());
        // The print file path is recomputed for the target owner and job, using the source
        // report's step key.
        newJobStepRpt.setPrtFilePath(getPrintFilePath(
            m_copyJobData.getJobOwner(), m_copyJobData.getJobName(), 
            currentJobStepRpt.getStepKey()));
        newJobStepRpts.add(newJobStepRpt);
      }
      newJobStep.setJobStepRpts(newJobStepRpts);

      // Copy step work files
      List<JobStepWrkData> newJobStepWrks = new ArrayList<JobStepWrkData>();
      for (JobStepWrkData currentJobStepWrk : currentJobStep.getJobStepWrks())
      {
        JobStepWrkDataImpl newJobStepWrk = 
          new JobStepWrkDataImpl(currentJobStepWrk);
        newJobStepWrk.setJobOwner(m_copyJobData.getJobOwner());
        newJobStepWrk.setJobName(m_copyJobData.getJobName());
        newJobStepWrks.add(newJobStepWrk);
      }
      newJobStep.setJobStepWrks(newJobStepWrks);

      // Add copied step to job
      newJobSteps.add(newJobStep);
    }
    // The step list is replaced with the rebuilt list, so the new job holds only the copied
    // children.
    newJob.setJobSteps(newJobSteps);

    // Insert the copied job into JOB
    jobDAO.addJob (newJob);
    if (log.isDebugEnabled ())
    {
        log.debug("copyJobRecord():copied job record in JOB.");
    }
  }

  //--------------------------------------------------------------------
  private String getPrintFilePath(final String jobOwner,
                                  final String jobName,
                                  final int stepNumber)
  {
    String prtPathUser="";
    String copyOSId = UserNameUtil.getDomainUserNameFromEnvOSId(jobOwner);
    final int domainSize = copyOSId.indexOf("\\");
    // A domain prefix is used only if the backslash is past index 0. With no backslash (-1) or a
    // leading one (0), the id is used unchanged.
    if (domainSize > 0) {
        final String domain = copyOSId.substring(0, domainSize);
        // Only the domain part is upper-cased; the user part keeps its case.
        prtPathUser = domain.toUpperCase() + "_" + copyOSId.substring(domainSize +1);
    } else { // no domain
      prtPathUser = copyOSId;
    }
    // jobName is non-null here because copyJob rejects a null copy-to name. The "/" separator is
    // used on every platform.
    String prtFilePath = Lawson.lawdir+"/"+"print"+"/"+prtPathUser+"/"+jobName.toLowerCase()+"/"+(stepNumber+1);
    if (log.isDebugEnabled ())
    {
        log.debug("getPrintFilePath(): prtFilePath="+prtFilePath);
    }
    return prtFilePath;
  }

  //====================================================================
  // Member objects
  //====================================================================
  private JobDefUtils         m_jobDefHelper = new JobDefUtils();

}
