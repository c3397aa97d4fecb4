package com.lorrovia.ios.jobs.report.search;

/**
 * IndexableHtmlDocument joins print file path and name with the platform separator, so the path
 * needs no trailing separator and the name no directory part.
 */
public interface ReportSearchRequest {

    /**
     * getReportOwner (OwnerID) to get owner information
     * 
     * @return String
     */
    public String getReportOwner();

    /**
     * getPrintFileName to identify report
     * 
     * @return String
     */
    public String getPrintFileName();

    /**
     * getRmid
     * 
     * @return String
     */
    public String getRmid();

    /**
     * getMaxResults used for sorting, could be replaced with sort field.
     * 
     * @return Integer
     */
    public Integer getMaxResults();

    /**
     * getSearchTerm to be used for report search.
     * 
     * @return String
     */
    public String getSearchTerm();

    /**
     * getPrintFilePath to identify report
     * 
     * @return String
     */
    public String getPrintFilePath();
}
