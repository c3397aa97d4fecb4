/*
 * Answers a printer group inquiry in two calls on one instance. execute builds a user profile from
 * the request's principal, then takes groups either from an XML body or, failing that, one group
 * name from the request parameters, and sends each group through submitRequest. Every outcome,
 * success or failure, becomes a wrapper in m_printerGroups. render must follow execute on the same
 * instance: it turns each wrapper into a group formatter with member formatters and writes the
 * resulting XML to the response.
 */
package com.lorrovia.ios.printer.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.Renderable;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.printer.PrinterGroup;
import com.lorrovia.ios.printer.PrinterGroupImpl;
import com.lorrovia.ios.printer.PrinterGroupInstanceWrapper;
import com.lorrovia.ios.printer.PrinterGroupService;
import com.lorrovia.ios.printer.PrinterGroupXmlHandler;
import com.lorrovia.ios.printer.impl.PrinterGroupServiceImpl;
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

/**
 * Action class for printer group inquire request. Responds to a PriterGroup
 * inquire request by directing printer group data fetch request to the printer
 * group service layer.
 * 
 */
public class InquirePrinterGroup extends GenericAction implements Action
{
    /** This is a field for what and id of the file. */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/printer/action/Attic/InquirePrinterGroup.java,v 1.1.4.1 2007/10/22 15:46:09 devuser Exp $";

    private static final Log log = LogFactory
            .getLog(InquirePrinterGroup.class);

    /**
     * State carried from execute to render: a new list on each execute, holding one wrapper per
     * submitted group in submission order.
     */
    List<PrinterGroupInstanceWrapper> m_printerGroups;

    /**
     * Dispatch a printer group inquire request to the printer group service
     * layer.
     * 
     * @param _request -
     *            inquire request <code>HttpServletRequest</code> object
     * @param _response -
     *            <code>HttpServletResponse</code> object
     * @throws Exception -
     *             if error dispatching request
     */
    public void execute(final HttpServletRequest _request,
            final HttpServletResponse _response) throws Exception
    {

        /* retrieve standard parm data and construct Map: name->value */
        Map stdParms = StdParm.getStdParms();

        /* extract, clean and convert request params into a map */
        Map paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);

        /* log param map */
        if (log.isDebugEnabled())
        {
            log.debug("execute(): executing request");
            String logStr = LoggingHelper.formatHeader("REQUEST PARAMETERS")
                    + LoggingHelper.formatParameterMap(paramMap);
            log.debug("execute(): " + logStr);
        }

        /* retrieve user profile */
        String rmid = _request.getUserPrincipal().getName();
        // The profile is keyed by the authenticated principal's name; a null profile stops the
        // request before any group is inquired.
        UserProfile userProfile = AgentContainerFactory.getInstance()
                .createUserProfile(rmid);
        if (userProfile == null)
        {
            throw new com.lorrovia.ios.common.impl.ComponentNotFoundException(
                    "userProfile",
                    "InquirePrinterGroup:execute:unable to generate user profile.");
        }

        /*
         * initialize list of InquirePrinterGroup instances and retrieve
         * printerGroup
         */
        m_printerGroups = new ArrayList();

        /* test for request xml and extract request parms */
        String contentType = _request.getContentType();
        // startsWith lets a content type with parameters, such as "text/xml; charset=UTF-8", take
        // the XML path. A null content type falls through to the request parameters.
        if (contentType != null
                && contentType.startsWith("text/xml"))
        {
            if (log.isDebugEnabled())
            {
                log.debug("execute(): parsing xml request");
            }
            PrinterGroupXmlHandler handler = new PrinterGroupXmlHandler();
            XmlUtil.parseXml(_request, handler);

            Map<String, PrinterGroup> printerGroupMap = handler
                    .getPrinterGroups();

            // Keys are looked up as PRINTERGROUP1 to PRINTERGROUPn, where n is the map size. A map
            // of 3 entries asks for PRINTERGROUP1, 2 and 3, so the handler's keys must run
            // consecutively from 1 for every group to be sent. Groups are sent in that numeric
            // order, not in the map's iteration order.
            for (int i = 1; i < printerGroupMap.size() + 1; i++)
            {
                // The cast requires the handler to store PrinterGroupImpl values; any other type
                // throws and ends execute.
                PrinterGroupImpl printerGroup = (PrinterGroupImpl) printerGroupMap
                        .get("PRINTERGROUP" + Integer.toString(i));
                this.submitRequest(printerGroup, userProfile);
            }
        }
        else
        {
            PrinterGroupImpl printerGroup = new PrinterGroupImpl();
            // Only the name is filled in from the parameter keyed by StdParm.PrinterGroup.id. If
            // that parameter is absent, the name is whatever the map returns.
            printerGroup.setName((String) paramMap.get(StdParm.PrinterGroup.id));

            this.submitRequest(printerGroup, userProfile);
        }
    }

    /**
     * Each call creates its own service and appends exactly one wrapper. Exceptions are caught
     * rather than rethrown, so one failing group does not stop the groups after it.
     */
    private void submitRequest(PrinterGroup printerGroup, UserProfile userProfile)
    {
        PrinterGroupInstanceWrapper currentInstance;

        currentInstance = new PrinterGroupInstanceWrapper();

        PrinterGroupService printerGroupService = new PrinterGroupServiceImpl();

        try
        {
            currentInstance.printerGroup = printerGroupService
                    .inquirePrinterGroup(printerGroup, userProfile);
            // pass is set only after the service returns. A null result still counts as a pass.
            currentInstance.pass = true;

            if (log.isDebugEnabled())
            {
                log.debug("execute(): request completed");
                String logStr = LoggingHelper.formatHeader("PRINTER GROUP DATA")
                        + ((currentInstance.printerGroup != null) ? currentInstance.printerGroup
                                .toString()
                                : "null");
                log.debug("execute(): printer group inquired " + logStr);
            }
        }
        catch (Exception e)
        {
            /* log exception */
            if (log.isErrorEnabled())
            {
                log.error(ExceptionLogFormatter.format(e));
            }
            // The exception is kept so render can place its error text inside the group's fail
            // node.
            currentInstance.exception = e;
            currentInstance.pass = false;
        }

        /* add result to list of printer group instances */
        m_printerGroups.add(currentInstance);
    }

    /**
     * renders the action response in xml.
     * 
     * @param _request -
     *            <code>HttpServletRequest</code> object
     * @param _response -
     *            <code>HttpServletResponse</code> object
     * @throws Exception -
     *             if error rendering response
     */
    public void render(HttpServletRequest _request, HttpServletResponse _response)
            throws Exception
    {
        if (log.isDebugEnabled())
        {
            log.debug("render(): rendering response");
        }

        /* send response with xml mime type */
        _response.setContentType("text/xml");

        ActionResult result = new ActionResult("InquirePrinterGroup");

        /* construct a list of PrinterGroup formatter instances */
        List<Renderable> printerGroups = new ArrayList();

        Iterator<PrinterGroupInstanceWrapper> printerGroupWrappers = m_printerGroups
                .iterator();
        while (printerGroupWrappers.hasNext())
        {
            PrinterGroupInstanceWrapper printerGroupWrapper = printerGroupWrappers
                    .next();
            PrinterGroup group = printerGroupWrapper.printerGroup;

            List<Renderable> groupMembers = new ArrayList();

            // When pass is false, the formatter writes only a fail status and the stored error,
            // and ignores the group data.
            PrinterGroupFormatter printerGroupFormatter = new PrinterGroupFormatter(
                    group, printerGroupWrapper.pass,
                    printerGroupWrapper.exception);

            // A failed inquiry leaves the group null, so it gets an empty member list.
            if (group != null)
            {
                /* process members */
                for (GroupMember detail : group.getMembers())
                {
                    // Each member formatter picks the printer form or the nested group form, based
                    // on the member's runtime type.
                    PrinterGroupMemberFormatter memberFormatter = new PrinterGroupMemberFormatter(
                            detail);
                    groupMembers.add(memberFormatter);
                }
            }

            // The members are written only into a passing group's node. A failed group shows its
            // error instead.
            printerGroupFormatter.setMembers(groupMembers);

            printerGroups.add(printerGroupFormatter);
        }

        result.setNodeList(printerGroups);

        try
        {
            // The whole XML string is built before the writer is taken, so a rendering failure
            // sends no partial body.
            String resultXmlString = result.render();

            PrintWriter out = _response.getWriter();
            out.print(resultXmlString);
        }
        catch (IOException ie)
        {
            // The IOException is wrapped in an unchecked exception, with the cause kept.
            throw new RuntimeException(
                    "IOException caught in InquirePrinterGroup.render", ie);
        }
    }
}
