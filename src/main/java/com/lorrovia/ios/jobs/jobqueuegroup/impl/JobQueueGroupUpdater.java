package com.lorrovia.ios.jobs.jobqueuegroup.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroup;
import com.lorrovia.ios.jobs.jobqueuegroup.impl.dao.JobQueueGroupDAO;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provide capability to update an existing Job Queue group.
 */
public class JobQueueGroupUpdater
		extends JobQueueGroupBaseWorker
{
    /**
     * What String
     */
    public static final String WhatStr =
		"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueuegroup/impl/Attic/JobQueueGroupUpdater.java,v 1.1.4.1 2007/10/22 15:46:08 devuser1 Exp $"; //$NON-NLS-1$


    /** Commons logger */
    private static final Log log = LogFactory.getLog(JobQueueGroupAdder.class); 
    private JobQueueGroup m_jobQueueGroup;
    private UserProfile   m_userProfile;
    private IosSecurityRuntime m_iosSecRuntime;
	

    /**
     * Constructor.
     * 
     * @param _jobQueueGroup Job queue group data
     * @param _userProfile IOS user profile object
     */
    public JobQueueGroupUpdater(JobQueueGroup _jobQueueGroup, UserProfile _userProfile) 
    {
        m_jobQueueGroup = _jobQueueGroup;
        m_userProfile = _userProfile;
    }
    
    /**
     * Update job queue  group.
     */
    public JobQueueGroup updateJobQueueGroup()
    {
    	if(log.isDebugEnabled())
    	{
        	super.logServiceProcessingMessage(log, "updateJobQueueGroup(): ", m_jobQueueGroup); //$NON-NLS-1$
    	}
    	
    	
    	//validate the user profile
      	final String rmid = super.validateProfile(m_userProfile);
      	
      	//validate the job queue group data
       	if(log.isDebugEnabled())
    	{
    		log.debug("updateJobQueueGroup(): validating parameters"); //$NON-NLS-1$
    	}
       	// Group data is checked before the security lookup and before any transaction is opened,
       	// so bad input fails with no database work.
       	super.validateJobQueueGroup(m_jobQueueGroup);
    	
       	
      	//check security for job queue group change
       	if(log.isDebugEnabled())
		{
			log.debug("updateJobQueueGroup(): validating security"); //$NON-NLS-1$
		}
    	m_iosSecRuntime = IosSecurityFactory.getInstance();
    	// The security runtime is kept in a field and passed to the shared check with the "C"
    	// action code as given.
    	super.checkSecurity(m_iosSecRuntime, m_userProfile, m_jobQueueGroup,"C"); //$NON-NLS-1$
    	
    	//start database operation
    	JobQueueGroupDAO jqgDAO = DAOFactory.getJobQueueGroupDAO();
    	
    	// The transaction is begun with the rmid returned by profile validation. The DAO opens its
    	// files through TransactionController inside this transaction.
    	TransactionController.begin(rmid);
    	try
    	{
    		jqgDAO.updateJobQueueGroup(m_jobQueueGroup);    		
    		TransactionController.commit();
    	}
    	catch(RuntimeException re)
    	{
    		// Any runtime failure from the DAO or the commit is rolled back here, then rethrown
    		// unchanged to the caller.
    		TransactionController.rollback();
    		throw re;
    	}
    	
        // This is the caller's object as passed in, not the stored record.
        return m_jobQueueGroup;

    }
    
}
