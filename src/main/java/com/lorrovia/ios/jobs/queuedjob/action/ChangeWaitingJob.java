/*
 * Handles a servlet request to change one waiting queued job and writes the outcome as XML.
 * execute fills a current-data object from the request parameters and pairs it with a separate
 * updated-data object in a ChangeQueuedJobDataImpl. It passes that pair to a new QueuedJobService
 * along with the caller's user profile. The service's message, or any exception thrown along the
 * way, is kept in fields. render hands the updated data, exception and message to
 * QueuedJobFormatter to build the XML, checking m_queuedJobData for null in case execute stopped
 * early.
 */
package com.lorrovia.ios.jobs.queuedjob.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.jobs.queuedjob.ChangeQueuedJobDataImpl;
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
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The ChangeWaitingJob action implements the "change" semantics for waiting
 * queued jobs.
 */

public class ChangeWaitingJob extends GenericAction implements Action {

	private static final Log log = LogFactory.getLog(ChangeWaitingJob.class);
	
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/queuedjob/action/Attic/ChangeWaitingJob.java,v 1.1.4.1.2.3 2007/03/30 13:13:06 cvsuser Exp $";
    
    /**
     * These three fields carry execute's outcome to render, and all stay null if execute returns
     * before the try block.
     */
    private ChangeQueuedJobDataImpl m_queuedJobData;
    private Exception m_actionException;
    private String m_actionMessage;
    
    /**
     * Execute method - executes on servlet
     *
     * @param _request
     *            HttpServletRequest instance
     * @param _response
     *            HttpServletResponse instance
     * @exception Exception
     */
	
	@Override
	public void execute(HttpServletRequest _request, HttpServletResponse _response) 
	throws Exception {
        
        Map<String,String> stdParms = StdParm.getJobStdParms();
        Map paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);
        
        if(log.isDebugEnabled()) {
        	log.debug("execute(): executing request");
        	String logStr = LoggingHelper.formatHeader("REQUEST PARAMETERS") +
                			LoggingHelper.formatParameterMap(paramMap);
        	log.debug("execute(): " + logStr);
        }
        
        String rmid = _request.getUserPrincipal().getName();
        // With no principal name nothing is built, so render later formats a null job with no
        // message or exception.
        if (rmid == null){return;}

        // The whole build-and-call sequence sits in one try, so a failure in profile creation,
        // parameter population or the service call is logged and kept in m_actionException instead
        // of escaping execute.
        try {
            
            UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);
            
            m_queuedJobData = new ChangeQueuedJobDataImpl();
            QueuedJobDataImpl currentJobData = new QueuedJobDataImpl();
            // The current data comes from the request parameters, while updatedData is a new
            // object that reaches the service inside m_queuedJobData; render later reports the
            // updated data, not the current data.
            currentJobData.populate(paramMap);
            QueuedJobDataImpl updatedData = new QueuedJobDataImpl();
            m_queuedJobData.setCurrentData(currentJobData);
            m_queuedJobData.setUpdatedData(updatedData);
            
            Map<String, String> headerMap = ServletUtils.getRequestHeaderMap(_request);
           // HTTPS is recorded as "on" or "off" depending on whether the request arrived over a
           // secure channel.
           String https = (_request.isSecure())?"on":"off";
           headerMap.put("HTTPS", https);
            QueuedJobService queuedJobService = QueuedJobServiceFactory.getQueuedJobService();
            m_actionMessage = queuedJobService.changeWaitingJob(m_queuedJobData, userProfile);
            if(log.isDebugEnabled()) {
            	log.debug("execute(): request completed");
            	StringBuffer logStr = new StringBuffer();
            	logStr.append(LoggingHelper.formatHeader("UPDATED QUEUED JOB DATA"))
            	.append(m_queuedJobData.getUpdatedData() != null ?
            			m_queuedJobData.getUpdatedData().toString() :
            			"null");
            	log.debug("execute(): queued job updated" + logStr);
            }   
            
         } catch (Exception e) {
            
            log.error(ExceptionLogFormatter.format(e));
            m_actionException = e;
            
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
		
        if(log.isDebugEnabled()) {
        	log.debug("render(): rendering response");
        }
        // The content type is set before getWriter is called, since it must be in place before the
        // response writer is obtained.
        _response.setContentType("text/xml");
        
        QueuedJobFormatter queuedJobFormat = 
        	new QueuedJobFormatter("ChangeWaitingJob", 
        			m_queuedJobData != null ? m_queuedJobData.getUpdatedData() : null,
        			m_actionException,
        			m_actionMessage);
        try {
        	String resultXmlString = queuedJobFormat.render();
        	PrintWriter out = _response.getWriter();
            out.print(resultXmlString);
            
        } catch (IOException ie) {
        	// The IOException is rethrown unchecked, so a write failure surfaces from render
        	// rather than as formatted XML.
        	throw new RuntimeException("ChangeWaitingJob:render(): an IOEXception occurred.");
        }
	}
}
