package com.lorrovia.ios.attachments.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.attachments.impl.dao.AttachmentDAO;
import com.lorrovia.ios.attachments.impl.dao.AttachmentDAOImpl;
import com.lorrovia.ios.attachments.impl.dto.AttachSpec;
import com.lorrovia.ios.attachments.impl.dto.AttachmentData;
import com.lorrovia.ios.attachments.impl.dto.AttachmentDataImpl;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.ios.util.UserNameUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Validates and changes an existing attachment within a transaction.
 */
public class AttachmentChanger {
	
	public static final String WhatStr =
		"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/impl/Attic/AttachmentChanger.java,v 1.1.2.4 2008/09/04 21:56:30 devuser Exp $";

	/**
	 * Logger.
	 */
	private static final Log log = LogFactory.getLog(AttachmentChanger.class);
	
	/**
	 * Simple date format for creating dates to be added to the attachment.
	 */
	private static final SimpleDateFormat dateFormat =
		new SimpleDateFormat("yyyyMMdd");
	
	/**
	 * Simple Time format for creating times to be added to the attachment.
	 */
	private static final SimpleDateFormat timeFormat =
		new SimpleDateFormat("HHmmss");
	
	/**
	 * The attachment data that is to be changed.
	 */
	private AttachmentDataImpl m_attachmentData;
	
	/**
	 * The attach specification object for the attachment.
	 */
	private AttachSpec m_attachSpec;
	
	/**
	 * User Profile object for connection data.
	 */
	private UserProfile m_userProfile;
	
	/**
	 * The user rmid.
	 */
	private String m_rmid;
	
	/**
	 * Create an instance of the AttachmentChanger class.
	 *
	 * @param _attachmentData the attachment data for the attachment to change
	 * @param _userProfile user profile object
	 */
	public AttachmentChanger(final AttachmentData _attachmentData,
		final UserProfile _userProfile) {
		
		// Held as AttachmentDataImpl because updateAttachmentData sets the modify stamps and user
		// through its setters.
		m_attachmentData = new AttachmentDataImpl(_attachmentData);
		
		m_userProfile = _userProfile;
	}
	
	/**
	 * Get the given date in a character format.
	 *
	 * @return date as a character format.
	 */
	private String getCurrentDate(final Date date) {
		// The formats are static and shared across instances. SimpleDateFormat is not thread-safe,
		// so each call locks it.
		synchronized(dateFormat) {
			return dateFormat.format(date);
		}
	}
	
	/**
	 * Return the time of the given date as a character string.
	 *
	 * @return time as a string
	 */
	private String getCurrentTime(final Date date) {
		synchronized(timeFormat) {
			// HHmmss gives six digits on a 24-hour clock, for example 9:05:07 PM becomes "210507".
			return timeFormat.format(date);
		}
	}
	
	/**
	 * Change the attachment.
	 */
	public AttachmentData changeAttachment() {
		if (log.isDebugEnabled()) {
			log.debug("changeAttachment(): processing request");
			String logStr = LoggingHelper.formatHeader("ATTACHMENT DATA")
				+ (m_attachmentData != null ? m_attachmentData.toString()
					: "null");
			log.debug("changeAttachment(): " + logStr);
		}
		// Check all the necessary incoming objects here and throw appropriate
		// Exceptions if they are missing.
		if (m_userProfile == null) {
			throw new ComponentNotFoundException("UserProfile",
				"AttachmentChanger:changeAttachment():" +
				" UserProfile not found.");
		}
		try {
			m_rmid = m_userProfile.getId();
			if (m_rmid == null || "".equals(m_rmid)) {
				throw new ComponentNotFoundException("RMID",
					"AttachmentAdder:changeAttachment():" +
					" Rmid not found.");
			}
		} catch (AgentException ae) {
			// This is thrown before the transaction begins, so no rollback is needed.
			throw AgentExceptionConversionUtil.convertAgentException(ae,
				"AttachmentChanger:changeAttachment(): ");
		}
		
		if (log.isDebugEnabled()) {
			log.debug("changeAttachment(): validating parameters");
		}
		
		m_attachSpec = m_attachmentData.getSpec();
		String dataArea = m_attachSpec.getDataArea();
		if (dataArea == null || "".equals(dataArea)) {
			throw new RequiredParameterMissingException(
					StdParm.DataArea.id,
					"AttachmentChanger:changeAttachment():" +
					" Data Area is required");
		}
		
		String fileName = m_attachSpec.getFileName();
		if (fileName == null || "".equals(fileName)) {
			throw new RequiredParameterMissingException(
					StdParm.FileName.id,
					"AttachmentChanger:changeAttachment():" +
					" File name is required");
		}
		
		String indexName = m_attachSpec.getFileIndex();
		if (indexName == null || "".equals(indexName)) {
			throw new RequiredParameterMissingException(
					StdParm.IndexName.id,
					"AttachmentChanger:changeAttachment():" +
					" " + StdParm.IndexName.id + " is required");
		}
		
		// The attachment number and LIndex are required here but not when adding, because together
		// with the spec they identify the existing record to read and update.
		String atchNbr = m_attachSpec.getAtchNbr();
		if (atchNbr == null || "".equals(atchNbr)) {
			throw new RequiredParameterMissingException(
					StdParm.AttachmentNbr.id,
					"AttachmentChanger:changeAttachment():" +
					" " + StdParm.AttachmentNbr.id + " is required");
		}
		
		String lIndex = m_attachSpec.getLIndex();
		if (lIndex == null || "".equals(lIndex)) {
			throw new RequiredParameterMissingException(
					StdParm.LIndex.id,
					"AttachmentChanger:changeAttachment():" +
					" " + StdParm.LIndex.id + " is required");
		}

		AttachmentDAO attachDAO =
			new AttachmentDAOImpl(m_attachmentData.getSpec());
		TransactionController.begin(m_rmid,
			dataArea);
        
		try {
			// Security is judged on the stored record as read, not on the caller's new values.
			AttachmentData attachment =
				attachDAO.readAttachment(m_attachmentData);

			
			AttachSecurityProvider attachSecProvider =
				new AttachSecurityProvImpl(dataArea, m_userProfile);

			// "C" is the action code checked for a change. A true result means the change is
			// denied and nothing has been written yet.
			if (attachSecProvider.isSecure(attachment, "C")) {
				
				if (log.isDebugEnabled()) {
					log.debug("changeAttachment():" +
						"  attachment secured, no change allowed");
				}
				// the attachment is secured so throw an error
				SecurityViolationException sve =
					new SecurityViolationException("Attachment",
						"AttachmentChanger:changeAttachment():" +
						"attachment is secured");
				sve.addProperty(StdParm.FileName.id, fileName);
				sve.addProperty(StdParm.AttachmentNbr.id, atchNbr);
				sve.addProperty(StdParm.LIndex.id, lIndex);

				throw sve;
			}
			
			// if we get this far then update attachment (VIEW) with
			// modify date and modify user
			updateAttachmentData();
			// put changed attachment VIEW to database.
			if (log.isDebugEnabled()) {
				log.debug("changeAttachment(): changing attachment record");
			}
			// The caller's values are written with fresh modify stamps. Create date, time and user
			// are not set here.
			attachDAO.updateAttachment(m_attachmentData);
			// now read back updated attachment
			
			attachment = attachDAO.readAttachment(m_attachmentData);
			
			// everything worked, commit the changes
			TransactionController.commit();
			
			// The record is read back after the update, so the caller gets what was actually
			// stored.
			return attachment;
		// catch the exception from TC and just rollback then throw up
		} catch(RuntimeException re) {
			// Any runtime failure, including the security violation, undoes the update.
			TransactionController.rollback();
			throw re;
		}
	}

	/**
	 * Update the attachment VIEW with relevant data.
	 */
	private void updateAttachmentData() {
		// One Date supplies both the modify date and the modify time, so they describe the same
		// instant.
		Date date = new Date();

		m_attachmentData.setModDate(getCurrentDate(date));
		m_attachmentData.setModTime(getCurrentTime(date));
		m_attachmentData.setModifiedUser(
			UserNameUtil.getDomainUserNameFromRMID(m_rmid));
	}
}
