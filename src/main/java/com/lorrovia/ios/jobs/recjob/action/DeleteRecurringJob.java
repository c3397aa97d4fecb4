/*
 * Handles a request to delete a recurring job. execute builds a RecurringJobDataImpl from the
 * recurring-job parameters of the request and passes it with the caller's UserProfile to the
 * service's deleteRecurringJob. The string the service returns becomes the response message.
 * Exceptions are logged and kept rather than thrown, and render, run after execute, writes the
 * submitted job data, message and exception as one XML result node.
 */
package com.lorrovia.ios.jobs.recjob.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.AttributeMapReader;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.jobs.recjob.RecurringJobDataImpl;
import com.lorrovia.ios.jobs.recjob.RecurringJobService;
import com.lorrovia.ios.jobs.recjob.RecurringJobServiceFactory;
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

public class DeleteRecurringJob
    extends GenericAction
    implements Action
{
    private static final Log log = LogFactory.getLog(DeleteRecurringJob.class);
    public static final String WhatStr = 
        "@" + "(#" + ")$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/recjob/action/Attic/DeleteRecurringJob.java,v 1.1.6.1.2.3 2007/03/30 13:54:10 devuser Exp $";
    
    /**
     * Holds only the request-built job, because the service returns no record, so render repeats
     * what was submitted.
     */
    private RecurringJobDataImpl m_recurringJobData;
    private Exception m_exception;
    /**
     * Text returned by the service, unlike the fixed string in the add action; it stays null if
     * the delete throws.
     */
    private String m_message; 
    
    @Override
    public void execute(HttpServletRequest _request, HttpServletResponse _response)
        throws Exception
    {
        //
        // SECTION 1:
        //
        //      Get the request parameters into the appropriate object.
        //

        Map<String, String> stdParms = StdParm.getRecurringJobStdParms();
        Map<String, String> paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);

        if (log.isDebugEnabled())
        {
            log.debug("execute(): executing request");
            String logStr = LoggingHelper.formatHeader("REQUEST PARAMETERS") +
                            LoggingHelper.formatParameterMap(paramMap);
            log.debug("execute(): " + logStr) ;
        }
        // Runs outside the try, so a missing principal or a failed profile lookup is thrown out of
        // execute instead of being rendered.
        String rmid = _request.getUserPrincipal().getName();
        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);    

        try
        {
            //
            // SECTION 2:
            //
            //      Create the data to go to the service.
            //

            m_recurringJobData = new RecurringJobDataImpl();
            RecurringJobDataImpl.createRecurringJobDTO(m_recurringJobData,
                                new AttributeMapReader(paramMap));

            //
            // SECTION 3:
            //
            //      Call the service.
            //

            RecurringJobService recurringJobService = RecurringJobServiceFactory.getRecurringJobService();
            // The service's reply is used directly as the message shown to the client.
            m_message = recurringJobService.deleteRecurringJob(m_recurringJobData, userProfile);

            if (log.isDebugEnabled())
            {
                log.debug("execute(): request completed");
                String logStr = LoggingHelper.formatHeader("RECURRING JOB DATA") +
                                (m_recurringJobData != null ? m_recurringJobData.toString() : "null");
                log.debug("execute(): recurring job deleted" + logStr) ;
            }
        }
        catch (Exception e)
        {
            log.error( ExceptionLogFormatter.format(e));
            // Kept for render, which places it in the result node instead of failing the response.
            m_exception = e;
        }

    }

    @Override
    public void render(HttpServletRequest _request, HttpServletResponse _response)
        throws Exception
    {
        if (log.isDebugEnabled())
        {
            log.debug("render(): rendering response");
        }

        _response.setContentType("text/xml");

        ActionResult result = new ActionResult("DeleteRecurringJob");
        List<SimpleActionResultNode> resultNodes = new ArrayList<SimpleActionResultNode>();
        RecurringJobFormatter rjf = new RecurringJobFormatter();
        // Built from the submitted data whether or not the delete succeeded.
        SimpleActionResultNode resultNode = rjf.createSimpleActionResultNode(m_recurringJobData);
        resultNode.setException(m_exception);
        resultNode.setMessage(m_message);
        resultNodes.add(resultNode);
        result.setNodeList(resultNodes);
        
        try
        {
            String resultXmlString = result.render();
            PrintWriter out = _response.getWriter();
            out.print(resultXmlString);
        }
        catch (IOException ioe)
        {
            // An IOException while writing is turned into an unchecked RuntimeException that
            // carries only this text.
            throw new RuntimeException("DeleteRecurringJob:render(): an IOException occurred.");
        }
    }
    
}
