/*
 * Implements the distribution group service by handing each call to a single-use worker. Every
 * method builds a new worker from its arguments and returns that worker's result, so no request
 * state is kept between calls and the class has no fields. The workers do all checking, security
 * and transaction handling, and exceptions they throw pass through unchanged. Member operations
 * take the member first, then the parent group, then the profile, as the worker constructors do.
 */
package com.lorrovia.ios.distgroup.distgroup.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.distgroup.distgroup.DistGroup;
import com.lorrovia.ios.distgroup.distgroup.DistGroupService;

// DistGroup Service
public class DistGroupServiceImpl
    implements DistGroupService
{
    // CVS revision id info.
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distgroup/impl/Attic/DistGroupServiceImpl.java,v 1.1.4.1 2007/10/22 15:46:05 devuser Exp $";


    //----------------------------------------------------------------------------
    // Constructor: DistGroupServiceImpl()
    //----------------------------------------------------------------------------
    public DistGroupServiceImpl()
    {}


    //---------------------------------------------------------------------------
    // Method: addDistGroup(DistGroup   _distGroup,
    //                      UserProfile _userProfile)
    //----------------------------------------------------------------------------
    @Override
	public DistGroup addDistGroup(DistGroup   _distGroup,
                                 UserProfile _userProfile)
    {
        // A fresh DistGroupAdder per call keeps its group and security fields from being shared
        // between requests.
        DistGroupAdder dga = new DistGroupAdder(_distGroup, _userProfile);

        // The caller receives the group as reread from storage after the insert, not the object it
        // passed.
        return(dga.addDistGroup());
    }

    //----------------------------------------------------------------------------
    // Method: deleteDistGroup(DistGroup   _distGroup,
    //                         UserProfile _userProfile)
    //----------------------------------------------------------------------------
    @Override
	public DistGroup deleteDistGroup(DistGroup   _distGroup,
	                                 UserProfile _userProfile)
    {

        // The deleter refuses groups reported as in use and returns the group as it was passed in.
        DistGroupDeleter dgd = new DistGroupDeleter(_distGroup, _userProfile);
        return(dgd.deleteDistGroup());
    }

    //----------------------------------------------------------------------------
    // Method: inquireDistGroup(DistGroup   _distGroup,
    //                          UserProfile _userProfile)
    //----------------------------------------------------------------------------
    @Override
	public DistGroup inquireDistGroup(DistGroup   _distGroup,
	                                  UserProfile _userProfile)
    {

        // The result is the group read from storage, found by the key fields of the group passed
        // in.
        DistGroupInquirer dgi = new DistGroupInquirer(_distGroup, _userProfile);
        return(dgi.inquireDistGroup());
    }

    //----------------------------------------------------------------------------
    // Method: updateDistGroup(DistGroup   _distGroup,
	//                         UserProfile _userProfile)
    //----------------------------------------------------------------------------
    @Override
	public DistGroup updateDistGroup(DistGroup   _distGroup,
	                                 UserProfile _userProfile)
    {

        // Updating is delegated to DistGroupUpdater in the same one-worker-per-call way.
        DistGroupUpdater dgu = new DistGroupUpdater(_distGroup, _userProfile);
        return(dgu.updateDistGroup());
    }

    //----------------------------------------------------------------------------
    // Method: addMember(GroupMember    _member,
    //                   DistGroup      _distGroup,
    //                   UserProfile    _userProfile)
    //----------------------------------------------------------------------------
    @Override
	public GroupMember addMember(GroupMember _member,
                                DistGroup _distGroup,
                                UserProfile _userProfile)
    {
        // The adder checks the member's own existence and recursion before writing, and returns
        // the member as passed in.
        DistGroupMemberAdder dgma = new DistGroupMemberAdder(_member, _distGroup, _userProfile);
        return(dgma.addMember());
    }

    //----------------------------------------------------------------------------
    // Method: deleteMember(GroupMember   _member,
    //                      DistGroup     _distGroup,
    //                      UserProfile   _userProfile)
    //----------------------------------------------------------------------------
    @Override
	public GroupMember deleteMember(GroupMember   _member,
	                                DistGroup     _distGroup,
	                                UserProfile   _userProfile)
    {

        // The deleter checks only that the parent group exists, not the member, before asking the
        // DAO to remove it.
        DistGroupMemberDeleter dgmd = new DistGroupMemberDeleter(_member, 
                                                                 _distGroup, _userProfile);
        return(dgmd.deleteMember());
    }
}
