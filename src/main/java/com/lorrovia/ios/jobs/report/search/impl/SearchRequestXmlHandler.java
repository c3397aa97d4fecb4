package com.lorrovia.ios.jobs.report.search.impl;

import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.UserNameUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The SearchRequestXmlHandler class
 * A SAX Parser for Search Requests.
 */

public class SearchRequestXmlHandler
    extends DefaultHandler
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/search/impl/Attic/SearchRequestXmlHandler.java,v 1.1.4.1 2007/10/22 15:46:31 jdoe Exp $";
    
    /**
     * Null until a SEARCHREQUEST element starts. A later SEARCHREQUEST element replaces the
     * earlier request.
     */
    private SearchRequestImpl m_request;

    /**
     * Zero-arg constructor for the SearchRequestXmlHandler class.
     */
    
    public
    SearchRequestXmlHandler
        ()
    {
    }
    
    /**
     * Form a DTO from a START element.
     * <P>
     * @param _namespace    the namespace of the current element
     * @param _localName    the local name of the current element
     * @param _qualifiedName  the qualified name of the current element
     * @param _attributes   the attributes of the current element
     */

    public void 
    startElement
      (String _namespace, 
       String _localName,
       String _qualifiedName, 
       Attributes _attributes
      )
    {

         // Matches the qualified name exactly, so a prefixed name such as ns:SEARCHREQUEST is
         // ignored, as are all other elements.
         if( "SEARCHREQUEST".equals(_qualifiedName) ) {
             
             // Assigned before the setters run, so if one throws, getRequest returns this partly
             // filled request.
             m_request = new SearchRequestImpl();

             m_request.setPrintFileName(_attributes.getValue(StdParm.PrintFileName.id));
             m_request.setPrintFilePath(_attributes.getValue(StdParm.PrintFilePath.id));
             m_request.setSearchTerm(_attributes.getValue(StdParm.SearchTerm.id));
             m_request.setMaxPages(_attributes.getValue(StdParm.MaxResults.id));
             String owner = _attributes.getValue(StdParm.ReportOwner.id);
             
             // Same owner rule as getSearchRequestImplFromAttributeReader: null fails the required
             // check, empty is kept, anything else is converted.
             if (owner == null || "".equals(owner)) {
                 m_request.setReportOwner(owner);
             }
             else {            
                 String reportOwner = UserNameUtil.getEnvOSIdFromDomainId(owner);
                 m_request.setReportOwner(reportOwner);
             }
        }
    }
   
    
    /**
     * Returns the generated Request
     * 
     * @return SearchRequestImpl the generated SearchRequestImpl
     */
    
    public 
    SearchRequestImpl
        getRequest
            ()
    {
        // Null if no SEARCHREQUEST element was parsed.
        return m_request;
     }
   
}
