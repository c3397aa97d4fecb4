/*
 * Removes one member from a job queue group. deleteMember resolves the RMID, checks delete access
 * against the group, and then requires non-blank group and member names. In one transaction it
 * confirms the group exists and deletes the group-member association, rolling back and rethrowing
 * on any runtime failure. The member itself is not looked up beforehand. So, unlike adding, a
 * member name that matches no queue or group passes validation, and the outcome is left to the DAO
 * delete.
 */
package com.lorrovia.ios.jobs.jobqueuegroup.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroup;
import com.lorrovia.ios.jobs.jobqueuegroup.impl.dao.JobQueueGroupDAO;
import com.lorrovia.ios.jobs.jobqueuegroup.impl.dao.JobQueueGroupMemberDAO;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JobQueueGroupMemberDeleter extends JobQueueGroupBaseWorker
{
   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueuegroup/impl/Attic/JobQueueGroupMemberDeleter.java,v 1.1.4.1 2007/10/22 15:46:08 devuser Exp $";
   private static final Log log = 
      LogFactory.getLog(JobQueueGroupAdder.class);
   
   private JobQueueGroup m_jobQueueGroup;
   private GroupMember m_member;
   private UserProfile m_userProfile;
   private IosSecurityRuntime m_iosSecRuntime;

   public JobQueueGroupMemberDeleter(GroupMember _member, JobQueueGroup _jobQueueGroup,
         UserProfile _userProfile) 
   {
      m_jobQueueGroup = _jobQueueGroup;
      m_member = _member;
      m_userProfile = _userProfile;
   }
   
   public GroupMember deleteMember()
   {
      if (log.isDebugEnabled()) {
         super.logServiceProcessingMessage(log, "deleteMember(): ", m_member);
      }
      String rmid = super.validateProfile(m_userProfile);
            
      if (log.isDebugEnabled()) {
         log.debug("deleteMember(): validating security");
      }
      
      m_iosSecRuntime = IosSecurityFactory.getInstance();
      // Access is checked before any parameter validation, so a denied user is refused even when
      // the names are blank.
      super.checkSecurity(m_iosSecRuntime, m_userProfile, m_jobQueueGroup, "D");
      
      if (log.isDebugEnabled()) {
         log.debug("deleteMember(): validating parameters");
      }
      
      super.validateJobQueueGroup(m_jobQueueGroup);
      
   	// Only the name is required here. validateMember is not called, so no existence lookup or
   	// extra transaction is made for the member.
   	super.checkForMissingRequiredField(m_member.getName(), StdParm.GroupMemberName.id);
      
      TransactionController.begin(rmid);
      try
      {
         // Verify that the group exists
         JobQueueGroupDAO groupDAO = DAOFactory.getJobQueueGroupDAO();
         // A missing group throws IllegalValueException with the group name before any delete is
         // tried, and the catch below rolls the transaction back.
         if (groupDAO.jobQueueGroupExists(m_jobQueueGroup) == false)
         {
            throw new IllegalValueException(StdParm.JobQueueGroupName.id, 
                                            m_jobQueueGroup.getName(), 
                                            "deleteMember(): Job queue " +
                                            "group does not exist.");
         }
            
         // Now delete the group-member association
         JobQueueGroupMemberDAO memberDAO = DAOFactory.getJobQueueGroupMemberDAO();
   		memberDAO.deleteJobQueueGroupMember(m_member, m_jobQueueGroup);
   		
   		// Commit follows the delete, so the existence check and the removal are made inside the
   		// same transaction.
   		TransactionController.commit();
      }
      catch (RuntimeException re)
      {
         TransactionController.rollback();
         throw re;
      }
      // Returns the member object passed in; nothing is read back after the delete.
      return m_member;
   }
}
