/*
 * Adds a new job queue record for a user and returns the row as read back. The constructor stores
 * the caller's queue data and profile. addJobQueue then validates the profile to get the rmid,
 * validates the queue fields, fills unset fields with defaults and runs the shared security check.
 * It then inserts and rereads the queue inside one transaction begun with that rmid. Validation,
 * security and logging come from JobQueueBaseWorker.
 */
package com.lorrovia.ios.jobs.jobqueue.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.jobs.jobqueue.JobQueue;
import com.lorrovia.ios.jobs.jobqueue.JobQueueConst;
import com.lorrovia.ios.jobs.jobqueue.JobQueueImpl;
import com.lorrovia.ios.jobs.jobqueue.impl.dao.JobQueueDAO;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JobQueue addition service processing class.
 */
public class JobQueueAdder extends JobQueueBaseWorker {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueue/impl/Attic/JobQueueAdder.java,v 1.1.4.1 2007/10/22 15:46:09 devuser Exp $";

    private static final Log log = LogFactory.getLog(JobQueueAdder.class);

    /**
     * Starts as the caller's object, is replaced by the defaulted JobQueueImpl and then by the row
     * read back, so a second call on the same instance starts from that reread data.
     */
    private JobQueue m_jobQueueData;
    private UserProfile m_userProfile;     
    private IosSecurityRuntime m_iosSecRuntime;

    /**
     * Constructor.
     * 
     * @param _jobQueueData contains JobQueueName, MaxJobs, and maybe priority, status, and description.
     */
    public JobQueueAdder(JobQueue _jobQueueData, UserProfile _userProfile) {
        m_jobQueueData = _jobQueueData;
        m_userProfile =  _userProfile;
    }

    /**
     * Add a job queue to the database
     * 
     * @return JobQueue that was added which is read back from the db
     */
    public JobQueue addJobQueue() {
        if (log.isDebugEnabled()) {
            super.logServiceProcessingMessage(log, "addJobQueue(): ", m_jobQueueData);
        }

        // Validate parameters
        String rmid = super.validateProfile(m_userProfile);
         
        if (log.isDebugEnabled()) {
            log.debug("addJobQueue(): validating parameters");
        }
        // Runs on the caller's values before defaults are applied; a null max update jobs or
        // priority passes here because those checks skip nulls.
        super.validateJobQueue(m_jobQueueData);

        m_jobQueueData = setJobQueueDefaults(m_jobQueueData);
        
        // Check security
        if (log.isDebugEnabled()) {
            log.debug("addJobQueue(): validating security");
        }
        m_iosSecRuntime  = IosSecurityFactory.getInstance();
        // The letter "A" is passed as the function character. A secured jqdef token or a failed
        // security lookup throws SecurityViolationException before any transaction begins.
        super.checkSecurity(m_iosSecRuntime, m_userProfile, m_jobQueueData, "A");

        // Perform add
        TransactionController.begin(rmid);
        // Insert and reread share one transaction; any RuntimeException rolls both back and is
        // rethrown unchanged.
        try {
            JobQueueDAO jqDAO = DAOFactory.getJobQueueDAO();    	
            jqDAO.addJobQueue(m_jobQueueData);
            // The method returns this reread result, not the submitted object.
            m_jobQueueData = jqDAO.readJobQueue(m_jobQueueData);
            TransactionController.commit();
        } catch (RuntimeException re) {
            TransactionController.rollback();
            throw re;
        }

        return m_jobQueueData;
    }

    /**
     * Wraps the queue in a new JobQueueImpl and fills only null max update jobs, priority and
     * status from JobQueueConst; name, max jobs and description stay as given. Example: priority
     * 25 with status null keeps 25 and gets DEFAULT_STATUS.
     */
    public JobQueue setJobQueueDefaults(JobQueue _jobQueue) {
        JobQueueImpl defaultedQ = new JobQueueImpl(_jobQueue);
        if (defaultedQ.getMaxUpdateJobs() == null) {
        	defaultedQ.setMaxUpdateJobs(JobQueueConst.DEFAULT_MAX_UPDATE_JOBS);    
        }
        if (defaultedQ.getQueuePriority() == null) {
        	defaultedQ.setQueuePriority(JobQueueConst.DEFAULT_QUEUE_PRIORITY);
        }
        if (defaultedQ.getStatus() == null) {
        	defaultedQ.setStatus(JobQueueConst.DEFAULT_STATUS);
        }
        return defaultedQ;
    }    

}
