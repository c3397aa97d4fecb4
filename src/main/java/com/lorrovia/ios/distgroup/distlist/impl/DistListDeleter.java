/*
 * Deletes a distribution list. deleteDistList checks the caller's profile, requires a list name
 * and then checks access. Inside one transaction it refuses the delete with
 * RecordNotDeletedException when the DAO reports the list still in use; otherwise it removes the
 * list and commits. Any unchecked failure in that transaction is rolled back and rethrown, and the
 * object passed in is returned unchanged.
 */
package com.lorrovia.ios.distgroup.distlist.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.RecordNotDeletedException;
import com.lorrovia.ios.distgroup.distlist.DistList;
import com.lorrovia.ios.distgroup.distlist.impl.dao.DistListDAO;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public
class DistListDeleter
extends DistListBaseWorker
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/impl/Attic/DistListDeleter.java,v 1.1.4.1 2007/10/22 15:46:17 jdoe Exp $";

	private static final Log log = LogFactory.getLog(DistListDeleter.class);

	private DistList m_distListData = null;
	private UserProfile m_userProfile = null;
	private IosSecurityRuntime m_iosSecRuntime = null;

	public DistListDeleter(DistList _distListData, UserProfile _userProfile)
	{
		m_distListData = _distListData;
		m_userProfile = _userProfile;
	}

	public DistList deleteDistList()
	{
		if (log.isDebugEnabled())
		{
			super.logServiceProcessingMessage(log, "deleteDistList(): ", m_distListData);
		}
		String rmid = super.validateProfile(m_userProfile);

		// add the validation before the start of the transaction
		if (log.isDebugEnabled())
		{
			log.debug("deleteDistList(): validating parameters");
		}
		// The name is validated before the security check here, so a blank name is reported even
		// to a caller without access.
		super.validateDistList(m_distListData);
		if (log.isDebugEnabled())
		{
			log.debug("deleteDistList(): validating security");
		}
		m_iosSecRuntime = IosSecurityFactory.getInstance();
		super.checkSecurity(m_iosSecRuntime, m_userProfile, m_distListData, "D");

		DistListDAO distListDAO = DAOFactory.getDistListDAO();
		TransactionController.begin(rmid);
		try
		{
			// The in-use test and the delete share one transaction, and the exception thrown when
			// the list is in use passes through the rollback below.
			if (distListDAO.isDistListInUse(m_distListData))
			{
				StringBuffer msg = new StringBuffer();
				msg.append("deleteDistList(): Distribution List is being used ")
				   .append("by JobStepReport record.");
				throw new RecordNotDeletedException("DSTGRP",
						                                                       msg.toString());
			}
			distListDAO.deleteDistList(m_distListData);
			TransactionController.commit();
		}
		catch(RuntimeException re)
		{
			TransactionController.rollback();
			throw re;
		}
		// Returns the caller's object as given, not a fresh read of the deleted list.
		return m_distListData;
	}
}
