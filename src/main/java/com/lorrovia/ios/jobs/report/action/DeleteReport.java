package com.lorrovia.ios.jobs.report.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.jobs.report.ReportData;
import com.lorrovia.ios.jobs.report.ReportDataImpl;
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

/**
 * Deletes one report named by the ReportOwner, PrintFileName and PrintFilePath parameters. execute
 * stores the outcome on this instance and render writes it as XML, so both must run on the same
 * instance in that order.
 */
public class DeleteReport extends GenericAction implements Action{

	private static final Log log = LogFactory.getLog(DeleteReport.class);

	public DeleteReport()
	{
		super();
	}

	/**
	 * Retrieves information based on the request parameters and stores
	 * the information in this generic action.  The execute method should never
	 * assume to know anything about the kind of action result that will format
	 * the response.
	 *
	 * @param _request is the http servlet request
	 */
	@Override
	public void execute(HttpServletRequest _request
	                    , HttpServletResponse _response)
						throws Exception
	{
		// get std parms from the request
		Map stdParms = StdParm.getReportStdParms();

		// get all of the params from the request, subject to the std parm validations it is one of them.
		Map paramMap = ServletUtils.getRequestParameterMap(_request
	                                                       , stdParms);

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

		// Deletion runs under the caller's profile, keyed by the principal name, so the request
		// must be authenticated or the principal lookup above returns null.
		UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);

		ReportDataImpl reportData = new ReportDataImpl();
		reportData.setReportOwner((String)paramMap.get(StdParm.ReportOwner.id));
		reportData.setPrintFileName((String)paramMap.get(StdParm.PrintFileName.id));
		reportData.setPrintFilePath((String)paramMap.get(StdParm.PrintFilePath.id));

		InstanceWrapper instanceWrapper = new InstanceWrapper();
		instanceWrapper.reportData = reportData;

		// Replaced on every execute; it holds exactly one wrapper here, but render handles any
		// number.
		m_reports = new ArrayList<InstanceWrapper>();
		m_reports.add(instanceWrapper);

		/* Figure out if the client is secure or not */
		String https = _request.isSecure() ? "on" : "off";

		ReportService reportService = ReportServiceFactory.getReportService();

		for (InstanceWrapper currentInstance : m_reports)
		{
			// Each report is tried on its own so one failure still leaves a result node for
			// render.
			try
			{
				currentInstance.message = reportService.deleteReport(currentInstance.reportData, userProfile);

				if (log.isDebugEnabled())
				{
					log.debug("execute(): request completed; " + currentInstance.message);
				}
			}
			catch (Exception e)
			{
				log.error(ExceptionLogFormatter.format(e));
				// Stored rather than rethrown; message stays null and render returns the exception
				// in the REPORT node.
				currentInstance.exception = e;
			}
		}
	}

	/*
	 * Renders the response back to the http response
	 *
	 * @param _request is the http servlet request object
	 * @param _response is the http servlet response object
	 *
	 * @exception Exception is thrown if something happens
	 */
	@Override
	public void render(HttpServletRequest _request
	                   , HttpServletResponse _response)
						throws Exception
	{
		if ( log.isDebugEnabled() )
		{
			log.debug("render(): rendering response");
		}

		_response.setContentType("text/xml");

		ActionResult result = new ActionResult("DeleteReport");

		List<SimpleActionResultNode> resultNodes = new ArrayList<SimpleActionResultNode>();

		// m_reports is null until execute has run, so render must not be called first.
		for(InstanceWrapper iWrap : m_reports)
		{
			// build a new report header node from info in report
			SimpleActionResultNode resultNode = new SimpleActionResultNode("REPORT");
			// A null reportData gives a null attribute value instead of a NullPointerException.
			resultNode.addAttribute(StdParm.ReportOwner.id, (String) (iWrap.reportData == null ? iWrap.reportData : iWrap.reportData.getReportOwner()));
			resultNode.addAttribute(StdParm.PrintFileName.id, (String) (iWrap.reportData == null ? iWrap.reportData : iWrap.reportData.getPrintFileName()));
			resultNode.addAttribute(StdParm.PrintFilePath.id, (String) (iWrap.reportData == null ? iWrap.reportData : iWrap.reportData.getPrintFilePath()));
			resultNode.setException(iWrap.exception);

			resultNode.setMessage(iWrap.message);

			// Add the child node to the node list.
			resultNodes.add(resultNode);
		}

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
			// Rethrown unchecked with the IOException kept as the cause.
			throw new RuntimeException("IOException caught in DeleteReportAction.render", ie);
		}
	}

	List<InstanceWrapper> m_reports;

	/**
	 * Input and outcome of one delete; exception is set only when deleteReport threw.
	 */
	class InstanceWrapper
	{
		ReportData reportData;
		Exception exception;
		String message;
	}

    public static final String WhatStr =
		"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/action/Attic/DeleteReport.java,v 1.1.6.1.2.2 2007/12/04 22:36:45 tkovacs Exp $";

	
}
