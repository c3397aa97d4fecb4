/*
 * Routes each job queue group and member operation to a new single-use worker built from the
 * call's arguments, and returns what that worker returns. The service keeps no instance fields of
 * its own. The update worker shows the usual order: validate the profile and group, check change
 * rights, then write inside a transaction that is rolled back and rethrown on a runtime exception.
 */
package com.lorrovia.ios.jobs.jobqueuegroup.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroup;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroupService;

/**
 * Provide capability to add, delete, inquire and update Job Queue Groups
 * and their members.
 */
public class JobQueueGroupServiceImpl
		implements JobQueueGroupService
{
    /**
     * What String
     */
    public static final String WhatStr =
		"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueuegroup/impl/Attic/JobQueueGroupServiceImpl.java,v 1.1.4.1 2007/10/22 15:46:08 devuser1 Exp $"; //$NON-NLS-1$
	

    /** (non-Javadoc)
     * @see com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroupService#addJobQueueGroup(com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroup, com.lorrovia.ios.agent.UserProfile)
     */
    @Override
    public JobQueueGroup addJobQueueGroup(JobQueueGroup _jobQueueGroup, UserProfile _userProfile)
    {
    	JobQueueGroupAdder jqga = new JobQueueGroupAdder(_jobQueueGroup,_userProfile); 
    	return jqga.addJobQueueGroup();
    }
    
    
    /** (non-Javadoc)
     * @see com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroupService#deleteJobQueueGroup(com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroup, com.lorrovia.ios.agent.UserProfile)
     */
    @Override
    public JobQueueGroup deleteJobQueueGroup(JobQueueGroup _jobQueueGroup, UserProfile _userProfile)
    {
    	// The DAO's delete first removes the group's own members, then removes the group from
    	// every group that lists it, and only then deletes the group record, which throws a
    	// not-found exception if the record is absent.
    	JobQueueGroupDeleter jqgd = new JobQueueGroupDeleter(_jobQueueGroup,_userProfile); 
    	return jqgd.deleteJobQueueGroup();
    }


	/** (non-Javadoc)
	 * @see com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroupService#inquireJobQueueGroup(com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroup, com.lorrovia.ios.agent.UserProfile)
	 */
	@Override
	public JobQueueGroup inquireJobQueueGroup(JobQueueGroup _jobQueueGroup, UserProfile _userProfile) 
	{
		// The DAO's read finds the group record without locking it and then attaches its members;
		// a missing group raises a not-found exception rather than returning null.
		JobQueueGroupInquirer jqgi = new JobQueueGroupInquirer(_jobQueueGroup,_userProfile); 
    	return jqgi.inquireJobQueueGroup();
	}
	
	
	/** (non-Javadoc)
	 * @see com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroupService#updateJobQueueGroup(com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroup, com.lorrovia.ios.agent.UserProfile)
	 */
	@Override
	public JobQueueGroup updateJobQueueGroup(JobQueueGroup _jobQueueGroup, UserProfile _userProfile) 
	{
		// The updater holds the group and profile in fields and sets its security runtime during
		// the call, so each request needs its own instance. It returns the same group it was
		// given, and the DAO rewrites only the description, storing null as an empty string.
		JobQueueGroupUpdater jqgu = new JobQueueGroupUpdater(_jobQueueGroup,_userProfile); 
    	return jqgu.updateJobQueueGroup();
	}


	/** (non-Javadoc)
	 * @see com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroupService#addMember(com.lorrovia.ios.common.GroupMember, com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroup, com.lorrovia.ios.agent.UserProfile)
	 */
	@Override
	public GroupMember addMember(GroupMember _member, JobQueueGroup _jobQueueGroup, UserProfile _userProfile) 
	{
		JobQueueGroupMemberAdder jqgma = new JobQueueGroupMemberAdder(_member, _jobQueueGroup, _userProfile); 
    	return jqgma.addGroupMember();
	}


	/** (non-Javadoc)
	 * @see com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroupService#deleteMember(com.lorrovia.ios.common.GroupMember, com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroup, com.lorrovia.ios.agent.UserProfile)
	 */
	@Override
	public GroupMember deleteMember(GroupMember _member, JobQueueGroup _jobQueueGroup, UserProfile _userProfile) 
	{
		// The member comes first and the group second, the same order as in addMember.
		JobQueueGroupMemberDeleter jqgmd = new JobQueueGroupMemberDeleter(_member, _jobQueueGroup, _userProfile); 
    	return jqgmd.deleteMember();
	}	
}
