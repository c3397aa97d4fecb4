/*
 * Adds a new distribution list with its users. addDistList checks the caller's profile and access,
 * validates the list name and each user, and replaces every user with a defaulted copy tagged with
 * the list name. Only then does it insert the list through the DAO inside one transaction, which
 * is committed or rolled back. The returned object is the one inserted, so callers see the
 * filled-in defaults.
 */
package com.lorrovia.ios.distgroup.distlist.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.distgroup.distlist.DistList;
import com.lorrovia.ios.distgroup.distlist.DistListImpl;
import com.lorrovia.ios.distgroup.distlist.DistListUser;
import com.lorrovia.ios.distgroup.distlist.impl.dao.DistListDAO;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.TransactionController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public
class DistListAdder
extends DistListBaseWorker
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/impl/Attic/DistListAdder.java,v 1.1.4.1 2007/10/22 15:46:17 jdoe Exp $";

	private static final Log log = LogFactory.getLog(DistListAdder.class);

	private DistListImpl m_distListData = null;
	private UserProfile m_userProfile = null;
	private IosSecurityRuntime m_iosSecRuntime = null;

	public DistListAdder(DistList _distList, UserProfile _userProfile)
	{
		 // addDistList works on and returns this DistListImpl, whose setUsersFromList lets
		 // validation swap in the defaulted users.
		 m_distListData = new DistListImpl(_distList);
		 m_userProfile = _userProfile;
	}

	public DistList addDistList()
	{
		if (log.isDebugEnabled())
		{
			super.logServiceProcessingMessage(log, "addDistList(): ", m_distListData);
		}
		String rmid = super.validateProfile(m_userProfile);
		if (log.isDebugEnabled())
		{
			log.debug("addDistList(): validating security");
		}
		m_iosSecRuntime = IosSecurityFactory.getInstance();
		super.checkSecurity(m_iosSecRuntime, m_userProfile, m_distListData, "A");

		// add the validation before the start of the transaction
		if (log.isDebugEnabled())
		{
			log.debug("addDistList(): validating parameters");
		}
		// Must stay before begin, because validateUser opens and closes its own transaction for
		// each user.
		validateDistList(rmid);

		// retrieve the data access object to add the distribution group to the database in a transacted fashion
		TransactionController.begin(rmid);
		try
		{
			DistListDAO dao = DAOFactory.getDistListDAO();
			dao.addDistList(m_distListData, rmid);
		}
		catch(RuntimeException re)
		{
			// Only unchecked exceptions are rolled back here, and they are rethrown so the caller
			// sees the original failure.
			TransactionController.rollback();
			throw re;
		}
		TransactionController.commit();
		return m_distListData;

	}

	private void validateDistList(String rmid)
	{
		super.validateDistList( m_distListData );
		String listName = m_distListData.getName();

		// loop through the distribution list users to perform validation
		Collection<DistListUser> users = m_distListData.getAllUsers();
		List<DistListUser> processedUsers = new ArrayList<DistListUser>();
		for(DistListUser user : users)
		{
			super.validateUser(user, rmid);
			// If any user fails validation, the loop stops and the stored user list is left as it
			// was.
			processedUsers.add(super.setUserDefaults(user, listName));
		}
		// An empty user collection produces an empty list here.
		m_distListData.setUsersFromList(processedUsers);

	}
}
