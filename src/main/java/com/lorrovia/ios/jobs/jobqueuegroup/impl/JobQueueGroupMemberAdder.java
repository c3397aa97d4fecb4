/*
 * Adds one member, a job queue or a nested job queue group, to an existing job queue group.
 * addGroupMember resolves the RMID and checks add access against the parent group. It then
 * validates the parent's name and the member's name and existence. For members that are groups, it
 * rejects any addition the recursion detector flags. Only then does it open a transaction, confirm
 * the parent group exists, and store the association. Runtime failures inside that transaction are
 * rolled back and rethrown, while the checks before it throw with no transaction of this method
 * open.
 */
package com.lorrovia.ios.jobs.jobqueuegroup.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.Group;
import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.common.GroupRecursionDetector;
import com.lorrovia.ios.common.impl.GroupRecursionException;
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

public class JobQueueGroupMemberAdder extends JobQueueGroupBaseWorker 
{
   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueuegroup/impl/Attic/JobQueueGroupMemberAdder.java,v 1.1.4.1 2007/10/22 15:46:08 devuser Exp $";
   private static final Log log = 
      LogFactory.getLog(JobQueueGroupAdder.class);
   
   private JobQueueGroup m_jobQueueGroup;
   /**
    * Returned unchanged on success; it is never replaced by a stored copy.
    */
   private GroupMember m_member;
   private UserProfile m_userProfile;
   private IosSecurityRuntime m_iosSecRuntime;

   
   public JobQueueGroupMemberAdder(GroupMember _member, JobQueueGroup _jobQueueGroup, UserProfile _userProfile)
   {
      m_jobQueueGroup = _jobQueueGroup;
      m_member = _member;
      m_userProfile = _userProfile;
   }
   
   public GroupMember addGroupMember()
   {
      if (log.isDebugEnabled()) {
         super.logServiceProcessingMessage(log, "addGroupMember(): ", m_member);
      }
      String rmid = super.validateProfile(m_userProfile);
            
      if (log.isDebugEnabled()) {
         log.debug("addGroupMember(): validating security");
      }
      
      m_iosSecRuntime = IosSecurityFactory.getInstance();
      // Access is checked against the parent group, not the member, and the group's name and
      // description are used in any violation.
      super.checkSecurity(m_iosSecRuntime, m_userProfile, m_jobQueueGroup, "A");
      
      if (log.isDebugEnabled()) {
         log.debug("addGroupMember(): validating parameters");
      }
      
      super.validateJobQueueGroup(m_jobQueueGroup);
      // The member existence check runs and commits its own transaction before the main one
      // begins.
      super.validateMember(m_member, rmid);
      
      // Recursion is checked before the parent group's existence, so a parent name that matches no
      // group still reaches the detector.
      this.checkForRecursion(rmid);
      
      // Begin a transaction
      TransactionController.begin(rmid);
      try
      {
         JobQueueGroupDAO groupDAO = DAOFactory.getJobQueueGroupDAO();
         JobQueueGroupMemberDAO memberDAO = DAOFactory.getJobQueueGroupMemberDAO();
         
         // First verify if the job queue group exists. It must exist for 
         // a member to be added to it
         if(groupDAO.jobQueueGroupExists(m_jobQueueGroup) == false)
         {
            StringBuffer msg = new StringBuffer();
            msg.append("addGroupMember(): Job queue group, ")
               .append(m_jobQueueGroup.getName())
               .append(" does not exist.");
            throw new IllegalValueException(StdParm.JobQueueGroupName.id, 
                                       m_jobQueueGroup.getName(), 
                                       msg.toString());
         }
  
         // The association is stored only after every check above has passed.
         memberDAO.addJobQueueGroupMember(m_member, m_jobQueueGroup);
         
         TransactionController.commit();
      }
      catch (RuntimeException re)
      {
         TransactionController.rollback();
         throw re;
      }
      return m_member;
   }

   public void checkForRecursion(String rmid) 
   {
      // If the member is also a group, verify no recursion
      if (m_member instanceof Group) 
      {
         GroupRecursionDetector detector = 
               new GroupRecursionDetector(m_jobQueueGroup, (Group) m_member, rmid);
         // For example, adding group "B" to "A" when the detector reports recursion throws
         // GroupRecursionException with parent "A", child "B" and a message ending "adding B to A
         // creates an illegal recursive dependency."
         if (detector.isRecursive()) 
         {
            String childName = m_member.getName();
            String parentName = m_jobQueueGroup.getName();
            StringBuffer msg = new StringBuffer();
            msg.append("checkForRecursion: Recursive group definition detected; ")
               .append("adding ")
               .append(childName)
               .append(" to ")
               .append(parentName)
               .append(" creates an illegal recursive dependency.");
            throw new GroupRecursionException(parentName, childName, msg.toString());
         }   
      }
   }
   
}
