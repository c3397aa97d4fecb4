/*
 * Creates a distribution group for a user after a fixed chain of checks, using the helpers it
 * inherits. addDistGroup first turns the profile into an RMID, then asks the security runtime
 * whether the caller may use the group definition function, then checks the group name and that
 * every listed member is already stored. Only after all of that does it open a transaction to
 * insert the group and read it back. A runtime failure in the insert or the read rolls the
 * transaction back and is rethrown unchanged. Each instance serves one request, and its group
 * field is replaced by the stored copy.
 */
package com.lorrovia.ios.distgroup.distgroup.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.distgroup.distgroup.DistGroup;
import com.lorrovia.ios.distgroup.distgroup.impl.dao.DistributionGroupDAO;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DistGroupAdder extends DistGroupBaseWorker
{

    // CVS revision id info.
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distgroup/impl/Attic/DistGroupAdder.java,v 1.1.4.1 2007/10/22 15:46:05 devuser Exp $";

    // Static Members
    private static final Log log = LogFactory.getLog(DistGroupAdder.class);

    // Member Variables
    private DistGroup m_distGroupData;
    private UserProfile m_userProfile;
    /**
     * Fetched from the factory on each addDistGroup call rather than in the constructor, and used
     * only for the security check.
     */
    private IosSecurityRuntime m_iosSecRuntime;

    //----------------------------------------------------------------------------
    // Constructor: DistGroupAdder(DistGroup _distGroup,
    //                             UserProfile _userProfile)
    //----------------------------------------------------------------------------
    public DistGroupAdder(DistGroup _distGroup, UserProfile _userProfile)
    {
        m_distGroupData = _distGroup;
        m_userProfile = _userProfile;
    }

    //----------------------------------------------------------------------------
    // Method:  addDistGroup()
    //----------------------------------------------------------------------------
    public DistGroup addDistGroup()
    {

        // The guard keeps the request from being formatted through toString when debug output is
        // off.
        if(log.isDebugEnabled())
        {
            super.logServiceProcessingMessage(log, "addDistGroup(): ", m_distGroupData);
        }

        // check user authentication
        String rmid = super.validateProfile(m_userProfile);

        // validate security
        if(log.isDebugEnabled())
        {
            log.debug("addDistGroup(): validating security");
        }

        m_iosSecRuntime = IosSecurityFactory.getInstance();
        // Security is checked before parameters, so a caller without access is refused even when
        // the group name is blank.
        super.checkSecurity(m_iosSecRuntime, m_userProfile,
                                            m_distGroupData, "A");

        // validate parameters
        if(log.isDebugEnabled())
        {
            log.debug("addDistGroup(): validating parameters");
        }

        // Member checks begin and finish their own short transactions, one per member, and all of
        // them run before the insert transaction below is begun.
        validateDistGroup(rmid);

        TransactionController.begin(rmid);

        try
        {
            DistributionGroupDAO distGroupDAO = DAOFactory.getDistributionGroupDAO();
            distGroupDAO.addDistGroup(m_distGroupData);

            // reload the entry to get its stored state
            m_distGroupData = distGroupDAO.readDistGroup(m_distGroupData);
        }
        catch(RuntimeException re)
        {
            // Rolling back before the rethrow means a failed insert or reread leaves nothing
            // stored; commit is reached only when both succeed.
            TransactionController.rollback();
            throw re;
        }

        TransactionController.commit();

        return(m_distGroupData);
    }

    //----------------------------------------------------------------------------
    // Method: validateDistGroup(String rmid)
    //----------------------------------------------------------------------------
    private void validateDistGroup(String rmid)
    {

        // The name is checked first; an empty member list then passes with no lookups at all.
        super.validateDistGroup(m_distGroupData);

        // validate each member of the group
        for(GroupMember member : m_distGroupData.getMembers())
        {
            // Passing the RMID lets each existence lookup run in a transaction begun for this
            // user.
            super.validateMember(member, rmid);
        }
    }
}
