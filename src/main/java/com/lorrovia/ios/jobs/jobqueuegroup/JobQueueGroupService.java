package com.lorrovia.ios.jobs.jobqueuegroup;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.GroupMember;

/**
 * Operations behind the job queue group web service. Each one takes the caller's UserProfile.
 * Wherever a GroupMember is accepted, a JobQueueGroup may be passed as a nested group member.
 */
public interface JobQueueGroupService {

    public JobQueueGroup inquireJobQueueGroup(JobQueueGroup _jobQueueGroup, UserProfile _userProfile);

    public JobQueueGroup addJobQueueGroup(JobQueueGroup _jobQueueGroup, UserProfile _userProfile);

    public JobQueueGroup deleteJobQueueGroup(JobQueueGroup _jobQueueGroup, UserProfile _userProfile);

    /**
     * Updates the description of the named group; members are not changed.
     */
    public JobQueueGroup updateJobQueueGroup(JobQueueGroup _jobQueueGroup, UserProfile _userProfile);

    public GroupMember addMember(GroupMember _member, JobQueueGroup _jobQueueGroup, UserProfile _userProfile);

    public GroupMember deleteMember(GroupMember _member, JobQueueGroup _jobQueueGroup, UserProfile _userProfile);
}
