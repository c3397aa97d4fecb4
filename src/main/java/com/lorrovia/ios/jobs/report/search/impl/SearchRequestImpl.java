package com.lorrovia.ios.jobs.report.search.impl;

import com.lorrovia.ios.common.AttributeReader;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.jobs.report.search.ReportSearchRequest;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.UserNameUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <P>
 * The SearchRequestImpl class provides a concrete implementation
 * of the interface ReportSearchRequest.
 * 
 */

public class 
SearchRequestImpl
    implements ReportSearchRequest
{
     
    private String m_printFileName;            //PrintFileName context field
    private String m_printFilePath;            //PrintFilePath context field
    private String m_reportOwner;              //ReportOwner context field
    /**
     * Stays null when no MaxResults value was supplied; getMaxResults returns that null as is.
     */
    private Integer m_maxPages;                //MaxPages parameter element

    private String m_searchTerm;               //searchTerm parameter element
    /**
     * Unlike the other string fields, the rmid has no required-parameter check, and nothing in the
     * factory or the SAX handler sets it.
     */
    private String m_rmid;
    
    /**
     * Zero-arg constructor for the SearchRequestImpl class.
     */
    
    public 
    SearchRequestImpl
        ()
    {
    }
    
    // -------------------------------------------------------------------------
    // Access methods for retrieving certain properties of this object.
    // -------------------------------------------------------------------------

    /**
     * Getter method for the print file name.
     * <P>
     * @return the print file name
     */
    
    public String 
    getPrintFileName
        ()
    {
        return m_printFileName;
    }

    /**
     * Getter method for the print file path.
     * <P>
     * @return the print file path
     */
    
    public String 
    getPrintFilePath
        ()
    {
        return m_printFilePath;
    }

    /**
     * Getter method for the report owner.
     * <P>
     * @return the report owner
     */
    
    public String 
    getReportOwner
        ()
    {
        return m_reportOwner;
    }

    /**
     * Getter method for the search term.
     * <P>
     * @return the search term.
     */
    
    public String 
    getSearchTerm
        ()
    {
        return m_searchTerm;
    }

    /**
     * Getter method for the number of pages to be indexed.
     * <P>
     * @return the number of pages to be indexed.
     */
    
    public Integer getMaxResults
        ()
    {
        return m_maxPages;
    }

    /**
     * Getter method for the rmid.
     * <P>
     * @return the rmid
     */
    
    public String getRmid
    ()
{
    return m_rmid;
}

    // -------------------------------------------------------------------------
    // Methods for manipulating this object.
    // -------------------------------------------------------------------------

    /**
     * Sets the print file name for this object.
     * <P>
     * @param printFileName the print file name to set for this object
     * @exception RequiredParameterMissingException is thrown if printFileName
     *            is null
     */
    
    public void 
    setPrintFileName
        ( String printFileName )
    {
        checkRequiredParameter(StdParm.PrintFileName, printFileName);
        m_printFileName = printFileName;
    }

    /**
     * Sets the print file path for this object.
     * <P>
     * @param printFilePath the print file path to set for this object
     * @exception RequiredParameterMissingException is thrown if printFilePath
     *            is null
     */
    
    public void 
    setPrintFilePath
        (String printFilePath)
    {
        checkRequiredParameter(StdParm.PrintFilePath, printFilePath);
        m_printFilePath = printFilePath;
    }

    /**
     * Sets the report owner for this object.
     * <P>
     * @param reportOwner the report owner to set for this object
     * @exception RequiredParameterMissingException is thrown if reportOwner
     *            is null
     */
    
    public void 
    setReportOwner
        ( String reportOwner )
    {
        checkRequiredParameter(StdParm.ReportOwner, reportOwner);
        m_reportOwner = reportOwner;
    }

    
    /**
     * Sets the search term for this object.
     * <P>
     * @param searchTerm the search term to set for this object
     * @exception RequiredParameterMissingException is thrown if searchTerm
     *            is null.
     */
    
    public void 
    setSearchTerm
        (String searchTerm)
    {
        checkRequiredParameter(StdParm.SearchTerm, searchTerm);
        m_searchTerm = searchTerm;
    }

    /**
     * Sets the limit for the number of pages to index.
     * <P>
     * If this method is not called, or is called with a null arg, then
     * m_maxPages will be null.
     * 
     * @param maxPages the maximum number of pages to index
     */
    
    public void
    setMaxPages
        (String maxPages)

    {
        // Null leaves the limit null. Other text is parsed as a decimal int, so "25" becomes 25,
        // while "ten" or "" throws NumberFormatException.
        m_maxPages = maxPages == null ? null : new Integer(maxPages);
    }
    
    public void setRmid(String rmid) {
        if (rmid == null) {
            // Null is reported here as a NullPointerException, not a
            // RequiredParameterMissingException, so callers catching only the latter will not see
            // it.
            throw new NullPointerException("rmid is null");
        }
        m_rmid = rmid;
    }
    
    /**
     * Checks whether the value of a required parameter is missing.  If the
     * value is null, a RequiredParameterMissingException is thrown.
     * <P>
     * @param parm Parameter to be checked
     * @param value Parameter value to be checked
     * @exception RequiredParameterMissingException if value is null.
     */

    private void 
    checkRequiredParameter
        ( StdParm   parm,
          String    value
        )
    {
        // Only null is rejected. An empty string passes and is stored. The exception carries
        // parm.id both as the parameter name and in the message "<id> is required".
        if (value == null) {
            throw 
                new RequiredParameterMissingException(
                        parm.id, 
                        parm.id + " is required"
                      );
        }
    }

    private static final Log log = LogFactory.getLog(SearchRequestImpl.class);
    
    /* -------------------------------------------------------------------------
     * Static methods for use in manipulating the SearchRequestImpl
     * class.
     * -----------------------------------------------------------------------*/
    
    /**
     * Returns a SearchRequestImpl created from an AttributeReader.
     * <P>
     * @param _attributes an AttributeReader containing the member variables
     * @return a SearchRequestImpl
     */

    public static SearchRequestImpl
    getSearchRequestImplFromAttributeReader
        ( AttributeReader _attributes )
    {
        // The setters run in this order, so the first null among print file name, print file path
        // and search term decides which parameter the exception names.
        SearchRequestImpl request = new SearchRequestImpl();
    
        request.setPrintFileName(_attributes.getString(StdParm.PrintFileName.id));
        request.setPrintFilePath(_attributes.getString(StdParm.PrintFilePath.id));
        request.setSearchTerm(_attributes.getString(StdParm.SearchTerm.id));
        // The MaxResults attribute feeds setMaxPages. If it is absent, the page limit stays null.
        request.setMaxPages(_attributes.getString(StdParm.MaxResults.id));
        
        String owner = _attributes.getString(StdParm.ReportOwner
                                                           .id);
        
        // Null or empty owners skip the domain-to-OS id conversion. Null then fails
        // setReportOwner's required check, and an empty string is stored unchanged.
        if (owner == null || "".equals(owner)) {
            request.setReportOwner(owner);
        }
        else {          
            // The stored owner is the converted id, not the raw attribute. If the conversion
            // yields null, setReportOwner throws.
            String reportOwner = UserNameUtil.getEnvOSIdFromDomainId(owner);
            request.setReportOwner(reportOwner);
        }

        return request;
    }

}
