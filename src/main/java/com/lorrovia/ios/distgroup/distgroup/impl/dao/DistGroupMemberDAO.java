package com.lorrovia.ios.distgroup.distgroup.impl.dao;

import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.distgroup.distgroup.DistGroup;

import java.util.List;

/**
 * Interface defines database access methods specifically for DistGroupMembers.
 * Private implementations are referenced domain objects are DistGroup and
 * GroupMember. These methods honor business rules imposed on the relationships
 * between these two types of objects.
 * 
 */
public interface DistGroupMemberDAO {

    /**
     * Method adds the member to the distribution group.
     * 
     * @param _member
     *            The GroupMember object to add to the DistGroup.
     * @param aDistGroup
     *            The distribution group associated with the DistGroupDetail
     */
    public void addDistGroupMember(GroupMember _member, DistGroup aDistGroup);

    /**
     * Method deletes the member from the distribution group.
     * 
     * @param _member
     *            The GroupMember object to delete from the DistGroup.
     * @param aDistGroup
     *            The distribution group associated with the DistGroupDetail
     */
    public void deleteDistGroupMember(GroupMember _member, DistGroup aDistGroup);

    /**
     * Method deletes all members associated with the a distribution group
     * 
     * @param _keyData
     *            The distribution group whose members are deleted
     */
    public void deleteAllMembersInGroup(DistGroup _keyData);

    /**
     * Method deletes all members who are also associated with the a distribution
     * group member
     * 
     * @param _member
     *            The GroupMember whose memberships are deleted
     */
    public void deleteAllMembersByMemberName(GroupMember _member);

    /**
     * Method returns all members in the distribution group.
     * 
     * @param _keyData
     *            The DistGroup that is used to find and retrieve the members of
     *            the distribution group
     * @returns list of GroupMembers all members in the distribution group
     */
    public List<GroupMember> readGroupMembers(DistGroup _keyData);

}
