package com.lorrovia.ios.jobs.report;

import com.lorrovia.ios.common.Filter;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;

import java.util.HashMap;
import java.util.List;

/**
 * Concrete implementation class representing a root report index object.
 */
public class ListReportImpl implements ListReportData
{
    private List<ReportData> m_reportList;
    private ReportData m_reportData;
    private Filter m_filter;
    private Integer m_numRecords;
    private Boolean m_hasMoreRecords;
    private Integer m_maxRecordCount;

    /**
     * Gets the filter used to restrict the list of 
     * returned report data
     * 
     * @return the filter for this list object
     */
    public Filter getFilter()
    {
        return m_filter;
    }

    /**
     * Gets the list of reports represented by this index.
     * 
     * @return a List of ReportData DTOs.
     */
    public List<ReportData> getReportList()
    {
        // The list is returned as stored, not copied, so a caller that changes it changes this
        // object's list.
        return m_reportList;
    }

    /**
     * Gets the optional report criteria
     * 
     * @return an optional report data object
     * which may be provided as additional selection 
     * criteria
     */    
    public ReportData getReportData()
    {
        return m_reportData;        
    }
    
    /**
     * Sets the optional report data criteria for this object
     * 
     * @param rd is the optional report data criteria
     */
    public void setReportData( ReportData rd )
    {
        m_reportData = rd;
    }
    
    /**
     * Sets the filter for this object
     * 
     * @param filter is the filter for the list
     */
    public void setFilter( Filter filter )
    {
        this.m_filter = filter;
    }
    
    /**
     * Sets the report list for this object
     * 
     * @param list is the ReportData list
     */
    public void setReportList( List<ReportData> list )
    {
        // The given list is kept by reference; later changes made by the caller show through
        // getReportList.
        this.m_reportList = list;
    }

    /**
     * Gets the number of records to return
     * 
     * @return an Integer indicating how many 
     * records are to be returned
     */
    public Integer getNumRecords()
    {
        // Returns the wrapper as set, so this is null when never set. Unboxing it straight into an
        // int would throw NullPointerException.
        return this.m_numRecords;
    }
    
    /**
     * Sets the number of records to return
     * @param numRecords is the number of records to return
     */
    public void setNumRecords( Integer numRecords )
    {
        this.m_numRecords = numRecords;
    }

    /**
     * Indicates that there are more records
     * given to the current query
     * 
     * @return true if there are more records to 
     * return and false otherwise.
     */
    public Boolean hasMoreRecords()
    {
        // Null when never set; using it directly in an if condition would throw
        // NullPointerException on unboxing.
        return this.m_hasMoreRecords;
    }

    /**
     * Sets flag indicating whether or not more records exist
     * @param hasMore is true if there are more records and false otherwise
     */
    public void setHasMoreRecords( Boolean hasMore )
    {
        this.m_hasMoreRecords = hasMore;
    }

    /**
     * Gets the maximum number of records that may
     * be fetched
     * 
     * @return the max number of records allowed.
     */    
    public Integer getMaxRecordCount()
    {
        return this.m_maxRecordCount;
    }

    /**
     * Sets the max record count for this object
     * @param maxRecords is the max records count
     */
    public void setMaxRecordCount( Integer maxRecords )
    {
        this.m_maxRecordCount = maxRecords;
    }

    /**
     * Provide a standard textual description of the data.
     */
    public String toString()
    {
        HashMap<String, String> members = new HashMap<String, String>();
        
        // Each member is converted to text only when non-null. A null member is stored as a null
        // value, not as the text "null".
        members.put(StdParm.NumRecords.id,
                   (this.m_numRecords != null ? this.m_numRecords.toString() : null) );
        members.put(StdParm.HasMoreRecords.id,
                    (this.m_hasMoreRecords != null ? this.m_hasMoreRecords.toString() : null));
        members.put(StdParm.MaxRecordCount.id,
                    (this.m_maxRecordCount != null ? this.m_maxRecordCount.toString() : null));
        members.put(StdParm.Filter.id,
                    (this.m_filter != null ? this.m_filter.toString() : null));
        // Only the size of the report list is logged, never its entries, so the output length does
        // not grow with the list. This key has no StdParm id and is a literal.
        members.put("numResults",
                    (this.m_reportList != null ? Integer.toString(this.m_reportList.size()) : null));

        return LoggingHelper.formatParameterMap(members);
    }    
}
