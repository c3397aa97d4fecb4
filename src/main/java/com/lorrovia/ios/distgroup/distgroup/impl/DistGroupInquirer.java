/*
 * Reads the stored state of one distribution group for an identified caller who passes the
 * security check. The group passed in serves as the lookup key, and the field is replaced by
 * whatever the DAO returns. The read runs in its own transaction, committed on success and rolled
 * back on any runtime failure before the exception is rethrown. No name validation is done before
 * the read.
 */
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

public class DistGroupInquirer extends DistGroupBaseWorker
{
   
    // CVS revision id info.
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distgroup/impl/Attic/DistGroupInquirer.java,v 1.1.4.1 2007/10/22 15:46:05 devuser Exp $";
    
    // Static Members
    private static final Log log = LogFactory.getLog(DistGroupInquirer.class);
    
    // Member Variables
    private DistGroup m_distGroupData;
    private UserProfile m_userProfile;
    /**
     * Set in inquireDistGroup from the factory, used only for the security check.
     */
    private IosSecurityRuntime m_iosSecRuntime;

    //----------------------------------------------------------------------------
    // Constructor: DistGroupInquirer(DistGroup _distGroup,
    //                                UserProfile _userProfile)
    //----------------------------------------------------------------------------     
    public DistGroupInquirer(DistGroup _distGroup, UserProfile _userProfile)
    {        
        m_distGroupData = _distGroup;
        m_userProfile = _userProfile;        
    }

    //----------------------------------------------------------------------------
    // Method:  inquireDistGroup()
    //----------------------------------------------------------------------------    
    public DistGroup inquireDistGroup()
    {
        
        if(log.isDebugEnabled())
        {
            super.logServiceProcessingMessage(log, "inquireDistGroup(): ", m_distGroupData); 
        }
        
        // check user authentication
        String rmid = super.validateProfile(m_userProfile);
        
        if(log.isDebugEnabled())
        {
            log.debug("inquireDistGroup(): validating security");
        }
        
        // validate security
        m_iosSecRuntime = IosSecurityFactory.getInstance();
        // The caller is refused before any transaction begins, so a denied request leaves nothing
        // open.
        super.checkSecurity(m_iosSecRuntime, m_userProfile,
                                            m_distGroupData, "I");      
        
        DistributionGroupDAO distGroupDAO = DAOFactory.getDistributionGroupDAO();
        
        TransactionController.begin(rmid);
        
        try
        {
            // The DAO's result replaces the request object and is what the caller gets back.
            m_distGroupData = distGroupDAO.readDistGroup(m_distGroupData);
            TransactionController.commit();
        }
        catch(RuntimeException re)
        {
            // Rolling back closes the transaction begun above before the exception leaves.
            TransactionController.rollback();
            throw re;
        }        
        
        return(m_distGroupData);
    }   
}
