/*
 * Turns an HTTP search request into a SearchRequestImpl and answers with a small XML result.
 * execute builds the request in one of two ways: for a text/xml body it parses the XML with
 * SearchRequestXmlHandler, and for any other content type it reads form parameters through
 * AttributeMapReader. It then stamps the request with the caller's principal name as the rmid. A
 * missing required parameter is caught, logged and kept in m_exception instead of being thrown.
 * render reads that field afterwards, so it relies on execute having run first on the same
 * instance, and writes a SEARCHREPORT document whose SEARCH node carries the exception if one was
 * kept.
 */
package com.lorrovia.ios.jobs.report.action;

import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.AttributeMapReader;
import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResult;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.jobs.report.ReportServiceFactory;
import com.lorrovia.ios.jobs.report.search.impl.SearchRequestImpl;
import com.lorrovia.ios.jobs.report.search.impl.SearchRequestXmlHandler;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;
import com.lorrovia.rdtech.shared.util.ServletUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 ***************************************************************************
 *
 *  SearchReport
 *  
 ***************************************************************************
 */
public class SearchReport
    extends GenericAction
    implements Action
{

    ///////////////////////////////////////////////////////////////////////////
    ///
    ///     constants
    ///
    ///////////////////////////////////////////////////////////////////////////

    private final static Log log = LogFactory.getLog(SearchReport.class);
    public final static String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/action/Attic/SearchReport.java,v 1.1.2.7 2008/10/21 15:12:44 devone Exp $";

    ///////////////////////////////////////////////////////////////////////////
    ///
    ///     member data
    ///
    ///////////////////////////////////////////////////////////////////////////
    
    SearchRequestImpl m_searchRequest;
    /**
     * Set only when execute catches a RequiredParameterMissingException; while it is null, render
     * emits a SEARCH node with no exception.
     */
    Exception m_exception;
    String m_message;
    
    
    ///////////////////////////////////////////////////////////////////////////
    ///
    ///     execute()
    ///
    ///////////////////////////////////////////////////////////////////////////

    /**
     *  Create a SearchRequestImpl from an http request and set the
     *  requesting user's rmid on it.
     */
    public void execute(
            HttpServletRequest _request,
            HttpServletResponse _response
            ) throws Exception
    {
        // Find out if the expected XML is in the request
        String contentType = _request.getContentType();

        try
        {

            // A null content type goes to the form-parameter branch, and so does a type such as
            // application/xml, because only the text/xml prefix is matched; text/xml;charset=UTF-8
            // still matches.
            if (contentType != null &&
                contentType.startsWith("text/xml")){
                // build a SearchRequestImpl from this XML
                SearchRequestXmlHandler handler = new SearchRequestXmlHandler();
                XmlUtil.parseXml(_request, handler);
                // The handler holds the request it assembled while the body was parsed.
                m_searchRequest = handler.getRequest();
            }
            else
            {   // no xml here; the request was sent as form parameters

                Map<String, String> paramMap = ServletUtils.getRequestParameterMap(_request);
                // create AttributeMap from request parameter values
                AttributeMapReader attributes = new AttributeMapReader(paramMap);

                // create SearchRequestImpl from AttributeMapReader
                m_searchRequest = SearchRequestImpl.getSearchRequestImplFromAttributeReader(attributes);

            }


        }
        catch (RequiredParameterMissingException e)
        {
            log.error(ExceptionLogFormatter.format(e));
            m_exception = e;
            // Returning here skips the rmid and profile steps below, which need a built request;
            // exceptions of other types are not caught and leave execute.
            return;
        }

        // Requires an authenticated request: the principal's name is used as the rmid.
        String rmid = _request.getUserPrincipal().getName();
        m_searchRequest.setRmid(rmid);

        // Runs only when a request was built; the profile and the report service it obtains are
        // not stored on this action.
        AgentContainerFactory.getInstance().createUserProfile(rmid);
        ReportServiceFactory.getReportService();

    }


    ///////////////////////////////////////////////////////////////////////////
    ///
    ///     render()
    ///
    ///////////////////////////////////////////////////////////////////////////

        /**
         *  Render the search result as xml.
         */
        public void render(
                              HttpServletRequest _request,
                              HttpServletResponse _response
                              ) throws Exception
        {

        _response.setContentType("text/xml");
        // create the main result node
        SimpleActionResult result = new SimpleActionResult("SEARCHREPORT");

        SimpleActionResultNode resultNode = new SimpleActionResultNode("SEARCH");
        // Only the missing-parameter case reaches this branch; after a successful execute the node
        // carries no exception.
        if (m_exception != null)
            {
                resultNode.setException(m_exception);
            }
            result.setResultNode(resultNode);

        try 
        {
            // An IOException from rendering or from getWriter is rethrown unchecked below, with
            // the cause attached.
            String resultXmlString = result.render();
            PrintWriter out = _response.getWriter();
            out.print(resultXmlString);
        } 
        catch (IOException ie) 
        {
            throw new RuntimeException("IOException caught in SearchReport.render", ie);
        }
    }


}
