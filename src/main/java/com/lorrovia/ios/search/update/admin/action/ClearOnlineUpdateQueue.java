/*
 * Serves a request to clear queued online updates for a list of tables and answers with XML
 * counts. execute reads the dataArea and semicolon-separated fileNames parameters, resolves the
 * caller's UserProfile from the request principal, and asks the service to clear the tables. It
 * keeps either the resulting UpdateCounts or a runtime exception in instance fields. render then
 * turns those fields into the XML reply, so it must follow execute on the same instance.
 */
package com.lorrovia.ios.search.update.admin.action;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.format.SimpleActionResult;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.search.update.admin.OnlineUpdateService;
import com.lorrovia.ios.search.update.admin.OnlineUpdateServiceFactory;
import com.lorrovia.ios.search.update.admin.UpdateCounts;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.rdtech.shared.action.GenericAction;
import com.lorrovia.rdtech.shared.util.ServletUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClearOnlineUpdateQueue extends GenericAction
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/update/admin/action/Attic/ClearOnlineUpdateQueue.java,v 1.1.2.1 2010/02/02 20:02:39 devuser Exp $";
	
	/** logger */
	private static final Log s_log = LogFactory.getLog(ClearOnlineUpdateQueue.class);

	/** the name of the filenames parameter */
	private static final String FILENAME_PARAM = "fileNames";
	
	/** the filename separator */
	private static final String FILENAME_SEPARATOR = ";";
	
	/** the root element name for the result's counts XML */
	private static final String COUNTS_NODE = "COUNTS";
	/** the node name for each count XML */
	private static final String COUNT_NODE = "COUNT";
	/** the name of the total count attribute */
	private static final String TOTAL_ATTR = "total";
	
	/** the name of the table name attribute */
	private static final String TABLE_NAME_ATTR = "fileName";
	
	/** the update counts object to be formatted on the response */
	private UpdateCounts m_counts;
	
	/** the exception */
	private Exception m_exception;
	
	
	@Override
	public void execute(HttpServletRequest in_request, HttpServletResponse in_response) throws Exception
	{
		// The parameter map is read once and used both for trace logging and for the two lookups
		// below.
		Map<String, String> m = ServletUtils.getRequestParameterMap(in_request);
		logEntry(m);
		
		try
		{
			// The profile is resolved before the parameters are checked, so a profile failure is
			// reported even when parameters are also missing.
			UserProfile userProfile = getUserFromRequest(in_request);

			String dataArea = m.get("dataArea");
			String fileNamesParam = m.get(FILENAME_PARAM);
			
			if (StringUtils.isBlank(dataArea))
			{
				throw new RequiredParameterMissingException("dataArea", "missing parameter: dataArea");
			}
			
			if (StringUtils.isBlank(fileNamesParam))
			{
				throw new RequiredParameterMissingException(FILENAME_PARAM, "missing parameter: " + FILENAME_PARAM);
			}
			
			// Example: "A;B;" gives ["A", "B"], since split drops trailing empty strings; each
			// name is passed on as a table.
			String[] tableNames = fileNamesParam.split(FILENAME_SEPARATOR);

			OnlineUpdateService service = OnlineUpdateServiceFactory.getService();
			
			m_counts = service.clearUpdatesForTables(dataArea, tableNames, userProfile);
		}
		catch (RuntimeException x)
		{
			// Runtime failures are logged and kept instead of rethrown, so render can still reply
			// with the exception inside the COUNTS node; m_counts then stays null. Other
			// exceptions propagate out of execute.
			s_log.error(x.getMessage(), x);
			m_exception = x;
		}
	}
	
	private void logEntry(Map<String, String> in_params)
	{
		if (s_log.isTraceEnabled())
		{
			final String method = "execute: ";
			s_log.trace(method + "executing request");
			String logStr = LoggingHelper.formatHeader("REQUEST PARAMETERS") + 
				LoggingHelper.formatParameterMap(in_params);
			s_log.trace(method + logStr);
		}
	}
	
    private static UserProfile getUserFromRequest(HttpServletRequest in_request)
    {
    	// The principal's name is the identifier used to look up the profile.
    	final String rmid = in_request.getUserPrincipal().getName();
    	
    	UserProfile rc;
    	
    	try
    	{
    		rc = AgentContainerFactory.getInstance().createUserProfile(rmid);
    	}
    	catch (AgentException x)
    	{
    		// Wrapping turns the AgentException into a RuntimeException, which execute catches and
    		// records.
    		throw new RuntimeException(x);
    	}
    	
    	if (rc == null)
    	{
    		throw new ComponentNotFoundException("UserProfile", "no profile found: rmid=" + rmid);
    	}
    	
    	return rc;
    }
    
    @Override
    public void render(HttpServletRequest in_request, HttpServletResponse in_response) throws Exception
    {
    	try
    	{
    		logExit();
    		
    		// This is set before getWriter is called, because the writer takes its character
    		// encoding from the content type.
    		in_response.setContentType("text/xml");
    		
    		String xml = createXmlResponse();
    		
    		in_response.setContentLength(xml.length());
    		in_response.getWriter().print(xml);
    	}
    	catch (Exception x)
    	{
    		// Render failures are logged here and rethrown to the caller, unlike execute failures.
    		s_log.error(x.getMessage(), x);
    		throw x;
    	}
    }
    
    private void logExit()
    {
		if (s_log.isTraceEnabled())
		{
			// probably won't be logging the response, but may want to record the fact its rendering it
			s_log.trace("render: rendering response");
		}
    }
    
    /**
     * create the response XML to be rendered according to the contents of the m_counts object
     * 
     * looks like: <ClearOnlineUpdateQueue><COUNTS total="TOTAL"><COUNT fileName="String" total="int"/></COUNTS></ClearOnlineUpdateQueue> 
     */
    private String createXmlResponse()
    {
    	SimpleActionResult result = new SimpleActionResult(ClearOnlineUpdateQueue.class.getSimpleName());
    	
    	SimpleActionResultNode countsNode = new SimpleActionResultNode(COUNTS_NODE);
    	// Message and status output are turned off. The stored exception, which is null after a
    	// successful execute, is attached to this node.
    	countsNode.setIncludeMessage(false);
    	countsNode.setIncludeStatus(false);
    	countsNode.setException(m_exception);
    	
    	// m_counts is null when execute recorded a failure, which leaves COUNTS without a total or
    	// COUNT children.
    	if (m_counts != null)
    	{
    		countsNode.addAttribute(TOTAL_ATTR, m_counts.getTotalCount());
    		
    		List<SimpleActionResultNode> countNodeList = new ArrayList<SimpleActionResultNode>();
    		
    		// Names come from a HashMap key set, so the COUNT order need not match the order in
    		// the request.
    		for (String table: m_counts.getTableNames())
    		{
    	    	SimpleActionResultNode countNode = new SimpleActionResultNode(COUNT_NODE);
    	    	countNode.setIncludeMessage(false);
    	    	countNode.setIncludeStatus(false);
    			
    	    	countNode.addAttribute(TABLE_NAME_ATTR, table);
    	    	countNode.addAttribute(TOTAL_ATTR, m_counts.getCountForTable(table));
    	    	
    	    	countNodeList.add(countNode);
    		}
    		
    		countsNode.setChildNodes(countNodeList);
    	}
    	
    	result.setResultNode(countsNode);
    	
    	return result.render();
    }
    
}
