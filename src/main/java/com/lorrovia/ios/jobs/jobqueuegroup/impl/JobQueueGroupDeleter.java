/*
 * Deletes a job queue group, refusing when any user still uses it. deleteJobQueueGroup resolves
 * the RMID and checks the group name before it checks delete access, so a blank name fails before
 * security is consulted. Inside one transaction it asks the DAO for the group's users and deletes
 * only if that list is empty. A runtime failure is rolled back and rethrown. The caller's group
 * object is returned as passed and is not read again from storage.
 */
package com.lorrovia.ios.jobs.jobqueuegroup.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.GroupInUseException;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroup;
import com.lorrovia.ios.jobs.jobqueuegroup.impl.dao.JobQueueGroupDAO;
import com.lorrovia.ios.jobs.report.UserInfoData;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.TransactionController;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JobQueueGroupDeleter extends JobQueueGroupBaseWorker 
{
   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueuegroup/impl/Attic/JobQueueGroupDeleter.java,v 1.1.4.1 2007/10/22 15:46:08 devuser Exp $";
   private static final Log log = 
      LogFactory.getLog(JobQueueGroupAdder.class);
   
   /**
    * The name is the only field validated; it identifies the group for both the usage query and
    * the delete.
    */
   private JobQueueGroup m_jobQueueGroup;
   private UserProfile m_userProfile;
   private IosSecurityRuntime m_iosSecRuntime;

   public JobQueueGroupDeleter(JobQueueGroup _jobQueueGroup, UserProfile _userProfile)
   {
      m_jobQueueGroup = _jobQueueGroup;
      m_userProfile = _userProfile;
   }
   
   public JobQueueGroup deleteJobQueueGroup()
   {
      if (log.isDebugEnabled()) {
         super.logServiceProcessingMessage(log, "deleteJobQueueGroup(): ", m_jobQueueGroup);
      }
      String rmid = super.validateProfile(m_userProfile);
            
      if (log.isDebugEnabled()) {
         log.debug("deleteJobQueueGroup(): validating parameters");
      }
      
      // Perform basic validation
      super.validateJobQueueGroup(m_jobQueueGroup);
      
      if (log.isDebugEnabled()) {
         log.debug("deleteJobQueueGroup(): validating security");
      }
      
      m_iosSecRuntime = IosSecurityFactory.getInstance();
      super.checkSecurity(m_iosSecRuntime, m_userProfile, m_jobQueueGroup, "D");
      
      // Begin a transaction
      JobQueueGroupDAO jqgDAO = DAOFactory.getJobQueueGroupDAO();
      TransactionController.begin(rmid);
      
      try
      {
         // If the job queue group is being used by one or more users, we can't delete it.
         List<UserInfoData> users = jqgDAO.getUsersUsingJobQueueGroup(m_jobQueueGroup);
         
         // Check for job queue group being used by one or more users
         if (users.size() > 0)
         {
            GroupInUseException giue = 
               new GroupInUseException(m_jobQueueGroup.getName(),
                                       "deleteJobQueueGroup: Job Queue Group is being " +
                                       "used by users");
            throw giue;
         }

         // Now delete the job queue group
         jqgDAO.deleteJobQueueGroup(m_jobQueueGroup);
         
         // Commit is reached only after both the usage query and the delete return without
         // throwing.
         TransactionController.commit();
      }
      catch (RuntimeException re)
      {
         TransactionController.rollback();
         throw re;
      }
      // Returns the same object the constructor received, with no stored values applied.
      return m_jobQueueGroup;
   }
}
