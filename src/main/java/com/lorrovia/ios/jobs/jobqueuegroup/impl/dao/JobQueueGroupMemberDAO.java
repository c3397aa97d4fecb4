package com.lorrovia.ios.jobs.jobqueuegroup.impl.dao;

import com.lorrovia.ios.common.Group;
import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroup;

import java.util.List;

/**
 * Interface for the JobQueueGroupMemberDAO object.
 */
public interface JobQueueGroupMemberDAO
{
    /**
     * Add job queue group members.
     *
     * @param jqgmData GroupMember data.
     * @param keyData Group data
     *
     */
    public void addJobQueueGroupMember(GroupMember jqgmData, Group keyData);

    /**
    * Delete a single job queue group member.
    *
    * @param jqgmData GroupMember data.
    * @param keyData Group Data
    *
    */
   public void deleteJobQueueGroupMember(GroupMember jqgmData, Group keyData);

   /**
   * Delete all job queue group members.
   *
   * @param keyData Group Data
   *
   */
  public void deleteAllMembersInGroup(JobQueueGroup keyData);

  /**
  * Delete a queue group from all other groups.
  *
  * @param keyData group member data
  *
  */
 public void deleteMemberFromAllGroups(GroupMember keyData);

   /**
     * Get job queue group member(s).
     *
     * @param jqgData Key data.
     *
     * @return JobQueueGroupMemberData Matching Job Queue Group Members.
     *
     */
    public List<GroupMember> readGroupMembers(JobQueueGroup jqgData);

}
