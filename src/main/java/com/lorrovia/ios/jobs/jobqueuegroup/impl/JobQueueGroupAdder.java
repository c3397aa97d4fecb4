/*
 * Adds a new job queue group for a user and returns the group as stored. addJobQueueGroup runs a
 * fixed sequence through the inherited helpers. It resolves the caller's RMID from the profile,
 * checks access for the group definition, and validates the name and every listed member. It then
 * inserts the group and reads it back inside one transaction keyed by that RMID. Each member check
 * runs and commits its own short transaction before the insert's transaction opens, and any
 * runtime failure in the insert phase is rolled back and rethrown unchanged.
 */
package com.lorrovia.ios.jobs.jobqueuegroup.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroup;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroupImpl;
import com.lorrovia.ios.jobs.jobqueuegroup.impl.dao.JobQueueGroupDAO;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JobQueueGroupAdder extends JobQueueGroupBaseWorker 
{
   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueuegroup/impl/Attic/JobQueueGroupAdder.java,v 1.1.4.2 2007/10/31 22:41:32 devuser Exp $";
   private static final Log log = 
      LogFactory.getLog(JobQueueGroupAdder.class);
   
   /**
    * Replaced by the stored copy after a successful add, so it holds the caller's object only
    * until then.
    */
   private JobQueueGroup m_jobQueueGroup;
   private UserProfile m_userProfile;
   private IosSecurityRuntime m_iosSecRuntime;
   
   public JobQueueGroupAdder(JobQueueGroup _jobQueueGroup, UserProfile _userProfile)
   {
      m_jobQueueGroup = _jobQueueGroup;
      m_userProfile = _userProfile;
   }
   
   public JobQueueGroup addJobQueueGroup()
   {
      if (log.isDebugEnabled()) {
         super.logServiceProcessingMessage(log, "addJobQueueGroup(): ", m_jobQueueGroup);
      }
      String rmid = super.validateProfile(m_userProfile);
            
      if (log.isDebugEnabled()) {
         log.debug("addJobQueueGroup(): validating security");
      }
      
      // The runtime is fetched on every call and kept in the field; checkSecurity throws only when
      // the user has no access.
      m_iosSecRuntime = IosSecurityFactory.getInstance();
      super.checkSecurity(m_iosSecRuntime, m_userProfile, m_jobQueueGroup, "A");
      
      if (log.isDebugEnabled()) {
         log.debug("addJobQueueGroup(): validating parameters");
      }
      
      // Perform basic validation
      this.validateJobQueueGroup(rmid);
      
      // Begin a transaction
      TransactionController.begin(rmid);

      try
      {
         JobQueueGroupDAO jqgDAO = DAOFactory.getJobQueueGroupDAO();

         // Add the job queue group
         jqgDAO.addJobQueueGroup(m_jobQueueGroup);

         // Read back the stored job queue group
         m_jobQueueGroup = jqgDAO.readJobQueueGroup(m_jobQueueGroup);

         TransactionController.commit();
      }
      catch (RuntimeException re)
      {
         TransactionController.rollback();
         throw re;
      }
      return m_jobQueueGroup;
   }
   
   private void validateJobQueueGroup(String rmid)
   {
      super.validateJobQueueGroup(m_jobQueueGroup);
      
      // Set default values for non-required fields
      String description = m_jobQueueGroup.getDescription();
      // A null description becomes "", which needs the group to be a JobQueueGroupImpl or the cast
      // throws ClassCastException; a non-null value, even a blank one, is kept.
      if (description == null)
      {
         ((JobQueueGroupImpl)m_jobQueueGroup).setDescription("");
      }
      
      // Validate each member given with the group
      for (GroupMember mbr : m_jobQueueGroup.getMembers()) 
      {
         // Each member needs a non-blank name and must exist as a group or a queue; an empty
         // member list skips this step.
         super.validateMember(mbr, rmid);
      }
   }
}
