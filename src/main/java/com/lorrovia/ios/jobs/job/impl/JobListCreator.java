/*
 * Builds one page of a user's job listing by reading jobs through the job-list DAO in batches and
 * keeping only those the security runtime allows. getJobList does all the work inside one
 * transaction keyed by the caller's id, and a finally block commits it. Each job passes two checks
 * in turn: owner-level batch security, cached per owner for the call, and then job-level security.
 * Accepted jobs go through JobDefUtils to fill missing step attributes before the result is filled
 * with them and a more-records flag.
 */
package com.lorrovia.ios.jobs.job.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.job.ListJobData;
import com.lorrovia.ios.jobs.job.ListJobDataImpl;
import com.lorrovia.ios.jobs.job.SecurableJobDataImpl;
import com.lorrovia.ios.jobs.job.impl.dao.JobListDAO;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible for interacting with the database and 
 * verifying the data from a View Job List request.
 */
public class JobListCreator
{
    // what string for ident command
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/Attic/JobListCreator.java,v 1.1.4.1.2.12 2009/09/15 06:08:51 devuser Exp $";
    
    private static final Log log = LogFactory.getLog(JobListCreator.class);

    /**
     * Reads pages until the filtered list reaches keyList's maximum or a fetched page comes back
     * shorter than that maximum; keyList's maximum and owner are read directly, so keyList must be
     * non-null once fetching starts.
     */
    public ListJobData getJobList(ListJobData keyList, UserProfile userProfile)
    {
        if ( log.isDebugEnabled() )
        {
            log.debug("getJobList(): processing request");
            String logStr = LoggingHelper.formatHeader("JOB LIST DATA")
                    + ((keyList != null) ? keyList.toString() : "null");
            log.debug("getJobList(): " + logStr);
        }

        String rmid = null;
        try
        {
            // The id (rmid) opens the transaction and is also passed as the submitting user to job
            // security and to error properties; an AgentException is converted to the runtime form
            // and thrown on.
            rmid = userProfile.getId();
        }
        catch (AgentException ae)
        {
            throw AgentExceptionConversionUtil.convertAgentException(ae, "JobListCreator:getJobList: ");
        }
        
        ListJobDataImpl result = new ListJobDataImpl();
        List<JobData> jobList = new ArrayList<JobData>();
        List<JobData> securableJobList = new ArrayList<JobData>();

        try
        {
            TransactionController.begin(rmid);

            // Caches the batch-user result per job owner for this call only, so fifty jobs from
            // three owners cost three isBatchUserSecured calls; isJobSecured is still called for
            // every job whose owner passes.
            Map<String, IosSecurityResult> checkedBatchUserList = new HashMap<String, IosSecurityResult>();
            IosSecurityResult batchSecurityResult = null;
            IosSecurityResult jobSecurityResult = null;

            if (log.isDebugEnabled())
            {
                log.debug("getJobList(): retrieving list");
            }
            
            JobListDAO jobListDAO = DAOFactory.getJobListDAO();
    
            boolean firstCall = true;
            // Only this first fetch passes true; every later fetch in the loop passes false.
            jobList = jobListDAO.getJobList(keyList, firstCall);
            firstCall = false;
            
            boolean done = false;
            while (!done)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("getJobList(): validating security");
                }
           

                for (JobData job : jobList)
                {
                    try
                    {
                        if (checkedBatchUserList.containsKey(job.getJobOwner()))
                        {
                            batchSecurityResult = checkedBatchUserList.get(job.getJobOwner());
                        }
                        else
                        {
                            
                            batchSecurityResult =
                                    m_iosSecRuntime.isBatchUserSecured(job.getJobOwner(), userProfile);
                            
                            checkedBatchUserList.put(job.getJobOwner(), batchSecurityResult);
                        }
                        // A no-access owner result skips the job-level check, so that job is
                        // dropped without calling isJobSecured.
                        if (!batchSecurityResult.isNoAccess())
                        {
                            jobSecurityResult =
                                    m_iosSecRuntime.isJobSecured(new SecurableJobDataImpl(job, rmid), userProfile);
                            if (!jobSecurityResult.isNoAccess())
                            {
                                JobData returnJobData = m_jobDefHelper.addListStepsMissingAttributes(job);
                                securableJobList.add(returnJobData);
                            }
                        }
                    }
                    catch (IosSecurityException se)
                    {
                        // A security failure ends the whole listing rather than skipping the job;
                        // the exception carries the job's name and owner and the requesting id.
                        SecurityViolationException sve =
                                new SecurityViolationException("Unsure",
                                        "JobListCreator:getJobList():Problem was found testing security.",
                                        se);
                        sve.addProperty(StdParm.JobName.id, job.getJobName());
                        sve.addProperty(StdParm.JobOwner.id, job.getJobOwner());
                        sve.addProperty(StdParm.SubmitUser.id, rmid);
                        throw sve;
                    }
                    
                    // Have we returned enough records?
                    if (0 == keyList.getMaxRecordCount().compareTo(securableJobList.size()))
                    {
                        // Leaves only the inner loop; the check below then ends the outer loop, so
                        // later jobs in this page are never examined.
                        break;
                    }
                }
                
                // Have we returned enough records?
                if (keyList.getMaxRecordCount().equals(securableJobList.size()))
                {
                    done = true;
                }
                else
                {
                    // Do we need to request more records?
                    if (keyList.getMaxRecordCount().equals(jobList.size()))
                    {
                        if (log.isDebugEnabled())
                        {
                            log.debug("getJobList(): retrieving additional results");
                        }
                        // A page as large as the maximum is taken to mean more rows may follow, so
                        // another page is read; a shorter page ends the loop. With max 10, a first
                        // page of 10 with 4 allowed fetches again, and a second page of 3 with 2
                        // allowed gives 6 and stops.
                        jobList = jobListDAO.getJobList(keyList, firstCall);
                    }
                    else
                    {
                        done = true;
                    }
                }
            }

            result.setJobs(securableJobList);
            result.setNumRecords(securableJobList.size());
            result.setJobOwner(keyList.getJobOwner());
            result.setMaxRecordCount(keyList.getMaxRecordCount());

            // The flag follows the count alone: reaching the maximum reports more records, and any
            // smaller count reports none.
            if (keyList.getMaxRecordCount().equals(securableJobList.size()))
            {
                result.setHasMoreRecords(true);
            }
            else
            {
                result.setHasMoreRecords(false);
            }
        }
        finally
        {
            // Commit runs on normal return and on any exception, including the
            // SecurityViolationException above; this method has no rollback path.
            TransactionController.commit();
        }

        if ( log.isDebugEnabled() )
        {
            log.debug("getJobList(): list created");
        }    
        return result;
    }

    /*
     * Job Definition Utilities
     */
    private JobDefUtils m_jobDefHelper = new JobDefUtils();

    /*
     * Our access to all ios security methods.
     */

    private IosSecurityRuntime m_iosSecRuntime = IosSecurityFactory.getInstance();

}
