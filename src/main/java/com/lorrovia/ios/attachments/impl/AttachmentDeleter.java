/*
 * Deletes one attachment record for a user. The constructor copies the request and keeps the
 * profile, and deleteAttachment then does the work in order. It requires a non-empty user id and a
 * spec with data area, file name, index and attachment number. It then reads the stored record,
 * asks the security provider whether delete ("D") is secured for it, and deletes through the DAO
 * only if it is not. The read, the check and the delete run inside one TransactionController
 * transaction keyed by user id and data area; any runtime exception rolls it back and is rethrown.
 */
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Implements the business logic of deleting an attachment record.
 * 
 *
 */
public class AttachmentDeleter
{
    /**
     * ID String containing Name of module, creation date, last modified
     * date, and version number
     */
    public static final String            WhatStr      = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/impl/Attic/AttachmentDeleter.java,v 1.1.2.4 2008/09/04 21:56:30 devuser Exp $";
    
    /** Apache commons logging.  */
    private static final Log log = LogFactory.getLog(AttachmentDeleter.class);
    
    /** Attachment data.  */
    private AttachmentDataImpl m_attachmentData;
    
    /** Atachment specification field of the attachment data.  */
    private AttachSpec m_attachSpec;
    
    /**  Profile of the current user.  */
    private UserProfile m_userProfile;
    
    
    /**
     * Constructor.  Initializes the object with the parameters.
     * @param _attachmentData        Attachment data (includes identifying and descriptive data)
     * @param _userProfile             User profile
     * 
     */
    public AttachmentDeleter(AttachmentData _attachmentData, UserProfile _userProfile)
    {
        // The request is wrapped in a new AttachmentDataImpl, and the spec, DAO and read below all
        // work from this object rather than from the argument.
        m_attachmentData = new AttachmentDataImpl(_attachmentData);
        
        // A null profile is accepted here; deleteAttachment rejects it with
        // ComponentNotFoundException before doing any work.
        m_userProfile = _userProfile;
    }


    /**
     * Deletes an attachment, then builds and returns a status string
     * @return     Status string indicating success/failure of operation
     */
    public String deleteAttachment()
    {        
        // The guard keeps toString and the header formatting from running when debug logging is
        // off.
        if (log.isDebugEnabled())
        {
            log.debug("deleteAttachment(): " + "processing request");
            String logStr = LoggingHelper.formatHeader("ATTACHMENT DATA");
            logStr += (m_attachmentData != null ? m_attachmentData.toString() : "null");
            log.debug("deleteAttachment(): " + logStr);
        }
        
        String rmid = null;
        // This check must come before getId, which would otherwise be called on null.
        if(m_userProfile == null)
            throw new ComponentNotFoundException("UserProfile", "AttachmentDeleter:deleteAttachment(): UserProfile not found.");
        
        // getId may throw the checked AgentException, which is converted below into an exception
        // this undeclared method can throw.
        try
        {
            rmid = m_userProfile.getId();
            // Both null and "" are rejected, because the id keys the transaction begun later.
            if(rmid == null || "".equals(rmid))
                throw new ComponentNotFoundException("RMID", "AttachmentDeleter:deleteAttachment(): Rmid not found.");
        }
        catch(AgentException ae)
        {
            throw AgentExceptionConversionUtil.convertAgentException(ae,"AttachmentInquirer:deleteAttachment(): ");
        }
        
        if (log.isDebugEnabled())
        {
            log.debug("deleteAttachment(): " + "validating parameters");
        }
        
        
        /*  Get command parameters from the attachment specification  */
        m_attachSpec = m_attachmentData.getSpec();
        
        // The four required fields are checked in this order, and the first missing one is
        // reported; for example, an empty data area is reported even if the file name is also
        // empty. All checks run before the transaction begins, so a failure here needs no
        // rollback.
        String dataArea = m_attachSpec.getDataArea();
        if (dataArea == null || "".equals(dataArea))
            throw new RequiredParameterMissingException(StdParm.DataArea.id, "AttachmentInquirer:deleteAttachment(): Data Area is required");

        String fileName = m_attachSpec.getFileName();
        if (fileName == null || "".equals(fileName))
            throw new RequiredParameterMissingException(StdParm.FileName.id, "AttachmentInquirer:deleteAttachment(): File name is required");
        
        String attachmentIndex = m_attachSpec.getLIndex();
        if (attachmentIndex == null || "".equals(attachmentIndex))
            throw new RequiredParameterMissingException(StdParm.LIndex.id, "AttachmentDeleter:deleteAttachment(): Attachment index (LIndex) is required");
        
        String atchNumber = m_attachSpec.getAtchNbr();
        if (atchNumber == null || "".equals(atchNumber))
            throw new RequiredParameterMissingException(StdParm.AttachmentNbr.id, "AttachmentDeleter:deleteAttachment(): Attachment number is required");
        
        if (log.isDebugEnabled())
        {
            log.debug("deleteAttachment(): " + "validating security");
        }
        
        /* Instantiate the DAO to delete the attachment  */
        AttachmentDAO attachDAO = new AttachmentDAOImpl(m_attachmentData.getSpec());
        
        /*  Perform all database operations in a transaction  */
        TransactionController.begin(rmid, dataArea);
        try
        {
            // The security decision is made on the record the DAO returns, not on the request as
            // sent.
            AttachmentData attachment = attachDAO.readAttachment(m_attachmentData);
            
            AttachSecurityProvider attachSecProvider = new AttachSecurityProvImpl(dataArea,m_userProfile);
            
            // When delete is secured, the exception is thrown inside the try, so the catch rolls
            // back before it reaches the caller and nothing is deleted.
            if(attachSecProvider.isSecure(attachment, "D"))
            {
                if (log.isDebugEnabled())
                {
                    log.debug("deleteAttachment(): " + "attachment delete secured");
                }
                SecurityViolationException sve = new SecurityViolationException("Attachment","AttachmentChanger:changeAttachment():attachment is secured");
                // These properties let the caller identify which record refused the delete.
                sve.addProperty(StdParm.FileName.id, fileName);
                sve.addProperty(StdParm.AttachmentNbr.id, atchNumber);
                sve.addProperty(StdParm.LIndex.id, attachmentIndex);
                throw sve;
            }
            
            if (log.isDebugEnabled())
            {
                log.debug("deleteAttachment(): " + "deleting attachment record");
            }
            
            /*  Delete the attachment from the database  */
            attachDAO.deleteAttachment(m_attachSpec);
        }
        catch (RuntimeException re)
        {
            /*  Make sure to rollback in case of a runtime exception  */
            TransactionController.rollback();
            
            // The same exception is rethrown after rollback, so callers see the original failure
            // type.
            throw re;
        }
        
        TransactionController.commit();
        
        // Success always yields this fixed text; every failure reaches the caller as an exception,
        // never as another string.
        return "Delete Attachment Completed Successfully.";
    }
}
