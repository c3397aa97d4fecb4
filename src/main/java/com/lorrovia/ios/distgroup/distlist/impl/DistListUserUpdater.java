package com.lorrovia.ios.distgroup.distlist.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.distgroup.distlist.DistList;
import com.lorrovia.ios.distgroup.distlist.DistListConst;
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
 * Handles one request to update a user on a list. Fields the caller leaves null keep their stored
 * values, subject to the autoPrint rules in setUpdatedUserData.
 */
public class DistListUserUpdater extends DistListBaseWorker {

    // Identification of the version
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/impl/Attic/DistListUserUpdater.java,v 1.1.4.1 2007/10/22 15:46:17 devuser Exp $";

    /**
     * Instance variables.
     */
    private static final Log log = LogFactory.getLog(DistListUserUpdater.class);
    private DistList m_distList;
    private DistListUserImpl m_user;
    private UserProfile m_userProfile;
    private IosSecurityRuntime m_iosSecRuntime;

    /**
     * Constructor.  Creates a DistListUser updater.
     *
     * @param _user
     *           The user to update.
     * @param _distList
     *           The distribution list to which the user belongs.
     *
     */
    public DistListUserUpdater (DistListUser _user,
                                DistList _distList,
                                UserProfile _userProfile)
    {
        // This is a cast, not a copy. The caller's object must be a DistListUserImpl, otherwise a
        // ClassCastException is thrown; it is changed in place and is the same object returned.
        m_user = (DistListUserImpl)_user;
        m_distList = _distList;
        m_userProfile = _userProfile;
    }

    /**
     * Updates a user on a distribution list.  This service is too generic
     * to allow specification of explicit defaults for unspecified fields,
     * so such fields are left alone.
     *
     * @return The updated user.
     */
    public DistListUser updateUser() {

        if (log.isDebugEnabled()) {
            super.logServiceProcessingMessage(log, "updateUser(): ", m_user);
        }

        // Validate the user profile and get the RMID
        String rmid = super.validateProfile(m_userProfile);

        if (log.isDebugEnabled()) {
            log.debug("updateUser(): validating security");
        }
        // Check security authorizations
        m_iosSecRuntime = IosSecurityFactory.getInstance();
        // "C" is the action code for a change.
        super.checkSecurity(m_iosSecRuntime, m_userProfile, m_distList, "C");

        log.debug("updateUser(): validating parameters");
        // Validate the passed in data
        super.validateDistList(m_distList);
        super.checkForMissingRequiredField(
            m_user.getUserName(),
            StdParm.UserName.id);
        m_user.setDistListName(m_distList.getName());

        // Read the user's current data
        DistListUser currentUserData = getCurrentUserData(rmid);

        // fill in unspecified data with values from current data
        setUpdatedUserData(currentUserData);

        // Validate remaining fields of "new" listuser

        super.validateUser(m_user, rmid);

        // Update the user on the list
        TransactionController.begin(rmid);
        try {
            DistListUserDAO userDAO = DAOFactory.getDistListUserDAO();
            userDAO.updateDistListUser(m_user);
            TransactionController.commit();
        }
        catch (RuntimeException re) {
            TransactionController.rollback();
            throw re;
        }
        return m_user;
    }

    /**
     * Reads the stored record for m_user's list and user name in a short transaction. A runtime
     * failure rolls it back and propagates to updateUser.
     */
    private DistListUser getCurrentUserData(String rmid) {

        DistListUser currentUser = null;
        TransactionController.begin(rmid);
        try {
            DistListUserDAO userDAO =
                DAOFactory.getDistListUserDAO();
            currentUser = userDAO.readDistListUser(m_user);
            TransactionController.commit();
            return currentUser;
        }
        catch (RuntimeException re) {
            TransactionController.rollback();
            throw re;
        }
    }

    /**
     * save and autoPrint fall back to their stored values when null. With autoPrint on, a null
     * copy count or printer falls back to the stored value, and a stored count of 0 or less
     * becomes 1. For example, stored 0 gives 1, stored 3 gives 3. With autoPrint off, copies is
     * always set to 0 and the printer to "", whatever the caller sent.
     */
    private void setUpdatedUserData(DistListUser currentUser) {

        // The list name is overwritten with the stored record's list name.
        m_user.setDistListName(currentUser.getDistListName());

        if (m_user.isSave() == null) {
            m_user.setSave(currentUser.isSave());
        }

        if (m_user.isAutoPrint() == null) {
            m_user.setAutoPrint(currentUser.isAutoPrint());
        }

        if (m_user.isAutoPrint()) {
            if (m_user.getNumberCopies() == null) {
                if (currentUser.getNumberCopies().intValue() > 0) {
                    m_user.setNumberCopies(currentUser.getNumberCopies());
                }
                else {
                    // Current number of copies is invalid, so
                    // default to 1 now that autoPrint is true.
                    m_user.setNumberCopies(DistListConst.DEFAULT_NUMCOPIES);
                }
            }

            if (m_user.getPrinterName() == null) {
                m_user.setPrinterName(currentUser.getPrinterName());
            }
        }
        else {
            m_user.setNumberCopies(0);
            m_user.setPrinterName("");
        }
    }
}
