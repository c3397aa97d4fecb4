package com.lorrovia.ios.printer.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.Renderable;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.printer.PrinterGroupInstanceWrapper;
import com.lorrovia.ios.printer.PrinterGroupService;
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
 * Action class for printer group list request. Responds to a PriterGroup
 * list request by generating a list of printer groups.
 * 
 */
public class ListPrinterGroups extends GenericAction implements Action
{
    /** This is a field for what and id of the file. */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/printer/action/Attic/ListPrinterGroups.java,v 1.1.4.1 2007/10/22 15:46:09 devuser Exp $";

    private static final Log log = LogFactory
            .getLog(ListPrinterGroups.class);

    /**
     * After execute this holds exactly one wrapper, which carries the whole list of groups. render
     * reads it, so execute must run first.
     */
    List<PrinterGroupInstanceWrapper> m_printerGroups;

    /**
     * Dispatch a printer group list request to the printer group service layer.
     * 
     * @param _request -
     *            list request <code>HttpServletRequest</code> object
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
        UserProfile userProfile = AgentContainerFactory.getInstance()
                .createUserProfile(rmid);
        // A missing profile ends the request before the service is called.
        if (userProfile == null)
        {
            throw new com.lorrovia.ios.common.impl.ComponentNotFoundException(
                    "userProfile",
                    "ListPrinterGroups:execute:unable to generate user profile.");
        }

        /*
         * initialize list of ListPrinterGroup instances and retrieve
         * printerGroups
         */
        m_printerGroups = new ArrayList();

        PrinterGroupInstanceWrapper currentInstance;

        currentInstance = new PrinterGroupInstanceWrapper();

        PrinterGroupService printerGroupService = new PrinterGroupServiceImpl();

        try
        {
            // One service call returns every group for the profile. The list goes in
            // printerGroups, not printerGroup, and render relies on that field.
            currentInstance.printerGroups = printerGroupService
                    .listPrinterGroups(userProfile);

            currentInstance.pass = true;

            if (log.isDebugEnabled())
            {
                log.debug("execute(): request completed");
                // Only the header is logged here, not the listed group data.
                String logStr = LoggingHelper.formatHeader("PRINTER GROUP DATA");
                log.debug("execute(): printer groups listed " + logStr);
            }
        }
        catch (Exception e)
        {
            /* log exception */
            if (log.isErrorEnabled())
            {
                log.error(ExceptionLogFormatter.format(e));
            }
            // On failure the list stays null and pass is false. render still writes one node
            // carrying the error.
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

        ActionResult result = new ActionResult("ListPrinterGroups");

        /* construct a list of PrinterGroup formatter instances */
        List<Renderable> printerGroups = new ArrayList();

        Iterator<PrinterGroupInstanceWrapper> printerGroupWrappers = m_printerGroups
                .iterator();
        while (printerGroupWrappers.hasNext())
        {
            PrinterGroupInstanceWrapper printerGroupWrapper = printerGroupWrappers
                    .next();

            // The list constructor writes one PRINTERGROUP element per group. No members are set,
            // so each element has status pass and no children. On failure the list is null and a
            // single fail element is written.
            PrinterGroupFormatter printerGroupFormatter = new PrinterGroupFormatter(
                    printerGroupWrapper.printerGroups, printerGroupWrapper.pass,
                    printerGroupWrapper.exception);

            printerGroups.add(printerGroupFormatter);
        }

        result.setNodeList(printerGroups);

        try
        {
            String resultXmlString = result.render();

            PrintWriter out = _response.getWriter();
            out.print(resultXmlString);
        }
        catch (IOException ie)
        {
            // An IOException from getting or writing the response writer is rethrown unchecked,
            // with the original as its cause.
            throw new RuntimeException(
                    "IOException caught in ListPrinterGroups.render", ie);
        }
    }
}
