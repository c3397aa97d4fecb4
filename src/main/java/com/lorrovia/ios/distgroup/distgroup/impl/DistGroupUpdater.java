package com.lorrovia.ios.distgroup.distgroup.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.distgroup.distgroup.DistGroup;
import com.lorrovia.ios.distgroup.distgroup.impl.dao.DistributionGroupDAO;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper class that performs the UpdateDistributionGroup service. This class
 * handles the updating of a distribution group.
 */
public class DistGroupUpdater extends DistGroupBaseWorker {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distgroup/impl/Attic/DistGroupUpdater.java,v 1.1.4.1 2007/10/22 15:46:05 devuser Exp $";

    /** Logging */
    private static final Log log = LogFactory
            .getLog(DistGroupUpdater.class);

    /** Update data */
    private DistGroup m_distGroupData;
    private UserProfile m_userProfile;
    private IosSecurityRuntime m_iosSecRuntime;

    /**
     * Updater constructor.
     * 
     * @param _distGroup
     *            the distribution group to update
     * @param _userProfile
     *            the profile of the requesting user
     */
    public DistGroupUpdater(DistGroup _distGroup, UserProfile _userProfile) {
        m_distGroupData = _distGroup;
        m_userProfile = _userProfile;
    }

    /**
     * Checks run in order: profile, then data, then security. A failed check throws before any
     * transaction is begun, so nothing needs rolling back. The object passed to the constructor is
     * returned as is.
     */
    public DistGroup updateDistGroup () {
        if (log.isDebugEnabled()) {
            super.logServiceProcessingMessage(log, "updateDistGroup(): ",
                    m_distGroupData);
        }

        // get interface info
        String rmid = super.validateProfile(m_userProfile);

        // validate data
        log.debug("updateDistGroup(): validating parameters");
        super.validateDistGroup(m_distGroupData);

        // validate security
        if (log.isDebugEnabled())
            log.debug("updateDistGroup(): validating security");
        m_iosSecRuntime = IosSecurityFactory.getInstance();
        // if the user is not allowed to update, this function will throw an
        // IosSecurityException
        super.checkSecurity(m_iosSecRuntime, m_userProfile,
                m_distGroupData, "C");

        // update group
        DistributionGroupDAO distGroupDAO = DAOFactory
                .getDistributionGroupDAO();
        // The transaction is begun with the rmid returned by validateProfile, so profile
        // validation must stay ahead of this call.
        TransactionController.begin(rmid);
        try {
            distGroupDAO.updateDistGroup(m_distGroupData);
            TransactionController.commit();
        } catch (RuntimeException re) {
            TransactionController.rollback();
            throw re;
        }
        // This is the caller's own object. Nothing is reread from the database after the commit.
        return m_distGroupData;

    }

}
