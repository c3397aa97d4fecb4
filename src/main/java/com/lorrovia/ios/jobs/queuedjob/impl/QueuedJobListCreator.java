package com.lorrovia.ios.jobs.queuedjob.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.jobs.queuedjob.ListQueuedJobData;
import com.lorrovia.ios.jobs.queuedjob.ListQueuedJobImpl;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;
import com.lorrovia.ios.jobs.queuedjob.impl.dao.QueuedJobDAO;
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
 * Class that controls the retrieval of a queued job list.
 *
 */
public class QueuedJobListCreator
{
	//	************************************************************************
	//	VARIABLE DECLARATIONS
	//	************************************************************************
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/queuedjob/impl/Attic/QueuedJobListCreator.java,v 1.1.2.11 2009/08/20 09:25:40 devuser2 Exp $";

	private static final Log log = LogFactory.getLog(QueuedJobListCreator.class);
    private IosSecurityRuntime m_iosSecRuntime = IosSecurityFactory.getInstance();

	/**
	 * Constructor for the QueuedJobListCreator class.
	 * 
	 */
	public QueuedJobListCreator() {
	}

	/**
	 * Retrieves a queued job list.
     * 
	 * @param listQueuedJobData
     * @param userProfile the requesting user, used for batch user security checks
	 * @return ListQueuedJobData
	 */
	public ListQueuedJobData getQueuedJobList(
        final ListQueuedJobData listQueuedJobData, final UserProfile userProfile)
    {
        if (log.isDebugEnabled())
        {
			log.debug("getQueuedJobList(): processing request");
            String logStr = LoggingHelper.formatHeader("QUEUED JOB LIST DATA")
                + ((listQueuedJobData != null) ? (listQueuedJobData.toString()) : ("null"));
			log.debug("getQueuedJobList(): " + logStr);
        }

        boolean done = false;
        boolean currentJobValid = true;
        QueuedJobData keyQueuedJobData = listQueuedJobData.getQueuedJobData();
        
        String rmid = null;
        try {
            rmid = userProfile.getId();
        } catch (AgentException ae) {
            throw AgentExceptionConversionUtil.convertAgentException(
                ae, "QueuedJobListCreator:getQueuedJobList: ");
        }
        
        QueuedJobDAO queuedJobDAO = DAOFactory.getQueuedJobDAO();

        //get the data from the DB
        TransactionController.begin(rmid);
        
        List<QueuedJobData> queuedJobList = null;
        ListQueuedJobImpl result = new ListQueuedJobImpl();
        List<QueuedJobData> resultQJobList = new ArrayList<QueuedJobData>();
        
        try {
            if (log.isDebugEnabled())
                log.debug("getQueuedJobList(): retrieving list");
            queuedJobList = queuedJobDAO.getQueuedJobs(listQueuedJobData, true);
            
            // block until we have a full list and we have pruned it of
            //   queue job data that should not be returned.
            Map<String,IosSecurityResult> checkedBatchUserList 
                = new HashMap<String,IosSecurityResult>();
            IosSecurityResult batchSecurityResult = null;
            while (!done) {
                if (log.isDebugEnabled())
                    log.debug("getQueuedJobList(): validating security");
                // validate security on the list elements
                for (QueuedJobData currentQueuedJob : queuedJobList) {
                    try {
                        // if we've already validated this job owner, just get the same result
                        if (checkedBatchUserList.containsKey(
                                currentQueuedJob.getJobOwner())) {
                            batchSecurityResult 
                                = checkedBatchUserList.get(currentQueuedJob.getJobOwner());
                        } else {
                            // get the new result and add it to the map
                            batchSecurityResult = m_iosSecRuntime.isBatchUserSecured(
                                    currentQueuedJob.getJobOwner(), userProfile);
                            checkedBatchUserList.put(currentQueuedJob.getJobOwner(), 
                                    batchSecurityResult);
                        }
                        // check the result
                        if (batchSecurityResult.isNoAccess() || !currentJobValid) {
                            continue;
                        }
                        // if the current job is still valid, add it to the list
                        resultQJobList.add(currentQueuedJob);
                        if (resultQJobList.size() == 
                                listQueuedJobData.getMaxRecordCount().intValue()) 
                        {
                            // we have a full list, we are done
                            done = true;
                            break;
                        }
                    } catch (IosSecurityException se) {
                        // save the info of the last queued job retrieved.
                        SecurityViolationException sve 
                            = new SecurityViolationException(
                            	"Unsure",
                            "QueuedJobListCreator:getQueuedJobList():"+
                            "Problem was found testing security.", 
                            se);
                        sve.addProperty(StdParm.JobName.id, currentQueuedJob.getJobName());
                        sve.addProperty(StdParm.JobOwner.id, currentQueuedJob.getJobOwner());
                        sve.addProperty(StdParm.SubmitUser.id, rmid);
                        throw sve;
                    }
                }
                if (resultQJobList.size() < 
                        listQueuedJobData.getMaxRecordCount().intValue()) 
                {
                    if (log.isDebugEnabled())
                        log.debug("getQueuedJobList(): retrieving additional results");
                    // retrieve more queued jobs.
                    queuedJobList = queuedJobDAO.getQueuedJobs(listQueuedJobData, false);
                    if ((queuedJobList == null) || (queuedJobList.size() == 0))
                    {
                        // we are done when no more queued jobs are returned.
                        done = true;
                    }
                }
            }
            // done retrieving the list.
            
            // populate the result object.
            result.setQueuedJobData(keyQueuedJobData);
            result.setQueuedJobList(resultQJobList);
            result.setMaxRecordCount(listQueuedJobData.getMaxRecordCount());
            if (resultQJobList != null)
            {
                if (resultQJobList.size() == listQueuedJobData.getMaxRecordCount().intValue())
                {
                    result.setHasMoreRecords(true);
                }
                else
                {
                    result.setHasMoreRecords(false);
                }
                result.setNumRecords(resultQJobList.size());
            }
            else
            {
                result.setNumRecords(0);
                result.setHasMoreRecords(false);
            }
        } finally {
            TransactionController.commit();
        }
        
        if (log.isDebugEnabled())
            log.debug("getQueuedJobList(): list created");
        return result;
	}
}
