package com.lorrovia.ios.attachments.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.attachments.ListAttachmentsImpl;
import com.lorrovia.ios.attachments.impl.dao.AttachmentDAO;
import com.lorrovia.ios.attachments.impl.dao.AttachmentDAOImpl;
import com.lorrovia.ios.attachments.impl.dao.AttachmentRule;
import com.lorrovia.ios.attachments.impl.dto.AttachSpec;
import com.lorrovia.ios.attachments.impl.dto.AttachmentData;
import com.lorrovia.ios.attachments.impl.dto.AttachmentDataImpl;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.drill.rule.Attachment;
import com.lorrovia.ios.drill.rule.UrlAttachment;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.ios.util.UserNameUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Validates and adds an attachment within a transaction.
 */
public class AttachmentAdder {
	
	public static final String WhatStr =
		"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/impl/Attic/AttachmentAdder.java,v 1.1.2.9 2008/09/15 15:47:27 devuser Exp $";

	/**
	 * Logger.
	 */
	private static final Log log = LogFactory.getLog(AttachmentAdder.class);
	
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
	 * The attachment data that is to be added.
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
	 * Create an instance of the AttachmentAdder class.
	 *
	 * @param _attachmentData the attachment data for the attachment to add
	 * @param _userProfile user profile object
	 */
	public AttachmentAdder(final AttachmentData _attachmentData,
		final UserProfile _userProfile) {
		
		// Held as AttachmentDataImpl because loadAttachment fills it through setters: scheme,
		// create and modify stamps, and users.
		m_attachmentData = new AttachmentDataImpl(_attachmentData);
		
		m_userProfile = _userProfile;
	}
	
	/**
	 * Get the given date in a character format.
	 *
	 * @return date as a character format.
	 */
	private String getCurrentDate(final Date date) {
		// The formats are static and shared by every instance. SimpleDateFormat is not
		// thread-safe, so each format call locks the shared object.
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
	 * Add the attachment.
	 */
	public AttachmentData addAttachment() {
		if (log.isDebugEnabled()) {
			log.debug("addAttachment(): processing request");
			String logStr = LoggingHelper.formatHeader("ATTACHMENT DATA")
				+ (m_attachmentData != null ? m_attachmentData.toString()
					: "null");
			log.debug("addAttachment(): " + logStr);
		}
		// Check all the necessary incoming objects here and throw appropriate
		// Exceptions if they are missing.
		if (m_userProfile == null) {
			throw new ComponentNotFoundException("UserProfile",
				"AttachmentAdder:addAttachment():" +
				" UserProfile not found.");
		}
		try {
			// The rmid is needed before anything else. It opens the transaction and later becomes
			// the create and modify user name.
			m_rmid = m_userProfile.getId();
			if (m_rmid == null || "".equals(m_rmid)) {
				throw new ComponentNotFoundException("RMID",
					"AttachmentAdder:addAttachment():" +
					" Rmid not found.");
			}
		} catch (AgentException ae) {
			// This is thrown before the transaction begins, so nothing has to be rolled back.
			throw AgentExceptionConversionUtil.convertAgentException(ae,
				"AttachmentAdder:addAttachment(): ");
		}
		
		if (log.isDebugEnabled()) {
			log.debug("addAttachment(): validating parameters");
		}
		
		// These checks run before the transaction begins, so a missing parameter costs no
		// rollback. The name, text, type and category checks in loadAttachment run inside the
		// transaction and do roll back.
		m_attachSpec = m_attachmentData.getSpec();
		String dataArea = m_attachSpec.getDataArea();
		if (dataArea == null || "".equals(dataArea)) {
			throw new RequiredParameterMissingException(
					StdParm.DataArea.id,
					"AttachmentAdder:addAttachment():" +
					" Data Area is required");
		}
		
		String fileName = m_attachSpec.getFileName();
		if (fileName == null || "".equals(fileName)) {
			throw new RequiredParameterMissingException(
					StdParm.FileName.id,
					"AttachmentAdder:addAttachment():" +
					" File name is required");
		}
		
		String indexName = m_attachSpec.getFileIndex();
		if (indexName == null || "".equals(indexName)) {
			throw new RequiredParameterMissingException(
					StdParm.IndexName.id,
					"AttachmentAdder:addAttachment():" +
					" " + StdParm.IndexName.id + " is required");
		}
		
		if (log.isDebugEnabled()) {
			log.debug("addAttachment(): validating security");
		}
		
		AttachmentDAO attachDAO =
			new AttachmentDAOImpl(m_attachmentData.getSpec());
		// From here on, every path must either commit or roll back. The catch below covers only
		// RuntimeException.
		TransactionController.begin(m_rmid,
			dataArea);
        
		try {

			// set up a couple needed things to create the attachment
			// rec def object
			if (log.isDebugEnabled()) {
				log.debug("addAttachment():creating attachment.");
			}
			
			// This must run before the insert. It rejects a type the file's rules do not allow,
			// enforces one-only, and stamps dates and users onto the record that gets written.
			loadAttachment();
			if (log.isDebugEnabled()) {
				log.debug("addAttachment(): adding attachment record");
			}
			
			// now put the attachment VIEW object out to the database
			AttachmentData newAtch = attachDAO.addAttachment(m_attachmentData);
			
			// Security is checked after the write because the check evaluates the new attachment's
			// header record. A denied add throws, and the rollback undoes the write.
			AttachSecurityProvider attachSecProvider =
				new AttachSecurityProvImpl(dataArea, m_userProfile);

			// "A" is the action code checked for an add. A true result means the add is denied.
			if (attachSecProvider.isSecure(newAtch, "A")) {
				
				if (log.isDebugEnabled()) {
					log.debug("addAttachment():" +
						"  security violation, no add allowed");
				}
				// the attachment is secured so throw an error
				SecurityViolationException sve =
					new SecurityViolationException("Attachment",
						"AttachmentAdder:addAttachment():" +
						"attachment is secured");
				sve.addProperty(StdParm.FileName.id, fileName);

				throw sve;
			}
			
			// everything worked, commit the changes
			TransactionController.commit();
			
			return newAtch;
		// catch the exception from TC and just rollback then throw up
		} catch(RuntimeException re) {
			// Security violations, one-only violations and missing parameters from loadAttachment
			// all end here, so none of them leaves a partial add.
			TransactionController.rollback();
			throw re;
		}
	}

	/**
	 * Load attachment data into attachment data object (VIEW).
	 */
	private void loadAttachment() {
		
		String name = m_attachSpec.getName();
		if (name == null || "".equals(name)) {
			throw new RequiredParameterMissingException(
					StdParm.AttachmentName.id,
					"AttachmentAdder:loadAttachment():" +
					" AttachmentName is required");
		}
		String text = m_attachmentData.getText();
		if (text == null || "".equals(text)) {
			throw new RequiredParameterMissingException(
					StdParm.AttachmentText.id,
					"AttachmentAdder:loadAttachment():" +
					" AttachmentText is required");
		}
		String type = m_attachSpec.getType();
		if (type == null || "".equals(type)) {
			throw new RequiredParameterMissingException(
					StdParm.AttachmentType.id,
					"AttachmentAdder:loadAttachment():" +
					" AttachmentType is required");
		}
		StdConst.AttachmentCategory category = m_attachSpec.getAtchCategory();
		if (category == null) {
			throw new RequiredParameterMissingException(
					StdParm.AttachmentCategory.id,
					"AttachmentAdder:loadAttachment():" +
					" " + StdParm.AttachmentCategory.id + " is required");
		}
		
		String dataArea = m_attachSpec.getDataArea();
		String fileName = m_attachSpec.getFileName();

		AttachmentRule atchRule = 
			new AttachmentRule(dataArea, fileName, m_userProfile);
		
		// The rule is looked up by data area, file, category and type. A null result means this
		// type is not allowed for this file.
		Attachment rule =
			atchRule.findAttachmentRule(dataArea, fileName, category, type);
		
		if (rule == null) {
			// invalid type for file name
			IllegalValueException ive = 
				new IllegalValueException(StdParm.AttachmentType.id,
					type,
					"Invalid type for file name.");
			ive.addProperty(StdParm.FileName.id, fileName);
			throw ive;
		}
		
		// URL attachments take the scheme from the rule
		if (rule instanceof UrlAttachment) {
			// The rule's scheme replaces any scheme the caller supplied.
			m_attachmentData.setScheme(((UrlAttachment)rule).urlScheme);
		}
		
		// Enforce the one-only rule: reject the add if a matching
		// attachment already exists.
		if (rule.oneOnly && attachmentExists()) {
			// The lookup for an existing attachment runs only for one-only rules. It runs inside
			// the same transaction, before the insert.
			throw new ViolatesOneOnlyException(fileName,
				"AttachmentAdder:loadAttachment:" +
				" attachment already exists and only 1 allowed");
		}
		// One Date supplies both the date and the time, so they describe the same instant.
		Date date = new Date();

		m_attachmentData.setCrtDate(getCurrentDate(date));
		m_attachmentData.setCrtTime(getCurrentTime(date));
		// On a new attachment the modify stamps equal the create stamps.
		m_attachmentData.setModDate(m_attachmentData.getCrtDate());
		m_attachmentData.setModTime(m_attachmentData.getCrtTime());
		String user = UserNameUtil.getDomainUserNameFromRMID(m_rmid);
		m_attachmentData.setCreateUser(user);
		m_attachmentData.setModifiedUser(user);
	}
	
	/**
	 * Check if an attachment matching the attach spec already exists.
	 *
	 * @return boolean indicating true is attachment record exists, otherwise
	 * false is returned.
	 */
	private boolean attachmentExists() {
		if (log.isDebugEnabled()) {
			log.debug("attachmentExists(): retrieving list of attachments");
		}
		
        // Create a list attachments object and only look for one record match.
        ListAttachmentsImpl la = new ListAttachmentsImpl();
        // One matching record is enough to answer whether any exists, so the lookup stops at one.
        la.setHasMoreRecords(false);
        la.setMaxRecordCount(1);

       	// set the attach spec (which will have all the info we need to
        // do the lookup
        la.setAttachSpec(m_attachSpec);
        
        // now get the attachments that match the list attachment call
		AttachmentDAO attachDAO = new AttachmentDAOImpl(m_attachSpec);
        List<AttachmentData> listAtch =
        	attachDAO.getAttachments(la, true);

        // A null list counts as no existing attachment.
        if (listAtch != null && listAtch.size() > 0) {
        	return true;
        }
        return false;
	}
}
