package com.lorrovia.ios.jobs.report;

import com.lorrovia.ios.common.Filter;

import java.util.List;

/**
 * Contains information regarding a list of reports
 */
public interface ListReportData
{
    /**
     * Gets the filter used to restrict the list of 
     * returned report data
     * 
     * @return the filter for this list object
     */
    public Filter getFilter();
    
    /**
     * Gets the list of reports
     * 
     * @return a List of reports matching the 
     * criteria of the getFilter() method.
     */
    public List<ReportData> getReportList(); 
    
    /**
     * Gets the optional report criteria
     * 
     * @return an optional report data object
     * which may be provided as additional selection 
     * criteira
     */
    public ReportData getReportData();
    
    /**
     * Gets the number of records to return
     * 
     * @return an Integer indicating how many 
     * records are to be returned
     */
    public Integer getNumRecords();
    
    /**
     * Indicates that there are more records
     * given to the current query
     * 
     * @return true if there are more records to 
     * return and false otherwise.
     */
    public Boolean hasMoreRecords();
    
    /**
     * Gets the maximum number of records that may
     * be fetched
     * 
     * @return the max number of records allowed.
     */
    public Integer getMaxRecordCount();
}
