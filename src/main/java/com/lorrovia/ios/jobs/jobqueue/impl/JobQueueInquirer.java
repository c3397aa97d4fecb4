/*
 * Reads one job queue by name for a user and returns it. inquireJobQueue validates the profile to
 * get the rmid, requires a nonblank name and runs the shared security check with function
 * character "I". It then reads the row through the DAO in a transaction begun with that rmid. The
 * DAO result replaces the input object and is returned.
 */
package com.lorrovia.ios.jobs.jobqueue.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.jobs.jobqueue.JobQueue;
import com.lorrovia.ios.jobs.jobqueue.impl.dao.JobQueueDAO;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JobQueue inquiry service processing class.
 */
public class JobQueueInquirer extends JobQueueBaseWorker {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueue/impl/Attic/JobQueueInquirer.java,v 1.1.4.2 2007/10/31 22:31:35 devuser Exp $";

    private static final Log log = LogFactory.getLog(JobQueueInquirer.class);

    /**
     * Holds the caller's lookup object until inquireJobQueue replaces it with the DAO's result.
     */
    private JobQueue m_jobQueue;
    private UserProfile m_userProfile;
    private IosSecurityRuntime m_iosSecRuntime;

    public JobQueueInquirer(JobQueue _jobQueue, UserProfile _userProfile) {
        m_jobQueue = _jobQueue;
        m_userProfile =  _userProfile;
    }

    /**
     * Inquire the job queue record on the database
     * 
     * @return JobQueue read
     */
    public JobQueue inquireJobQueue() {
        if (log.isDebugEnabled()) {
            super.logServiceProcessingMessage(log, "inquireJobQueue(): ", m_jobQueue);
        }

        // Validate parameters
        String rmid = super.validateProfile(m_userProfile);
         
        if (log.isDebugEnabled()) {
            log.debug("inquireJobQueue(): validating parameters");
        }
        // Only the name is required for an inquiry; the queue's other fields are not validated
        // here.
        super.checkForMissingRequiredField(m_jobQueue.getName(), StdParm.JobQueueName.id);

        // Check security
        if (log.isDebugEnabled()) {
            log.debug("inquireJobQueue(): validating security");
        }
        m_iosSecRuntime  = IosSecurityFactory.getInstance();
        super.checkSecurity(m_iosSecRuntime, m_userProfile, m_jobQueue, "I");

        // Perform read
        JobQueueDAO jqDAO = DAOFactory.getJobQueueDAO();    	
        TransactionController.begin(rmid);
        // Even this read runs in a begun and committed transaction; a RuntimeException rolls back
        // and is rethrown unchanged.
        try {
            m_jobQueue = jqDAO.readJobQueue(m_jobQueue);
            TransactionController.commit();
        } catch (RuntimeException re) {
            TransactionController.rollback();
            throw re;
        }

        return m_jobQueue;
    }
}
