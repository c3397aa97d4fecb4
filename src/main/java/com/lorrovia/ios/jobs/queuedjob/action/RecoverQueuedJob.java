/*
 * Handles a request to recover one queued job, identified by the JobNumber parameter. execute
 * wraps that job in an InstanceWrapper list and calls QueuedJobService.recoverQueuedJob for each
 * entry, passing the caller's UserProfile and the request headers with an added HTTPS flag. For
 * each entry it records either the returned message or the caught exception. render then writes
 * one QUEUEDJOB node per entry, holding the job number and that message or exception, under a
 * RecoverQueuedJob result, reading the list execute set on the same instance.
 */
package com.lorrovia.ios.jobs.queuedjob.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobDataImpl;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobService;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobServiceFactory;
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

public class RecoverQueuedJob extends GenericAction implements Action
{
	private static final Log log = LogFactory.getLog(RecoverQueuedJob.class);
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/queuedjob/action/Attic/RecoverQueuedJob.java,v 1.1.6.1.2.4 2009/01/30 00:43:13 asmith Exp $";

	/**
	 * Written by execute with exactly one entry and read by render.
	 */
	List<InstanceWrapper> m_QueuedJobs;
	
	 @Override
	 public void execute(HttpServletRequest _request, HttpServletResponse _response) throws Exception {
		// Parameters are read using the queued-job standard set.
		Map<String, String> stdParms = StdParm.getQueuedJobStdParms();
		Map<String, String>  paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);
        
		if (log.isDebugEnabled()) {
	       log.debug("execute(): executing request");
		        
	       String logStr = LoggingHelper.formatHeader("REQUEST PARAMETERS")
	            + LoggingHelper.formatParameterMap(paramMap);
			
	       log.debug("execute(): " + logStr);
        }
		
	   // Outside any try, so a missing principal or a profile failure propagates out of execute
	   // before m_QueuedJobs is set.
	   String rmid = _request.getUserPrincipal().getName();
	   UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);
        //******************************BUILD THE LIST OF OBJECTS FOR PROCESSING************************
		QueuedJobDataImpl queuedJobData = new QueuedJobDataImpl();
        // Only the job number is copied from the request; other job fields stay at their
        // QueuedJobDataImpl defaults.
        queuedJobData.setJobNumber(paramMap.get(StdParm.JobNumber.id));
		InstanceWrapper instanceWrapper = new InstanceWrapper();
		instanceWrapper.queuedJobData = queuedJobData;
		m_QueuedJobs = new ArrayList<InstanceWrapper>();
		m_QueuedJobs.add(instanceWrapper);
        //******************************COMPLETED*******************************************************
		
		Map<String, String> headerMap = ServletUtils.getRequestHeaderMap(_request);
		// Headers go to the service with an HTTPS entry of "on" for a secure request and "off"
		// otherwise, replacing any header already under that key.
		String https = _request.isSecure() ? "on" : "off";
		headerMap.put("HTTPS", https);
	
		QueuedJobService queuedJobService = QueuedJobServiceFactory.getQueuedJobService();
	  
		// Each entry is handled on its own: an exception is stored on its wrapper and the loop
		// continues, so one failure neither stops later entries nor escapes execute.
		for(InstanceWrapper currentInstance : m_QueuedJobs)
		{
			try 
			{
		   		// The string the service returns becomes the node's message in render.
		   		currentInstance.message = queuedJobService.recoverQueuedJob(currentInstance.queuedJobData, userProfile, headerMap);
			  
		   		if(log.isDebugEnabled()) 
		   		{
		   			log.debug("execute(): request completed");
		   		
		   			StringBuffer logStr = new StringBuffer();
		   			logStr.append(LoggingHelper.formatHeader("QUEUED JOB DATA")).append(( currentInstance.queuedJobData != null ? currentInstance.queuedJobData.toString() : "null" ));

		   			log.debug("execute(): queued job recovered" + logStr);
		   		}	        
		   	}
		   	catch (Exception e)
		   	{
		       	log.error(ExceptionLogFormatter.format(e));
		       	currentInstance.exception = e;
		    }
		}
	}
				
	@Override
	public void render(HttpServletRequest _request, HttpServletResponse _response) throws Exception{
	    if (log.isDebugEnabled()) {
	    	log.debug("render(): rendering response");
	    }
   	    	  	
   	    _response.setContentType("text/xml");
	   		    	    
	    ActionResult result = new ActionResult("RecoverQueuedJob");
	    List<SimpleActionResultNode> resultNodes = new ArrayList<SimpleActionResultNode>();
	    // Each wrapper yields one QUEUEDJOB node with the job number and its message or exception;
	    // whichever was not set stays null.
	    for( InstanceWrapper iWrap : m_QueuedJobs ) {
	        SimpleActionResultNode resultNode = new SimpleActionResultNode("QUEUEDJOB");
	        resultNode.addAttribute(StdParm.JobNumber.id, iWrap.queuedJobData.getJobNumber());
	        resultNode.setException(iWrap.exception);
	        resultNode.setMessage(iWrap.message);
	        resultNodes.add(resultNode);
	    }
	    result.setNodeList(resultNodes);

	    // Only IOException is wrapped here; other exceptions from result.render propagate as
	    // thrown, as render declares throws Exception.
	    String resultXmlString = null;
	    try {
	        resultXmlString = result.render();
	        PrintWriter out = _response.getWriter();
	        out.print(resultXmlString);
	    }
	    catch (IOException ie) {
	        throw new RuntimeException("RecoverQueuedJob:render(): IOException occurred", ie);
	    }
}
//***** INNER CLASS
 class InstanceWrapper
 {
    /**
     * Per-job input and outcome: execute sets queuedJobData, then message on success or exception
     * on failure.
     */
    QueuedJobData queuedJobData;
	Exception exception;
	String message;
 }
}
