/*
 * Deletes a job queue by name for a user. deleteJobQueue validates the profile for the rmid,
 * requires a nonblank name and runs the shared security check. It then, in one transaction, runs
 * checkIfValidToDelete and deletes the record. checkIfValidToDelete refuses the default queue and
 * any queue still referenced, by throwing, which sends control through the rollback path. The
 * caller's object is returned as passed, not reread.
 */
package com.lorrovia.ios.jobs.jobqueue.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.GroupInUseException;
import com.lorrovia.ios.common.impl.RecordNotDeletedException;
import com.lorrovia.ios.jobs.jobqueue.JobQueue;
import com.lorrovia.ios.jobs.jobqueue.JobQueueConst;
import com.lorrovia.ios.jobs.jobqueue.impl.dao.JobQueueDAO;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;
import com.lorrovia.ios.jobs.recjob.RecurringJobData;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JobQueue deletion service processing class.
 */
public class JobQueueDeleter extends JobQueueBaseWorker {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueue/impl/Attic/JobQueueDeleter.java,v 1.1.4.1 2007/10/22 15:46:09 devuser Exp $";

    private static final Log log = LogFactory.getLog(JobQueueDeleter.class);

    /**
     * Only the name is read from this object by the deletion code shown; it is returned unchanged
     * after the delete.
     */
    private JobQueue m_jobQueueData;
    private UserProfile m_userProfile;
    private IosSecurityRuntime m_iosSecRuntime;

    /**
     * Constructor.
     * 
     * @param _jobQueueData contains the JobQueueName.
     */
    public JobQueueDeleter(JobQueue _jobQueueData, UserProfile _userProfile) {
        m_jobQueueData = _jobQueueData;
        m_userProfile =  _userProfile;
    }

    /**
     * Delete a job queue from the database
     * 
     * @return JobQueue that was deleted
     */
    public JobQueue deleteJobQueue() {
        if (log.isDebugEnabled()) {
            super.logServiceProcessingMessage(log, "deleteJobQueue(): ", m_jobQueueData);
        }

        // Validate parameters
        String rmid = super.validateProfile(m_userProfile);
         
        if (log.isDebugEnabled()) {
            log.debug("deleteJobQueue(): validating parameters");
        }
        // Must pass before checkIfValidToDelete runs, since that method trims the name and would
        // fail on null.
        super.checkForMissingRequiredField(m_jobQueueData.getName(), StdParm.JobQueueName.id);
        
        // Check security
        if (log.isDebugEnabled()) {
            log.debug("deleteJobQueue(): validating security");
        }
        m_iosSecRuntime  = IosSecurityFactory.getInstance();
        // The letter "D" is passed as the function character; a refusal throws before any
        // transaction starts.
        super.checkSecurity(m_iosSecRuntime, m_userProfile, m_jobQueueData, "D");

        // The same DAO serves both the usage checks and the delete, inside the transaction begun
        // next.
        JobQueueDAO jqDAO = DAOFactory.getJobQueueDAO();    	

        // Perform delete
        TransactionController.begin(rmid);
        try {
            // The checks run inside the transaction so their reads and the delete share it; any
            // refusal is a RuntimeException that the catch rolls back and rethrows.
            checkIfValidToDelete(jqDAO);
            jqDAO.deleteJobQueue(m_jobQueueData);	
            TransactionController.commit();
        } catch (RuntimeException re) {
            TransactionController.rollback();
            throw re;
        }

        return m_jobQueueData;
    }
    
    /**
     * Rules are tested in order and the first one that fails throws. The name is trimmed before
     * comparing with DEFAULT_JQ, so the default name with trailing spaces is still refused with
     * RecordNotDeletedException. The other three rules throw GroupInUseException carrying the
     * queue name.
     */
    private void checkIfValidToDelete(JobQueueDAO dao) {
    	if (m_jobQueueData.getName().trim().equals(JobQueueConst.DEFAULT_JQ)) {
			throw new RecordNotDeletedException("JOBQUEUE","checkIfValidToDelete: " +
					"Can't delete the default job queue");
    	}
    	
    	// A single recurring job using the queue is enough to block deletion.
    	List<RecurringJobData> recurJobs = dao.getRecurJobsUsingQueue(m_jobQueueData);  	
    	if (recurJobs.size() > 0) {
    		throw new GroupInUseException(m_jobQueueData.getName(), 
    			"checkIfValidToDelete: Job Queue is in use by a recurring jobs");
    	}
    	
    	// Refused when the DAO reports the queue as a default queue, even with no jobs referencing
    	// it.
    	if (dao.isDefaultQueue(m_jobQueueData)) {
    		throw new GroupInUseException(m_jobQueueData.getName(), 
    			"checkIfValidToDelete: Job Queue is defined as a default queue for a productline and system code");
    	}
    	
    	// Only jobs the DAO returns as uncompleted block deletion; the list is checked after the
    	// default-queue rule.
    	List<QueuedJobData> queuedJobs = dao.getUncompletedJobsUsingQueue(m_jobQueueData);
    	if (queuedJobs.size() > 0) {
    		throw new GroupInUseException(m_jobQueueData.getName(),
    			"checkIfValidToDelete: Job Queue is in use by an active or waiting job");
    	}
    }
}
