package com.lorrovia.ios.search.dao;

import java.util.List;

/**
 * Getting the next record yields one batch per attachment.
 */
public interface AttachmentIndexDAO {
    
    /**
     * @return a list for attachment records at a time, and
     *          null when all records are returned
     */
    public List<TableRecord> getNextAttachmentRecord();
    public List<TableRecord> getAttachmentRecord(String[] keys);

    public void close();

}
