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
 * The ShowQueuedJobLog class executes the logic for view log of the specified queued job.
 * </p>
 * It takes the servlet request parameters, does the work of viewing a queued job log, and
 * renders the response.
 *
 * @see QueuedJobService
 */
public class ShowQueuedJobLog
    extends GenericAction
    implements Action {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/queuedjob/action/Attic/ShowQueuedJobLog.java,v 1.1.4.1.2.2 2007/03/30 13:40:00 benb Exp $";

    private static final Log log = LogFactory.getLog(ShowQueuedJobLog.class);

    // InstanceWrapper is used to abstract state logic from the Action logic
    InstanceWrapper   instanceWrapper;
    /**
     * Unused by execute and render; the state for a request is kept in instanceWrapper.
     */
    List<InstanceWrapper> m_queuedJobs;


    /**
     * Execute implmentation from Action does the work.
     * @param _request HttpServletRequest
     * @param _response HttpServetResponse
     * @throws Exception thrown by our internal methods.
     */
    @Override
    public
    void
    execute(
        HttpServletRequest _request,
        HttpServletResponse _response
        )
        throws Exception {

        // Log the request params
        Map<String, String> stdParms = StdParm.getQueuedJobStdParms();
        // The parameters are read against the standard queued-job parameter set, and the job
        // number below is taken from this map.
        Map<String, String> paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);

        if(log.isDebugEnabled()) {
            log.debug("execute(): executing request");
            String logStr = LoggingHelper.formatHeader("REQUEST PARAMETERS") +
                            LoggingHelper.formatParameterMap(paramMap);
            log.debug("execute(): " + logStr);
        }

        // getUserPrincipal() returns null for an unauthenticated request. The call to getName()
        // would then throw here, outside the try block below, so no exception is recorded for
        // render.
        String rmid = _request.getUserPrincipal().getName();
        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);

        // build up a JobData object
        QueuedJobDataImpl queuedJobData = new QueuedJobDataImpl();
        queuedJobData.setJobNumber(paramMap.get(StdParm.JobNumber.id));

        // The wrapper is held in an instance field so that render can read what execute produced.
        // render must run after execute on the same instance.
        instanceWrapper = new InstanceWrapper();
        instanceWrapper.queuedJobData = queuedJobData;

        QueuedJobService  queuedJobService = QueuedJobServiceFactory.getQueuedJobService();
// Reading job by specific job number
        try {
            // Failures are caught below and stored, not rethrown, so render still writes an XML
            // reply that carries the exception.
            instanceWrapper.message = queuedJobService.showQueuedJobLog(instanceWrapper.queuedJobData,
                                                                        userProfile);

	        // log the data
            if(log.isDebugEnabled()) {
                log.debug("execute(): request completed");
	            StringBuffer logStr = new StringBuffer();
	            logStr.append(LoggingHelper.formatHeader("QUEUED JOB DATA"))
	                  .append(instanceWrapper.queuedJobData != null?
	                          instanceWrapper.queuedJobData.toString():
	                          "null");
                log.debug("execute(): queued job log displayed" + logStr);
            }
        }
        catch(Exception e) {
            log.error(ExceptionLogFormatter.format(e));
            instanceWrapper.exception = e;
        }
    }


    /**
     * Renders the response for ShowQueuedJobLog.
     *
     * @param _request HttpServletRequest.
     * @param _response HttpServletResponse.
     * @throws Exception thrown by our internal methods.
     */
    @Override
    public
    void
    render(
        HttpServletRequest _request,
        HttpServletResponse _response
        )
        throws Exception {

        if(log.isDebugEnabled()) {
            log.debug("render(): rendering response");
        }

        // This is set before getWriter() is called, because a content type set after the writer is
        // obtained no longer affects its character encoding.
        _response.setContentType("text/xml");

        ActionResult result = new ActionResult("ShowQueuedJobLog");
        List<SimpleActionResultNode> resultNodes = new ArrayList<SimpleActionResultNode>();

        // Determine the field to put the return message.
        SimpleActionResultNode resultNode = new SimpleActionResultNode("QUEUEDJOB");
        resultNode.setMessageNodeName("LOGFILE");
        // execute sets queuedJobData before its try block, so this is non-null even when the
        // service call failed.
        resultNode.addAttribute(StdParm.JobNumber.id, instanceWrapper.queuedJobData.getJobNumber());
        // Exactly one of these is normally set: exception on failure, message on success. Both are
        // passed so the node can report either one.
        resultNode.setException(instanceWrapper.exception);
        resultNode.setMessage(instanceWrapper.message);
        resultNodes.add(resultNode);

        result.setNodeList(resultNodes);

        try {
            String resultXmlString = result.render();
            PrintWriter out = _response.getWriter();
            out.print(resultXmlString);
        }
        catch(IOException ie) {
            // The IOException is wrapped with its cause kept, so the write failure still reaches
            // the caller.
            throw new RuntimeException("ShowQueuedJobLog:render(): IOException occurred",
                                                       ie
                                                       );
        }
    }


    // private class implementations

    // Holds the instance data while this instance is actively processing a request.
    class InstanceWrapper {
        // server side instance properties
        QueuedJobData queuedJobData;
        /**
         * Null when the service call succeeded.
         */
        Exception exception;
        /**
         * The log text returned by the service. It stays null if the call threw.
         */
        String message;

    }


}
