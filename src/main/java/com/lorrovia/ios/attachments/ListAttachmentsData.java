/*
 * Read-only view of a list-attachments request or result: the matched attachments, the spec and
 * filter used, and the record-count paging values.
 */
package com.lorrovia.ios.attachments;

import com.lorrovia.ios.attachments.impl.dto.AttachSpec;
import com.lorrovia.ios.attachments.impl.dto.AttachmentData;
import com.lorrovia.ios.common.Filter;

import java.util.List;

public interface ListAttachmentsData 
{
  
   List<AttachmentData> getAttachmentList();
   AttachSpec getAttachSpec();
   Filter getFilter();
   Integer getNumRecords();
   Boolean hasMoreRecords();
   Integer getMaxRecordCount();      
   
}
