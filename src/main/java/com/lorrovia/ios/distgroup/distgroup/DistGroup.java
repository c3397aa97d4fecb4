package com.lorrovia.ios.distgroup.distgroup;

import com.lorrovia.ios.common.Group;
import com.lorrovia.ios.common.GroupMember;

import java.util.List;

/**
 * A member can itself be a DistGroup, so the member lists form a tree. Code tells groups from
 * plain members with instanceof.
 */
public interface DistGroup extends Group {

    /**
     *  Returns the collection of group members.
     *  <p>If the member list is null, an empty list is returned. The
     *  intention here is that the caller can add members to an empty list
     *  and set the list as the members list.
     *
     *  @return A java.util.List containing the group members.  An
     *    empty list is returned rather than a null value.
     */
    public List<GroupMember> getMembers();

}
