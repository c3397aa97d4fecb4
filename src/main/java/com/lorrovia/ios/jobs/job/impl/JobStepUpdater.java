/*
 * Applies a requested change to one job step inside a single transaction and returns the job as
 * read back afterwards. The constructor takes the requested values, the caller's copy of the step
 * as last read, and the submitting user profile, whose id opens the transaction. updateJobStep
 * reads the job and the stored step and refuses the request when the stored step no longer equals
 * the caller's copy. It then takes one of three routes: a changed token, data area or step type
 * replaces the step through JobStepDeleter and JobStepAdder; a changed step number deletes the
 * whole job and adds it back with renumbered steps; anything else updates the step record in
 * place. Any runtime exception rolls the transaction back and is rethrown.
 */
package com.lorrovia.ios.jobs.job.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.StaleDataException;
import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.job.JobDataImpl;
import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.ios.jobs.job.JobStepDataImpl;
import com.lorrovia.ios.jobs.job.JobStepInstanceWrapper;
import com.lorrovia.ios.jobs.job.JobStepRptData;
import com.lorrovia.ios.jobs.job.JobStepRptDataImpl;
import com.lorrovia.ios.jobs.job.JobStepWrkData;
import com.lorrovia.ios.jobs.job.JobStepWrkDataImpl;
import com.lorrovia.ios.jobs.job.impl.dao.JobDAO;
import com.lorrovia.ios.jobs.job.impl.dao.JobStepDAO;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each instance serves one request: all state is set in the constructor and then read by
 * updateJobStep and its private helpers.
 */
public class JobStepUpdater {
    private static final Log log = LogFactory.getLog(JobStepUpdater.class);

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/Attic/JobStepUpdater.java,v 1.1.4.1.2.16 2008/06/04 21:54:36 devuser Exp $";

    /**
     * Requested new values; in the in-place route a field left null, or a null object by the
     * helper's test, keeps its stored value.
     */
    private JobStepData m_jobStepData;
    /**
     * The step as the caller last read it; it supplies the job name, owner and step number used as
     * keys, and it must equal the stored step or StaleDataException is thrown.
     */
    private JobStepData m_oldJobStepData;
    /**
     * Submitting user; passed to the security check and to the deleter and adder in the replace
     * route.
     */
    private UserProfile m_submitUserProfile;
    /**
     * Id of the submitting user, checked non-empty in the constructor and passed to
     * TransactionController.begin.
     */
    private String m_rmid;

    /**
     * Fails fast: a null or empty id raises ComponentNotFoundException, and an AgentException from
     * getId is rethrown as the exception built by AgentExceptionConversionUtil, so no instance is
     * created without a usable id.
     */
    public JobStepUpdater(JobStepInstanceWrapper _jobStepWrapper,
                          UserProfile _userProfile) {
        m_jobStepData = _jobStepWrapper.jobStepData;
        m_oldJobStepData = _jobStepWrapper.oldJobStepData;
        m_submitUserProfile = _userProfile;
        try {
            m_rmid = m_submitUserProfile.getId();
            if (m_rmid == null || "".equals(m_rmid)) {
                throw new
                    ComponentNotFoundException("RMID",
                                               "JobStepAdder:JobStepAdder():could not retrieve rmid from UserProfile");
            }
        } catch (AgentException ae) {            
            throw AgentExceptionConversionUtil.convertAgentException(ae,
                                                                     "JobStepAdder:JobStepAdder()():");
        }
    }

    /**
     * m_oldJobStepData must be non-null: its job name, owner and step number are read below
     * without a check, even though the debug block accepts null.
     */
    public JobData updateJobStep() {
        // The toString output is built only when debug logging is on, so the normal path does not
        // pay for it.
        if (log.isDebugEnabled()) {
            log.debug("updateJobStep(): processing request");
            
            String logStr = 
                LoggingHelper.formatHeader("OLD JOB STEP") + 
                ((m_oldJobStepData != null) ? m_oldJobStepData.toString() : "   null");
                
            log.debug("updateJobStep(): " + logStr);
            logStr = LoggingHelper.formatHeader("JOB STEP DATA") + 
                    ((m_jobStepData != null) ? m_jobStepData.toString() : "    null");
            
            log.debug("updateJobStep(): " + logStr);
        }
        
        // TransactionController.begin sits inside the try, so a RuntimeException from it or from
        // any later step reaches the rollback below.
        try {
            //Open the connection
            TransactionController.begin(m_rmid);

            if (log.isDebugEnabled()) { log.debug("updateJobStep:getting current job step information."); }
            JobStepDAO jobStepDAO = DAOFactory.getJobStepDAO();
            JobDAO jobDao = DAOFactory.getJobDAO();
            
            //get job information
            JobDataImpl job = new JobDataImpl();
            // The lookup key holds only the job name and owner from the caller's copy; the same
            // object is used again at the end to read the job back after the changes.
            job.setJobName(m_oldJobStepData.getJobName());
            job.setJobOwner(m_oldJobStepData.getJobOwner());
            // currentJob supplies the job type, the next step key and the full step list that
            // renumbering needs.
            JobData currentJob = jobDao.readJob(job);
            
            if (log.isDebugEnabled()) { log.debug("updateJobStep(): validating security"); }
            // Its return value is ignored here, so only an exception from this call can stop the
            // update; it runs before the step itself is read.
            m_jobDefHelper.isBatchOrJobSecured(m_oldJobStepData.getJobOwner(), m_oldJobStepData.getJobName(), m_submitUserProfile);
            JobStepData currentJobStep = jobStepDAO.readJobStepRecord(m_oldJobStepData);

            JobStepDataImpl updateJobStepData = new JobStepDataImpl();

            //determine if old and current record match.
            //for universe steps the stored parameters are split at position 400;
            //this code merges them back together into a single parameter field
            if (currentJobStep.getStepType() == StdConst.StepType.universe) {
                // Keeps the first 400 characters, adds a space, then appends everything after
                // index 400, so the character at index 400 is dropped. For a 405-character value
                // the result is characters 0-399, a space, then characters 401-404. The stored
                // value must be at least 401 characters long for substring(401) to succeed.
                String currentParameters = currentJobStep.getParams().substring(0,400) + " " +
                                           currentJobStep.getParams().substring(401);
                ((JobStepDataImpl)currentJobStep).setParams(currentParameters);
            }
            
            // If another change was stored after the caller read the step, isEqual fails and
            // nothing is written; the client must read again and resubmit.
            if (!currentJobStep.isEqual(m_oldJobStepData)) {
                throw new StaleDataException("jobstep",
                              "JobStepUpdater:updateJobStep:Job Step in table does not match OldJobStep, refresh and resubmit.");
            }

            if (log.isDebugEnabled()) { log.debug("updateJobStep:creating new job step record."); } 
            //determine if token has changed
            //if it has then we must delete record and add new one.
            //this code also builds up the new job step object
            boolean isChangeToken = false;
            // The three flags pick the route: any one true means the step is deleted and added
            // again, otherwise it is updated in place. At this point updateJobStepData carries
            // only the token, data area and step type that the request supplied.
            boolean isChangeDataArea = false;
            boolean isChangeStepType = false;          
            if (!m_jobDefHelper.isNullObject(m_jobStepData.getToken())) {
                updateJobStepData.setToken(m_jobStepData.getToken());
                // The token comparison ignores case, so a change only in letter case does not
                // trigger the replace route, though the new spelling is still copied into
                // updateJobStepData.
                if (!(m_jobStepData.getToken().equalsIgnoreCase(m_oldJobStepData.getToken()))) {
                    isChangeToken = true;
                }
            }
            if (m_jobStepData.getDataArea() != null) {
                updateJobStepData.setDataArea(m_jobStepData.getDataArea());
                // A null stored data area with a non-null request value counts as changed, because
                // equalsIgnoreCase(null) returns false.
                if (!(m_jobStepData.getDataArea().equalsIgnoreCase(m_oldJobStepData.getDataArea())))
                    isChangeDataArea = true;
            }
            if (!m_jobDefHelper.isNullObject(m_jobStepData.getStepType())) {
                updateJobStepData.setStepType(m_jobStepData.getStepType());
                // Step types are compared by identity with !=, as the StdConst.StepType checks
                // elsewhere in this class are.
                if (m_jobStepData.getStepType() != m_oldJobStepData.getStepType())
                    isChangeStepType = true;
            }
           
            //if token, datarea or steptype has been changed then delete the step and 
            //then add a new one
            if (isChangeToken || isChangeDataArea || isChangeStepType) {
                //delete old step, use old data + new
                deleteAndAddStep(updateJobStepData);
            } else {
                //token, datarea and steptype not changed
                //build the new step data transfer object
                updateJobStepData = new JobStepDataImpl(currentJobStep);
                // This route starts from a copy of the stored step with universe parameters
                // already merged, so any field the request leaves null keeps its stored value.
                boolean stepNumberChanged = false;

                //apply step attribute changes
                JobStepDataImpl jobStep = (JobStepDataImpl)m_jobStepData;
                // Parameters are applied when either the raw string or the parameter fields are
                // supplied. For universe and user steps, judged by the old step type, the helper
                // rebuilds the string from the fields and the raw string is ignored; other types
                // take the raw string as given.
                if ((m_jobStepData.getParams() != null) ||
                    (jobStep.getParameterFields() != null)) {
                                          
                    String newParameters = m_jobStepData.getParams();

                    //universe and user steps rebuild the parameter string from the parameter fields
                    if (m_oldJobStepData.getStepType() == StdConst.StepType.universe ||
                        m_oldJobStepData.getStepType() == StdConst.StepType.user ) {
                        newParameters = m_jobDefHelper
                                .updateParameters(jobStep.getParameterFields());
                    }

                    updateJobStepData.setParams(newParameters);
                }
                if ( m_jobStepData.getFilePathName() != null) { 
                    updateJobStepData.setFilePathName(m_jobStepData.getFilePathName());
                }
                if ( m_jobStepData.getDescription() != null) {
                    updateJobStepData.setDescription(m_jobStepData.getDescription());
                }
                if ( m_jobStepData.getMachineName() != null) { 
                    updateJobStepData.setMachineName(m_jobStepData.getMachineName());
                }
                // Transaction size and step number use the helper's null-object test rather than a
                // plain null check.
                if (!m_jobDefHelper.isNullObject(m_jobStepData.getTranSize()) ) {
                    updateJobStepData.setTranSize(m_jobStepData.getTranSize());
                }
                // A step number counts as a change only when it is supplied and differs from the
                // stored one.
                if (!m_jobDefHelper.isNullObject(m_jobStepData.getStepNbr()) &&
                       !m_jobStepData.getStepNbr().equals(currentJobStep.getStepNbr())) {
                    // A single-step job's step number cannot be changed.
                    if (StdConst.JobType.singleStep.equals(currentJob.getJobType())) {
                        throw new IllegalValueException(StdParm.JobStepNumber.id,
                                                        Integer.toString(m_jobStepData.getStepNbr().intValue()),
                                                        "JobStepUpdater:updateJobStep:Cannot change jobStepNumber for singleStepJob.");
                    }
                    // Valid numbers run from 0 to one below the job's next step key: with a next
                    // step key of 5, numbers 0 to 4 pass, while 5 and -1 are rejected.
                    if ((m_jobStepData.getStepNbr().intValue() >= currentJob.getNxtStepKey().intValue()) ||
                        (m_jobStepData.getStepNbr().intValue() < 0)) {
                        throw new IllegalValueException(StdParm.JobStepNumber.id,
                                                        Integer.toString(m_jobStepData.getStepNbr().intValue()),
                                                        "JobStepUpdater:updateJobStep:Need valid jobStepNumber to process.");
                    }
                    updateJobStepData.setStepNbr(m_jobStepData.getStepNbr());
                    // Key and number are set equal, matching the renumbering helpers, which give
                    // every shifted step the same value for both.
                    updateJobStepData.setStepKey(m_jobStepData.getStepNbr());
                    stepNumberChanged = true;                  
                }
                
                if (log.isDebugEnabled()) { log.debug("updateJobStep(): creating new job dto"); }
                // Copy of the job taken before any deletion; in the renumber route only its step
                // list is replaced before it is added back.
                JobDataImpl newJob = new JobDataImpl(currentJob);
                
                //no reordering needed 
                if (!stepNumberChanged) {
                    if (log.isDebugEnabled()) { log.debug("updateJobStep(): updating record in jobstep table."); }
                    // No renumbering is needed, so only this step's record is written.
                    jobStepDAO.updateJobStepRecord(updateJobStepData);
                } else {
                    if (log.isDebugEnabled()) { log.debug("updateJobStep(): removing old job"); }
                    // Renumbering deletes the whole job and adds it back through addJob below with
                    // the rebuilt step list; the delete must come before that add.
                    jobDao.deleteJob(currentJob);
                    
                    if (log.isDebugEnabled()) { log.debug("updateJobStep(): updating job and job step records."); }
                    //re order the step records and print/work file records
                    List<JobStepData> currentJobSteps = currentJob.getJobSteps();
                    List<JobStepData> newJobSteps = new ArrayList<JobStepData>();
                    // The old number comes from the stored step and the new one from the validated
                    // request; they differ here, and their order decides the direction below.
                    int oldJobStepNumber = currentJobStep.getStepNbr();
                    int newJobStepNumber = updateJobStepData.getStepNbr();

                    //get the jobsteprpts and jobstepwrks out of the currentJob.
                    JobStepData tempJobStep = currentJobSteps.get(m_oldJobStepData.getStepNbr());
                    // Report and work records are taken from the job's step list at the old step
                    // number, which relies on each list index equalling that step's number.
                    List<JobStepRptData> currentJobStepRpts = tempJobStep.getJobStepRpts();
                    List<JobStepWrkData> currentJobStepWrks = tempJobStep.getJobStepWrks();
                    List<JobStepRptData> newJobStepRpts = new ArrayList<JobStepRptData>();
                    List<JobStepWrkData> newJobStepWrks = new ArrayList<JobStepWrkData>();

                    JobStepRptData currentStepRpt;
                    JobStepRptDataImpl newStepRpt;
                    for (Iterator<JobStepRptData> c = currentJobStepRpts.iterator(); c.hasNext();) {
                        currentStepRpt = c.next();
                        newStepRpt = new JobStepRptDataImpl(currentStepRpt);
                        // Each report record is copied with the new step key and a print file path
                        // computed for the new number, so the path follows the step.
                        newStepRpt.setStepKey(updateJobStepData.getStepNbr());
                        newStepRpt.setPrtFilePath(m_jobDefHelper.getPrintFilePath(currentStepRpt.getJobOwner(),
                                                                       currentStepRpt.getJobName(),
                                                                       updateJobStepData.getStepNbr()));
                        newJobStepRpts.add(newStepRpt);
                    }

                    JobStepWrkData currentJobStepWrk;
                    JobStepWrkDataImpl newJobStepWrk;
                    for (Iterator<JobStepWrkData> c = currentJobStepWrks.iterator(); c.hasNext();) {
                        currentJobStepWrk = c.next();
                        newJobStepWrk = new JobStepWrkDataImpl(currentJobStepWrk);
                        // Work records get both key and number set to the new step number.
                        newJobStepWrk.setStepKey(updateJobStepData.getStepNbr());
                        newJobStepWrk.setStepNbr(updateJobStepData.getStepNbr());
                        newJobStepWrks.add(newJobStepWrk);
                    }

                    updateJobStepData.setJobStepRpts(newJobStepRpts);
                    updateJobStepData.setJobStepWrks(newJobStepWrks);

                    // Old greater than new moves the step to a lower position through
                    // moveStepUpList; otherwise, since the numbers differ, it moves to a higher
                    // one through moveStepDownList.
                    if (oldJobStepNumber > newJobStepNumber) {
                        //need to move step & other steps down
                        newJobSteps =
                                moveStepUpList(oldJobStepNumber, newJobStepNumber, currentJobSteps, newJobSteps,
                                               updateJobStepData, currentJob);
                    } else {
                        //need to move step & other steps up
                        newJobSteps =
                                moveStepDownList(oldJobStepNumber, newJobStepNumber, currentJobSteps, newJobSteps,
                                                 updateJobStepData, currentJob);
                    }

                    //update job has been modified now we need to set the job
                    newJob.setJobSteps(newJobSteps);

                    //add job to database
                    if (log.isDebugEnabled()) { log.debug("updateJobStep(): adding updated job");  }
                    // Adds the job back with the rebuilt step list inside the same transaction as
                    // the deletion above.
                    jobDao.addJob(newJob);
                }
            }
            
            //fill in missing frameworK fields
            JobData updatedJob = m_jobDefHelper.addListStepsMissingAttributes(jobDao.readJob(job));
            // Before commit the job is read again with the key built at the start and passed to
            // the helper to fill framework attributes, so the caller gets the stored state of
            // whichever route ran.
            TransactionController.commit();
            return updatedJob;
            
        } catch (RuntimeException re){
            // Rollback then rethrow hands the original exception to the caller; only
            // RuntimeException is caught.
            TransactionController.rollback();
            throw re;
        }

    }

    /**
     * Replaces the step by deleting it and adding it again under the old job name, owner, step key
     * and step number. Parameters, file path and description come from the request when given,
     * otherwise from the old step; machine name and transaction size follow the new token. The
     * delete runs before the add.
     */
    private void deleteAndAddStep(JobStepDataImpl updateJobStep) {
        if (log.isDebugEnabled()) { log.debug("deleteAndAddStep(): updating job step"); }
        // Description is applied only when the helper reports it is not a null object; otherwise
        // the field on updateJobStep is left as it is.
        if (!m_jobDefHelper.isNullObject(m_jobStepData.getDescription()) )  {
                updateJobStep.setDescription(m_jobStepData.getDescription());
        }
        JobStepDataImpl requestStep = (JobStepDataImpl)m_jobStepData;
        // For example: with parameter fields given and a universe or user type, the helper builds
        // the string; with no parameters at all and the type unchanged, the old step's parameters
        // are kept; with no parameters and a changed type, null is set.
        String params = m_jobStepData.getParams();
        // The type tested here is the one copied from the request into updateJobStep, not the old
        // step's type.
        if (requestStep.getParameterFields() != null &&
            (updateJobStep.getStepType() == StdConst.StepType.universe ||
             updateJobStep.getStepType() == StdConst.StepType.user)) {
            params = m_jobDefHelper.updateParameters(requestStep.getParameterFields());
        }
        // Old parameters are kept only for the same step type; another type gets its defaults.
        updateJobStep.setParams(params != null || updateJobStep.getStepType() != m_oldJobStepData.getStepType() ?
                                params : m_oldJobStepData.getParams());
        // The file path falls back to the old step's value when the request has none.
        updateJobStep.setFilePathName(m_jobStepData.getFilePathName() != null ?
                                      m_jobStepData.getFilePathName() : m_oldJobStepData.getFilePathName());

        //we already edited and verified m_jobStepData
        //m_oldJobStepData was verified to match what is in the database
        //so now we must 
        //1. delete current step
        //2. insert new step with edited data/old jobname,joborwner,stepkey,stepnumber
        updateJobStep.setStepNbr(m_oldJobStepData.getStepNbr());
        // All identity fields come from the old step, so the replacement step takes the same place
        // in the same job.
        updateJobStep.setStepKey(m_oldJobStepData.getStepKey());
        updateJobStep.setJobName(m_oldJobStepData.getJobName());
        updateJobStep.setJobOwner(m_oldJobStepData.getJobOwner());

        // The deleter is given the caller's old copy, which was checked against the stored step
        // before this method was called.
        JobStepDeleter jobStepDeleter =
            new JobStepDeleter(m_oldJobStepData, m_submitUserProfile);
        jobStepDeleter.deleteStep(true);

        JobStepAdder jobStepAdder =
            new JobStepAdder(updateJobStep, m_submitUserProfile);
        // The adder receives the rebuilt step carrying the new token, data area or step type.
        jobStepAdder.addStep(true);
    }

    /**
     * Builds the step list for a move to a higher number: steps below the old number are kept,
     * steps after it up to the new number each shift down by one, the updated step goes at the new
     * number, and the rest are kept. Example with steps 0-4, old 1, new 3: the result is 0, old 2
     * as 1, old 3 as 2, the updated step as 3, then 4.
     */
    private List<JobStepData> moveStepDownList(int oldJobStepNumber, int newJobStepNumber, 
                                         List<JobStepData> currentJobSteps, List<JobStepData> newJobSteps,
                                         JobStepDataImpl updateJobStepData, JobData currentJob) {
        if (log.isDebugEnabled()) {
            StringBuffer logStr = new StringBuffer();
            logStr.append("moveStepDownList(): moving step down list of steps; ").append("oldStepNbr=").append(Integer.toString(oldJobStepNumber))
                .append(", newStepNbr=").append(Integer.toString(newJobStepNumber));
            log.debug(logStr.toString());
        }

        // Steps before the old position are added as the same objects, not copies.
        for (int i = 0; i < oldJobStepNumber; i++) {
            //add unmodified steps.
            newJobSteps.add(currentJobSteps.get(i));
        }
        // Covers old+1 through new inclusive; the moved step at the old index is skipped because
        // updateJobStepData takes its place.
        for (int i = oldJobStepNumber + 1; i < newJobStepNumber + 1; i++) {
            JobStepData previousJobStep = currentJobSteps.get(i);
            JobStepDataImpl jobStep = new JobStepDataImpl(previousJobStep);

            // Each shifted step takes the number one below its old index, and its key, reports and
            // work records follow that number.
            int nextStepNumber = i - 1;
            jobStep.setStepKey(nextStepNumber);
            jobStep.setStepNbr(nextStepNumber);

            //update jobstepRpts to match their parents.
            if (log.isDebugEnabled()) { log.debug("moveStepDownList(): updating jobStepRpts"); }
            List<JobStepRptData> currentJobStepRpts = previousJobStep.getJobStepRpts();
            List<JobStepRptData> newJobStepRpts = new ArrayList<JobStepRptData>();
            
            for (JobStepRptData currentJobStepRpt : currentJobStepRpts) {
                JobStepRptDataImpl jobStepRpt =
                    new JobStepRptDataImpl(currentJobStepRpt);
                jobStepRpt.setStepKey(nextStepNumber);
                // Print file paths depend on the step number, so they are computed again rather
                // than copied.
                jobStepRpt.setPrtFilePath(m_jobDefHelper.getPrintFilePath(jobStepRpt.getJobOwner(),
                                                                 jobStepRpt.getJobName(), 
                                                                 nextStepNumber));
                newJobStepRpts.add(jobStepRpt);
            }
            jobStep.setJobStepRpts(newJobStepRpts);

            //update jobstepWrks to match their parents.
            if (log.isDebugEnabled()) { log.debug("moveStepDownList(): updating jobStepWrks");}
            List<JobStepWrkData> currentJobStepWrks = previousJobStep.getJobStepWrks();
            List<JobStepWrkData> newJobStepWrks = new ArrayList<JobStepWrkData>();
            
            for (JobStepWrkData currentJobStepWrk : currentJobStepWrks) {
                JobStepWrkDataImpl jobStepWrk =
                    new JobStepWrkDataImpl(currentJobStepWrk);
                jobStepWrk.setStepKey(nextStepNumber);
                jobStepWrk.setStepNbr(nextStepNumber);
                newJobStepWrks.add(jobStepWrk);
            }
            jobStep.setJobStepWrks(newJobStepWrks);

            newJobSteps.add(jobStep);
        }

        //add our updated jobstep to newJobSteps
        newJobSteps.add(updateJobStepData);
        
        //add the remaining steps
        for (int i = newJobStepNumber + 1; i < currentJob.getNxtStepKey().intValue(); i++) {
            //add unmodified steps.
            newJobSteps.add(currentJobSteps.get(i));
        }
        // Returns the same list that was passed in, now filled; the trailing loop reads indexes up
        // to the job's next step key minus one.
        return newJobSteps;
    }

    /**
     * Mirror of moveStepDownList for a move to a lower number. Example with steps 0-4, old 3, new
     * 1: the result is 0, the updated step as 1, old 1 as 2, old 2 as 3, then 4.
     */
    private List<JobStepData> moveStepUpList(int oldJobStepNumber, int newJobStepNumber, 
                                         List<JobStepData> currentJobSteps, List<JobStepData> newJobSteps,
                                         JobStepDataImpl updateJobStepData, JobData currentJob) {
        if (log.isDebugEnabled()) {
            StringBuffer logStr = new StringBuffer();
            logStr.append("moveStepUpList(): moving step up list of steps; ").append("oldStepNbr=").append(Integer.toString(oldJobStepNumber))
                .append(", newStepNbr=").append(Integer.toString(newJobStepNumber));
            log.debug(logStr.toString());
        }

        // Steps before the new position are added as the same objects, unchanged.
        for (int i = 0; i < newJobStepNumber; i++) {
            //add unmodified steps.
            newJobSteps.add(currentJobSteps.get(i));
        }
        //add our updated jobstep to newJobSteps
        newJobSteps.add(updateJobStepData);
        // Covers new through old-1; each of these shifts to i+1 to open the slot taken by the
        // updated step.
        for (int i = newJobStepNumber; i < oldJobStepNumber; i++) {
            JobStepData previousJobStep = currentJobSteps.get(i);
            JobStepDataImpl jobStep = new JobStepDataImpl(previousJobStep);

            int nextStepNumber = i + 1;
            jobStep.setStepKey(nextStepNumber);
            jobStep.setStepNbr(nextStepNumber);

            //update jobstepRpts to match their parents.
            if (log.isDebugEnabled()) { log.debug("moveStepUpList(): updating jobStepRpts");}
            List<JobStepRptData> currentJobStepRpts = previousJobStep.getJobStepRpts();
            List<JobStepRptData> newJobStepRpts = new ArrayList<JobStepRptData>();
            
            for (JobStepRptData currentJobStepRpt : currentJobStepRpts) {
                JobStepRptDataImpl jobStepRpt =
                    new JobStepRptDataImpl(currentJobStepRpt);
                jobStepRpt.setStepKey(nextStepNumber);
                jobStepRpt.setPrtFilePath(m_jobDefHelper.getPrintFilePath(jobStepRpt.getJobOwner(),
                                                                 jobStepRpt.getJobName(), 
                                                                 nextStepNumber));
                newJobStepRpts.add(jobStepRpt);
            }
            jobStep.setJobStepRpts(newJobStepRpts);

            //update jobstepWrks to match their parents.
            if (log.isDebugEnabled()) { log.debug("moveStepUpList(): updating jobStepWrks"); }
            List<JobStepWrkData> currentJobStepWrks = previousJobStep.getJobStepWrks();
            List<JobStepWrkData> newJobStepWrks = new ArrayList<JobStepWrkData>();
            
            for (JobStepWrkData currentJobStepWrk : currentJobStepWrks) {
                JobStepWrkDataImpl jobStepWrk =
                    new JobStepWrkDataImpl(currentJobStepWrk);
                jobStepWrk.setStepKey(nextStepNumber);
                jobStepWrk.setStepNbr(nextStepNumber);
                newJobStepWrks.add(jobStepWrk);
            }
            jobStep.setJobStepWrks(newJobStepWrks);

            newJobSteps.add(jobStep);
        }

        //add the remaining steps
        for (int i = oldJobStepNumber + 1; i < currentJob.getNxtStepKey().intValue(); i++) {
            //add unmodified steps.
            newJobSteps.add(currentJobSteps.get(i));
        }
        // Steps after the old position keep their numbers and were appended unchanged up to the
        // job's next step key.
        return newJobSteps;
    }

    /**
     * Declared last, but as a field initializer it runs before the constructor body, so it is set
     * before any method uses it.
     */
    private JobDefUtils m_jobDefHelper = new JobDefUtils();
}
