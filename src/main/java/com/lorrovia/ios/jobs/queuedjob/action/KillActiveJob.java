/*
 * Handles a servlet request to kill one active queued job and writes the outcome as XML. execute
 * reads the job number from the request parameters and builds a user profile from the caller's
 * principal name. It collects the request headers and calls killActiveJob on a new
 * QueuedJobService, storing either the returned message or the thrown exception in an
 * InstanceWrapper. render must run after execute, because m_queuedJobs is only assigned there; it
 * turns each wrapper into a QUEUEDJOB node under a KillActiveJob result. A failed kill still
 * yields a normal XML response carrying the exception.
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

/**
 * The KillActiveJob action implements the "kill" semantics for active
 * queued jobs; the request headers are passed on to the service.
 */

public class KillActiveJob extends GenericAction implements Action {

	private static final Log log = LogFactory.getLog(KillActiveJob.class);
	
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/queuedjob/action/Attic/KillActiveJob.java,v 1.1.4.1.2.4 2009/01/30 00:42:27 builduser Exp $";
    
	// Each instance of this object will contain enough information to 
	// understand a kill for 1 job.
	
	List<InstanceWrapper> m_queuedJobs;
	
    /**
     * Execute method - executes on servlet
     *
     * @param _request
     *            HttpServletRequest instance
     * @param _response
     *            HttpServletResponse instance
     * @exception Exception.
     */
	@Override
	public void execute(HttpServletRequest _request, HttpServletResponse _response)
			throws Exception {
        // Parameters are read against the queued-job standard parameter set, and the job number is
        // looked up in the resulting map.
        Map<String,String> stdParms = StdParm.getQueuedJobStdParms();
        Map<String, String> paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);

        if (log.isDebugEnabled()) {
            log.debug("execute(): executing request");
            String logStr = LoggingHelper.formatHeader("REQUEST PARAMETERS")
                    + LoggingHelper.formatParameterMap(paramMap);
            log.debug("execute(): " + logStr);
        }

        // getUserPrincipal returns null for an unauthenticated request, so this line requires an
        // authenticated caller.
        String rmid = _request.getUserPrincipal().getName();
        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);

        // Build the data for the single job number passed in.
        QueuedJobDataImpl queuedJobData = new QueuedJobDataImpl();
      // Only one job number is taken per request, so the list built below always holds a single
      // wrapper.
      queuedJobData.setJobNumber(paramMap.get(StdParm.JobNumber.id));
        
        InstanceWrapper instanceWrapper = new InstanceWrapper();
        instanceWrapper.queuedJobData = queuedJobData;
        // The list is recreated on every execute, so results from an earlier request on the same
        // instance are not carried into render.
        m_queuedJobs = new ArrayList<InstanceWrapper>();
        m_queuedJobs.add(instanceWrapper);
        
        // The request headers, plus an HTTPS entry of "on" or "off" depending on whether the
        // request arrived over a secure channel, are passed to killActiveJob below.
        Map <String,String> headerMap = ServletUtils.getRequestHeaderMap(_request);
       String https = (_request.isSecure())?"on":"off";
       headerMap.put("HTTPS", https);

        QueuedJobService queuedJobService = QueuedJobServiceFactory.getQueuedJobService();

        for (InstanceWrapper currentInstance : m_queuedJobs) {
            // Catching per job keeps one failed kill from aborting the loop; the exception is
            // logged and kept so render can report it in that job's node.
            try {
                currentInstance.message = queuedJobService.killActiveJob(currentInstance.queuedJobData, userProfile, headerMap);
                if (log.isDebugEnabled()) {
                    log.debug("execute(): request completed");
                    StringBuffer logStr = new StringBuffer();
                    logStr.append(LoggingHelper.formatHeader("QUEUED JOB DATA"))
                            .append(((currentInstance.queuedJobData != null) ? currentInstance.queuedJobData.toString() : "null"));
                    log.debug("execute(): queued job killed" + logStr);

                }
            } catch (Exception e) {
                log.error(ExceptionLogFormatter.format(e));
                currentInstance.exception = e;
            }
        }
    }

    /**
     * This method formats the execute action for output.
     *
     * @param _request
     *            HttpServletRequest instance
     * @param _response
     *            HttpServletResponse instance
     * @exception Exception
     */
    @Override
    public void render(HttpServletRequest _request, HttpServletResponse _response)
	throws Exception {

        if (log.isDebugEnabled()) {
            log.debug("render(): rendering response");
        }
        // The content type is set before getWriter is called, since it must be in place before the
        // response writer is obtained.
        _response.setContentType("text/xml");

        ActionResult result = new ActionResult("KillActiveJob");
        List<SimpleActionResultNode> resultNodes = new ArrayList<SimpleActionResultNode>();
        for (InstanceWrapper iWrap : m_queuedJobs) {
        	SimpleActionResultNode resultNode = new SimpleActionResultNode("QUEUEDJOB");
        	// Each node carries the job number as an attribute, along with the exception and
        	// message that execute stored; whichever was not set stays null.
        	resultNode.addAttribute(StdParm.JobNumber.id, iWrap.queuedJobData.getJobNumber());
            resultNode.setException(iWrap.exception);
            resultNode.setMessage(iWrap.message);
            resultNodes.add(resultNode);
        }
        result.setNodeList(resultNodes);
        try {
            String resultXmlString = result.render();
            PrintWriter out = _response.getWriter();
            out.print(resultXmlString);
        } catch (IOException ie) {
            // The IOException is rethrown unchecked with its cause, so a write failure surfaces
            // from render rather than as an XML error node.
            throw new RuntimeException("KillActiveJob:render(): IOException occurred", ie);
        }
    }

    /**
     * Per-job holder shared by execute and render: queuedJobData is set when the wrapper is built,
     * then either message from the service's return value or exception from what the service
     * threw.
     */
    class InstanceWrapper {
    	QueuedJobData queuedJobData;
    	Exception exception;
    	String message;
    }
    
}
