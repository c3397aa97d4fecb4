package com.lorrovia.ios.jobs.job.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.StaleDataException;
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
 * Delete job step component. Deletes an existing job step.
 */
public class JobStepDeleter {
	private static final Log log = LogFactory.getLog(JobStepDeleter.class);
    /** Id string that is a replacement for RCS $Id$, but uses whatstr. */
    public static final String WhatStr =
            "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/Attic/JobStepDeleter.java,v 1.1.4.1.2.11 2007/07/25 19:04:45 devuser Exp $";

    /**
     * The JobStep object that has been been marked for deletion.
     */
    private JobStepData m_requestJobStepData;

    /**
     * Resource manager user profile.
     */
    private UserProfile m_submitUserProfile;

    /**
     * User name.
     */
    private String m_rmid;

	/**
	 * Constructor.
	 * 
	 * @param _jobStepData
	 *            the job step data
	 * @param _submitUserProfile
	 *            the user profile of the job submitter
	 */
	public JobStepDeleter(JobStepData _jobStepData,
			UserProfile _submitUserProfile) {
		m_requestJobStepData = _jobStepData;
		m_submitUserProfile = _submitUserProfile;
		// convert AgentExceptions before passing them up the call stack
		try {
			// A null or empty id fails construction with ComponentNotFoundException. An
			// AgentException from the profile is converted before it is rethrown.
			m_rmid = m_submitUserProfile.getId();
			if (null == m_rmid || "".equals(m_rmid)) { // could not retrieve
														// rmid so throw an
														// exception
				throw new ComponentNotFoundException(
						"RMID",
						"JobStepDeleter:JobStepDeleter():could not retrieve rmid from UserProfile");
			}

		}
		catch (AgentException ae) {
			throw AgentExceptionConversionUtil.convertAgentException(ae,
					"JobStepDeleter:JobStepDeleter()():");
		}
	}

	/**
	 * Method deletes job step.
	 * 
	 * @return job - job
	 */
	public JobData deleteJobStep() {

	    if (log.isDebugEnabled()) {
	    	log.debug("deleteJobStep(): processing request");

		    String logStr = LoggingHelper.formatHeader("JOB STEP DATA") +
		       (m_requestJobStepData != null ?m_requestJobStepData.toString() :
                "    null");
		    log.debug("deleteJobStep(): " + logStr);
	    }

	    try {
	        // deleteStep runs inside this transaction, so the delete and re-add of the job commit
	        // or roll back together. Only RuntimeExceptions trigger the rollback; they are then
	        // rethrown unchanged.
	        TransactionController.begin(m_rmid);
	        JobData job = deleteStep(false);
	        TransactionController.commit();
	        return job;
	    } catch (RuntimeException re) {
	        TransactionController.rollback();
	        throw re;
	    }
	}


	/**
	 * Delete job step method.
	 * This is a separate method to allow the update job steps to call it.
	 * @return job - job
	 */

	public JobData deleteStep(boolean isUpdateJobStep) {
		JobDAO jobDAO = DAOFactory.getJobDAO();
        if (log.isDebugEnabled()) {
        	log.debug("deleteStep:reading current job data.");
        }
        JobDataImpl requestedJob = new JobDataImpl();
		// Sanity check
		if (!m_jobDefHelper.isNullObject(m_requestJobStepData.getJobName())) {
			requestedJob.setJobName(m_requestJobStepData.getJobName());
		} else {
			throw new RequiredParameterMissingException(StdParm.JobName.id,
					"JobStepDeleter:deleteJobStep():Need jobName to process.");
		}
		if (!m_jobDefHelper.isNullObject(m_requestJobStepData.getJobOwner())) {
			requestedJob.setJobOwner(m_requestJobStepData.getJobOwner());
		} else {
			throw new RequiredParameterMissingException(StdParm.JobOwner.id,
					"JobStepDeleter:deleteJobStep():Need jobOwner to process.");
		}
	    if (!isUpdateJobStep) {
	    	if (log.isDebugEnabled()) {
	    		log.debug("deleteJobStep(): validating security");
	    	}
	    	m_jobDefHelper.isBatchOrJobSecured(m_requestJobStepData.getJobOwner(),
                m_requestJobStepData.getJobName(), m_submitUserProfile);
	    }

        // Only the job name and owner are set on the lookup key. The result is copied so its step
        // key and step list can be changed before it is rewritten.
        JobDataImpl job = new JobDataImpl(jobDAO.readJob(requestedJob));
        if (!isUpdateJobStep) { // check to see if we can delete
        	// cannot delete if single step
        	if (StdConst.JobType.singleStep.equals(job.getJobType())) {
        		DBWriteException dbwe = new DBWriteException("JOB",
                	"JobStepDeleter:deleteJobStep:job is single step; " +
                	"cannot delete step.");
        		dbwe.addProperty(StdParm.JobName.id,
        				job.getJobName());
        		dbwe.addProperty(StdParm.JobOwner.id, job.getJobOwner());
        		throw dbwe;
        	}
        	// cannot delete if less than 2 steps
            if (job.getNxtStepKey().compareTo(2) < 0) {
                DBWriteException dbwe = new DBWriteException("JOB",
                    "JobStepDeleter:deleteJobStep:job has too few steps " +
                    "to delete one.");
                dbwe.addProperty(StdParm.JobName.id, job.getJobName());
                dbwe.addProperty(StdParm.JobOwner.id, job.getJobOwner());
                throw dbwe;
            }
        }
        // need to determine the step number
        int deletedJobStepNumber = m_requestJobStepData.getStepNbr();
        // Valid step numbers run from 0 to NxtStepKey - 1. The step list is read by index, so this
        // also keeps the list lookups in bounds.
        if (deletedJobStepNumber < 0 ||
        		deletedJobStepNumber >= job.getNxtStepKey()) {
        	throw new IllegalValueException(StdParm.JobStepNumber.id,
        		Integer.toString(deletedJobStepNumber),
        		"JobStepDeleter:deleteStep:job step number is not within " +
        		"range of job step numbers for this job.");
        }

    	int numberJobSteps = job.getNxtStepKey();
        // Example: with 4 steps (0..3) and step 1 deleted, steps 0, 2 and 3 remain. Old steps 2
        // and 3 become 1 and 2, and NxtStepKey becomes 3.
        job.setNxtStepKey(numberJobSteps - 1);
        List<JobStepData> currentJobSteps = job.getJobSteps();
        List<JobStepData> newJobSteps = new ArrayList<JobStepData>();
        if (log.isDebugEnabled()) {
        	log.debug("deleteStep:creating new job step list excluding " +
        		"deleted step.");
        }
    	/* Create a new job step list to allow the job to be deep copied.
    	 * The new list of job steps does not include the job step that
    	 * will be deleted.
       	 */
    	// up until deleted job step number steps match, copy them
    	for (int i = 0; i < deletedJobStepNumber; i++) {
    		newJobSteps.add(
    			m_jobDefHelper.addStepMissingAttributes(currentJobSteps.get(i)));
    	}

    	// This check runs after the earlier steps are copied but before anything is written. If
    	// the stored step differs from the request, the request is stale and nothing changes.
    	if (!currentJobSteps.get(deletedJobStepNumber).isEqual(
    		                                    m_requestJobStepData)) {
    		throw new StaleDataException("jobstep",
    		"JobStepDeleter:deleteJobStep:job step in table does not match " +
    		"job step to delete, refresh and resubmit.");
    	}
    	// next copy, decrement stepnumber of all job steps after the deleted
    	// job step and also do print file path on job step reports and step key
    	// on job step work
    	for (int i = deletedJobStepNumber+1; i < numberJobSteps; i++) {
    		JobStepData previousJobStep = currentJobSteps.get(i);
            JobStepDataImpl jobStep =
                new JobStepDataImpl(previousJobStep);
    		// Every step after the deleted one moves down by one. Its step key, its step number,
    		// and the keys of its reports and work entries must all match the new number.
    		int nextStepNumber = i - 1;
    		jobStep.setStepKey(nextStepNumber);
    		jobStep.setStepNbr(nextStepNumber);

    		// set step key on job step reports
            List<JobStepRptData> currentJobStepRpts =
        		previousJobStep.getJobStepRpts();
            List<JobStepRptData> newJobStepRpts = new ArrayList<JobStepRptData>();
        	for (JobStepRptData currentJobStepRpt : currentJobStepRpts) {
        		// copy the job step report
        		JobStepRptDataImpl jobStepRpt =
        			new JobStepRptDataImpl(currentJobStepRpt);
        		// set the step key
        		jobStepRpt.setStepKey(nextStepNumber);
        		// set print file path
        		jobStepRpt.setPrtFilePath(m_jobDefHelper
        			.getPrintFilePath(jobStepRpt.getJobOwner(),
        				jobStepRpt.getJobName(), nextStepNumber));
        		// put the job step report in the list of job step reports
        		newJobStepRpts.add(jobStepRpt);
        	}
        	jobStep.setJobStepRpts(newJobStepRpts);

        	// set step key on job step work
            List<JobStepWrkData> currentJobStepWrks =
        		previousJobStep.getJobStepWrks();
            List<JobStepWrkData> newJobStepWrks =
        		new ArrayList<JobStepWrkData>();
        	for (JobStepWrkData currentJobStepWrk : currentJobStepWrks) {
        		JobStepWrkDataImpl jobStepWrk = new JobStepWrkDataImpl(
        									currentJobStepWrk);
        		jobStepWrk.setStepKey(nextStepNumber);
        		jobStepWrk.setStepNbr(nextStepNumber);
        		// put the job step work in the list of job step works
        		newJobStepWrks.add(jobStepWrk);
        	}
        	jobStep.setJobStepWrks(newJobStepWrks);
        	newJobSteps.add(m_jobDefHelper.addStepMissingAttributes(jobStep));
    	}
        // Delete old Jobs job and add job back in
        jobDAO.deleteJob(job);
        if (log.isDebugEnabled()) {
        	log.debug("deleteStep:adding new job step data to job.");
        }
        job.setJobSteps(newJobSteps);
        jobDAO.addJob(job);
        return job;
	}
	/**
	 * This is initialized at declaration, so it is ready before deleteStep uses it.
	 */
	private JobDefUtils m_jobDefHelper = new JobDefUtils();
}
