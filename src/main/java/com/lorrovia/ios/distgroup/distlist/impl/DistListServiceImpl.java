/*
 * Implements the distribution list service by handing each call to a new single-use worker built
 * from the call's arguments and returning that worker's result. The class keeps no state between
 * calls, and any exception from a worker reaches the caller unchanged.
 */
package com.lorrovia.ios.distgroup.distlist.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.distgroup.distlist.DistList;
import com.lorrovia.ios.distgroup.distlist.DistListService;
import com.lorrovia.ios.distgroup.distlist.DistListUser;

public class DistListServiceImpl implements DistListService
{
	public static final String WhatStr="@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/impl/Attic/DistListServiceImpl.java,v 1.1.4.1 2007/10/22 15:46:17 jdoe Exp $";

	public DistListServiceImpl()
	{
	}

	public DistList inquireDistList(DistList _distList, UserProfile _userProfile)
	{
		DistListInquirer dli = new DistListInquirer(_distList, _userProfile);
		return dli.inquireDistList();
	}

	public DistList addDistList(DistList _distList, UserProfile _userProfile)
	{
		DistListAdder dla = new DistListAdder(_distList, _userProfile);
		// Returns the inserted list, including the user defaults filled in during validation.
		return dla.addDistList();
	}

	public DistList updateDistList(DistList _distList, UserProfile _userProfile)
	{
		// Returns the list as re-read after the update, not the object passed in.
		DistListUpdater dgu = new DistListUpdater(_distList, _userProfile);
		return dgu.updateDistList();
	}

	public DistListUser addUser(DistListUser _userData,
                                DistList _distList,
                                UserProfile _userProfile)
	{
		DistListUserAdder dgua = new DistListUserAdder(_userData, _distList, _userProfile);
		return dgua.addUser();
	}

	public DistListUser updateUser(DistListUser _userData,
			                       DistList _distList,
                                   UserProfile _userProfile)
	{
		// The update-users action calls this once per user, passing a list that carries only a
		// name and description.
		DistListUserUpdater dguu = new DistListUserUpdater(_userData, _distList, _userProfile);
		return dguu.updateUser();
	}

	public DistListUser deleteUser(DistListUser _userData,
			                       DistList _distList,
                                   UserProfile _userProfile)
	{
		DistListUserDeleter dgud = new DistListUserDeleter(_userData, _distList, _userProfile);
		return dgud.deleteUser();
	}

	public DistList deleteDistList(DistList _distList, UserProfile _userProfile)
	{
		// Returns the same object that was passed in.
		DistListDeleter dld = new DistListDeleter(_distList, _userProfile);
		return dld.deleteDistList();
	}
}
