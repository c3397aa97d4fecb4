package com.lorrovia.ios.attachments.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.attachments.impl.dto.AttachSpec;
import com.lorrovia.ios.attachments.impl.dto.AttachmentData;
import com.lorrovia.ios.attachments.impl.dto.AttachmentDataImpl;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.ios.dig.dict.FileInfo;
import com.lorrovia.ios.dig.dict.FileInfoNotFoundException;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.db.api.EvalRecord;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Checks whether an attachment is secured for a requested action by
 * evaluating table data security on the attachment's header record.
 */
public class AttachSecurityProvImpl implements AttachSecurityProvider {
	
	public static final String WhatStr =
		"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/impl/Attic/AttachSecurityProvImpl.java,v 1.1.2.2 2008/09/15 15:47:27 devuser Exp $";

	/**
	 * Logger.
	 */
	private static final Log log =
		LogFactory.getLog(AttachSecurityProvImpl.class);
	
	/**
	 * Data area where file resides that attachment is associated with.
	 */
	private String m_dataArea;
	
	/**
	 * IOS Security Runtime.
	 */
	private IosSecurityRuntime m_iosSecRuntime;
	
	/**
	 * User Profile to resolve user info for Security Runtime calls.
	 */
	private UserProfile m_userProfile;
	
	/**
	 * File Info object for file that attachment is associated with.
	 */
	private FileInfo m_fileInfo;
	
	/**
	 * File object for header file of attachment's file.
	 */
	private	DBFile m_headerFile;
	
	/**
	 * Constructor.
	 *
	 * @param dataArea the data area for the attachment
	 * @param userProfile user profile for the user requesting attachment
	 */
	public AttachSecurityProvImpl(final String dataArea,
		final UserProfile userProfile) {
		m_userProfile = userProfile;
		// The security runtime is fetched once here and reused by every isSecure call on this
		// instance.
		m_iosSecRuntime = IosSecurityFactory.getInstance();
		m_dataArea = dataArea;
		// Null means the header file has not been resolved yet; isSecure fills it in on first use.
		m_headerFile = null;
	}
	
	/**
	 * Determines if the attachment is secure or not.
	 *
	 * @param attachment attachment to determine security for
	 * @param actionCode action code to check security for
	 *
	 * @return true if the attachment is secure, false otherwise
	 */
	@Override
	public boolean isSecure (final AttachmentData attachment,
	final String actionCode) {

        AttachSpec attachSpec = attachment.getSpec();
		String fileName = attachSpec.getFileName();
		
		// Only AttachmentDataImpl carries a header record to evaluate. Any other implementation
		// falls to the else branch and is reported as secured, so callers refuse the action.
		if (attachment instanceof AttachmentDataImpl) {
		    // The header file is resolved once and cached, from the first attachment's file name.
		    // Later calls reuse it even if they pass a different file name, so one instance serves
		    // one file.
		    if (m_headerFile == null) {
    			try {
    				       				
    	    		// get the dictionary for the data area that was specified
    	    		Dictionary dictionary = Dictionary.getDictionary(m_dataArea);
    	    		
    	    		// get the File Info for the attachment file name specified
    	    		m_fileInfo = dictionary.getFileInfo(fileName);
    	    		
    	    		// get the prefix for the attachment file
    	    		String prefix = m_fileInfo.getPrefix();
    	    		
    	    		// construct the name of the header file for the attachment
    	    		// file name provided
    	        	String atchHdrFile = "L_H" + prefix;
    	        	
    	        	// now get the file based on the name we constructed
    				m_headerFile =
    					TransactionController.getFile(atchHdrFile, 4);
    			} catch (DictionaryNotFoundException e) {
    	    		throw new ComponentNotFoundException("Dictionary",
    	    			"AttachmentDAOImpl:getAttachmentImpl():" +
    	    			"could not find dictionary for " + m_dataArea);
    			} catch (FileInfoNotFoundException e) {
    				throw new ComponentNotFoundException("FileInfo",
    					"AttachmentDAOImpl:getAttachmentImpl():" +
    					"could not find file info for " + fileName);
    			}
		    }
		    
			// get the header record of the attachment data object
			DBRecord header = ((AttachmentDataImpl) attachment).getHeaderRecord();
			
			try {
				
				// Passed empty, so no particular fields are named for the check.
				Set emptyFieldSet = new HashSet();
				
				// create an eval rec with the attachment header rec
				EvalRecord evalRec = EvalRecord.create(m_headerFile, header);
			
				// if the security result is no access, it is secure else it is not
				if (m_iosSecRuntime.isTableDataSecured(m_dataArea,
                            m_headerFile,
							actionCode,
							emptyFieldSet,
							evalRec,
							m_userProfile).isNoAccess()) {
					// Here "secure" means the user has no access for this action. Any other result
					// from the runtime returns false, which lets the caller go ahead.
					return true;
				}
				
				// if we get this far then the intended action was not secure
				return false;
				
			} catch(IosSecurityException ise) {
				
				// The checked IosSecurityException is wrapped as a runtime exception. Callers
				// catch RuntimeException to roll back their transaction, so a failed check also
				// rolls back.
				throw new SecurityViolationException("Unsure",
							"isTableDataSecured():Problem was found " +
								"checking security.",
								ise);
			}
		} else {
			if (log.isWarnEnabled()) {
				log.warn("AttachSecurityProvImpl: called to check security, " +
					"but attachment header record not available.");
			}
			// True makes callers reject the add or change, so an attachment without a header
			// record is never let through.
			return true;
		}
	}
}
