/*
 * Reads one distribution list. inquireDistList checks the caller's profile, requires a list name
 * and checks access. It then reads the list through the DAO inside a transaction that is committed
 * on success, or rolled back and rethrown on any unchecked failure. The DAO result replaces the
 * stored list and is returned.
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
class DistListInquirer
extends DistListBaseWorker
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/impl/Attic/DistListInquirer.java,v 1.1.4.1 2007/10/22 15:46:17 jdoe Exp $";

	private static final Log log = LogFactory.getLog(DistListInquirer.class);

	private DistList m_distListData = null;
	private UserProfile m_userProfile = null;
	private IosSecurityRuntime m_iosSecRuntime = null;

	public DistListInquirer(DistList _distListData, UserProfile _userProfile)
	{
		m_distListData = _distListData;
		m_userProfile = _userProfile;
	}

	public DistList inquireDistList()
	{
		if (log.isDebugEnabled())
		{
			super.logServiceProcessingMessage(log, "inquireDistList(): ", m_distListData);
		}
		String rmid = super.validateProfile(m_userProfile);
		if (log.isDebugEnabled())
		{
			log.debug("inquireDistList(): validating parameters");
		}
		// Validation precedes the security check, so a blank name fails before the security
		// runtime is consulted.
		super.validateDistList(m_distListData);
		if (log.isDebugEnabled())
		{
			log.debug("inquireDistList(): validating security");
		}
		m_iosSecRuntime = IosSecurityFactory.getInstance();
		super.checkSecurity(m_iosSecRuntime, m_userProfile, m_distListData, "I");


		DistListDAO distListDAO = DAOFactory.getDistListDAO();
		TransactionController.begin(rmid);
		try
		{
			// The field is overwritten with the DAO result, so the returned object is the one
			// read, not the one the caller passed in.
			m_distListData = distListDAO.readDistList(m_distListData);
			TransactionController.commit();
		}
		catch(RuntimeException re)
		{
			TransactionController.rollback();
			throw re;
		}
		return m_distListData;
	}
}
