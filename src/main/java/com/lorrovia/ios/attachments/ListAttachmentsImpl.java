package com.lorrovia.ios.attachments;

import com.lorrovia.ios.attachments.impl.dto.AttachSpec;
import com.lorrovia.ios.attachments.impl.dto.AttachmentData;
import com.lorrovia.ios.common.Filter;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;

import java.util.HashMap;
import java.util.List;

/**
 * Mutable holder used both as the list request and as its result. Every field starts null, and
 * each setter stores the reference it is given.
 */
public class ListAttachmentsImpl implements ListAttachmentsData {

    
   
    private List<AttachmentData>    m_attachmentList;
    private AttachSpec   m_attachSpec;
    private Filter  m_filter;
    private Integer m_numRecords;
    private Boolean m_hasMoreRecords; 
    private Integer m_maxRecordCount;

    /**
     * Constructor
     */
    public ListAttachmentsImpl()
    {
        super();
    }

    /**
     * @see com.lorrovia.ios.attachments.ListAttachmentsData#getFilter()
     * @return the m_filter
     */
    public Filter getFilter() {
        return m_filter;
    }

    /**
     * @see com.lorrovia.ios.attachments.ListAttachmentsData#getAttachmentList()
     * @return the m_attachmentList
     */
    public List<AttachmentData> getAttachmentList() {
        // Returns the stored list itself, so changes made by the caller are seen by this object.
        return m_attachmentList;
    }

    /**
     * @return the m_attachSpec
     */
    public AttachSpec getAttachSpec() {
        
        return m_attachSpec;
        
    }

    /**
     * @param atchSpec the m_attachSpec to set
     */
    public void setAttachSpec(AttachSpec atchSpec) {
        m_attachSpec = atchSpec;
    }

   
    /**
     * @param filter 
     */
    public void setFilter(Filter filter)
    {
        m_filter = filter;
    }
    
    /**
     * @param resultAttachList the m_attachmentList to set
     */
    public void setAttachmentList(List<AttachmentData> resultAttachList) {
        m_attachmentList = resultAttachList;
    }

    /**
     * @see com.lorrovia.ios.attachments.ListAttachmentsData#getNumRecords()
     * @return the m_numRecords
     */
    public Integer getNumRecords() 
    {
        // May be null if never set; unboxing it into an int then throws NullPointerException.
        return m_numRecords;
    }

    /**
     * @param numRecords the m_numRecords to set
     */
    public void setNumRecords(Integer numRecords) 
    {
        m_numRecords = numRecords;
    }

    /**
     * @return the m_hasMoreRecords
     */
    public Boolean hasMoreRecords() 
    {
        // Null unless set; using it directly in a condition unboxes it and throws
        // NullPointerException when null.
        return m_hasMoreRecords;
    }

    /**
     * @param hasMore the m_hasMoreRecords to set
     */
    public void setHasMoreRecords(Boolean hasMore) 
    {
        m_hasMoreRecords = hasMore;
    }

    /**
     * @return the m_maxRecordCount
     */
    public Integer getMaxRecordCount() 
    {
        return m_maxRecordCount;
    }

    /**
     * @param maxRecords the m_maxRecordCount to set
     */
    public void setMaxRecordCount(Integer maxRecords) 
    {
        m_maxRecordCount = maxRecords;
    }
    
    
    /**
     * Format the list parameters as a parameter map string
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        HashMap<String,String> members = new HashMap<String,String>();
        
        members.put(StdParm.NumRecords.id,         (m_numRecords != null)        ? m_numRecords.toString() : null);
        members.put(StdParm.HasMoreRecords.id,     (m_hasMoreRecords != null)    ? m_hasMoreRecords.toString() : null);
        members.put(StdParm.MaxRecordCount.id,     (m_maxRecordCount != null)    ? m_maxRecordCount.toString() : null);
        members.put(StdParm.Filter.id,             (m_filter != null)            ? m_filter.toString() : null);
                
        return LoggingHelper.formatParameterMap(members);
    }
    
     
}
