/*
 * Submits one job to a queue for the requesting user and reports the outcome as XML. execute
 * builds a QueuedJobDataImpl from the owner, name, queue and optional start date and time
 * parameters, wraps it, and calls JobService.submitJob with the user profile and the request
 * headers plus an HTTPS flag. Each wrapper records either the returned message, used as the job
 * number, or the exception thrown. render, which needs m_jobs set by execute, turns each wrapper
 * into a QUEUEDJOB node holding the job fields, the parsed job number and a confirmation message.
 */
package com.lorrovia.ios.jobs.job.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.jobs.job.JobService;
import com.lorrovia.ios.jobs.job.JobServiceFactory;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobDataImpl;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;
import com.lorrovia.rdtech.shared.util.ServletUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SubmitJob extends GenericAction
    implements Action
{   
    private static final Log log = LogFactory.getLog(SubmitJob.class);
	
    public static final String WhatStr = 
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/action/Attic/SubmitJob.java,v 1.1.6.1.2.4 2008/08/04 10:58:23 devuser Exp $";
   
    /**
     * execute creates exactly one wrapper per request, but both loops handle any number of
     * entries.
     */
    List<QueuedJobInstanceWrapper> m_jobs;
    
    public void execute(HttpServletRequest _request,
                        HttpServletResponse _response)
        throws Exception
    {
        // get request parameters
        Map<String, String> stdParms = StdParm.getJobStdParms();
        Map paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);
            
        if (log.isDebugEnabled())
        {
            log.debug("execute(): executing request");

            StringBuffer logStr = new StringBuffer();
            logStr.append(LoggingHelper.formatHeader("REQUEST PARAMETERS"));
            logStr.append(LoggingHelper.formatParameterMap(paramMap));

            log.debug("execute(): " + logStr);
        }
        
        String rmid = _request.getUserPrincipal().getName();

        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);

        // Handle the case where a user profile can't be generated
        if (userProfile == null)
        {
            // Thrown out of execute before any job is built, so it is not captured in a wrapper
            // like submission errors are.
            throw new ComponentNotFoundException("userProfile", "SubmitJob:execute():unable to generate User Profile.");
        }

        //construct the queued job data from request parameters
        QueuedJobDataImpl queuedJobData = new QueuedJobDataImpl();
        queuedJobData.setJobOwner((String)paramMap.get(StdParm.JobOwner.id));
        queuedJobData.setJobName((String)paramMap.get(StdParm.JobName.id));
        queuedJobData.setJobQueue((String)paramMap.get(StdParm.JobQueue.id));
        
        String startDate = (String)paramMap.get(StdParm.StartDate.id);
        // Null or empty start values are left unset on the job data rather than passed through.
        if (startDate != null && !"".equals(startDate))
        {
            queuedJobData.setStartDate(startDate);
        }
        
        String startTime = (String)paramMap.get(StdParm.StartTime.id);
        if (startTime != null && !"".equals(startTime))
        {
            queuedJobData.setStartTime(startTime);
        }
        
        QueuedJobInstanceWrapper instanceWrapper = new QueuedJobInstanceWrapper();
        instanceWrapper.queuedJobData = queuedJobData;
        m_jobs = new ArrayList<QueuedJobInstanceWrapper>();
        m_jobs.add(instanceWrapper);

        // generate header map here and pass it to submitJob 
        Map<String, String> headerMap = ServletUtils.getRequestHeaderMap(_request);

        // add HTTPS entry
        String https = _request.isSecure() ? "on" : "off";
        
        // Tells submitJob whether the original request came over a secure connection, "on" when
        // isSecure is true and "off" otherwise.
        headerMap.put("HTTPS", https);
        
        // execute request, capture exceptions for rendering to response
        JobService jobService = JobServiceFactory.getJobService();

        Iterator it = m_jobs.iterator();
        QueuedJobInstanceWrapper currentInstance;
        while (it.hasNext())
        {
            currentInstance = (QueuedJobInstanceWrapper) it.next();
            
            try
            {
                // The returned string is the job number that render parses; it stays null if
                // submitJob throws.
                currentInstance.message =
                    jobService.submitJob(currentInstance.queuedJobData, userProfile, headerMap);
    
                if (log.isDebugEnabled())
                {
                    log.debug("execute(): request completed");
             
                    StringBuffer logStr = new StringBuffer();
                    logStr.append(LoggingHelper.formatHeader("QUEUED JOB DATA"));
                    logStr.append(currentInstance.queuedJobData != null ? currentInstance.queuedJobData.toString() : "");
    
                    log.debug("execute(): job submitted" + logStr);
                }
            }
            catch (Exception e)
            {
                if (log.isErrorEnabled())
                {
                    log.error(ExceptionLogFormatter.format(e));
                }
                
                // Kept per wrapper so one failed submission still yields a QUEUEDJOB node carrying
                // its error.
                currentInstance.exception = e;
            }
        }
    }
    
    public void render(HttpServletRequest _request,
                       HttpServletResponse _response)
        throws Exception
    {
        if (log.isDebugEnabled())
        {
            log.debug("render(): rendering response");
        }
        
        // output response
        _response.setContentType("text/xml");
        
        //construct result using structured list of tokens/inputs
        ActionResult result = new ActionResult("SubmitJob");
        
        java.util.List<SimpleActionResultNode> resultNodes = new java.util.ArrayList<SimpleActionResultNode>();

        SimpleActionResultNode resultNode;        
        Iterator it = m_jobs.iterator();
        String message;
        String jobNumber;
        // -1 marks a wrapper with no job number, for example a failed submission.
        int jobNbr = -1;
        QueuedJobInstanceWrapper iWrap;
        while(it.hasNext())
        {
            resultNode = new SimpleActionResultNode("QUEUEDJOB");
            iWrap = (QueuedJobInstanceWrapper)it.next();
            
            jobNumber = iWrap.message;
            // Reset for each wrapper so a failed job does not inherit the previous job's number.
            jobNbr = -1;
            if (jobNumber != null && !"".equals(jobNumber))
            {
                // A message of "1234" gives jobNbr 1234; a non-numeric message throws
                // NumberFormatException out of render.
                jobNbr = Integer.parseInt(jobNumber);
            }

            resultNode.addAttribute(StdParm.JobOwner.id, iWrap.queuedJobData.getJobOwner());
            resultNode.addAttribute(StdParm.JobName.id, iWrap.queuedJobData.getJobName());
            resultNode.addAttribute("jobNumber", Integer.toString(jobNbr));
            resultNode.addAttribute(StdParm.JobQueue.id, iWrap.queuedJobData.getJobQueue());
            resultNode.addAttribute(StdParm.StartDate.id, iWrap.queuedJobData.getStartDateString());
            resultNode.addAttribute(StdParm.StartTime.id, iWrap.queuedJobData.getStartTimeString());
            
            // The confirmation text is set only when a job number came back; otherwise the node's
            // message is null and the exception, if any, carries the outcome.
            message = null;
            if (jobNumber != null && !"".equals(jobNumber))
            {
                message = "JOB HAS BEEN SUBMITTED.";    
            }
            
            resultNode.setException(iWrap.exception);
            resultNode.setMessage(message);
            resultNodes.add(resultNode);
        }

        // Every QUEUEDJOB node sits directly in the result's node list, in submission order.
        result.setNodeList(resultNodes);
        
        //construct response using result rendering capabilities
        String resultXmlString;
        try
        {
            resultXmlString = result.render();
            PrintWriter out = _response.getWriter();
            out.print(resultXmlString);
        }
        catch (IOException ie)
        {
            // Wraps the writer failure so callers see an unchecked exception with the cause kept.
            throw new RuntimeException("IOException caught in SubmitJobAction.render", ie);
        }
    }
}
