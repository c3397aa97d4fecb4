package com.lorrovia.ios.distgroup.distlist.impl.dao;

import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.distgroup.distlist.DistList;
import com.lorrovia.ios.distgroup.distlist.DistListConst;
import com.lorrovia.ios.distgroup.distlist.DistListImpl;
import com.lorrovia.ios.distgroup.distlist.DistListUser;
import com.lorrovia.ios.jobs.job.impl.dao.DstGrpUserDAO;
import com.lorrovia.ios.jobs.job.impl.dao.JobStepRptDAO;
import com.lorrovia.ios.jobs.report.DistGroupDetailDataImpl;
import com.lorrovia.ios.jobs.report.DstGrpData;
import com.lorrovia.ios.jobs.report.DstGrpDataImpl;
import com.lorrovia.ios.jobs.report.UserInfoData;
import com.lorrovia.ios.jobs.report.impl.dao.DistGroupDAO;
import com.lorrovia.ios.jobs.report.impl.dao.DistGroupDetailDAO;
import com.lorrovia.ios.jobs.report.impl.dao.UserInfoDAO;
import com.lorrovia.ios.util.UserNameUtil;

import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stores a distribution list as a DSTGRP group record. Its users are stored as group-user records,
 * and its membership in global groups as group-detail records.
 */
public class DistListDAOImpl implements DistListDAO {

    // Identification of the version
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/impl/dao/Attic/DistListDAOImpl.java,v 1.1.4.1 2007/10/22 15:46:48 devuser Exp $";

    private static final Log log = LogFactory.getLog(
        DistListDAOImpl.class);

    /** Constants that define the DB tables */
    public static final String DIST_LIST_TABLE = "DSTGRP";

    /**
  *
  * This method adds distribution list data and all the users in the list
  * to the database.
  *
  * @param _distListData
  *            A DistListData object containing the distribution list data.
  *
  * @throws <code>IosDataException</code>
  *            if the specified distribution list already exists.
  */
    @Override
    public void addDistList(DistList _distListData, String _rmid) {

        // Declare variables for "transaction" related data
        DistListUser distListUser = null;

        // Get the DAOs needed
        DistListUserDAO distListUserDAO = DAOFactory.getDistListUserDAO();
        DistGroupDAO distGroupDAO = DAOFactory.getDistGroupDAO();
        UserInfoDAO userInfoDAO = DAOFactory.getUserInfoDAO();

        // Add the new list users, if any. This has already been
        // determined to be valid.
        if (log.isDebugEnabled()) {
            log.debug("addDistList(): adding users to list");
        }
        // Users are inserted before the list record, with no existence or duplicate check here. An
        // empty collection just adds the list record.
        Collection<DistListUser> users = _distListData.getAllUsers();
        Iterator<DistListUser> it = users.iterator();
        while (it.hasNext()) {
            distListUser = it.next();
            distListUserDAO.addDistListUser(distListUser);
        }

        // Add the distribution list.
        if (log.isDebugEnabled()) {
            log.debug("addDistList(): adding distribution list");
        }
        distGroupDAO.addDistGroup(
            _distListData.getName(),
            _distListData.getDescription());

        // Add the new distribution list to the global distribution
        // list for the current user
        String loggedInUser = UserNameUtil.getEnvOSIdFromRMID(_rmid);
        // The logged-in user comes from the RMID. That user's global distribution group list
        // decides where the new list is attached.
        UserInfoData userData =
            userInfoDAO.readUserInfoRecord(loggedInUser);
        // After trimming, a blank or whitespace-only group list means the new list is not attached
        // to any group.
        String distGroup = userData.getDistGroupList().trim();
        if (!("".equals(distGroup))) {
            if (log.isDebugEnabled()) {
                log.debug("addDistList(): adding distribution list " +
                          "to user's distribution group");
            }
            // Links the user's global group list to the new list as a member.
            DistGroupDetailDataImpl distGroupDetail =
                new DistGroupDetailDataImpl();
            distGroupDetail.setDistGroupListName(distGroup);
            distGroupDetail.setMemberName(_distListData.getName());
            // Member type of a distribution list
            distGroupDetail.setMemberType(DistListConst.DISTLIST_MEMBER_TYPE);
            DistGroupDetailDAO distGroupDetailDAO =
                DAOFactory.getDistGroupDetailDAO();
            distGroupDetailDAO.addDistGroupDetail(distGroupDetail);
        }
    }

    /**
  *
  * Deletes a distribution list from the system.
  *
  * @param _keyData
  *            A DstGrpData object containing the key for the distribution
  *            list to delete
  *
  */
    @Override
    public void deleteDistList(DistList _keyData) {

        // Get the DAOs needed.
        DstGrpUserDAO dstGrpUser = DAOFactory.getDstGrpUserDAO();
        DistGroupDetailDAO distGroupDetailDAO =
            DAOFactory.getDistGroupDetailDAO();
        DistGroupDAO dstGrpDAO = DAOFactory.getDistGroupDAO();

        // Delete the users that are in the list.
        if (log.isDebugEnabled()) {
            log.debug("deleteDistList(): deleting users from list");
        }
        // This one key object is reused for the user delete and, at the end, for the list record
        // itself.
        DstGrpDataImpl groupData = new DstGrpDataImpl();
        groupData.setDistGroup(_keyData.getName());
        // Order: users first, then group-detail references, then the list record last.
        dstGrpUser.deleteAllDstGrpUsersInGroup(groupData);

        // Delete all instances of the list from any assigned global
        // distribution groups.
        if (log.isDebugEnabled()) {
            log.debug("deleteDistList(): removing list from all " +
                      "distribution groups");
        }
        DistGroupDetailDataImpl detailData =
            new DistGroupDetailDataImpl();
        detailData.setMemberName(_keyData.getName());
        // Member type of a distribution list
        detailData.setMemberType(DistListConst.DISTLIST_MEMBER_TYPE);
        // Removes every detail row with this member name and type, across all groups and not only
        // the current user's.
        distGroupDetailDAO.deleteAllDetailsByMember(detailData);

        // Delete the distribution list
        if (log.isDebugEnabled()) {
            log.debug("deleteDistList(): deleting the " +
                      "distribution list");
        }
        dstGrpDAO.deleteDistGroup(groupData);
    }

    /**
  *
  * Retrieves a distribution list from the database
  *
  * @param _keyData
  *            A DstGrpData object containing the key for the distribution
  *            list to instantiate
  *
  * @return
  *            The DistList object.
  *
  */
    @Override
    public DistList readDistList(DistList _keyData) {

        if (log.isDebugEnabled()) {
            log.debug("readDistList(): retrieving the distribution list");
        }

        // Get the DAO we need
        DistGroupDAO distGroupDAO = DAOFactory.getDistGroupDAO();

        // A missing record surfaces from readDistGroupRecord; distListExists catches the
        // RecordNotFoundException from this same call.
        DstGrpData distGroupResult =
            distGroupDAO.readDistGroupRecord(_keyData.getName());
        DistListImpl distList = convertToDistList(distGroupResult);

        if (log.isDebugEnabled()) {
            log.debug("readDistList(): retrieving the users in the list");
        }
        // Now get the users into the list.
        DistListUserDAO distListUserDAO = DAOFactory.getDistListUserDAO();
        // Users are loaded using the name from the stored record.
        distList.setUsersFromList(distListUserDAO.readAllUsersInList(
                                      distList));
        return distList;
    }

    /**
  *
  * This method updates an existing distribution list in the database.
  * This service is too generic to allow specification of explicit
  * defaults for unspecified fields, so such fields are left alone.
  *
  * @param _distList
  *            A distribution list object with a database record to update.
  */
    @Override
    public void updateDistList(DistList _distList) {

        // Only the description is written, keyed by name. The users are untouched; user changes go
        // through DistListUserDAO.
        DistGroupDAO distGroupDAO = DAOFactory.getDistGroupDAO();
        DstGrpDataImpl dstGrpData = new DstGrpDataImpl();
        dstGrpData.setDistGroup(_distList.getName());
        dstGrpData.setDescription(_distList.getDescription());
        distGroupDAO.updateDistGroup(dstGrpData);
    }


    /**
  *
  * Verifies that a distribution list is not used in a JOBSTEPRPT record.
  *
  * @param _distList
  *            DstGrpData object containing the distribution list key.
  *
  * @return
  *            true if distribution list is used in a JOBSTEPRPT record, false otherwise.
  *
  */
    @Override
    public boolean isDistListInUse(DistList _distList) {

        // Only the list name is checked. The result is true when a job step report refers to that
        // name.
        JobStepRptDAO jobStepRptDAO = DAOFactory.getJobStepRptDAO();
        return jobStepRptDAO.isJobStepRptUsingDistGroup(_distList.getName());
    }

    /**
  *
  * This method determines if a distribution list exists.
  *
  * @param _keyData
  *            DstGrpData object containing the distribution list key.
  *
  * @return
  *            true if distribution list exists, false otherwise
  */
    @Override
    public boolean distListExists(DistList _keyData) {

        // The DAO we need
        DistGroupDAO dstGrpDAO = DAOFactory.getDistGroupDAO();

        // Read the distribution list using the key passed in
        DstGrpData distGroup;
        // A RecordNotFoundException and a null result both count as not existing. Any other
        // exception propagates.
        try {
            distGroup =
                dstGrpDAO.readDistGroupRecord(_keyData.getName());
        }
        catch (RecordNotFoundException rnfe) {
            return false;
        }
        if (distGroup == null) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Copies only the name and description; readDistList fills in the users separately.
     */
    private DistListImpl convertToDistList(DstGrpData dstGrp) {
        DistListImpl distList = new DistListImpl();
        distList.setDescription(dstGrp.getDescription());
        distList.setName(dstGrp.getDistGroup());

        return distList;
    }

}
