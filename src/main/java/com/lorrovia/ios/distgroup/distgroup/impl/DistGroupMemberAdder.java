/*
 * Adds one member, a nested group or a list, to an existing distribution group. addMember
 * identifies the caller, checks security against the parent group, checks the parent's name, then
 * the member's name and that the member itself is stored, and for a group member refuses the
 * addition when the recursion detector reports a recursive definition. Only after all of this does
 * it begin the transaction in which the parent's existence is confirmed and the member is written.
 * validateMember opens and closes its own transaction before that one begins. On success the
 * member passed in is returned.
 */
package com.lorrovia.ios.distgroup.distgroup.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.Group;
import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.common.GroupRecursionDetector;
import com.lorrovia.ios.common.impl.GroupRecursionException;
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

public class DistGroupMemberAdder extends DistGroupBaseWorker
{
    
    // CVS revision id info.
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distgroup/impl/Attic/DistGroupMemberAdder.java,v 1.1.4.1 2007/10/22 15:46:05 devuser Exp $";
    
    // Static Members
    private static final Log log = LogFactory.getLog(DistGroupMemberAdder.class);
    
    // Member Variables
    private DistGroup m_distGroup;
    private GroupMember m_member;
    private UserProfile m_userProfile;
    /**
     * Set from the factory during addMember and used only for its security check.
     */
    private IosSecurityRuntime m_iosSecRuntime;
    
    //----------------------------------------------------------------------------
    // Constructor: DistGroupMemberAdder(GroupMember _member,
    //                                   DistGroup _distGroup,
    //                                   UserProfile _userProfile)
    //----------------------------------------------------------------------------      
    public DistGroupMemberAdder(GroupMember _member, DistGroup _distGroup, 
                                                                 UserProfile _userProfile)
    {        
        m_member = _member;
        m_distGroup = _distGroup;
        m_userProfile = _userProfile;         
    }
    
    //----------------------------------------------------------------------------
    // Method:  addMember()
    //----------------------------------------------------------------------------  
    public GroupMember addMember()
    {
        
        if(log.isDebugEnabled())
        {
            super.logServiceProcessingMessage(log, "addMember(): ", m_member); 
        }
        
        // check user authentication
        String rmid = super.validateProfile(m_userProfile);
        
        if(log.isDebugEnabled())
        {
            log.debug("addMember(): validating security");
        }
        
        // validate security
        m_iosSecRuntime = IosSecurityFactory.getInstance();
        // The parent group, not the member, is passed, so a refusal carries the parent's name and
        // description.
        super.checkSecurity(m_iosSecRuntime, m_userProfile,
                                   m_distGroup, "A");      
        
        // validate parameters
        if(log.isDebugEnabled())
        {
            log.debug("addMember(): validating parameters");
        }
        
        // Parent name, member name and existence, then recursion are checked in that order, and
        // the first failure stops the rest.
        super.validateDistGroup(m_distGroup);
        super.validateMember(m_member, rmid);
        // Runs after validateMember, whose own transaction has already been committed or rolled
        // back by then.
        checkForRecursion(rmid);
        
        TransactionController.begin(rmid);
        
        try
        {
            DistributionGroupDAO distGroupDAO = DAOFactory.getDistributionGroupDAO();
            DistGroupMemberDAO memberDAO = DAOFactory.getDistGroupMemberDAO();                 
            
            // The parent is looked up inside the same transaction as the insert, so the member is
            // written only when the parent is found there.
            if(!distGroupDAO.distGroupExists(m_distGroup))
            {
                StringBuffer msg = new StringBuffer();
                msg.append("addMember(): Distribution group, ")
                   .append(m_distGroup.getName())                 
                   .append(" does not exist.");                    
                                      
                // The parent's name is reported as the bad value, with a message such as
                // "addMember(): Distribution group, X does not exist.".
                throw(new IllegalValueException(StdParm.DistGroupName.id,
                                                m_distGroup.getName(), msg.toString()));
            } 
            
            memberDAO.addDistGroupMember(m_member, m_distGroup);
            TransactionController.commit();
        }
        catch(RuntimeException re)
        {
            // Rolling back here undoes a partly written member as well as closing the transaction.
            TransactionController.rollback();
            throw re;
        }
       
        // The member passed in is returned as given; it is not reread from storage.
        return(m_member);
    }
    
    //----------------------------------------------------------------------------
    // Method: checkForRecursion(String rmid)
    //----------------------------------------------------------------------------     
    public void checkForRecursion(String rmid)        
    {
            
            // If the member being added is a group then check for recursive groups.
            if(m_member instanceof Group)
            {                           
                // The detector is given the parent, the candidate child and the RMID and decides
                // on its own; members that are not Groups skip this check entirely.
                GroupRecursionDetector detector = 
                          new GroupRecursionDetector(m_distGroup,(Group)m_member, rmid);
 
                if(detector.isRecursive())
                {
                    // Example: adding group B to group A when the detector reports recursion gives
                    // a message naming B as the child and A as the parent.
                    String childName = m_member.getName();
                    String parentName = m_distGroup.getName();

                    StringBuffer msg = new StringBuffer();
                    msg.append("checkForRecursion: Recursive group definition detected; ")
                       .append("adding ")
                       .append(childName)
                       .append(" to ")
                       .append(parentName)
                       .append(" creates an illegal recursive dependency.");                    
                                      
                    // The exception takes the parent name first and the child name second, the
                    // reverse of the message text.
                    throw(new GroupRecursionException(parentName, childName, msg.toString()));
                }
            }
    }
}
