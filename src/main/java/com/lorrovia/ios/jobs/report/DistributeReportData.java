package com.lorrovia.ios.jobs.report;

/**
 * Contains information about the report data to distribute, destination type of report 
 * and destination to send the report to.
 */
public interface DistributeReportData
{  
    
    /**
     * Get the destination type
     * @return - the destination type
     */
    public String getDestinationType();  
    
    
    /**
     * Get the destination to distribution to
     * @return - the destination to distribute the report
     */
    public String getDestination();
    
    /**
     * Get the data for the report
     * @return - the report data
     */
    public ReportData getReportData(); 
}
