package com.lorrovia.ios.jobs.job.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.job.JobDataImpl;
import com.lorrovia.ios.jobs.job.JobStepData;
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
 * JobAdder<br>
 * <br>
 * JobAdder - add a job. <br>
 * Any attempt to add a job with an existing owner/name job will result in a<br>
 * DBWriteException being thrown.<br>
 * <br>
 * Workflow:<br>
 * <ul>
 *   <li>Check that rmid is not null, blank, etc,</li>
 *   <li>Starts transaction.</li>
 *   <li>Get reference to JobDAO, call readJob to check job's existence.</li>
 *   <li>If not found, then try to add job.</li>
 *   <li>Checks security on job & user</li>
 *   <li>Create the job steps from the requested ones.</li>
 *   <li>Add job to database.</li>
 *   <li>If nothing was found and nothing unexpected happened, commit transaction and return added job.</li>
 *   <li>If a runtime exception (SecurityException, etc) happened, rollback transaction and throw exception.</li>
 * </ul>
 *
 */

public class JobAdder {

    private static final Log log = LogFactory.getLog(JobAdder.class);

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/Attic/JobAdder.java,v 1.1.4.1.2.15 2008/09/18 19:37:37 builder2 Exp $";

    private JobData m_requestJobData;

    private JobDataImpl m_returnJob;

    private UserProfile m_submitUserProfile;

    private String m_rmid;

    // Create JobAdder with needed dto's; User Profile and JobData.
    public JobAdder(JobData _jobData, UserProfile _submitUserProfile) {
        m_requestJobData = _jobData;

        m_submitUserProfile = _submitUserProfile;

        // Get rmid from userProfile
        try {
            // The profile must be non-null. The rmid is validated here so that addJob can begin a
            // transaction without checking it again.
            m_rmid = _submitUserProfile.getId();
            if ((m_rmid == null) || "".equals(m_rmid)) {
                throw new ComponentNotFoundException("RMID", "JobDAOImpl:readJobRecord():" +
                                                                     "could not retrieve rmid from UserProfile");
            }
        }
        catch (AgentException ae) {
            // Agent failures become the common runtime exception type at construction time.
            throw AgentExceptionConversionUtil.convertAgentException(ae, "JobAdder:JobAdder():");
        }
    }

    // Java doc given at the interface class:
    public JobData addJob() {
        if (log.isDebugEnabled()) {
            log.debug("addJob(): processing request");
            String logStr = LoggingHelper.formatHeader("JOB DATA") +
                            (m_requestJobData != null ? m_requestJobData.toString(): "null");
            log.debug("addJob(): " + logStr);
        }

        JobData findJob;
        try {

            // Start a transaction.
            TransactionController.begin(m_rmid);

            if (log.isDebugEnabled()) {
                log.debug("addJob():check if job exists.");
            }

            JobDAO jobDAO = DAOFactory.getJobDAO();

            // Read the job first.
            // If the job already exists, the caller will get a DBWriteException.
            // If the job does not exist (RecordNotFoundException), then try to add the job.

            try {
                // A successful read means the job exists. Control then leaves the try, and the
                // DBWriteException below is thrown.
                findJob = jobDAO.readJob(m_requestJobData);
            }
            // This is where the add logic starts.
            catch (RecordNotFoundException e) {
                if (log.isDebugEnabled()) {
                    log.debug("addJob():creating job.");
                }

                // Create job
                loadJob();
                // Validate security
                if (log.isDebugEnabled()) {
                    log.debug("addJob(): validating security");
                }
                // This runs after loadJob because owner and name are taken from m_returnJob, which
                // loadJob has already checked for null.
                m_jobDefHelper.isBatchOrJobSecured(m_returnJob.getJobOwner(), m_returnJob.getJobName(), m_submitUserProfile);

                List<JobStepData> existingJobSteps = null;
                existingJobSteps = m_requestJobData.getJobSteps();
                List<JobStepData> jobSteps = new ArrayList<JobStepData>();
                // Create Job Steps
                if (log.isDebugEnabled()) {
                    log.debug("addJob():creating job's steps.");
                }
                JobStepData jobStep;

                // Create a new job step for each old job step passed in on the DTO
                for (JobStepData jobStepData : existingJobSteps) {
                    // Every step is rebuilt against the new job, using the submitter's "Language"
                    // profile attribute.
                    jobStep = m_jobDefHelper.loadJobStep(jobStepData, m_returnJob,
                                                         m_jobDefHelper.getUserProfileAttr(m_submitUserProfile, "Language"), true);
                    jobSteps.add(jobStep);
                }

                m_returnJob.setJobSteps(jobSteps);

                if (log.isDebugEnabled()) {
                    log.debug("addJob():job created, starting add.");
                }

                // Add job
                jobDAO.addJob(m_returnJob);
                // Commit happens only on the add path, immediately before returning the built job.
                TransactionController.commit();
                if (log.isDebugEnabled()) {
                    log.debug("addJob():finished add, returning.");
                }
                return m_returnJob;
            }
        }
        catch (RuntimeException re) {
            // Covers failures from loadJob, the security check and step creation, not just the
            // database write.
            TransactionController.rollback();
            throw re;
        }

        // If the code reached here, this means that a job was found.
        // Catch the job here and throw an exception (this will be caught by the caller).
        // This may be too "ad-hoc"
        TransactionController.rollback();
        DBWriteException dbw = new DBWriteException("JOB", "MultiStepJobAdder:addMultiStepJob():job already exists.");
        // The owner and name reported are those of the stored job found by the read.
        dbw.addProperty(StdParm.JobOwner.id, findJob.getJobOwner());
        dbw.addProperty(StdParm.JobName.id, findJob.getJobName());
        throw dbw;
    }

    // This is a private method for load job
    private void loadJob() {
        // The returned job starts as a copy of the request. Type, next step key, work file path
        // and description are then normalized.
        m_returnJob = new JobDataImpl(m_requestJobData);

        if (m_jobDefHelper.isNullObject(m_returnJob.getJobOwner())) {
            throw new RequiredParameterMissingException(StdParm.JobOwner.id, "JobAdder:loadJob:Need jobOwner to process.");
        }

        // Check job name parameter
        isJobNameLegal();

        boolean jobTypeSet = false;
        boolean nxtStepKeyPresent = false;

        if (!m_jobDefHelper.isNullObject(m_requestJobData.getNxtStepKey())) {
            nxtStepKeyPresent = true;
        }

        // If job type is present, then we will set the
        // NxtStepKey based on the jobType.
        if (!m_jobDefHelper.isNullObject(m_requestJobData.getJobType())) {
            jobTypeSet = true;
            nxtStepKeyPresent = false;
            m_returnJob.setJobType(m_requestJobData.getJobType());

            // Jobtype is set, so the requested nxtStepKey is ignored.
            if (StdConst.JobType.singleStep.equals(m_returnJob.getJobType())) {
                // Nxt step is set to zero.
                m_returnJob.setNxtStepKey(0);
                // If the client passed in more steps and type=singleStep,
                // throw an illegal value exception
                if (m_requestJobData.getJobSteps().size() > 1) {
                    throw new IllegalValueException(StdParm.JobType.id, m_returnJob.getJobType().toString(), "JobAdder:" +
                                                                                                            "loadJob():singleStep job does not accept more than one Step.");
                }
            }
            else {
                // Any type other than singleStep sets the key to the step count. For example, 3
                // requested steps give NxtStepKey 3.
                m_returnJob.setNxtStepKey(m_requestJobData.getJobSteps().size());
            }
        }

        // Jobtype plus Nxt step are neither set
        // throw exception
        if (!jobTypeSet && !nxtStepKeyPresent) {
            RequiredParameterMissingException rpme = new RequiredParameterMissingException(StdParm.JobType.id,
                                                                                           "JobAdder:loadJob:missing JobType or NextStepKey.");
            rpme.addProperty(StdParm.NextStepKey.id, "");
            throw rpme;
        }

        // Check NxtStepKey parameter,
        // if jobType is not set
        if (nxtStepKeyPresent) {
            // If Next Step is positive, then multistep job.
            if (m_requestJobData.getNxtStepKey() > 0) {
                m_returnJob.setNxtStepKey(m_requestJobData.getJobSteps().size());
                m_returnJob.setJobType(StdConst.JobType.multiStep);
            }
            else {
                // NxtStepKey = 0
                m_returnJob.setNxtStepKey(0);
                m_returnJob.setJobType(StdConst.JobType.singleStep);
            }
        }

        // If the work file path is null, then set it to ""
        if (m_jobDefHelper.isNullObject(m_requestJobData.getWorkFilePath())) {
            m_returnJob.setWorkFilePath("");
        }
        else {
            m_returnJob.setWorkFilePath(m_requestJobData.getWorkFilePath());
        }

        // Null becomes an empty string; any other description is kept as supplied.
        if (m_returnJob.getDescription() == null) {
            m_returnJob.setDescription("");
        }

    }

    /**
     * Description: Check job name parameter.
     * The job name is required and must not contain any of the following:
     * \ / : * ? " < > |
     */
    private void isJobNameLegal() {
        // The null check must come first, because contains() would fail on a null name. The first
        // forbidden character found raises the exception.
        String jobName = m_returnJob.getJobName();
        if (m_jobDefHelper.isNullObject(jobName)) {
            throw new RequiredParameterMissingException(StdParm.JobName.id, "JobAdder:isJobNameLegal:Need jobName to process.");
        }
        if (jobName.contains("\\")) {
            throwInvalidParameter();
        }
        if (jobName.contains("/")) {
            throwInvalidParameter();
        }
        if (jobName.contains(":")) {
            throwInvalidParameter();
        }
        if (jobName.contains("*")) {
            throwInvalidParameter();
        }
        if (jobName.contains("?")) {
            throwInvalidParameter();
        }
        if (jobName.contains("\"")) {
            throwInvalidParameter();
        }
        if (jobName.contains("<")) {
            throwInvalidParameter();
        }
        if (jobName.contains(">")) {
            throwInvalidParameter();
        }
        if (jobName.contains("|")) {
            throwInvalidParameter();
        }
    }

    /**
     * Always throws. The message lists every forbidden character, not only the one found.
     */
    private void throwInvalidParameter() {
        throw new IllegalValueException(StdParm.JobName.id, m_returnJob.getJobName(), "JobAdder:" +
                                                                                      "isJobNameLegal():" +
                                                                                      "job name cannot contain:  \\ / : * ? \" < > |");
    }

    /**
     * Initialized at declaration, so it is ready before the constructor body and every method
     * runs.
     */
    private JobDefUtils m_jobDefHelper = new JobDefUtils();
}
