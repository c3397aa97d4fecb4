package com.lorrovia.ios.distgroup.distlist.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.distgroup.distlist.DistList;
import com.lorrovia.ios.distgroup.distlist.DistListUser;
import com.lorrovia.ios.distgroup.distlist.DistListUserImpl;
import com.lorrovia.ios.distgroup.distlist.impl.dao.DistListUserDAO;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles one request to remove a single user from a distribution list.
 */
public class DistListUserDeleter extends DistListBaseWorker {

    // Identification of the version
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/impl/Attic/DistListUserDeleter.java,v 1.1.4.1 2007/10/22 15:46:17 devuser Exp $";

    /**
     * Instance variables.
     */
    private static final Log log = LogFactory.getLog(DistListUserDeleter.class);
    private DistList m_distList;
    private DistListUserImpl m_user;
    private UserProfile m_userProfile;
    private IosSecurityRuntime m_iosSecRuntime;

    /**
     *
     * Constructor.  Creates a DistListUser deleter.
     *
     * @param _user
     *           The user to delete.
     * @param _distList
     *           The distribution list from which the user is being deleted.
     *
     */
    public DistListUserDeleter (DistListUser _user,
                                DistList _distList,
                                UserProfile _userProfile)
    {
        m_user = new DistListUserImpl(_user);
        m_distList = _distList;
        m_userProfile = _userProfile;
    }

    /**
     * Removes a user from a distribution list.
     *
     * @return The deleted user.
     */
    public DistListUser deleteUser() {

        if (log.isDebugEnabled()) {
            super.logServiceProcessingMessage(log, "deleteUser(): ", m_user);
        }

        // Validate the user profile and get the RMID
        String rmid = super.validateProfile(m_userProfile);

        if (log.isDebugEnabled()) {
            log.debug("deleteUser(): validating security");
        }
        // Check security authorizations
        m_iosSecRuntime = IosSecurityFactory.getInstance();
        // "D" is the action code for a delete. Security is checked before any data validation.
        super.checkSecurity(m_iosSecRuntime, m_userProfile, m_distList, "D");

        if (log.isDebugEnabled()) {
            log.debug("deleteUser(): validating parameters");
        }
        // Validate the passed in data
        super.validateDistList(m_distList);
        // Only the user name is required for a delete. Unlike the adder and updater, the other
        // user fields are not validated.
        super.checkForMissingRequiredField(
            m_user.getUserName(),
            StdParm.UserName.id);
        // The list name is taken from the validated list, replacing any list name already on the
        // user. The DAO builds its lookup from this name and the user name.
        m_user.setDistListName(m_distList.getName());

        // Remove the user from the list
        TransactionController.begin(rmid);
        try {
            DistListUserDAO userDAO = DAOFactory.getDistListUserDAO();
            userDAO.deleteDistListUser(m_user);
            TransactionController.commit();
        }
        catch (RuntimeException re) {
            TransactionController.rollback();
            throw re;
        }
        return m_user;
    }
}
