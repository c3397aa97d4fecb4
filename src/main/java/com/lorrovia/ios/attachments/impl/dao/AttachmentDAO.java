package com.lorrovia.ios.attachments.impl.dao;

import com.lorrovia.ios.attachments.ListAttachmentsData;
import com.lorrovia.ios.attachments.impl.dto.AttachSpec;
import com.lorrovia.ios.attachments.impl.dto.AttachmentData;

import java.util.List;

/**
 * Access to the attachments of one parent record: read one, list all, step to the next, add,
 * update and delete. The implementation is built from an AttachSpec. Its owner calls close() once
 * finished with the object.
 */
public interface AttachmentDAO {
    
    /**
     * Retrieve a specific attachment information for a given parent
     * 
     * @param _attachData Attachment and Parent data
     * @return Attachment data
     */
    public abstract AttachmentData readAttachment(AttachmentData _attachData);

    /**
     * Return a page of attachments for a parent record
     * 
     * @param listAttachmentData Attachment and Parent data
     * @param firstCall true starts a new range read, false continues the previous one
     * @return a List of AttachmentData objects
     */
    public abstract List<AttachmentData> getAttachments(ListAttachmentsData listAttachmentData, boolean firstCall);
    

    /**
     * Return the next attachment given a directory entry number
     * 
     * @param attachSpec Attachment data
     * @return the next attachment
     */
    public abstract AttachmentData getNextAttachment(AttachSpec attachSpec);
    
    /**
     * Add an attachment to a parent 
     *  
     * @param _attachData Attachment data
     */
    public abstract AttachmentData addAttachment(AttachmentData _attachData);
    
    /**
     * Update an attachment
     * 
     * @param _attachData Attachment data
     */
    public abstract void updateAttachment(AttachmentData _attachData);
    
    /**
     * Remove an attachment to a parent 
     * @param attachSpec Attachment Specifications
     */
    public abstract void deleteAttachment(AttachSpec attachSpec);

    /**
     * 
     * invoked when the owner of this object is done with it,
     */
    abstract public void close();


}
