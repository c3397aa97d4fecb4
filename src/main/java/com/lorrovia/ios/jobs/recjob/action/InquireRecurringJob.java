/*
 * Handles a recurring-job inquiry in two phases. execute turns the request parameters into a
 * lookup DTO, asks the recurring job service for the matching job and keeps the outcome in
 * instance fields. render later turns those fields into a single RECURRINGJOB node inside an XML
 * ActionResult. Because render reads only what execute left behind, the two must run in that order
 * on the same instance. Failures inside execute's try block are logged and stored rather than
 * thrown, so render still writes a response that carries the exception.
 */
package com.lorrovia.ios.jobs.recjob.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.jobs.recjob.RecurringJobData;
import com.lorrovia.ios.jobs.recjob.RecurringJobDataImpl;
import com.lorrovia.ios.jobs.recjob.RecurringJobService;
import com.lorrovia.ios.jobs.recjob.RecurringJobServiceFactory;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.UserNameUtil;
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

public class InquireRecurringJob extends GenericAction implements Action
{
    private static final Log    log      = LogFactory.getLog(InquireRecurringJob.class);

    public static final String  WhatStr  = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/recjob/action/Attic/InquireRecurringJob.java,v 1.1.4.1.2.4 2007/06/26 17:16:45 devuser Exp $";

    /**
     * Holds the request DTO until the service answers, then a DTO copied from the service's
     * result; after a failure it still holds the request values, so render echoes the owner and
     * sequence number that were asked for.
     */
    private RecurringJobDataImpl m_recurringJobData;
    /**
     * Set only when execute's try block fails; render attaches it to the result node.
     */
    private Exception m_exception;
    private String m_message;

    public InquireRecurringJob()
    {
        super();
    }

    public void execute(HttpServletRequest _request, HttpServletResponse _response)
            throws Exception
    {
        // build the standard parameters for this request
        Map<String, String> stdParms = StdParm.getRecurringJobStdParms();
        Map<String, String> paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);

        if (log.isDebugEnabled())
        {
            log.debug("execute(): executing request");
            final String logStr = LoggingHelper.formatHeader("REQUEST PARAMETERS")
                    + LoggingHelper.formatParameterMap(paramMap);
            log.debug("execute(): " + logStr);
        }

        // retrieve the RMID from the request user principal
        String rmid = _request.getUserPrincipal().getName();

        // create the user profile
        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);

        // create an empty recurring job DTO
        m_recurringJobData = new RecurringJobDataImpl();

        // Errors from here on are caught below. The job owner is converted from the domain form
        // the client sends into the environment OS id form, and RecurringJobFormatter converts it
        // back for output.
        try
        {
            // set the job owner in the DTO
            m_recurringJobData.setJobOwner((paramMap.get(StdParm.JobOwner.id) != null) ? UserNameUtil
                    .getEnvOSIdFromDomainId(paramMap.get(StdParm.JobOwner.id))
                    : null);

            // set the sequence number in the DTO
            try
            {
                // A missing sequence number leaves the DTO field unset rather than failing; only a
                // present but non-numeric value, such as "12a", is rejected.
                if (paramMap.get(StdParm.SequenceNumber.id) != null)
                {
                    m_recurringJobData.setSequenceNumber(Integer.parseInt(paramMap
                            .get(StdParm.SequenceNumber.id)));
                }
            }
            catch (NumberFormatException nfe)
            {
                // Rethrowing as IllegalValueException names the parameter and the bad value; the
                // outer catch then records it, so the service is not called.
                throw new IllegalValueException(StdParm.SequenceNumber.id,
                        paramMap.get(StdParm.SequenceNumber.id), "Sequence number must be an integer.", nfe);
            }

            // retrieve the recurring job service and make the inquire request
            RecurringJobService recurringJobService = RecurringJobServiceFactory
                    .getRecurringJobService();
            // The returned data is copied into a new RecurringJobDataImpl just below, replacing
            // the request DTO that render would otherwise show.
            RecurringJobData recJobResult = recurringJobService.inquireRecurringJob(
                    m_recurringJobData, userProfile);

            // Create a new DTO from the returned RecurringJobData
            m_recurringJobData = new RecurringJobDataImpl(recJobResult);

            if (log.isDebugEnabled())
            {
                log.debug("execute(): request completed");
                final String logStr = LoggingHelper.formatHeader("RECURRING JOB DATA")
                        + ((m_recurringJobData != null) ? m_recurringJobData.toString() : "null");
                log.debug("execute(): recurring job found" + logStr);
            }
        }
        catch (Exception e)
        {
            // Logged and kept instead of rethrown so render can report the error in the XML;
            // exceptions raised before the try block, while reading parameters or building the
            // profile, still reach the caller.
            log.error(ExceptionLogFormatter.format(e));
            m_exception = e;
        }
    }

    public void render(HttpServletRequest _request, HttpServletResponse _response) throws Exception
    {
        if (log.isDebugEnabled())
        {
            log.debug("render(): rendering response");

        }
        // First, set the response content type as xml.
        _response.setContentType("text/xml");

        // Create a result.
        ActionResult result = new ActionResult("InquireRecurringJob");
        List<SimpleActionResultNode> resultNodes = new ArrayList<SimpleActionResultNode>();

        // Create a node for the recurring job.
        RecurringJobFormatter rjf = new RecurringJobFormatter();
        // Builds the attributes from whichever DTO execute left: the service's result on success,
        // the request values otherwise.
        SimpleActionResultNode resultNode = rjf.createSimpleActionResultNode(m_recurringJobData);

        // Copied onto the node so an error from execute is reported inside the XML body.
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
            // The writer's checked IOException is turned into an unchecked RuntimeException with a
            // fixed message.
            throw new RuntimeException(
                    "InquireRecurringJob:render(): an IOException occurred.");
        }

    }
}
