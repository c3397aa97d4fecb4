/*
 * Removes one member from a distribution group. deleteMember identifies the caller, checks
 * security against the parent group, then requires the parent's name and the member's name to be
 * non-blank. Unlike the member adder it does not confirm that the member itself is stored; inside
 * one transaction it confirms only that the parent group exists, then asks the member DAO to
 * remove the pair. A runtime failure rolls the transaction back and is rethrown; otherwise the
 * member passed in is returned.
 */
package com.lorrovia.ios.distgroup.distgroup.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.distgroup.distgroup.DistGroup;
import com.lorrovia.ios.distgroup.distgroup.impl.dao.DistGroupMemberDAO;
import com.lorrovia.ios.distgroup.distgroup.impl.dao.DistributionGroupDAO;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DistGroupMemberDeleter extends DistGroupBaseWorker
{
    
    // CVS revision id info.
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distgroup/impl/Attic/DistGroupMemberDeleter.java,v 1.1.4.1 2007/10/22 15:46:05 devuser Exp $";
    
    // Static Members
    private static final Log log = LogFactory.getLog(DistGroupMemberDeleter.class);
    
    // Member Variables
    private DistGroup m_distGroup;
    private GroupMember m_member;
    private UserProfile m_userProfile;
    /**
     * Filled in by deleteMember from the factory for the security check only.
     */
    private IosSecurityRuntime m_iosSecRuntime;
    
    //----------------------------------------------------------------------------
    // Constructor: DistGroupMemberDeleter(GroupMember _member,
    //                                     DistGroup _distGroup,
    //                                     UserProfile _userProfile)
    //----------------------------------------------------------------------------      
    public DistGroupMemberDeleter(GroupMember _member, DistGroup _distGroup, 
                                                                 UserProfile _userProfile)
    {        
        m_member = _member;
        m_distGroup = _distGroup;
        m_userProfile = _userProfile;        
    }
    
    //----------------------------------------------------------------------------
    // Method:  deleteMember()
    //----------------------------------------------------------------------------         
    public GroupMember deleteMember()
    {      
        
        if(log.isDebugEnabled())
        {
            // The member, not the group, is logged, so the header reads DISTRIBUTION MEMBER when
            // it is a DistGroupMemberImpl.
            super.logServiceProcessingMessage(log, "deleteMember(): ", m_member); 
        }              
        
        // check user authentication
        String rmid = super.validateProfile(m_userProfile);
        
        if(log.isDebugEnabled())
        {
            log.debug("deleteMember(): validating security");
        }
        
        // validate security
        m_iosSecRuntime = IosSecurityFactory.getInstance();
        // The parent group is passed, so a refusal reports the parent's name and description
        // rather than the member's.
        super.checkSecurity(m_iosSecRuntime, m_userProfile,
                                   m_distGroup, "D");      
        
        // validate parameters
        if(log.isDebugEnabled())
        {
            log.debug("deleteMember(): validating parameters");
        }
       
        super.validateDistGroup(m_distGroup);
        // Only the member's name is required; validateMember is not used, so no member lookup or
        // extra transaction happens before the delete transaction.
        super.checkForMissingRequiredField(m_member.getName(), StdParm.GroupMemberName.id);
       
        TransactionController.begin(rmid);
        
        try
        {     
            DistributionGroupDAO distGroupDAO = DAOFactory.getDistributionGroupDAO();  
            
            // A missing parent is refused with the parent's name as the bad value, before the
            // member DAO is touched.
            if(!distGroupDAO.distGroupExists(m_distGroup))
            {                
                throw(new IllegalValueException(StdParm.DistGroupName.id,
                                                m_distGroup.getName(),
                                                "deleteMember(): Distribution group does not exist."));
            } 
            
            DistGroupMemberDAO memberDAO = DAOFactory.getDistGroupMemberDAO();
            // What happens when the member is not in the group is left to the DAO.
            memberDAO.deleteDistGroupMember(m_member, m_distGroup);
            TransactionController.commit();
        }
        catch(RuntimeException re)
        {
            // Rolling back before the rethrow keeps a failed removal from being committed.
            TransactionController.rollback();
            throw re;
        }

        // The member passed in is returned unchanged as confirmation of the request.
        return(m_member);
    }    
}
