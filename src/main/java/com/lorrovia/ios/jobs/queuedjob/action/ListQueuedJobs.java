/*
 * Handles a request to list queued jobs in two calls on the same instance. execute reads the
 * request parameters and builds a ListQueuedJobImpl query from the record limit, the job fields,
 * the owner and an optional parsed filter. It passes that query with the caller's UserProfile to
 * the QueuedJobService and keeps either the returned list or the caught exception in fields.
 * render reads only that stored state and writes an XML document with one LIST node holding one
 * child per job, each built by QueuedJobFormatter, so execute must run before render.
 */
package com.lorrovia.ios.jobs.queuedjob.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.FilterParser;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.jobs.queuedjob.ListQueuedJobData;
import com.lorrovia.ios.jobs.queuedjob.ListQueuedJobImpl;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobDataImpl;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobService;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobServiceFactory;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;
import com.lorrovia.rdtech.shared.action.exception.ActionException;
import com.lorrovia.rdtech.shared.util.ServletUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ListQueuedJobs extends GenericAction implements Action
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/queuedjob/action/Attic/ListQueuedJobs.java,v 1.1.6.1.2.7 2007/09/04 17:07:38 jdoe Exp $";
	private static final Log log = LogFactory.getLog(ListQueuedJobs.class);
	
	private QueuedJobData m_queuedJobData;
	/**
	 * Result of the service call, set by execute; it stays null when the call fails or is never
	 * reached, and render then reports zero records.
	 */
	private ListQueuedJobData m_listQueuedJobs;
	/**
	 * Exception caught in execute; render attaches it to the LIST node, so the error is reported
	 * inside the XML instead of being thrown.
	 */
	private Exception m_exception;
	private String m_message;
	
	@Override
	public void execute(HttpServletRequest _request,
		    HttpServletResponse _response) throws ActionException
	{

		// The recurring-job standard parameter set is passed with the request to build paramMap,
		// and every later value in execute is read from it by StdParm id.
		Map<String, String> stdParms = StdParm.getRecurringJobStdParms();
		Map<String, String>  paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);
        
        // The guard skips building the formatted parameter dump when debug logging is off.
        if (log.isDebugEnabled()) {
        	log.debug("execute(): executing request");
	        
            String logStr = LoggingHelper.formatHeader("REQUEST PARAMETERS")
                 + LoggingHelper.formatParameterMap(paramMap);

            log.debug("execute(): " + logStr);
        }
        
		// The principal name selects the user profile the service call runs under; this step and
		// the profile creation sit outside the try, so a failure here propagates out of execute
		// instead of being stored in m_exception.
		String rmid =
			_request.getUserPrincipal().getName();
		UserProfile userProfile =
			AgentContainerFactory.getInstance().createUserProfile(
				rmid);
	    ListQueuedJobImpl lqj = new ListQueuedJobImpl();
        // The query starts with hasMoreRecords false; render reports the flag from the returned
        // list, not from this object.
        lqj.setHasMoreRecords(false);

        // With no MaxRecordCount parameter the limit falls back to StdConst.defaultMaxRecords; a
        // value that is not an integer, such as "ten", makes new Integer throw
        // NumberFormatException, which the catch below stores for render to report.
        String stringRecCount = paramMap.get(StdParm.MaxRecordCount.id);
        try {
            if (stringRecCount == null) {
            	if (log.isDebugEnabled()) {
            		log.debug("execute(): using default " + StdParm.MaxRecordCount.id + ": " + StdConst.defaultMaxRecords);
            	}
            	lqj.setMaxRecordCount(new Integer(StdConst.defaultMaxRecords));
            }
            else lqj.setMaxRecordCount( new Integer(stringRecCount) );
            
            QueuedJobDataImpl queuedJobData = new QueuedJobDataImpl();
            // populate fills the job fields from paramMap, then JobOwner is set explicitly,
            // overriding whatever populate set; a missing JobOwner parameter sets it to null.
            queuedJobData.populate(paramMap);
            queuedJobData.setJobOwner(paramMap.get(StdParm.JobOwner.id));
            lqj.setQueuedJobData(queuedJobData);
            
            String rawFilter = paramMap.get( StdParm.Filter.id );
            // A filter is applied only when the Filter parameter is present; a parse failure is
            // caught below like any other error in the try.
            if (rawFilter != null) {
            	FilterParser parser = new FilterParser( rawFilter );
            	lqj.setFilter( parser.parse() );
            	if (log.isDebugEnabled()) {
                	log.debug("execute(): filter=" + lqj.getFilter());
                }
            }
	        
			QueuedJobService queuedJobService =
				QueuedJobServiceFactory.getQueuedJobService();
			
			// If anything earlier in the try throws, this assignment is skipped and
			// m_listQueuedJobs stays null.
			m_listQueuedJobs =
				queuedJobService.listQueuedJobs(lqj, userProfile);
	        
	        if (log.isDebugEnabled()) {
	        	log.debug("execute(): request completed");
	        
	            String logStr = LoggingHelper.formatHeader("QUEUED JOB LIST DATA")
	                 + (m_listQueuedJobs != null ? m_listQueuedJobs.toString() : null); 

	            log.debug("execute(): " + logStr);
	        }	        
        }
        catch (Exception e) {
	        log.error(ExceptionLogFormatter.format(e));
	        m_exception = e;
	    }
	}
	
	@Override
	public void render(HttpServletRequest _request, HttpServletResponse _response) throws Exception{
        
		if (log.isDebugEnabled()) {
		    log.debug("render(): rendering response");
		}
		
		// The response is XML whose result uses the action name LISTQUEUEDJOBS.
		_response.setContentType("text/xml");
		ActionResult result = new ActionResult("LISTQUEUEDJOBS");
		List<SimpleActionResultNode> resultNodeList = new ArrayList<SimpleActionResultNode>();
		SimpleActionResultNode queuedJobListNode = new SimpleActionResultNode("LIST");
		
		List<SimpleActionResultNode> listOfQueuedJobs = new ArrayList<SimpleActionResultNode>(); 
		// m_exception is null after a successful execute, so the node then carries no error.
		queuedJobListNode.setException(m_exception);
		// Without a returned list the three attributes default to NumRecords "0", HasMoreRecords
		// "false" and MaxRecordCount "0"; otherwise each is read from the list.
		queuedJobListNode.addAttribute(StdParm.NumRecords.id, m_listQueuedJobs == null ? "0" : m_listQueuedJobs.getNumRecords().toString() );
		queuedJobListNode.addAttribute(StdParm.HasMoreRecords.id, m_listQueuedJobs == null ? "false" : m_listQueuedJobs.hasMoreRecords().toString());
        queuedJobListNode.addAttribute(StdParm.MaxRecordCount.id, m_listQueuedJobs == null ? "0" : m_listQueuedJobs.getMaxRecordCount().toString());
		QueuedJobFormatter qjf = new QueuedJobFormatter();
        if( m_listQueuedJobs != null ) {
            SimpleActionResultNode oneJobNode = new SimpleActionResultNode("JOB");
            // Each job in the returned list becomes one child node built by QueuedJobFormatter, in
            // list order; an empty list yields a LIST node with no children.
            for( QueuedJobData jobData : m_listQueuedJobs.getQueuedJobList() ) {
                oneJobNode = qjf.createSimpleActionResultNode(jobData);
                listOfQueuedJobs.add(oneJobNode);
            }
	    }
		queuedJobListNode.setChildNodes(listOfQueuedJobs);
		resultNodeList.add(queuedJobListNode);
		result.setNodeList(resultNodeList);
	    try {
	    	// The whole XML string is built before anything is written, so the content length can
	    	// be set ahead of the body.
	    	String resultXmlString = result.render();
	    	_response.setContentLength(resultXmlString.length());
	    	PrintWriter out = _response.getWriter();
	    	out.print(resultXmlString);
	    }
	    catch (Exception e) {
			log.error( "Exception rendering List Queued Jobs", e);
			throw new RuntimeException( "Exception rendering List Queued Jobs", e );
	    }
	}
}
