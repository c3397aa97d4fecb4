/*
 * Handles a recurring-job list request in two phases that share instance fields. execute builds a
 * ListRecurringJobImpl from the request (record limit, job attributes, optional parsed filter),
 * passes it to the recurring job service and keeps the returned list. render writes an XML
 * ActionResult with one LIST node that carries paging attributes and one RECURRINGJOB child per
 * job, each built by RecurringJobFormatter. render reads only the fields execute set, so it has to
 * run afterwards on the same instance. Errors inside execute's try block are logged and stored,
 * and render reports them on the LIST node with zeroed counts.
 */
package com.lorrovia.ios.jobs.recjob.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.AttributeMapReader;
import com.lorrovia.ios.common.FilterParser;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.jobs.recjob.ListRecurringJobData;
import com.lorrovia.ios.jobs.recjob.ListRecurringJobImpl;
import com.lorrovia.ios.jobs.recjob.RecurringJobData;
import com.lorrovia.ios.jobs.recjob.RecurringJobDataImpl;
import com.lorrovia.ios.jobs.recjob.RecurringJobService;
import com.lorrovia.ios.jobs.recjob.RecurringJobServiceFactory;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.UserNameUtil;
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

public class ListRecurringJob extends GenericAction implements Action
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/recjob/action/Attic/ListRecurringJob.java,v 1.1.6.1.2.4 2007/09/04 17:15:07 devuser Exp $";

    // define logger
    private static final Log log = LogFactory.getLog(ListRecurringJob.class);

    /**
     * The DTO built from the request attributes; it travels inside the list request and is not
     * read by render.
     */
    private RecurringJobData m_recurringJobData;
    /**
     * The service's answer; it stays null when execute fails, and render uses that to pick its
     * zero defaults.
     */
    private ListRecurringJobData m_listRecurringJob;

    private Exception m_exception;
    private String m_message;

    /**
     * 
     * @see com.lorrovia.rdtech.shared.action.Action#execute(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public void execute(HttpServletRequest _request, HttpServletResponse _response)
            throws ActionException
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

        // create an empty recurring job list DTO
        ListRecurringJobImpl lrj = new ListRecurringJobImpl();
        // Only the outgoing request starts with this flag; the value render reports comes from the
        // list the service returns.
        lrj.setHasMoreRecords(false);

        // check to see if the client specified a max record count
        // if not, use the default max record count of 500
        final String stringRecCount = paramMap.get(StdParm.MaxRecordCount.id);

        // Any failure from here on, including a bad record count, attribute or filter, ends up in
        // m_exception instead of propagating.
        try
        {
            if (stringRecCount == null)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("execute(): using default " + StdParm.MaxRecordCount.id + ": "
                            + StdConst.defaultMaxRecords);
                }
                // Used when the client sends no limit.
                lrj.setMaxRecordCount(new Integer(StdConst.defaultMaxRecords));
            }
            else
            {
                // A non-numeric value such as "ten" throws NumberFormatException here; the catch
                // below records it, so the service is not called.
                lrj.setMaxRecordCount(new Integer(stringRecCount));
            }

            // the request contains (at most) recurring job data attributes.
            // we just take the attributes as a whole and build the
            // RecurringJobData object from them.
            AttributeMapReader attributes = new AttributeMapReader(paramMap);
            // The same parameter map is read as job attributes, so any recurring job fields
            // present in the request are copied into the DTO sent with the list request.
            m_recurringJobData = RecurringJobDataImpl.createRecurringJobDTO(attributes);
            lrj.setRecurringJobData(m_recurringJobData);

            // set the Filter in the DTO
            String rawFilter = paramMap.get(StdParm.Filter.id);
            // Without a Filter parameter the filter stays unset; when one is present, any
            // exception from parsing it is caught below like the others.
            if (rawFilter != null)
            {
                FilterParser parser = new FilterParser(rawFilter);
                lrj.setFilter(parser.parse());
                if (log.isDebugEnabled())
                {
                    log.debug("execute(): filter=" + lrj.getFilter());
                }
            }

            // retrieve the recurring job service and make the list request
            RecurringJobService recurringJobService = RecurringJobServiceFactory
                    .getRecurringJobService();
            // The returned object, not lrj, is what render reads, so the record count, has-more
            // flag and limit shown to the client come from the service.
            m_listRecurringJob = recurringJobService.listRecurringJob(lrj, userProfile);

            if (log.isDebugEnabled())
            {
                log.debug("execute(): request completed");
                final String logStr = LoggingHelper.formatHeader("RECURRING JOB LIST DATA")
                        + ((m_listRecurringJob != null) ? m_listRecurringJob.toString() : null);
                log.debug("execute(): " + logStr);
            }
        }
        catch (Exception e)
        {
            // The error is kept for render rather than thrown, so the client still gets a LIST
            // node; problems before the try block, such as reading the user principal, still reach
            // the caller.
            log.error(ExceptionLogFormatter.format(e));
            m_exception = e;
        }
    }

    /**
     * 
     * @see com.lorrovia.rdtech.shared.action.Action#render(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public void render(HttpServletRequest _request, HttpServletResponse _response)
            throws ActionException
    {
        if (log.isDebugEnabled())
        {
            log.debug("render(): rendering response");
        }
        // First, set the response content type as xml.
        _response.setContentType("text/xml");

        // Create a result.
        com.lorrovia.ios.common.format.ActionResult result = new ActionResult("LISTRECURRINGJOBS");
        List<SimpleActionResultNode> resultNodeList = new ArrayList<SimpleActionResultNode>();
        // The single LIST node; every job node becomes one of its children.
        SimpleActionResultNode recurringJobListNode = new SimpleActionResultNode("LIST");

        // Build a list of recurring job nodes for the LIST node
        List<SimpleActionResultNode> listOfRecurringJobs = new ArrayList<SimpleActionResultNode>();

        // Add some meta information about the list and the error (if any)
        recurringJobListNode.setException(m_exception);
        // When no list came back, the three paging attributes fall back to "0", "false" and "0": a
        // request with MaxRecordCount "ten" reports NumRecords=0, HasMoreRecords=false and
        // MaxRecordCount=0 alongside the exception.
        recurringJobListNode.addAttribute(StdParm.NumRecords.id, (m_listRecurringJob == null)
                ? "0" : m_listRecurringJob.getNumRecords()
                .toString());
        recurringJobListNode.addAttribute(StdParm.HasMoreRecords.id, (m_listRecurringJob == null)
                ? "false" : m_listRecurringJob
                .hasMoreRecords().toString());
        recurringJobListNode.addAttribute(StdParm.MaxRecordCount.id, (m_listRecurringJob == null)
                ? "0" : m_listRecurringJob.getMaxRecordCount()
                .toString());

        RecurringJobFormatter rjf = new RecurringJobFormatter();

        // Add the jobs to the result
        if (m_listRecurringJob != null)
        {
            SimpleActionResultNode oneJobNode = new SimpleActionResultNode("JOB");
            // Each job yields one RECURRINGJOB child, in the order the service returned them; the
            // formatter converts the owner back to the domain user name for output.
            for (RecurringJobData jobData : m_listRecurringJob.getRecurringJobList())
            {
                // convert owner to domain value
                String jobOwner = jobData.getJobOwner();
                if (jobOwner != null)
                {
                    jobOwner = UserNameUtil.getDomainUserNameFromEnvOSId(jobOwner);
                }
                else
                {
                    jobOwner = "";
                }
                
                oneJobNode = rjf.createSimpleActionResultNode(jobData);
                listOfRecurringJobs.add(oneJobNode);
            }
        }

        // Set even when no list came back, so the LIST node is always emitted, possibly with no
        // children.
        recurringJobListNode.setChildNodes(listOfRecurringJobs);
        resultNodeList.add(recurringJobListNode);
        result.setNodeList(resultNodeList);

        // Failures while rendering or writing are logged and rethrown unchecked with the cause
        // kept, whereas execute stores its errors for the response.
        try
        {
            String resultXmlString = result.render();
            PrintWriter out = _response.getWriter();
            out.print(resultXmlString);
        }
        catch (Exception e)
        {
            log.error("Exception rendering List Recurring Job", e);
            throw new RuntimeException("Exception rendering List Recurring Job", e);
        }
    }
}
