package com.lorrovia.ios.jobs.job.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.job.JobDataImpl;
import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.ios.jobs.job.JobStepDataImpl;
import com.lorrovia.ios.jobs.job.JobStepRptData;
import com.lorrovia.ios.jobs.job.JobStepRptDataImpl;
import com.lorrovia.ios.jobs.job.JobStepWrkData;
import com.lorrovia.ios.jobs.job.JobStepWrkDataImpl;
import com.lorrovia.ios.jobs.job.impl.dao.JobDAO;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible for receiving and verifying
 * input for JobSteps and then invoking helper methods 
 * to process them.
 */
public class JobStepAdder
{
    private static final Log log = LogFactory.getLog(JobStepAdder.class);

    // what string for ident command
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/Attic/JobStepAdder.java,v 1.1.4.1.2.11 2008/09/18 19:37:37 builduser Exp $";

    /**
     * Fails fast on a null or empty rmid, which is needed later to begin the transaction.
     * AgentException is rethrown in its converted runtime form.
     */
    public JobStepAdder(JobStepData _jobStepData, UserProfile _submitUserProfile)
    {
        m_requestJobStepData = _jobStepData;
        m_submitUserProfile = _submitUserProfile;
        try
        {
            m_rmid = m_submitUserProfile.getId();
            if ((null == m_rmid) || "".equals(m_rmid))
            {
                throw new ComponentNotFoundException("RMID",
                        "JobStepAdder:JobStepAdder():could not retrieve rmid from UserProfile");
            }
        }
        catch (AgentException ae)
        {
            throw AgentExceptionConversionUtil.convertAgentException(ae, "JobStepAdder:JobStepAdder()():");
        }
    }

    /**
     * Runs addStep(false) and builds the returned job inside one transaction. Any
     * RuntimeException, including one from building the return value, rolls back and is rethrown.
     */
    public JobData addJobStep()
    {
        if (log.isDebugEnabled())
        {
            log.debug("addJobStep(): processing request");
            String msgHeader = LoggingHelper.formatHeader("JOB STEP DATA");
            String msgBody = "    null";
            if (m_requestJobStepData != null)
            {
                msgBody = m_requestJobStepData.toString();
            }
            log.debug("addJobStep(): " + msgHeader + msgBody);
        }
        try
        {
            TransactionController.begin(m_rmid);
            
            // Add the requested job step.
            addStep(false);

            JobData returnJobData = m_jobDefHelper.addListStepsMissingAttributes(m_job);

            TransactionController.commit();

            return returnJobData;
        }
        catch (RuntimeException re)
        {
            // If that fails -- roll back to the state before we started.
            // Treat any runtime exception as fatal
            TransactionController.rollback();

            throw re;
        }
    }

    /**
     * This method processes the input job step and add it to the specified job. This method also updates any
     * subsequent job step entries.
     * 
     */
    public void addStep(boolean isUpdateJobStep)
    {
        // Begins no transaction, so callers must supply one. isUpdateJobStep true skips the
        // security check. The whole job is rewritten by deleting it and adding it back with
        // renumbered steps.
        JobDAO jobDAO = DAOFactory.getJobDAO();
        JobDataImpl requestedJob = new JobDataImpl();
        requestedJob.setJobName(m_requestJobStepData.getJobName());
        requestedJob.setJobOwner(m_requestJobStepData.getJobOwner());

        // retrieve the highly normalized and completed job from the db
        if (log.isDebugEnabled())
        {
            log.debug("addStep:retrieving current job data.");
        }
        // m_job is also read by addJobStep to build the returned data.
        m_job = new JobDataImpl(jobDAO.readJob(requestedJob));

        // only validate security on add jobstep, not update
        if (false == isUpdateJobStep)
        {
            if (log.isDebugEnabled())
            {
                log.debug("addJobStep(): validating security");
            }
            // The return value is ignored, so only an exception from this call stops the add.
            m_jobDefHelper.isBatchOrJobSecured(m_requestJobStepData.getJobOwner(), m_requestJobStepData.getJobName(), m_submitUserProfile);
        }
        // verify that the db job being retrieved is not a singlestep job, adding a step means it's multi-step.
        if (StdConst.JobType.singleStep.equals(m_job.getJobType()))
        {
            DBWriteException dbwe =
                    new DBWriteException("JOB",
                            "JobStepAdder:addJobStep:job is single step; cannot add step.");
            dbwe.addProperty(StdParm.JobName.id, m_job.getJobName());
            dbwe.addProperty(StdParm.JobOwner.id, m_job.getJobOwner());
            throw dbwe;
        }
        if (log.isDebugEnabled())
        {
            log.debug("addStep:updating current job's steps.");
        }
        // The job is deleted here and re-added at the end. Only the caller's rollback restores it
        // if anything in between throws.
        jobDAO.deleteJob(m_job);
        // Because we know the steps we're keeping from the old job, we can do the copying at the dataobject
        // level.
        if (log.isDebugEnabled())
        {
            log.debug("addStep:creating new job step record.");
        }
        JobStepData newJobStep =
                m_jobDefHelper.loadJobStep(m_requestJobStepData, m_job, m_jobDefHelper.getUserProfileAttr(m_submitUserProfile,
                        "Language"), false);

        // The loops below treat step numbers as list positions and assume the count before this
        // increment equals the number of current steps. For example, with steps 0, 1 and 2, the
        // count 3 becomes 4. A new step numbered 1 keeps step 0, takes position 1, and shifts old
        // steps 1 and 2 to 2 and 3. A new step number larger than the step count throws
        // IndexOutOfBoundsException.
        m_job.setNxtStepKey(m_job.getNxtStepKey() + 1);

        List<JobStepData> currentJobSteps = m_job.getJobSteps();

        List<JobStepData> newJobSteps = new ArrayList<JobStepData>();

        // copy current steps to new steps.
        // the other option would be to copy everything (sequential)
        // ending with the new jobstep then look it up by nbr

        // need to know the jobstepnumber of the new step and copy everything over from the old array
        // until we get to that number
        int newJobStepNumber = newJobStep.getStepNbr();
        for (int i = 0; i < newJobStepNumber; i++)
        {
            newJobSteps.add(currentJobSteps.get(i));
        }

        // then add the new step to the list
        newJobSteps.add(newJobStep);

        // then add the rest of the steps
        for (int i = newJobStepNumber; i < m_job.getNxtStepKey() - 1; i++)
        {
            JobStepData previousJobStep = currentJobSteps.get(i);
            JobStepDataImpl jobStep = new JobStepDataImpl(previousJobStep);
            int nextStepNumber = i + 1;
            // Key and number move together, so a shifted step keeps key equal to number.
            jobStep.setStepKey(nextStepNumber);
            jobStep.setStepNbr(nextStepNumber);
            // job step report has to be copied and require updates as well.
            List<JobStepRptData> currentJobStepRpts = previousJobStep.getJobStepRpts();
            List<JobStepRptData> newJobStepRpts = new ArrayList<JobStepRptData>();
            JobStepRptDataImpl jobStepRpt;

            for (JobStepRptData currentJobStepRpt : currentJobStepRpts)
            {
                jobStepRpt = new JobStepRptDataImpl(currentJobStepRpt);
                jobStepRpt.setStepKey(nextStepNumber);
                // The print file path is rebuilt from the new step number, so each report follows
                // its step to the new position.
                jobStepRpt.setPrtFilePath(m_jobDefHelper.getPrintFilePath(jobStepRpt.getJobOwner(), jobStepRpt.getJobName(),
                        nextStepNumber));
                newJobStepRpts.add(jobStepRpt);
            }
            jobStep.setJobStepRpts(newJobStepRpts);

            List<JobStepWrkData> currentJobStepWrks = previousJobStep.getJobStepWrks();
            List<JobStepWrkData> newJobStepWrks = new ArrayList<JobStepWrkData>();
            JobStepWrkDataImpl jobStepWrk;

            for (JobStepWrkData currentJobStepWrk : currentJobStepWrks)
            {
                jobStepWrk = new JobStepWrkDataImpl(currentJobStepWrk);
                // Work records are renumbered the same way so they stay attached to the shifted
                // step.
                jobStepWrk.setStepKey(nextStepNumber);
                jobStepWrk.setStepNbr(nextStepNumber);
                newJobStepWrks.add(jobStepWrk);
            }
            jobStep.setJobStepWrks(newJobStepWrks);

            newJobSteps.add(jobStep);
        }
        
        m_job.setJobSteps(newJobSteps);
        
        if (log.isDebugEnabled())
        {
            log.debug("addStep:adding new job data.");
        }
        jobDAO.addJob(m_job);
    }

    private JobStepData m_requestJobStepData;
    private JobDataImpl m_job;
    private UserProfile m_submitUserProfile;

    /*
     * Job Definition Utilities
     */
    private JobDefUtils m_jobDefHelper = new JobDefUtils();
    private String m_rmid;
}
