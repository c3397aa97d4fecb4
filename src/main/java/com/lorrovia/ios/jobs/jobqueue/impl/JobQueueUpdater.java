/*
 * Changes an existing job queue, keeping stored values for fields the caller leaves null. The
 * constructor wraps the input in a JobQueueImpl. updateJobQueue validates the profile and name and
 * runs the security check. It then reads the current row in its own transaction and fills nulls in
 * the wrapped data from it. It validates the merged result, then updates and rereads in a second
 * transaction. Validating after the merge checks the range and ordering rules against the values
 * the row will hold.
 */
package com.lorrovia.ios.jobs.jobqueue.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.jobs.jobqueue.JobQueue;
import com.lorrovia.ios.jobs.jobqueue.JobQueueImpl;
import com.lorrovia.ios.jobs.jobqueue.impl.dao.JobQueueDAO;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JobQueue update service processing class.
 */
public class JobQueueUpdater extends JobQueueBaseWorker {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueue/impl/Attic/JobQueueUpdater.java,v 1.1.4.2 2007/10/31 22:32:06 devuser Exp $";

    private static final Log log = LogFactory.getLog(JobQueueUpdater.class);

    /**
     * Typed as JobQueueImpl so setUpdatedJobQueue can call setters on it; each assignment wraps
     * data in a new JobQueueImpl.
     */
    private JobQueueImpl m_jobQueueData;
    private UserProfile m_userProfile;
    private IosSecurityRuntime m_iosSecRuntime;

    /**
     * Constructor.
     * 
     * @param _jobQueueData contains JobQueueName, and maybe MaxJobs, priority, status, and description.
     */
    public JobQueueUpdater(JobQueue _jobQueueData, UserProfile _userProfile) {
        m_jobQueueData = new JobQueueImpl(_jobQueueData);
        m_userProfile =  _userProfile;
    }

    /**
     * Update job queue
     * 
     * @return JobQueue was updated
     */
    public JobQueue updateJobQueue() {
        if (log.isDebugEnabled()) {
            super.logServiceProcessingMessage(log, "updateJobQueue(): ", m_jobQueueData);
        }

        // Validate parameters
        String rmid = super.validateProfile(m_userProfile);
         
        super.checkForMissingRequiredField(m_jobQueueData.getName(), StdParm.JobQueueName.id);

        // Check security
        if (log.isDebugEnabled()) {
            log.debug("updateJobQueue(): validating security");
        }
        m_iosSecRuntime  = IosSecurityFactory.getInstance();
        super.checkSecurity(m_iosSecRuntime, m_userProfile, m_jobQueueData, "C");

        // This read runs and commits in its own transaction, separate from the update transaction
        // begun below.
        JobQueue currentJobQueue = getCurrentJobQueue(rmid);
        setUpdatedJobQueue(currentJobQueue);
        
        if (log.isDebugEnabled()) {
            log.debug("updateJobQueue(): validating parameters");
        }
        // Checks merged values. Example: the caller sends max jobs 3 with max update jobs null,
        // and the stored max update jobs is 5; the merge sets 5, and 3 < 5 throws
        // IllegalValueException.
        super.validateJobQueue(m_jobQueueData);
               
        // Perform update
        TransactionController.begin(rmid);
        try {
	        JobQueueDAO jqDAO = DAOFactory.getJobQueueDAO();    	
            jqDAO.updateJobQueue(m_jobQueueData);
            // The reread row is wrapped again so the field keeps its JobQueueImpl type.
            m_jobQueueData = new JobQueueImpl(jqDAO.readJobQueue(m_jobQueueData));
            TransactionController.commit();
        } catch (RuntimeException re) {
        	TransactionController.rollback();
        	throw re;
        }

        return m_jobQueueData;
    }
    
    /**
     * Reads the stored row using m_jobQueueData; a RuntimeException rolls back this transaction
     * and is rethrown.
     */
    private JobQueue getCurrentJobQueue(String rmid) {
    	TransactionController.begin(rmid);
    	try {
    		JobQueueDAO jqDAO = DAOFactory.getJobQueueDAO();
    		JobQueue currentJQ = jqDAO.readJobQueue(m_jobQueueData);
    		TransactionController.commit();
    		return currentJQ;
    	} catch (RuntimeException re) {
    		TransactionController.rollback();
    		throw re;
    	}
    }
    
    /**
     * Copies a stored value only where the sent field is null; a sent value, zero included, is
     * kept. Name and description are not merged. Example: sending only priority 30 keeps priority
     * 30 and takes max jobs, max update jobs and status from the stored row.
     */
    private void setUpdatedJobQueue(JobQueue currentQueue) {
    	if (m_jobQueueData.getMaxJobs() == null) {
    		m_jobQueueData.setMaxJobs(currentQueue.getMaxJobs());
    	}
    	if (m_jobQueueData.getMaxUpdateJobs() == null) {
    		m_jobQueueData.setMaxUpdateJobs(currentQueue.getMaxUpdateJobs());
    	}
    	if (m_jobQueueData.getQueuePriority() == null) {
    		m_jobQueueData.setQueuePriority(currentQueue.getQueuePriority());
    	}
    	if (m_jobQueueData.getStatus() == null) {
    		m_jobQueueData.setStatus(currentQueue.getStatus());
    	}
    }
}
