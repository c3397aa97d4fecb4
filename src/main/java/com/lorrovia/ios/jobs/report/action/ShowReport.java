/*
 * Streams a stored report back to the client, or answers with an XML error document when it
 * cannot. execute reads the standard show-report parameters and converts the type, layout,
 * delivery type, page range, owner and flags into a ShowReportDataImpl. It passes that object,
 * with the caller's user profile, to the report service, whose result replaces the request data in
 * m_report. Any exception inside that work is caught and kept in m_exception along with a message,
 * so execute ends normally and render decides the response. render streams m_report when nothing
 * failed; otherwise, or when streaming fails, renderException writes a ShowReport XML node echoing
 * the requested file path, name, owner, type and layout.
 */
package com.lorrovia.ios.jobs.report.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.jobs.report.ReportService;
import com.lorrovia.ios.jobs.report.ReportServiceFactory;
import com.lorrovia.ios.jobs.report.ShowReportData;
import com.lorrovia.ios.jobs.report.ShowReportDataImpl;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.UserNameUtil;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;
import com.lorrovia.rdtech.shared.util.ServletUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 ***************************************************************************
 *
 *  ShowReport
 *  
 ***************************************************************************
 */
public class ShowReport
    extends GenericAction
    implements Action
{

    ///////////////////////////////////////////////////////////////////////////
    ///
    ///     constants
    ///
    ///////////////////////////////////////////////////////////////////////////

    private final static Log log = LogFactory.getLog(ShowReport.class);
    public final static String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/action/Attic/ShowReport.java,v 1.1.6.1.2.12 2007/06/26 17:20:51 devone Exp $";

    ///////////////////////////////////////////////////////////////////////////
    ///
    ///     member data
    ///
    ///////////////////////////////////////////////////////////////////////////

    private ShowReportData m_report = null;
    /**
     * Set by execute or render when a step fails; when it is non-null, render skips streaming and
     * writes the XML error instead.
     */
    private Exception m_exception;
    /**
     * Text placed on the XML error node beside the exception.
     */
    private String m_message;
    

    ///////////////////////////////////////////////////////////////////////////
    ///
    ///     execute()
    ///
    ///////////////////////////////////////////////////////////////////////////

    public void execute(
            HttpServletRequest _request,
            HttpServletResponse _response
            )
        throws Exception
    {
        // get std report parameters from the request
        Map<String, String> stdParms = StdParm.getShowReportStdParms();
        // Parameters are read against the standard show-report parameter set, and each value below
        // is looked up by its StdParm id.
        Map<String, String> paramMap =
            ServletUtils.getRequestParameterMap(_request, stdParms);

        // log parameters, if debugging
        if (log.isDebugEnabled())
        {
            log.debug("execute(): executing request");

            String logStr =
                LoggingHelper.formatHeader("REQUEST PARAMETERS")
                + LoggingHelper.formatParameterMap(paramMap);
            log.debug("execute(): " + logStr);
        }
      
        // get the userprofile to which this report is to be shown
        String rmid = _request.getUserPrincipal().getName();
        // This step is outside the try block, so a missing principal or a profile failure is not
        // turned into an XML error but leaves execute.
        UserProfile userProfile
            = AgentContainerFactory.getInstance().createUserProfile(rmid);

        // A blank report object is in place before anything can fail, so renderException always
        // has an object to read attributes from, even if the first parameter is bad.
        m_report = new ShowReportDataImpl();

        // wrap in a try/catch block
        try {
            ShowReportDataImpl reportData = new ShowReportDataImpl();

            // save off secure setting from client
            reportData.setSecure(_request.isSecure());

            // Type, layout and delivery type are mapped from their raw strings by the StdConst
            // getValue lookups.
            reportData.setReportType(
                    StdConst.ReportType.getValue(
                        paramMap.get(StdParm.ReportType.id)));
            reportData.setLawsonPrtFilePath(
                    paramMap.get(StdParm.PrintFilePath.id));
            reportData.setPrtFileName(
                    paramMap.get(StdParm.PrintFileName.id));
            reportData.setLayout(
                    StdConst.ReportLayout.getValue(
                        paramMap.get(StdParm.ReportLayout.id)));
            reportData.setDeliveryType(
                    StdConst.ReportDeliveryType.getValue(
                        paramMap.get(StdParm.DeliveryType.id)));

            // optional boolean string
            String param = paramMap.get(StdParm.IncludeParameters.id);
            // An absent parameter gives null, so the service can tell "not given" from false;
            // Boolean.valueOf gives true only for "true" in any letter case, so "yes" becomes
            // false.
            reportData.setIncludeParameters(
                (param != null) ? Boolean.valueOf(param) : null);
            
            try
            {
                // read and set the start page parameter, if defined
                param = paramMap.get(StdParm.StartPage.id);
                // Example: startPage=3 sets 3, no parameter sets null, and startPage=abc throws
                // NumberFormatException.
                reportData.setStartPage(
                    (param != null) ? Integer.valueOf(Integer.parseInt(param))
                            : null);
            }

            catch (NumberFormatException nf)
            {
                // The parameter id and raw value go into the IllegalValueException; because it is
                // thrown inside the outer try, the outer catch records it and render reports it as
                // XML.
                throw new IllegalValueException(
                        StdParm.StartPage.id, 
                        param, 
                        "ShowReport:execute(): Invalid value for "
                     +  StdParm.StartPage.id + ".",
                     nf);
            }

            try
            {
                // read and set the number of pages parameter, if defined
                param = paramMap.get(StdParm.NumberPages.id);
                // Handled the same way as the start page: absent gives null, and a non-integer
                // gives an IllegalValueException naming the bad value.
                reportData.setNumPages(
                    (param != null) ? Integer.valueOf(Integer.parseInt(param))
                            : null);
            }
            catch (NumberFormatException nf)
            {
                throw new IllegalValueException(
                        StdParm.NumberPages.id, 
                        param, 
                        "ShowReport:execute(): Invalid value for "
                        + StdParm.NumberPages.id + ".",
                        nf);
            }

            String reportOwner =
                paramMap.get(StdParm.ReportOwner.id);
            // The owner arrives as a domain id and is stored as the environment OS id; an absent
            // owner becomes an empty string rather than null.
            reportOwner = 
                reportOwner != null ? 
                UserNameUtil.getEnvOSIdFromDomainId(reportOwner) :
                "";
            // With the owner set, the request data is complete and is saved to m_report before the
            // service call, so if showReport throws, the error XML still echoes the requested
            // path, name and owner.
            reportData.setOwner(reportOwner);


            // save off the created report data
            m_report = reportData;

            // get the report service
            ReportService reportService =
                ReportServiceFactory.getReportService();
            // call ReportService show method to get report data to render 

            m_report = reportService.showReport(reportData, userProfile);

            // log result, if debugging
            if (log.isDebugEnabled())
            {
                log.debug("execute(): request completed");

                // m_report now holds what showReport returned; a null result is logged as the text
                // null.
                String logStr =
                    LoggingHelper.formatHeader("SHOW REPORT DATA")
                    + ((m_report != null) ? m_report.toString() : null);
                log.debug("execute(): " + logStr);
            }
        }
        // catch exception so that we can render an xml response
        catch (Exception e)
        {
            // Catching every Exception here keeps execute from throwing on bad parameters or
            // service failures, so the client gets an XML error document instead of a servlet
            // error.
            log.error(ExceptionLogFormatter.format(e));
            m_exception = e;
            m_message = "Exception occurred while trying to show report.";
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    ///
    ///     render()
    ///
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Stream the report to the client
     */
    public void render(
            HttpServletRequest _request,
            HttpServletResponse _response
            )
        throws Exception
    {
        if (log.isDebugEnabled())
            log.debug("render(): rendering response");

        // if no exception reported while getting report from ReportService
        if (m_exception == null)
        {
            try
            {
                if (log.isDebugEnabled())
                    log.debug("render(): streaming report");

                // Content type and headers are set before the body is written, because headers
                // cannot change once the response is committed.
                _response.setContentType(m_report.getContentType());

                m_report.addHttpResponseHeaders(_response);
                // streamReport writes the report body directly to the response.
                m_report.streamReport(_response);
            }
            catch (Exception e)
            {
                if (log.isErrorEnabled())
                    log.error(
                        "ShowReport:render(): "
                        + "Exception caught while streaming report.",
                        e);

                // The streaming failure replaces the earlier null state so renderException
                // describes it; part of the report may already have been sent by then.
                m_exception = e;
                m_message = "ShowReport:render(): Exception occurred.";
                renderException(_response);
            }
        }
        // else there was an exception
        else
        {
            // execute recorded a failure, so no report is streamed and only the XML error is
            // written.
            renderException(_response);
        }

    }

    /**
     * Render xml response with exception data
     */
    private void renderException(HttpServletResponse response)
    {
        if (log.isDebugEnabled())
            log.debug("renderException(): rendering exception");

        // Under the servlet API this has no effect if streaming already committed the response,
        // which can happen on the fallback path from render.
        response.setContentType("text/xml");
 
        ActionResult result = new ActionResult("ShowReport");
        // A single REPORT node is the only entry in the list.
        List<SimpleActionResultNode> resultNodes =
            new ArrayList<SimpleActionResultNode>();
 
        SimpleActionResultNode resultNode =
            new SimpleActionResultNode("REPORT");
        resultNode.addAttribute(
                StdParm.PrintFilePath.id,
                m_report.getLawsonPrtFilePath());
        resultNode.addAttribute(
                StdParm.PrintFileName.id,
                m_report.getPrtFileName());
        // The owner was stored as an environment OS id in execute and is converted back to the
        // domain user name for the client; a null owner gives a null attribute.
        resultNode.addAttribute(
                StdParm.ReportOwner.id,
                (m_report.getOwner() != null) ?
                UserNameUtil.getDomainUserNameFromEnvOSId(m_report.getOwner()) : null);
        // Type and layout are written in their toString form, or as null when they were not set.
        resultNode.addAttribute(
                StdParm.ReportType.id,
                (m_report.getReportType() != null) ?
                m_report.getReportType().toString() : null);
        resultNode.addAttribute(
                StdParm.ReportLayout.id,
                (m_report.getLayout() != null) ?
                m_report.getLayout().toString() : null);
        resultNode.setException(m_exception);
        resultNode.setMessage(m_message);

        resultNodes.add(resultNode);
        result.setNodeList(resultNodes);

        String resultXmlString = null;
        // getWriter throws IllegalStateException when streaming in render already called
        // getOutputStream on this response; the second catch handles that case.
        try
        {
            resultXmlString = result.render();
            PrintWriter out = response.getWriter();
            out.print(resultXmlString);
        }
        catch (IOException ie)
        {
            // Other write failures are rethrown unchecked, with the IOException as the cause.
            throw new RuntimeException(
                    "ShowReport:renderExceptionNode(): IOException caught.",
                    ie);
        }
        catch (IllegalStateException is)
        {
            if (log.isErrorEnabled())
            {
                log.error("renderException(): An error occurred while "
                      + "sending the report.", is);
            }
            //resend the exception info
            byte[] resultBytes = resultXmlString.getBytes();
            try
            {
                if (log.isDebugEnabled())
                {
                    log.debug("renderException(): getWriter() failed, " +
                              "attempting to getOutputStream() to send " +
                              "exception");
                }
                // Falls back to the output stream, which the servlet API still allows after
                // getOutputStream was used, and writes the same XML as bytes in the platform
                // default charset.
                OutputStream outStream = response.getOutputStream();
                BufferedOutputStream out =
                    new BufferedOutputStream(outStream);
                out.write(resultBytes, 0, resultBytes.length);
                // flush pushes the buffered bytes out before the streams are closed, and closing
                // ends the response.
                out.flush();
                if (out != null)
                {
                    out.close();
                }
                if (outStream != null)
                {
                    outStream.close();
                }
            }
            catch (IOException io)
            {
                // can't send exception xml, so just log it
                log.error("renderException(): couldn't send response", io);
            }
        }
    }

}
