package com.lorrovia.ios.jobs.jobqueuegroup;

import com.lorrovia.ios.common.Group;
import com.lorrovia.ios.common.GroupMember;

import java.util.List;

/**
 * A job queue group. A member is a job queue or itself a JobQueueGroup, so the member lists form
 * a tree. Code tells groups from plain members with instanceof.
 */
public interface JobQueueGroup extends Group {

    /**
     *  Returns the collection of group members. An empty list is returned rather than a null
     *  value.
     */
    public List<GroupMember> getMembers();

}
