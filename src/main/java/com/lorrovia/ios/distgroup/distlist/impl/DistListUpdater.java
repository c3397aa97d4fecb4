/*
 * Updates a distribution list. updateDistList checks the caller's profile, requires a list name
 * and checks access. It then updates the list and reads it back through the DAO inside one
 * transaction, which is committed on success or rolled back and rethrown on any unchecked failure.
 * The list returned is the one read back, so it reflects stored data rather than only what the
 * caller sent.
 */
package com.lorrovia.ios.distgroup.distlist.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.distgroup.distlist.DistList;
import com.lorrovia.ios.distgroup.distlist.impl.dao.DistListDAO;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public
class DistListUpdater
    extends DistListBaseWorker
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/impl/Attic/DistListUpdater.java,v 1.1.4.1 2007/10/22 15:46:17 jdoe Exp $";

    private static final Log log = LogFactory.getLog( DistListUpdater.class );

    private DistList m_distListData = null;
    private UserProfile m_userProfile = null;
    private IosSecurityRuntime m_iosSecRuntime = null;

    public DistListUpdater( DistList _distListData, UserProfile _userProfile )
    {
        m_distListData = _distListData;
        m_userProfile = _userProfile;
    }

    public DistList updateDistList()
    {
        if ( log.isDebugEnabled() )
        {
            super.logServiceProcessingMessage( log, "updateDistList(): ", m_distListData );
        }
        String rmid = super.validateProfile( m_userProfile );
        // add the validation before the start of the transaction
        log.debug( "updateDistList(): validating parameters" );
        // Name validation comes before the security check, so a blank name fails even for a caller
        // without access.
        super.validateDistList( m_distListData );
        if( log.isDebugEnabled() )
        {
            log.debug( "updateDistList(): validating security" );
        }
        m_iosSecRuntime = IosSecurityFactory.getInstance();
        super.checkSecurity( m_iosSecRuntime, m_userProfile, m_distListData, "C" );

        DistListDAO distListDAO = DAOFactory.getDistListDAO();
        TransactionController.begin( rmid );
        try
        {
            distListDAO.updateDistList( m_distListData );
            //To Return the full distlist info after an update
            m_distListData = distListDAO.readDistList(m_distListData);
            TransactionController.commit();
        }
        catch ( RuntimeException re )
        {
            TransactionController.rollback();
            throw re;
        }
        // Holds the re-read list, not the caller's object, after a successful update.
        return m_distListData;
    }
}
