/*
 * Reads one job queue group by name for a user. inquireJobQueueGroup resolves the RMID, requires a
 * non-blank group name, and checks access. It then reads inside a transaction and returns what the
 * DAO read, replacing the caller's object. Only the name is checked before the read.
 */
package com.lorrovia.ios.jobs.jobqueuegroup.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroup;
import com.lorrovia.ios.jobs.jobqueuegroup.impl.dao.JobQueueGroupDAO;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JobQueueGroupInquirer extends JobQueueGroupBaseWorker 
{
   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueuegroup/impl/Attic/JobQueueGroupInquirer.java,v 1.1.4.1 2007/10/22 15:46:08 devuser Exp $";
   private static final Log log = 
      LogFactory.getLog(JobQueueGroupAdder.class);
   
   private JobQueueGroup m_jobQueueGroup;
   private UserProfile m_userProfile;
   private IosSecurityRuntime m_iosSecRuntime;

   public JobQueueGroupInquirer(JobQueueGroup _jobQueueGroup, UserProfile _userProfile)
   {
      m_jobQueueGroup = _jobQueueGroup;
      m_userProfile = _userProfile;
   }
   
   public JobQueueGroup inquireJobQueueGroup()
   {
      if (log.isDebugEnabled()) {
         super.logServiceProcessingMessage(log, "inquireJobQueueGroup(): ", m_jobQueueGroup);
      }
      String rmid = super.validateProfile(m_userProfile);
            
      if (log.isDebugEnabled()) {
         log.debug("inquireJobQueueGroup(): validating parameters");
      }
      
      // Verify required fields 
   	super.checkForMissingRequiredField(m_jobQueueGroup.getName(), StdParm.JobQueueGroupName.id);
   	
      if (log.isDebugEnabled()) {
         log.debug("inquireJobQueueGroup(): validating security");
      }
      
      m_iosSecRuntime = IosSecurityFactory.getInstance();
      // Access is checked after the name, so a blank name fails without consulting the security
      // runtime.
      super.checkSecurity(m_iosSecRuntime, m_userProfile, m_jobQueueGroup, "I");
      
      // Read the job queue group definition
      JobQueueGroupDAO jqgDAO = DAOFactory.getJobQueueGroupDAO();
      
      // Begin a transaction
      TransactionController.begin(rmid);
      try
      {
         // The result replaces the field, so a repeat call on the same instance queries with the
         // object just read.
         m_jobQueueGroup = jqgDAO.readJobQueueGroup(m_jobQueueGroup);
         TransactionController.commit();
      }
      catch (RuntimeException re)
      {
         // A runtime failure in the read is rolled back and rethrown unchanged, and nothing is
         // returned.
         TransactionController.rollback();
         throw re;
      }
      return m_jobQueueGroup;
   }
}
