/*
 * Supplies the checks each job queue group operation runs before touching storage, so the
 * subclasses differ mainly in the order of the checks and in the DAO calls they make.
 * validateProfile yields the RMID that callers pass to TransactionController.begin. validateMember
 * opens and ends its own transaction with that RMID, and the callers here run it before they begin
 * their own. Every check reports failure by throwing. checkSecurity turns a failure to query
 * security into the same violation type as a denied access.
 */
package com.lorrovia.ios.jobs.jobqueuegroup.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.jobs.jobqueue.JobQueueImpl;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroup;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroupMemberImpl;
import com.lorrovia.ios.jobs.jobqueuegroup.impl.dao.JobQueueGroupDAO;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;

// Shared validation, security and logging helpers for the job queue group workers.
public class JobQueueGroupBaseWorker 
{
   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueuegroup/impl/Attic/JobQueueGroupBaseWorker.java,v 1.1.4.2 2007/10/31 22:42:00 devuser Exp $";

   /**
    * Checks that the required fields are populated.
    */
   protected void validateJobQueueGroup(JobQueueGroup _jobQueueGroup)
   {
      // Verify required fields 
   	this.checkForMissingRequiredField(_jobQueueGroup.getName(), StdParm.JobQueueGroupName.id);
   }

   /**
    * Needs a non-blank member name, then confirms the member exists: as a job queue group if it is
    * one, otherwise as a job queue looked up by name alone.
    */
   protected void validateMember(GroupMember _member, String _rmid)
   {
      // Verify required fields 
      this.checkForMissingRequiredField(_member.getName(), StdParm.GroupMemberName.id);
      
      // Verify that the member exists
      JobQueueGroupDAO jqgDAO = DAOFactory.getJobQueueGroupDAO();
      
      // The lookup gets its own transaction; a missing member throws IllegalValueException
      // carrying the member name, and the catch rolls back before rethrowing.
      TransactionController.begin(_rmid);
      try 
      {
         if (_member instanceof JobQueueGroup) 
         {
            if (jqgDAO.jobQueueGroupExists((JobQueueGroup) _member) == false) 
            {
               throw new IllegalValueException(StdParm.GroupMemberName.id, 
                     _member.getName(), 
                     "validateMember(): Job queue group doesn't exist");
            } 
         } 
         else 
         {
            // A throwaway queue object with only the name set is all jobQueueExists is given here.
            JobQueueImpl jobQueue = new JobQueueImpl();
            jobQueue.setName(_member.getName());
            if (jqgDAO.jobQueueExists(jobQueue) == false) 
            {
               throw new IllegalValueException(StdParm.GroupMemberName.id, 
                     _member.getName(), 
                     "validateMember(): Job queue doesn't exist");
            }   
         }
         TransactionController.commit();
      } 
      catch (RuntimeException re) 
      {
         TransactionController.rollback();
         throw re;
      }
   }
   
   /* Validates the UserProfile passed in 
    * @return the user's RMID
    */
   protected String validateProfile(UserProfile _userProfile) 
   {
      // A null profile throws ComponentNotFoundException naming "UserProfile", and a null or empty
      // id throws one naming "RMID", so callers always get a non-empty RMID back.
      if (_userProfile == null)
      {
         throw new ComponentNotFoundException("UserProfile", "validateProfile(): UserProfile not found.");
      }
      
      String rmid = null;
      try
      {
         // Get the RMID identifying the current user
         rmid = _userProfile.getId();
         if (rmid == null || "".equals(rmid))
         {
            throw new ComponentNotFoundException("RMID", "validateProfile(): Rmid not found.");
         }
      }
      catch (AgentException e)
      {
         // An AgentException from getId is passed to AgentExceptionConversionUtil with this
         // prefix, and the converted exception is thrown in its place.
         throw AgentExceptionConversionUtil.convertAgentException(e, "validateProfile(): ");
      }
      
      return rmid;
   }

   protected void checkSecurity(IosSecurityRuntime _secRuntime,
                                UserProfile        _userProfile,
                                JobQueueGroup      _jobQueueGroupData,
                                String             _fc)
   {
      try
      {
         // Only a no-access answer for the "jobqgrpdef" executable fails the check; any other
         // answer returns normally.
         if (_secRuntime.isExecutableSecured("jobqgrpdef", _userProfile).isNoAccess())
         {
            SecurityViolationException sve = 
               new SecurityViolationException("jobqgrpdef",
                                              "checkSecurity(): token is secured");
            // The group's name and description are attached so the violation identifies the
            // refused group; the description may still be null for callers that never default it.
            sve.addProperty(StdParm.JobQueueGroupName.id, _jobQueueGroupData.getName());
            sve.addProperty(StdParm.JobQueueGroupDescription.id, _jobQueueGroupData.getDescription());
            throw sve;
         }
         else
         {
            return;
         }
      }
      catch (IosSecurityException se)
      {
         // A failure while asking the security runtime is reported as a violation on "Unsure" with
         // the same group properties, so callers see one exception type either way.
         SecurityViolationException sve = 
            new SecurityViolationException("Unsure",
                                           "checkSecurity():Problem was found testing security.");
         

         sve.addProperty(StdParm.JobQueueGroupName.id, _jobQueueGroupData.getName());
         sve.addProperty(StdParm.JobQueueGroupDescription.id, _jobQueueGroupData.getDescription());
         throw sve;
      }
   }
   
   protected void logServiceProcessingMessage(Log _log, String _msgPrefix, Object _dto)
   {
      String headerStr = null;
      // Only a JobQueueGroupMemberImpl gets the member header; anything else, including a null
      // dto, is labelled as group data.
      if(_dto instanceof JobQueueGroupMemberImpl) 
      {
         headerStr = "JOB QUEUE MEMBER";
      } 
      else
      {
         headerStr = "JOB QUEUE GROUP DATA";
      }

      _log.debug(_msgPrefix + "processing request");

      StringBuffer logStr = new StringBuffer();
      // Writes a second debug line made of the prefix, a formatted header and the dto's toString,
      // or "null" when no dto is given.
      logStr.append(_msgPrefix)
            .append(": ")
            .append(LoggingHelper.formatHeader(headerStr))
            .append(_dto != null ? _dto.toString() : "null");
      _log.debug(logStr.toString());
   }
   
   protected void checkForMissingRequiredField(String _value, String _fieldName)
   {
      // Whitespace counts as missing: "  " trims to "" and throws
      // RequiredParameterMissingException with the message "checkForMissingRequiredField():
      // <field> is required.", where <field> is the id passed in.
      if (_value == null || _value.trim().equals(""))
      {
         StringBuffer msg = new StringBuffer();
         msg.append("checkForMissingRequiredField(): ")
            .append(_fieldName)
            .append(" is required.");
         throw new RequiredParameterMissingException(_fieldName, msg.toString());
      }
   }
}
