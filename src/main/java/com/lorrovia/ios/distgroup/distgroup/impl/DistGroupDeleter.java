/*
 * Removes a distribution group once the caller is identified, the group name is present and the
 * caller passes the security check. The group is deleted only if the DAO reports it is not in use,
 * and that check and the delete run in one transaction. Unlike the adder, the name is validated
 * before security is checked. Any runtime failure rolls the transaction back and is rethrown; on
 * success the caller's own group object is returned rather than a reread copy.
 */
package com.lorrovia.ios.distgroup.distgroup.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.RecordNotDeletedException;
import com.lorrovia.ios.distgroup.distgroup.DistGroup;
import com.lorrovia.ios.distgroup.distgroup.impl.dao.DistributionGroupDAO;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DistGroupDeleter extends DistGroupBaseWorker
{

    // CVS revision id info.
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distgroup/impl/Attic/DistGroupDeleter.java,v 1.1.4.1 2007/10/22 15:46:05 devuser Exp $";

    // Static Members
    private static final Log log = LogFactory.getLog(DistGroupDeleter.class);

    // Member Variables
    private DistGroup m_distGroupData;
    private UserProfile m_userProfile;
    /**
     * Obtained from the factory inside deleteDistGroup and used only for its security check.
     */
    private IosSecurityRuntime m_iosSecRuntime;

    //----------------------------------------------------------------------------
    // Constructor: DistGroupDeleter(DistGroup _distGroup,
    //                               UserProfile _userProfile)
    //----------------------------------------------------------------------------
    public DistGroupDeleter(DistGroup _distGroup, UserProfile _userProfile)
    {
        m_distGroupData = _distGroup;
        m_userProfile = _userProfile;
    }

    //----------------------------------------------------------------------------
    // Method:  deleteDistGroup()
    //----------------------------------------------------------------------------
    public DistGroup deleteDistGroup()
    {

        if(log.isDebugEnabled())
        {
            super.logServiceProcessingMessage(log, "deleteDistGroup(): ", m_distGroupData);
        }

        // check user authentication
        String rmid = super.validateProfile(m_userProfile);

        if(log.isDebugEnabled())
        {
            log.debug("deleteDistGroup(): validating parameters");
        }

        // validate distribution group
        super.validateDistGroup(m_distGroupData);

        if(log.isDebugEnabled())
        {
            log.debug("deleteDistGroup(): validating security");
        }

        // validate security
        m_iosSecRuntime = IosSecurityFactory.getInstance();
        super.checkSecurity(m_iosSecRuntime, m_userProfile,
                                            m_distGroupData, "D");

        DistributionGroupDAO distGroupDAO = DAOFactory.getDistributionGroupDAO();

        // The transaction is opened only after every check that needs no storage has passed, so a
        // refused request leaves no transaction open.
        TransactionController.begin(rmid);

        try
        {
            // check and make sure group is not being used
            if(distGroupDAO.isDistGroupInUse(m_distGroupData))
            {
                StringBuffer msg = new StringBuffer();
                msg.append("deleteDistList(): Distribution Group is being used ")
                   .append("by a user.");

                // A group that is still referenced is refused with the record code DSTGRPGRP and
                // nothing is deleted; the catch below rolls back.
                throw new RecordNotDeletedException("DSTGRPGRP", msg.toString());
            }

            distGroupDAO.deleteDistGroup(m_distGroupData);
            // Commit is inside the try, so a failing commit also leads to the rollback.
            TransactionController.commit();
        }
        catch(RuntimeException re)
        {
            TransactionController.rollback();
            throw re;
        }

        // The returned object is the one passed in, so it shows the group as requested, not as it
        // was stored.
        return(m_distGroupData);
    }

}
