package com.lorrovia.ios.attachments;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.attachments.impl.dto.AttachmentData;

/**
 * Attachment operations, each run on behalf of the given user profile. The read, add and change
 * calls take an attachment description and return the resulting attachment. Delete returns a
 * string result. List takes a request holding spec, filter and paging values and returns the
 * filled list data.
 */
public interface AttachmentService
{
    String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/Attic/AttachmentService.java,v 1.1.4.3 2007/10/29 14:32:57 devuser1 Exp $";

    /**
     * Read an attachment
     * 
     * @param attachRequest the request for the attachment
     * @param userProfile The user profile
     * @return AttachmentData the attachment read
     */
    AttachmentData readAttachment(AttachmentData attachRequest, UserProfile userProfile);

    /**
     * Add a attachment to a file
     * 
     * @param attachment the attachment to add
     * @param userProfile The user profile
     * @return a AttachmentData
     */
    AttachmentData addAttachment(AttachmentData attachment, UserProfile userProfile);

    /**
     * Change an existing attachment
     * 
     * @param attachment the changes to make to the attachment
     * @param userProfile The user profile
     * @return a AttachmentData
     */
    AttachmentData changeAttachment(AttachmentData attachment, UserProfile userProfile);

    /**
     * Delete an existing attachment
     * 
     * @param attachment the attachment to delete
     * @param userProfile The user profile
     * @return a String
     */
    String deleteAttachment(AttachmentData attachment, UserProfile userProfile);

    /**
     * @param listAttch
     * @param userProfile
     * @return ListAttachmentsData
     */
    ListAttachmentsData listAttachments(ListAttachmentsData listAttch, UserProfile userProfile);
}
