/*
 * Handles a request to distribute a report to a destination. execute reads the validated request
 * parameters, fills the held DistributeReportDataImpl with the destination type, the destination
 * and a report built from the same parameters, and asks the report service to distribute it. The
 * outcome, either the service's message or the caught exception, is kept in instance fields.
 * render turns those fields into a single REPORT node of an XML result, so execute must run first
 * on the same instance.
 */
package com.lorrovia.ios.jobs.report.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.AttributeMapReader;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.jobs.report.DistributeReportDataImpl;
import com.lorrovia.ios.jobs.report.ReportData;
import com.lorrovia.ios.jobs.report.ReportDataImpl;
import com.lorrovia.ios.jobs.report.ReportService;
import com.lorrovia.ios.jobs.report.ReportServiceFactory;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.UserNameUtil;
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

public class DistributeReport extends GenericAction implements Action 
{

	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/action/Attic/DistributeReport.java,v 1.1.2.3 2008/03/06 17:44:09 alundqvist Exp $";

	private static final Log log = LogFactory.getLog(DistributeReport.class);

	/**
	 * Retrieves information based on the request parameters and stores
	 * the information in this generic action.  The execute method should never
	 * assume to know anything about the kind of action result that will format
	 * the response.
	 *
	 * @param _request is the http servlet request
	 */
	@Override
	public void execute(HttpServletRequest _request, HttpServletResponse _response) throws Exception 
	{
		// get std parms from the request
		Map<String, String> stdParms = StdParm.getReportStdParms();

		// get all of the params from the request, subject to the std parm validations it is one of them.
		Map<String, String> paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);

		if ( log.isDebugEnabled() )
		{
			log.debug("execute(): executing request");
			String logStr =
			  LoggingHelper.formatHeader("REQUEST PARAMETERS") +
			    LoggingHelper.formatParameterMap(paramMap);
			log.debug("execute(): " + logStr);
		}

		// get request info for msid.
		String rmid = _request.getUserPrincipal().getName();

		// The caller's profile comes from the principal name; this lookup and the parameter
		// parsing above sit outside the try, so a failure here leaves execute instead of being
		// recorded for render.
		UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);

		try
		{
			
			m_distReportData.setDestinationType(paramMap.get(StdParm.DestinationType.id));
			m_distReportData.setDestination(paramMap.get(StdParm.Destination.id));
			
			AttributeMapReader attributes = new AttributeMapReader(paramMap);
			m_distReportData.setReportData(ReportDataImpl.createReportDTO(attributes));
	
			ReportService reportService = ReportServiceFactory.getReportService();
	
			// On success the service's return value becomes the message sent back; on failure this
			// assignment never happens and the catch supplies a default.
			m_message = reportService.distributeReport(m_distReportData, userProfile);
	
			if (log.isDebugEnabled())
	        {
	            log.debug("execute(): request completed; " + m_message);
	        }
		}
		catch (Exception e)
		{
            log.error(ExceptionLogFormatter.format(e));
            m_exception = e;

            // m_message is set only by the service call, so after a failure it is normally still
            // null and gets the generic failure text.
            if(m_message == null)
				m_message = "Distribution of report failed.";
            
            // render reads the report data without a null check, so when the failure came before
            // or during report creation an empty ReportDataImpl is put in place, giving a REPORT
            // node with empty or null attributes.
            if(m_distReportData.getReportData() == null)
            	m_distReportData.setReportData(new ReportDataImpl());
		}
	}

	@Override
	public void render(HttpServletRequest _request, HttpServletResponse _response) throws Exception
	{
		if ( log.isDebugEnabled() )
			log.debug("render(): rendering response");

        _response.setContentType("text/xml");

        ActionResult result = new ActionResult("DistributeReport");

        List<SimpleActionResultNode> resultNodes = new ArrayList<SimpleActionResultNode>();

        SimpleActionResultNode resultNode = new SimpleActionResultNode("REPORT");

        ReportData reportData = m_distReportData.getReportData();

    	// Only the owner goes through UserNameUtil, with an empty string when missing; file name
    	// and path are passed as stored and may be null.
    	resultNode.addAttribute(StdParm.ReportOwner.id,  reportData.getReportOwner() != null ? UserNameUtil.getDomainUserNameFromEnvOSId(reportData.getReportOwner()) : "");
    	resultNode.addAttribute(StdParm.PrintFileName.id, reportData.getPrintFileName());
    	resultNode.addAttribute(StdParm.PrintFilePath.id, reportData.getPrintFilePath());

    	resultNode.setException(m_exception);

        resultNode.setMessage(m_message);

        resultNodes.add(resultNode);

        // set the header node list
        result.setNodeList(resultNodes);

		try
		{
	        String resultXmlString = result.render();

	        PrintWriter out = _response.getWriter();

	        out.print(resultXmlString);
		}
		catch (IOException ioe)
		{
			throw new RuntimeException("DistributeReport:render(): an IOException occurred.");
		}
	}

	/**
	 * Created with the instance, so execute and render can use it without null checks; the two
	 * fields below stay null until execute sets them.
	 */
	private DistributeReportDataImpl m_distReportData = new DistributeReportDataImpl();
	private Exception m_exception;
	private String m_message;
}
