package com.lorrovia.ios.jobs.report;

import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;

import java.util.HashMap;

/**
 * The implementation of the Print Request Data Transfer Object that is used
 * in the print report services.
 */

public class PrintRequestImpl implements PrintRequest
{
    /**
     * Every field is a plain String with no validation; any value, including null or empty, is
     * stored as given.
     */
    private String m_printFileName;
    private String m_printFilePath;
    private String m_reportOwner;
    private String m_reportUser;
    /**
     * The copy count is kept as text. Nothing here parses it or checks its range, so "0", "-1" or
     * "abc" are stored unchanged.
     */
    private String m_numCopies;
    private String m_printerName;

    /**
     * Get the name of the report file to be printed.
     * 
     * @return - the name of the report file.
     */
    public String getPrintFileName()
    {
        return m_printFileName;
    }
    
    /**
     * Get the name of the path on the host machine to obtain the report.
     * 
     * @return - the path to the report.
     */
    public String getPrintFilePath()
    {
        return m_printFilePath;
    }
    /**
     * @see com.lorrovia.ios.jobs.report.PrintRequest#getReportOwner()
     */
    public String getReportOwner()
    {
        return m_reportOwner;
    }
    
    /**
     * @see com.lorrovia.ios.jobs.report.PrintRequest#getReportUser()
     */
    public String getReportUser()
    {
        return m_reportUser;
    }

    /**
     * Get the number of copies to be printed.
     * 
     * @return - the number of copies to be printed.
     */
    public String getNumCopies()
    {
        return m_numCopies;
    }
    
    /**
     * Get the printer name to send the report to.
     * 
     * @return - the printer name to send the report to
     */
    public String getPrinterName()
    {
        return m_printerName;
    }
    /**
     * Sets the name of the print report file.
     * 
     * @param printFileName - the name of the report file
     */
    public void setPrintFileName(String printFileName)
    {
        m_printFileName = printFileName;
    }

    /**
     * Sets the name of the path on the host machine to obtain the report.
     * 
     * @param printFilePath - the file path to the report.
     */
    public void setPrintFilePath(String printFilePath)
    {
        // Path and file name are stored separately. No separator is added or checked here, so
        // joining them is left to the code that reads them.
        m_printFilePath = printFilePath;
    }
    /**
     * Sets the name of the report owner.
     * 
     * @param reportOwner - the owner of the report
     */
    public void setReportOwner(String reportOwner)
    {
        m_reportOwner = reportOwner;
    }    
    
    /**
     * Sets the name of the report user.
     * 
     * @param reportUser - the user of the report
     */
    public void setReportUser(String reportUser)
    {
        m_reportUser = reportUser;
    }

    /**
     * Sets the number of copies this report will be printed.
     * 
     * @param numCopies - the print count for the report
     */
    public void setNumCopies(String numCopies)
    {
        m_numCopies = numCopies;
    }
   
    /**
     * Sets the name of the printer to send the report.
     * 
     * @param printerName - the name of the printer to send the report to
     */
    public void setPrinterName(String printerName)
    {
        m_printerName = printerName;
    }
    
    /**
     * Provide a standard textual description of the data.
     */
    public String toString()
    {
        HashMap<String, String> members = new HashMap<String, String>();
        
        
        // All six fields go into the map even when null. The map's iteration order, not the order
        // of these calls, decides the output order.
        members.put(StdParm.PrintFileName.id,
                            m_printFileName);
        members.put(StdParm.PrintFilePath.id,
                            m_printFilePath);
        members.put(StdParm.ReportOwner.id,
                            m_reportOwner);
        members.put(StdParm.ReportUser.id,
                            m_reportUser);
        members.put(StdParm.NumCopies.id,
                            m_numCopies);
        // The printer name is logged under the Printer id.
        members.put(StdParm.Printer.id,
                            m_printerName);
        
        return LoggingHelper.formatParameterMap(members);
    }    
}
