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
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Implements the business logic of inquiring on an attachment record.
 * 
 *
 */
public class AttachmentInquirer
{
    /**
     * ID String containing Name of module, creation date, last modified
     * date, and version number
     */
    public static final String            WhatStr      = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/impl/Attic/AttachmentInquirer.java,v 1.1.4.3 2008/09/04 21:56:30 devuser Exp $";
    
    /** Apache commons logging.  */
    private static final Log log = LogFactory.getLog(AttachmentInquirer.class);
    
    /** Attachment data.  */
    private AttachmentDataImpl m_attachmentData;
    
    /** Atachment specification field of the attachment data.  */
    private AttachSpec m_attachSpec;

    /**  Profile of the current user.  */
    private UserProfile m_userProfile;
    
    
    /** Constructor.  Initializes the object with the parameters.
     * @param _attachmentData        Attachment data (includes identifying and descriptive data)
     * @param _userProfile              User profile
     */
    public AttachmentInquirer(AttachmentData _attachmentData, UserProfile _userProfile)
    {
        // Kept as AttachmentDataImpl; its getSpec() supplies every parameter that
        // inquireAttachment() checks and passes to the DAO.
        m_attachmentData = new AttachmentDataImpl(_attachmentData);
        m_userProfile = _userProfile;
    }


    /**
     * Reads the requested attachment record.
     * @return   The retrieved attachment data, or null if the attachment is secured
     */
    public AttachmentData inquireAttachment()
    {
        if (log.isDebugEnabled())
        {
            log.debug("inquireAttachment(): " + "processing request");
            String logStr = LoggingHelper.formatHeader("ATTACHMENT DATA");
            logStr += (m_attachmentData != null ? m_attachmentData.toString() : "null");
            log.debug("inquireAttachment(): " + logStr);
        }
        
        String rmid = null;
        // A null profile or an empty id is rejected before any transaction is opened.
        if(m_userProfile == null)
            throw new ComponentNotFoundException("UserProfile", "AttachmentInquirer:inquireAttachment(): UserProfile not found.");
        try
        {
            // An empty id counts as missing. A checked AgentException from getId() is converted
            // into the runtime exceptions this method throws.
            rmid = m_userProfile.getId();
            if(rmid == null || "".equals(rmid))
                throw new ComponentNotFoundException("RMID", "AttachmentInquirer:inquireAttachment(): Rmid not found.");
        }
        catch(AgentException ae)
        {
            throw AgentExceptionConversionUtil.convertAgentException(ae,"AttachmentInquirer:inquireAttachment(): ");
        }
        
        if (log.isDebugEnabled())
        {
            log.debug("inquireAttachment(): " + "validating parameters");
        }
        
        /*  Get command parameters from the attachment specification  */
        m_attachSpec = m_attachmentData.getSpec();
        
        // Required fields are data area, file name, attachment number and index name, and the
        // first missing one is reported. LIndex is not checked for an inquiry.
        String dataArea = m_attachSpec.getDataArea();
        if (dataArea == null || "".equals(dataArea))
            throw new RequiredParameterMissingException(StdParm.DataArea.id, "AttachmentInquirer:inquireAttachment(): Data Area is required");

        String fileName = m_attachSpec.getFileName();
        if (fileName == null || "".equals(fileName))
            throw new RequiredParameterMissingException(StdParm.FileName.id, "AttachmentInquirer:inquireAttachment(): File name is required");
        
        String atchNumber = m_attachSpec.getAtchNbr();
        if (atchNumber == null || "".equals(atchNumber))
            throw new RequiredParameterMissingException(StdParm.AttachmentNbr.id, "AttachmentInquirer:inquireAttachment(): Attachment number is required");

        String fileIndex = m_attachSpec.getFileIndex();
        if (fileIndex == null || "".equals(fileIndex))
            throw new RequiredParameterMissingException(StdParm.IndexName.id, "AttachmentInquirer:inquireAttachment(): Index name is required");
        
        if (log.isDebugEnabled())
        {
            log.debug("inquireAttachment(): " + "validating security");
        }
        
        /* Instantiate the DAO to retrieve the attachment */
        AttachmentDAO attachDAO = new AttachmentDAOImpl(m_attachmentData.getSpec());
        
       // Stays null when the record is judged secured.
       AttachmentData attachResult = null;
        /*  Perform all database operations in a transaction  */
        TransactionController.begin(rmid, dataArea);
        // A RuntimeException rolls back and is rethrown. Commit runs only when none escapes.
        try
        {
        
            if (log.isDebugEnabled())
            {
                log.debug("inquireAttachment(): " + "retrieving attachment record");
            }
            
            attachResult = attachDAO.readAttachment(m_attachmentData);
            
            AttachSecurityProvider attachSecProvider = new AttachSecurityProvImpl(dataArea,m_userProfile);
            // "I" asks for the inquiry check. A secured record is not an error here: the result
            // becomes null and the transaction still commits.
            if(attachSecProvider.isSecure(attachResult, "I"))
            {
                attachResult=null;
                if (log.isDebugEnabled())
                {
                    log.debug("inquireAttachment(): " + "attachment secure");
                }
            }
        }    
        catch (RuntimeException re)
        {
            /*  Make sure to rollback in case of a runtime exception  */
            TransactionController.rollback();
            
            throw re;
        }
        TransactionController.commit();
        // Null when the security provider reported the record secured; otherwise whatever
        // readAttachment returned.
        return attachResult;
    }
}
