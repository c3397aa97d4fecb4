/*
 * Adds one user to an existing distribution list. The constructor stores the user as a
 * DistListUserImpl along with the list and the caller's profile. addUser validates the profile to
 * get an RMID, checks authorization with action code "A", validates the list and user, and applies
 * defaults through the inherited worker methods. It then opens a transaction, confirms the list
 * exists and inserts the user. On a RuntimeException it rolls back and rethrows; otherwise it
 * returns the defaulted user.
 */
package com.lorrovia.ios.distgroup.distlist.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.distgroup.distlist.DistList;
import com.lorrovia.ios.distgroup.distlist.DistListUser;
import com.lorrovia.ios.distgroup.distlist.DistListUserImpl;
import com.lorrovia.ios.distgroup.distlist.impl.dao.DistListDAO;
import com.lorrovia.ios.distgroup.distlist.impl.dao.DistListUserDAO;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DistListUserAdder extends DistListBaseWorker {

    // Identification of the version
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/impl/Attic/DistListUserAdder.java,v 1.1.4.1 2007/10/22 15:46:17 devuser Exp $";

    /**
     * Instance variables.
     */
    private static final Log log = LogFactory.getLog(DistListUserAdder.class);
    private DistList m_distList;
    private DistListUserImpl m_user;
    private UserProfile m_userProfile;
    /**
     * Assigned inside addUser from IosSecurityFactory, not in the constructor, so it is null until
     * addUser runs.
     */
    private IosSecurityRuntime m_iosSecRuntime;

    /**
    *
    * Constructor.  Creates a DistListUser adder.
    *
    * @param _user
    *           The user to add.
    * @param _distList
    *           The distribution list where the user is being added.
    *
    */
    public DistListUserAdder(DistListUser _user,
                             DistList _distList,
                             UserProfile _userProfile)
    {
        m_user = new DistListUserImpl(_user);
        m_distList = _distList;
        m_userProfile = _userProfile;
    }

    /**
     * Adds a user to an existing distribution list.
     *
     * @return The added user.
     */
    public DistListUser addUser() {
        if (log.isDebugEnabled()) {
            super.logServiceProcessingMessage(log, "addUser(): ", m_user);
        }

        // Validate the user profile and get the RMID
        String rmid = super.validateProfile(m_userProfile);

        if (log.isDebugEnabled()) {
            log.debug("addUser(): validating security");
        }
        // Check security authorizations
        m_iosSecRuntime = IosSecurityFactory.getInstance();
        // Authorization runs before any parameter validation, so an unauthorized caller fails
        // before the list or user is inspected; the sibling deleter and updater pass "D" and "C"
        // here.
        super.checkSecurity(m_iosSecRuntime, m_userProfile, m_distList, "A");

        if (log.isDebugEnabled()) {
            log.debug("addUser(): validating parameters");
        }
        // Validate the passed in data
        super.validateDistList(m_distList);
        // Needs the RMID returned by validateProfile, so profile validation must come first.
        super.validateUser(m_user, rmid);

        // Set default values for optional fields
        String listName = m_distList.getName();
        // The defaulted result is wrapped in a new DistListUserImpl and replaces m_user, so the
        // insert and the return value both use the defaulted user.
        m_user = new DistListUserImpl(super.setUserDefaults(m_user,
                                                    listName));

        // Add the user to the list
        TransactionController.begin(rmid);
        try {
            DistListDAO distListDAO = DAOFactory.getDistListDAO();
            DistListUserDAO userDAO = DAOFactory.getDistListUserDAO();
            // The existence check runs inside the same transaction as the insert; a missing list
            // raises IllegalValueException carrying the list-name parameter id and the name given.
            if (!distListDAO.distListExists(m_distList)) {
                StringBuffer msg = new StringBuffer();
                msg.append("addUser(): Distribution list, ");
                msg.append(m_distList.getName()).append(" does not exist.");
                throw new IllegalValueException(
                    StdParm.DistListName.id,
                    m_distList.getName(),
                    msg.toString());
            }
            userDAO.addDistListUser(m_user);
            TransactionController.commit();
        }
        catch (RuntimeException re) {
            // Only RuntimeException is caught; the rollback closes the transaction begun with this
            // RMID, and the original exception is rethrown unchanged.
            TransactionController.rollback();
            throw re;
        }
        return m_user;
    }
}
