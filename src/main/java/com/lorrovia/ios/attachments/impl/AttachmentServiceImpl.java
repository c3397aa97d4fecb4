/*
 * Implements AttachmentService by handing each call to a new worker object: AttachmentInquirer for
 * reads, AttachmentListCreator for lists, AttachmentDeleter for deletes, AttachmentAdder for adds
 * and AttachmentChanger for changes. The service keeps no per-request state. Each call builds its
 * worker with that call's request and profile, runs it once and returns its result unchanged.
 * Validation, security checks, transactions and exceptions are therefore all handled by the
 * workers.
 */
package com.lorrovia.ios.attachments.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.attachments.AttachmentService;
import com.lorrovia.ios.attachments.ListAttachmentsData;
import com.lorrovia.ios.attachments.impl.dto.AttachmentData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of the AttachmentService.
 * 
 * 
 */
public class AttachmentServiceImpl implements AttachmentService
{
    /**
     * ID String containing Name of module, creation date, last modified
     * date, and version number.
     */    
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/impl/Attic/AttachmentServiceImpl.java,v 1.1.4.3 2007/10/29 14:32:57 devuser Exp $";

    /** Apache commons logging. */
    private static final Log log = LogFactory.getLog(AttachmentServiceImpl.class);

    /**
     * Default constructor.
     */
    public AttachmentServiceImpl()
    {
        super();
    }
    
    
    /*
     *  (non-Javadoc)
     * @see com.lorrovia.ios.attachments.AttachmentService#readAttachment(com.lorrovia.ios.attachments.impl.dto.AttachmentData, com.lorrovia.ios.agent.UserProfile)
     */
    @Override
    public AttachmentData readAttachment(AttachmentData _attachmentData,
            UserProfile _userProfile)
    {
        // A null result can mean the record is secured for inquiry, because the inquirer clears
        // its result in that case.
        AttachmentInquirer ai = new AttachmentInquirer(_attachmentData,_userProfile);
        return ai.inquireAttachment();
    }


    /* (non-Javadoc)
     * @see com.lorrovia.ios.attachments.AttachmentService#listAttachments(com.lorrovia.ios.attachments.ListAttachmentsData, com.lorrovia.ios.agent.UserProfile)
     */
    @Override
    public ListAttachmentsData listAttachments(
            ListAttachmentsData _listAttachmentsData, UserProfile _userProfile)
    {
        // The result leaves out attachments secured for inquiry, so the number returned can be
        // smaller than the number stored.
        AttachmentListCreator creator = new AttachmentListCreator();
        return creator.getAttachmentList(_listAttachmentsData, _userProfile);
    }


    /* (non-Javadoc)
     * @see com.lorrovia.ios.attachments.AttachmentService#deleteAttachment(com.lorrovia.ios.attachments.impl.dto.AttachmentData, com.lorrovia.ios.agent.UserProfile)
     */
    @Override
    public String deleteAttachment(AttachmentData _attachmentData,
            UserProfile _userProfile)
    {
        // The result is the deleter's fixed success text, and failures arrive as runtime
        // exceptions.
        AttachmentDeleter ad = new AttachmentDeleter(_attachmentData,_userProfile);
        return ad.deleteAttachment();
    }


    /* (non-Javadoc)
     * @see com.lorrovia.ios.attachments.AttachmentService#addAttachment(com.lorrovia.ios.attachments.impl.dto.AttachmentData, com.lorrovia.ios.agent.UserProfile)
     */
    @Override
    public AttachmentData addAttachment(AttachmentData _attachmentData,
            UserProfile _userProfile)
    {
        // The adder gets the request and profile through its constructor, and the result of its
        // add method is returned as is.
        AttachmentAdder aa = new AttachmentAdder(_attachmentData,_userProfile);
        return aa.addAttachment();
    }


    /* (non-Javadoc)
     * @see com.lorrovia.ios.attachments.AttachmentService#changeAttachment(com.lorrovia.ios.attachments.impl.dto.AttachmentData, com.lorrovia.ios.agent.UserProfile)
     */
    @Override
    public AttachmentData changeAttachment(AttachmentData _attachmentData,
            UserProfile _userProfile)
    {
        // The changer is built and run the same way, with its result passed straight back.
        AttachmentChanger ac = new AttachmentChanger(_attachmentData,_userProfile);
        return ac.changeAttachment();
    }
}
