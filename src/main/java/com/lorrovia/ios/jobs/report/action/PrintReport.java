/*
 * Handles a print request for a stored report. execute copies the print file name and path, report
 * owner, report user, copy count and printer name from the validated request parameters into a
 * PrintRequestImpl, keeps it in m_printRequest, and passes it with the caller's profile and the
 * request headers to the report service. The service's message or the caught exception is stored,
 * and render echoes the owner, file name, path and printer back in one REPORT node of an XML
 * result next to that message or exception. render reads what execute stores, so they must be
 * called in that order on one instance.
 */
package com.lorrovia.ios.jobs.report.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.jobs.report.PrintRequest;
import com.lorrovia.ios.jobs.report.PrintRequestImpl;
import com.lorrovia.ios.jobs.report.ReportService;
import com.lorrovia.ios.jobs.report.ReportServiceFactory;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;
import com.lorrovia.rdtech.shared.util.ServletUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PrintReport extends GenericAction implements Action{

	private static final Log log = LogFactory.getLog(PrintReport.class);

	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/action/Attic/PrintReport.java,v 1.1.6.1.2.5 2009/01/26 03:11:52 mperez Exp $";


	/**
	 * @see com.lorrovia.rdtech.shared.action.Action#execute(HttpServletRequest, HttpServletResponse)
	 */
	@Override
	public void execute(HttpServletRequest _request
	                    , HttpServletResponse _response)
						throws Exception
	{
		// get std parms from the request
		Map stdParms = StdParm.getPrintReportStdParms();

		// get all of the params from the request, subject to the std parm validations it is one of them.
		Map<String, Object> paramMap = ServletUtils.getRequestParameterMap(_request
	                                                       , stdParms);
		
		if ( log.isDebugEnabled() )
		{
			log.debug("execute(): executing request");
		}

		// get request info for msid.
		String rmid = _request.getUserPrincipal().getName();

		// The profile is built from the authenticated principal's name and is passed to the
		// service together with the print request.
		UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);

		PrintRequestImpl printRequest = new PrintRequestImpl();
		printRequest.setPrintFileName((String)paramMap.get(StdParm.PrintFileName.id));
		printRequest.setPrintFilePath((String)paramMap.get(StdParm.PrintFilePath.id));
		printRequest.setReportOwner((String)paramMap.get(StdParm.ReportOwner.id));
		printRequest.setReportUser((String)paramMap.get(StdParm.ReportUser.id));
		// The copy count is handed over as the raw request string; nothing here parses or checks
		// it.
		printRequest.setNumCopies((String)paramMap.get(StdParm.NumCopies.id));
		printRequest.setPrinterName((String)paramMap.get(StdParm.Printer.id));

		// The request is stored before the service call, so render can echo its fields even when
		// printing fails.
		m_printRequest = printRequest;

		paramMap.put("user", userProfile);

		if ( log.isDebugEnabled() )
		{
					String logStr =
			  LoggingHelper.formatHeader("PRINT REQUEST DATA") +
			    m_printRequest.toString();
			log.debug("execute(): print request created" + logStr);
		}

		// grab the request header info.
		Map<String, String> headerMap = ServletUtils.getRequestHeaderMap(_request);

		/* Figure out if the client is secure or not */
		String https = _request.isSecure() ? "on" : "off";

		/* Add HTTPS="on" or HTTPS="off" into the headerMap */
		headerMap.put("HTTPS", https);

		// headerMap now holds the request headers plus an HTTPS entry set to "on" or "off" from
		// isSecure, so the service sees how the client connected as well as what to print.
		ReportService reportService = ReportServiceFactory.getReportService();

		// Only the service call is guarded; failures while reading parameters or building the
		// request above leave execute unrecorded.
		try
		{
			m_message = reportService.printReport(printRequest, userProfile, headerMap);

			if (log.isDebugEnabled())
	        {
	            log.debug("execute(): request completed; " + m_message);
	        }
		}
		catch (Exception e)
		{
            log.error(ExceptionLogFormatter.format(e));
            m_exception = e;
		}
	}

	/**
	 * @see com.lorrovia.rdtech.shared.action.Action#render(HttpServletRequest, HttpServletResponse)
	 */
	@Override
	public void render(HttpServletRequest _request
	                   , HttpServletResponse _response)
						throws Exception
	{
		if (log.isDebugEnabled())
		{
			log.debug("render(): rendering response");
		}

		_response.setContentType("text/xml");

		ActionResult result = new ActionResult("PrintReport");

		List<SimpleActionResultNode> resultNodes = new ArrayList<SimpleActionResultNode>();

		// build a new report header node from info in report
		SimpleActionResultNode resultNode = new SimpleActionResultNode("REPORT");
		resultNode.addAttribute(StdParm.ReportOwner.id, m_printRequest.getReportOwner());
		resultNode.addAttribute(StdParm.PrintFileName.id, m_printRequest.getPrintFileName());
		resultNode.addAttribute(StdParm.PrintFilePath.id, m_printRequest.getPrintFilePath());
        resultNode.addAttribute(StdParm.Printer.id, m_printRequest.getPrinterName());
		// On success the exception stays null; when the service threw, the message stays null, so
		// exactly one of the two is normally filled.
		resultNode.setException(m_exception);

		resultNode.setMessage(m_message);

		// Add the child node to the node list.
		resultNodes.add(resultNode);

		// set the header node list
		result.setNodeList(resultNodes);

		try
		{
			String resultXmlString = result.render();

			PrintWriter out = _response.getWriter();

			out.print(resultXmlString);
		}
		catch (IOException ie)
		{
			// A failure writing the response is rethrown unchecked with the IOException kept as
			// its cause.
			throw new RuntimeException("IOException caught in PrintReport.render", ie);
		}
	}

	/** return the reports */
	PrintRequest m_printRequest;

	/**
	 * Null until the service call fails; set together with the error log entry in execute.
	 */
	Exception m_exception;

	/**
	 * Holds whatever text the service returned; render passes it on unchanged.
	 */
	String m_message;
}
