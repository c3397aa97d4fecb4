package com.lorrovia.ios.attachments.impl.dao;

import com.lorrovia.ios.attachments.impl.dto.AtchParentData;

/**
 * Data access for a parent record that holds an attachment index in its L_INDEX field.
 */
public interface AtchParentDAO {
    
    /**
     * Retrieve the AtchParentData from the attachment parent record
     * 
     * @param _atchParent Atch Parent data
     * @return Attachment parent data
     */
    public abstract AtchParentData getAtchParent(AtchParentData _atchParent);
    /**
     * Same lookup as getAtchParent, but the parent record is locked while it is read.
     */
    public abstract AtchParentData getAndLockAtchParent(AtchParentData _atchParent);
    /**
     * Finds the parent by its attachment index and returns the parent's primary key values.
     */
    public abstract String[] getParentRecFromLIndex(AtchParentData _atchParent);

    /**
     * Retrieve the attachment index from the attachment parent record
     * 
     * @param _atchParent Atch Parent data
     * @return Attachment index
     */
    public abstract String getAttachmentIndex(AtchParentData _atchParent);
    
    /**
     * Update the L_INDEX field of the attachment parent record
     * 
     * @param _atchParent Atch Parent data
     */
    public abstract void updateAtchParent(AtchParentData _atchParent);
    
    /**
     * Update the L_INDEX field to be blank
     * 
     * @param _atchParent Atch Parent data
     */
    public abstract void clearAtchParentIndex(AtchParentData _atchParent);
}
