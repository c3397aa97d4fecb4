package com.lorrovia.ios.distgroup.distgroup.impl.dao;

import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.distgroup.distgroup.DistGroup;
import com.lorrovia.ios.distgroup.distgroup.DistGroupConst;
import com.lorrovia.ios.distgroup.distgroup.DistGroupImpl;
import com.lorrovia.ios.distgroup.distgroup.DistGroupMemberImpl;
import com.lorrovia.ios.jobs.report.DistGroupDetailData;
import com.lorrovia.ios.jobs.report.DistGroupDetailDataImpl;
import com.lorrovia.ios.jobs.report.DstGrpData;
import com.lorrovia.ios.jobs.report.impl.dao.DistGroupDAO;
import com.lorrovia.ios.jobs.report.impl.dao.DistGroupDetailDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation class defines database access methods specifically for
 * DistGroupMembers. Private implementations are referenced domain objects are
 * DistGroup and GroupMember. These methods honor business rules imposed on the
 * relationships between these two types of objects. The DistGroupDetailDAO does
 * most of the heavy lifting for building, deleting and updating data related to
 * this class.
 * 
 */
public class DistGroupMemberDAOImpl implements DistGroupMemberDAO {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distgroup/impl/dao/Attic/DistGroupMemberDAOImpl.java,v 1.1.4.1 2007/10/22 15:46:42 devuser Exp $";

    /**
     * Method adds the member to the distribution group.
     * 
     * @param _member
     *                The GroupMember object to add to the DistGroup.
     * @param _distGroup
     *                The distribution group associated with the DistGroupDetail
     */
    public void addDistGroupMember(GroupMember _member, DistGroup _distGroup) {
        // Each call stores one detail row, identified by the group name plus the member's name and
        // type.
        DistGroupDetailDAO detailDAO = DAOFactory.getDistGroupDetailDAO();
        DistGroupDetailData detailData = convertToDistGroupDetail(_member,
                _distGroup.getName());
        detailDAO.addDistGroupDetail(detailData);
    }

    /**
     * Method deletes the member from the distribution group.
     * 
     * @param _member
     *                The GroupMember object to delete from the DistGroup.
     * @param _distGroup
     *                The distribution group associated with the DistGroupDetail
     */
    public void deleteDistGroupMember(GroupMember _member, DistGroup _distGroup) {
        DistGroupDetailDAO detailDAO = DAOFactory.getDistGroupDetailDAO();
        DistGroupDetailData detailData = convertToDistGroupDetail(_member,
                _distGroup.getName());
        detailDAO.deleteDistGroupDetail(detailData);
    }

    /**
     * Method deletes all members associated with the a distribution group
     * 
     * @param _keyData
     *                The distribution group whose members are deleted
     */
    public void deleteAllMembersInGroup(DistGroup _keyData) {
        DistGroupDetailDAO detailDAO = DAOFactory.getDistGroupDetailDAO();
        detailDAO.deleteAllDetailsByGroup(_keyData.getName());
    }

    /**
     * Method deletes all members who are also associated with the a
     * distribution group member
     * 
     * @param _member
     *                The GroupMember whose memberships are deleted
     */
    public void deleteAllMembersByMemberName(GroupMember _member) {
        DistGroupDetailDAO detailDAO = DAOFactory.getDistGroupDetailDAO();
        // The member's name and type identify the rows to delete. No group name is supplied
        // because the deletion is by member across all groups.
        DistGroupDetailData detailData = convertToDistGroupDetail(_member, "");
        detailDAO.deleteAllDetailsByMember(detailData);
    }

    /**
     * Method returns all members in the distribution group.
     * 
     * @param _keyData
     *                The DistGroup that is used to find and retrieve the
     *                members of the distribution group
     * @returns List of GroupMembers all members in the distribution group
     */
    public List<GroupMember> readGroupMembers(DistGroup _keyData) {
        DistGroupDetailDAO detailDAO = DAOFactory.getDistGroupDetailDAO();
        // filter just on group name give a list of all members
        DistGroupDetailDataImpl keyData = new DistGroupDetailDataImpl();
        // Only the list name is set on the key, so the read matches every detail row of this
        // group.
        keyData.setDistGroupListName(_keyData.getName());

        List<DistGroupDetailData> details = detailDAO
                .readDistGroupDetailRecords(keyData);
        List<GroupMember> members = new ArrayList<GroupMember>();
        // convert the details to GroupMembers
        for (DistGroupDetailData dtl : details) {
            // Each conversion performs one more read to fetch the member's description, so the
            // cost grows with the member count. A nested group with no DSTGRPGRP record makes the
            // whole read fail with RecordNotFoundException.
            members.add(convertToGroupMember(dtl));
        }
        return members;
    }

    /**
     * This method gets passed a GroupName and returns its Description
     * 
     * @param groupName
     *                the group name used for the lookup
     */
    private String getGroupDescription(String groupName) {
        // build a keyData that has the distgroup attributes
        DistGroupImpl keyData = new DistGroupImpl();
        keyData.setName(groupName);
        // retrieve the distgrp and get the description
        DistributionGroupDAOImpl distGroupDAO = new DistributionGroupDAOImpl();
        // This throws RecordNotFoundException if the named group has no record.
        DistGroup distGroup = distGroupDAO.getDistGroup(keyData);
        return distGroup.getDescription();
    }

    /**
     * This method gets passed a ListName and returns its Description
     * 
     * @param listName
     *                the list name used for the lookup
     */
    private String getListDescription(String listName) {
        // retrieve the distribution list and get the description
        DistGroupDAO distListDAO = DAOFactory.getDistGroupDAO();
        DstGrpData listData = distListDAO.readDistGroupRecord(listName);
        return listData.getDescription();
    }

    /**
     * This method converts a GroupMember to a DistGroupDetail.
     */
    private DistGroupDetailData convertToDistGroupDetail(GroupMember member,
            String groupName) {
        DistGroupDetailDataImpl detailData = new DistGroupDetailDataImpl();
        detailData.setDistGroupListName(groupName);
        detailData.setMemberName(member.getName());

        // translate the object type to the member type
        // if what comes in is not a DistGroup then it must be a DistribList
        if (member instanceof DistGroup) {
            detailData
                    .setMemberType(DistGroupConst.DistGroupMemberType.DISTRIBUTIONGROUP.toInt());
        } else {
            detailData.setMemberType(DistGroupConst.DistGroupMemberType.DISTRIBUTIONLIST
                    .toInt());
        }
        return detailData;
    }

    /**
     * This method converts a DistGroupDetail to a GroupMember. The GroupMember
     * is then added to the List<GroupMember> when building a retrieved group.
     */
    private GroupMember convertToGroupMember(DistGroupDetailData detail) {
        GroupMember member;

        // translate the member type to the object type
        if (detail.getMemberType().intValue() == DistGroupConst.DistGroupMemberType.DISTRIBUTIONGROUP
                .toInt()) {
            String groupName = detail.getMemberName();
            // build a return object which is of type DistGroupImpl
            DistGroupImpl distGroup = new DistGroupImpl();
            distGroup.setName(groupName);
            distGroup.setDescription(getGroupDescription(groupName));
            // A nested group is returned with its name and description only, without its own
            // members.
            member = distGroup;
        } else {
            String listName = detail.getMemberName();
            // build a return object for a member that is of type
            // DistGroupMemberImpl
            DistGroupMemberImpl distList = new DistGroupMemberImpl();
            distList.setName(listName);
            distList.setDescription(getListDescription(listName));
            member = distList;
        }
        return member;
    }

}
