package com.lorrovia.ios.attachments.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.attachments.ListAttachmentsData;
import com.lorrovia.ios.attachments.ListAttachmentsImpl;
import com.lorrovia.ios.attachments.impl.dao.AttachmentDAO;
import com.lorrovia.ios.attachments.impl.dao.AttachmentDAOImpl;
import com.lorrovia.ios.attachments.impl.dto.AttachSpec;
import com.lorrovia.ios.attachments.impl.dto.AttachmentData;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**  Implements the business logic of creating a list of attachments based on data in the input
 *   list attachments data object.
 */
public class AttachmentListCreator
{
    /** ID String containing Name of module, creation date, last modified
      * date, and version number. */
    public static final String            WhatStr      = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/impl/Attic/AttachmentListCreator.java,v 1.1.4.5 2008/09/15 15:47:27 devuser Exp $";
    
    /** Apache commons logging. */
    private static final Log log = LogFactory.getLog(AttachmentListCreator.class);
  
    
     /** Constructor.  Default. 
     */
    public AttachmentListCreator()
    {
        super();
    }
    
    
    /** Creates and returns a list of attachments based on the input request,
     *  leaving out attachments that are secured for inquiry.
     *  @param _listAttachmentsData    Input request to drive the creation of a list of attachments
     *  @param _userProfile                User profile
     *  @return                       Attachment list
     */
    public ListAttachmentsData getAttachmentList(ListAttachmentsData _listAttachmentsData, UserProfile _userProfile)
     {
        if (log.isDebugEnabled())
        {
            log.debug("getAttachmentList(): " + "processing request");
            String logStr = LoggingHelper.formatHeader("ATTACHMENT LIST DATA");
            logStr += (_listAttachmentsData != null ? _listAttachmentsData.toString() : "null");
            log.debug("getAttachmentList(): " + logStr);
        }
        
        String rmid = null;
        // Profile and id are checked before the request parameters, and all validation finishes
        // before the transaction begins.
        if(_userProfile == null)
            throw new ComponentNotFoundException("UserProfile", "AttachmentListCreator:getAttachmentList(): UserProfile not found.");
        
        try
        {
            rmid = _userProfile.getId();
            if(rmid == null || "".equals(rmid))
                throw new ComponentNotFoundException("RMID", "AttachmentListCreator:getAttachmentList(): Rmid not found.");
        }
        catch(AgentException ae)
        {
            throw AgentExceptionConversionUtil.convertAgentException(ae,"AttachmentListCreator:getAttachmentList(): ");
        }
 
        if (log.isDebugEnabled())
        {
            log.debug("getAttachmentList(): " + "validating parameters");
        }
        AttachSpec atchSpec = _listAttachmentsData.getAttachSpec();
        
        // Verify Data area
        String dataArea= atchSpec.getDataArea();
        // A list needs only data area, file name and index name. Attachment number and LIndex are
        // not checked here.
        if (dataArea == null || "".equals(dataArea))
        {
            throw new RequiredParameterMissingException(StdParm.DataArea.id, "AttachmentListCreator:getAttachmentList(): Data Area is required");
        }

        // Verify File name
        String fileName= atchSpec.getFileName();
        if (fileName == null || "".equals(fileName))
        {
            throw new RequiredParameterMissingException(StdParm.FileName.id, "AttachmentListCreator:getAttachmentList(): File name is required");
        }
        
        // Verify index name
        String fileIndex = atchSpec.getFileIndex();
        if (fileIndex == null || "".equals(fileIndex))
        {
            throw new RequiredParameterMissingException(StdParm.IndexName.id, "AttachmentListCreator:getAttachmentList(): Index name is required");
        }

        // Get max record count and validate
        Integer maxRecs = _listAttachmentsData.getMaxRecordCount();
        
        // Maximum record count cannot be negative
        if (maxRecs != null && maxRecs.intValue() < 0)
        {
            // Only a negative count is rejected at this point.
            throw new IllegalValueException(StdParm.MaxRecordCount.id, maxRecs.toString(), "Value cannot be negative.");
        }
        
        // Set once the accepted list reaches maxRecs (after the first batch when maxRecs is null
        // or zero), or once a follow-up fetch returns no records.
        boolean done = false;

        
        /* Instantiate the DAO to retrieve the attachment list */
        AttachmentDAO attachDAO = new AttachmentDAOImpl(atchSpec);
        /*  Perform all database operations in a transaction  */
        TransactionController.begin(rmid, dataArea);
        
        List<AttachmentData> AttachmentList = null;
        ListAttachmentsImpl result = new ListAttachmentsImpl();
        List<AttachmentData> resultAttachList = new ArrayList<AttachmentData>();
                
        try
        {
            if (log.isDebugEnabled())
            {
                log.debug("getAttachmentList(): " + "retrieving list");
            }
            // The boolean is true only on this first fetch. Every later batch is requested with
            // false.
            AttachmentList = attachDAO.getAttachments(_listAttachmentsData, true);
            /*  If we didn't accumulate as many records as the original request
             *  record count, get additional records.  */
                while (!done) 
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug("getAttachmentList(): " + "validating security");
                    }
                    
                    // Secured records are skipped and do not count toward maxRecs. A new security
                    // provider is built for each record.
                    for(AttachmentData currentAttachment: AttachmentList)
                    {
                        AttachSecurityProvider attachSecProvider = new AttachSecurityProvImpl(dataArea,_userProfile);
                        if(attachSecProvider.isSecure(currentAttachment, "I"))
                        {
                            currentAttachment=null;
                            if (log.isDebugEnabled())
                            {
                                log.debug("inquireAttachment(): " + "attachment secure");
                            }
                        }
                        else
                        {    
                            resultAttachList.add(currentAttachment);
                        }
                        
                        // Stops as soon as the accepted list holds maxRecs entries, even
                        // mid-batch, so the rest of that batch is never examined.
                        if(maxRecs != null && resultAttachList.size() == maxRecs.intValue())
                        {
                            done = true;
                            break;
                        }
                    }
                    
                    // Check to see if we got as many records as were requested
                    if(maxRecs == null || resultAttachList.size() >= maxRecs.intValue())
                        done = true;
                    else if(resultAttachList.size() < maxRecs.intValue() )
                    {    
                        // Too few accepted so far. For example, maxRecs 10 with 4 of the first 10
                        // secured leaves 6, so another batch is fetched.
                        if (log.isDebugEnabled())
                        {
                            log.debug("getAttachmentList(): " + "retrieving additional results");
                        }
    
                        // Get additional records                        
                        AttachmentList = attachDAO.getAttachments(_listAttachmentsData, false);
                        
                        // If there are no more source records, we're done
                        if ( AttachmentList == null || AttachmentList.size() == 0 )
                            {
                                // A null or empty batch ends the loop, so the list may hold fewer
                                // than maxRecs entries.
                                done = true;
                            }                         
                    }
                }     
            // Only records that passed the inquiry check are returned.
            result.setAttachmentList(resultAttachList);
            result.setMaxRecordCount(_listAttachmentsData.getMaxRecordCount());
            // hasMoreRecords is true exactly when the list was filled to the requested count (e.g.
            // 10 of 10), and false otherwise.
            if(resultAttachList != null )
            {    
                // Check to see if we filled the user returned list with the maximum number of records
                if (maxRecs != null && resultAttachList.size() == maxRecs.intValue())
                    result.setHasMoreRecords(true);
                else
                    result.setHasMoreRecords(false);
    
                /* Set the number of records in the returned list */
                result.setNumRecords(resultAttachList.size());
            }
            else
            {
                result.setNumRecords(0);
                result.setHasMoreRecords(false);
            }
        }    
        finally
        {
            /*  Make sure we always commit the transaction, even on exception  */
            TransactionController.commit();
        }
        
        if (log.isDebugEnabled())
        {
            log.debug("getAttachmentList(): " + "list created");
        }
        return result;
    }
}
