package com.lorrovia.ios.jobs.report.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.AttributeMapReader;
import com.lorrovia.ios.common.FilterParser;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.jobs.report.ListReportData;
import com.lorrovia.ios.jobs.report.ListReportImpl;
import com.lorrovia.ios.jobs.report.ReportData;
import com.lorrovia.ios.jobs.report.ReportDataImpl;
import com.lorrovia.ios.jobs.report.ReportService;
import com.lorrovia.ios.jobs.report.ReportServiceFactory;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.UserNameUtil;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;
import com.lorrovia.rdtech.shared.util.ServletUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Lists reports for the caller, limited by MaxRecordCount and an optional Filter. The result and
 * any exception stay on this instance for render.
 */
public class ListReports extends GenericAction implements Action {

	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/action/Attic/ListReports.java,v 1.1.6.1.2.9 2007/09/04 17:20:06 alundqvist Exp $";

	private static final Log log = LogFactory.getLog(ListReports.class);
	
	/**
	 * Retrieves information based on the request parameters and stores the
	 * information in this generic action. The execute method should never
	 * assume to know anything about the kind of action result that will format
	 * the response.
	 * 
	 * @param _request
	 *            is the http servlet request
	 */
	@Override
	public void execute(HttpServletRequest _request, HttpServletResponse _response) throws Exception {
		// get std parms from the request
		Map<String, String> stdParms = StdParm.getListReportsStdParms();

		// get all of the params from the request, subject to the std parm
		// validations it is one of them.
		Map<String, String> paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);

		if (log.isDebugEnabled()) {
			log.debug("execute(): executing request");
			String logStr = LoggingHelper.formatHeader("REQUEST PARAMETERS")
					+ LoggingHelper.formatParameterMap(paramMap);
			log.debug("execute(): " + logStr);
		}

		// get request info for msid.
		String rmid = _request.getUserPrincipal().getName();

		UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);

		// put the request params into the data.
		ListReportImpl lr = new ListReportImpl();
		// Starts false; only the service result can report more records.
		lr.setHasMoreRecords(false);

		String stringRecCount = paramMap.get(StdParm.MaxRecordCount.id);
		try
		{
            // An absent MaxRecordCount means 500 records.
            if (stringRecCount == null)
            {
				if (log.isDebugEnabled())
				{
					log.debug("execute(): using default " + StdParm.MaxRecordCount.id + ": " + StdConst.defaultMaxRecords);
				}

                lr.setMaxRecordCount(new Integer(StdConst.defaultMaxRecords));
            }
            else
            {
			    // A non-numeric value such as "abc" throws NumberFormatException, which the catch
			    // below records; m_listReport then stays null and render reports zero records.
			    lr.setMaxRecordCount(new Integer(stringRecCount));
            }

			AttributeMapReader attributes = new AttributeMapReader(paramMap);

			m_reportData = ReportDataImpl.createReportDTO(attributes);
			lr.setReportData(m_reportData);

			String rawFilter = paramMap.get(StdParm.Filter.id);
			// The filter is optional; a parse failure also ends in the catch block and skips the
			// service call.
			if (rawFilter != null)
			{
				FilterParser parser = new FilterParser(rawFilter);

				lr.setFilter(parser.parse());
				if (log.isDebugEnabled())
				{
					log.debug("execute(): filter=" + lr.getFilter());
				}
			}
			
			ReportService reportService = ReportServiceFactory.getReportService();

				// May come back null; render treats that the same as a failed request.
				m_listReport = reportService.listReports(lr, userProfile);


				if (log.isDebugEnabled()) {
					log.debug("execute(): request completed");
					String logStr = LoggingHelper.formatHeader("REPORT LIST DATA")
							+ (m_listReport != null ? m_listReport.toString() : null);
					log.debug("execute(): " + logStr);
				}
		} 
		catch (Exception e) 
		{
					log.error(ExceptionLogFormatter.format(e));
					// Kept for render instead of rethrown, so the client still gets a LIST node
					// carrying the error.
					m_exception = e;
		}

	}

	/*
	 * Renders the response back to the http response
	 * 
	 * @param request is the http servlet request object @param response is the
	 * http servlet response object @exception Exception is thrown if something
	 * happens
	 */
	@Override
	public void render(HttpServletRequest _request, HttpServletResponse _response) throws Exception {

		if (log.isDebugEnabled()) 
		{
			log.debug("render(): rendering response");
		}

		_response.setContentType("text/xml");

		ActionResult result = new ActionResult("LISTREPORTS");

		List<SimpleActionResultNode> resultNodeList = new ArrayList<SimpleActionResultNode>();

		SimpleActionResultNode reportListNode = new SimpleActionResultNode("LIST");

		// Add the child node to the parent node.
		List<SimpleActionResultNode> listOfReports = new ArrayList<SimpleActionResultNode>();

		reportListNode.setException(m_exception);
		// With no list, the counts default to 0, false and 0 so the LIST node always has all three
		// attributes.
		if (m_listReport == null) 
		{
			reportListNode.addAttribute(StdParm.NumRecords.id, "0");
			reportListNode.addAttribute(StdParm.HasMoreRecords.id, "false");
			reportListNode.addAttribute(StdParm.MaxRecordCount.id, "0");
		}
		else
		{

		// Each null count from the service is replaced with "0" or "false" rather than written as
		// null.
		reportListNode.addAttribute(StdParm.NumRecords.id, m_listReport.getNumRecords() == null ? "0" : m_listReport.getNumRecords().toString());
		reportListNode.addAttribute(StdParm.HasMoreRecords.id, m_listReport.hasMoreRecords() == null ? "false" : m_listReport.hasMoreRecords().toString());
		reportListNode.addAttribute(StdParm.MaxRecordCount.id, m_listReport.getMaxRecordCount() == null ? "0" : m_listReport.getMaxRecordCount().toString());
		}

		
		ReportFormatter rf = new ReportFormatter();

		if (m_listReport != null)
		{
		SimpleActionResultNode oneReportNode = new SimpleActionResultNode("JOB");

        // for removing the domain later.
        String jobOwner = null;

        for (ReportData reportData : m_listReport.getReportList())
        {
				jobOwner = reportData.getJobOwner();

				if (jobOwner != null)
				{
					jobOwner = UserNameUtil.getDomainUserNameFromEnvOSId(jobOwner);
				}
				else
				{
					jobOwner = "";
				}

				
				// Each report becomes one REPORT child of LIST, in the order getReportList returns
				// them.
				oneReportNode = rf.createSimpleActionResultNode(reportData);

				listOfReports.add(oneReportNode);
		}
		}
		
		// Empty after a failure, which gives a LIST node with no children.
		reportListNode.setChildNodes(listOfReports);
	
		resultNodeList.add(reportListNode);

		// set the header node list
		result.setNodeList(resultNodeList);

		try
		{
				String resultXmlString = result.render();
				PrintWriter out = _response.getWriter();
				out.print(resultXmlString);
		}
		catch (Exception e)
		{
			log.error("Exception rendering List Reports", e);
			// Any rendering or writing failure is logged and rethrown unchecked with its cause.
			throw new RuntimeException("Exception rendering List Reports", e);
		}
	}

	/** return the list objects */
	private ListReportData m_listReport = null;
	private Exception m_exception;
	private String m_message;
	private ReportData m_reportData;
}
