package com.lorrovia.ios.jobs.report;

import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.UserNameUtil;

import java.io.File;

import javax.servlet.http.HttpServletResponse;

/**
 * Abstract class which should be extended to obtain the impl 
 * for handling different types of report files and access
 * RM data in the appropriate delivery mode.  Once the data accessed,
 * the streamReport method will be called to write the 
 * report data to the response.
 */
public abstract class ReportFileData
{
    /**
     * These are set through the public setters before a report file is generated. Subclasses read
     * them for the RM lookup and the bldxffiles run.
     */
    private String m_envOSId;
    private String m_domainId;
    private String m_rmid;
    
    /**
     * Adds any http headers to the response that are required for 
     * returning this type of report.
     * @param _response The response to add the headers.
     */
    public abstract void addHttpResponseHeaders(HttpServletResponse _response,ShowReportData _report);
    
    /**
     * Streams the data for the report to the response.
     * @param _response The response used to stream the report.
     */
    public abstract void streamReport(HttpServletResponse _response,ShowReportData _report);
    
    /**
     * Called to generate a file to be used for delivering the 
     * report.  Cached reports may not require the generation of this
     * file.  If a null is passed in as _report, then a null should be returned.
     * @param _report The ShowReportData containing the parameters for the report processing.
     * @return A file encapsulating the data for the report.
     */
    public abstract File generateReportFile(ShowReportData _report);

    protected String getEnvOSId() {return this.m_envOSId;}
    protected String getDomainId() {return this.m_domainId;}
    protected String getRmid() {return this.m_rmid;};

    public void setEnvOSId(String envOSId) { this.m_envOSId = envOSId; }
    public void setDomainId(String domainId) { this.m_domainId = domainId; }
    public void setRmid(String rmid) { this.m_rmid = rmid; }

    /**
     * Returns the starting xml that precedes the 
     * report contents when the report is returned
     * as XML.
     */
    protected String getLeadingXml(ReportData _report)
    {
        // The root is just ACTION
        StringBuffer xml = new StringBuffer();
        // Opens ACTION and REPORT and leaves both open for the report contents. getTrailingXml
        // closes them, so the two methods must change together. Attribute values are XML-escaped,
        // and a null value gives an empty attribute rather than being left out.
        xml.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
        xml.append("<ACTION actionName=\"").append("ShowReport").append("\">\n");
        
        // Create the report with each of the attributes
        xml.append("<REPORT ");
        
        xml.append(StdParm.ReportOwner.id +"=\"");
        String owner = "";
        if (_report.getReportOwner() != null)
        {
            // Remove the envOSId if necessary, and then escape it
            owner = XmlUtil.getEscapedXmlString(UserNameUtil.
                        getDomainUserNameFromEnvOSId(_report.getReportOwner()));
        }
        xml.append(owner);
        xml.append("\" ");
        
        
        xml.append(StdParm.PrintFileName.id +"=\"");
        xml.append(_report.getPrintFileName() != null ? 
                        XmlUtil.getEscapedXmlString(_report.getPrintFileName()) : "");
        xml.append("\" ");

        xml.append(StdParm.PrintFilePath.id +"=\"");
        xml.append(_report.getPrintFilePath() != null ? 
                        XmlUtil.getEscapedXmlString(_report.getPrintFilePath()) : "");
        xml.append("\" ");

        xml.append("status=\"pass\"");
        xml.append(">\n");

        return xml.toString();

    }
    
    /**
     * Returns the ending xml that follows the
     * report contents when the report is returned
     * as XML.
     */
    protected String getTrailingXml()
    {
        // Closes REPORT and then ACTION, the reverse of the order in which getLeadingXml opened
        // them. No newline follows the last tag.
        StringBuffer xml = new StringBuffer();
        xml.append("</REPORT>\n");
        xml.append("</ACTION>");

        return xml.toString();

    }
}  // end of ReportFileData abstract class
