package com.lorrovia.ios.jobs.report;

/**
 * Contains information about the print request such as the print file name,
 * its path, the number of printer copies, the destination printer, user
 * and report owner to whom the report was sent
 */
public interface PrintRequest
{
    /**
     * Get the file name of the report.
     * 
     * @return - the file name of the report
     */
    public String getPrintFileName();
    
    /**
     * Get the file path of the report.
     * 
     * @return - the file path of the report
     */
    public String getPrintFilePath();
    
    /**
     * Get the report owner.
     * 
     * @return - the report owner
     */
    public String getReportOwner();

    /**
     * Get the report user.
     * 
     * @return - the report user
     */
    public String getReportUser();
    
    /**
     * Get the number of copies for the report to be printed.
     * 
     * @return - the number of copies for the report to be printed
     */
    public String getNumCopies();

    /**
     * Get the printer name to send the report to.
     * 
     * @return - the name of the printer to send the report to.
     */
    public String getPrinterName();    
}
