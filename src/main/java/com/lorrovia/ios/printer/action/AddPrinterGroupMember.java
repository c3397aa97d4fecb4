/*
 * Handles a request that adds members to printer groups. execute parses an XML body into printer
 * groups, passes each one to the printer group service's add-member call under the caller's user
 * profile, and records each outcome in m_printerGroups. render then turns those records, with each
 * returned group's members, into an XML ActionResult. execute must run before render on the same
 * instance, because render iterates the list that execute creates. A request whose content type is
 * not text/xml is rejected with an exception instead of being read from parameters.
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
import com.lorrovia.ios.common.impl.XMLParserException;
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

public class AddPrinterGroupMember
    extends GenericAction
    implements Action
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/printer/action/Attic/AddPrinterGroupMember.java,v 1.1.4.1 2007/10/22 15:46:09 devuser Exp $";

    private static final Log log = LogFactory.getLog(AddPrinterGroupMember.class);
    /**
     * Holds one wrapper per group in the request, in key order. Each wrapper carries the returned
     * group or the caught exception, plus a pass flag. execute fills it and render reads it.
     */
    List<PrinterGroupInstanceWrapper> m_printerGroups;

    public AddPrinterGroupMember ()
    {
        super();
    }

    public void execute(HttpServletRequest _request, HttpServletResponse _response)
        throws Exception
    {

        Map stdParms = StdParm.getStdParms();
        // Here the parameter map feeds only the debug dump below; the group data comes from the
        // XML body.
        Map paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);
        if (log.isDebugEnabled())
        {
            log.debug("execute(): executing request");
            String logStr  = LoggingHelper.formatHeader("REQUEST PARAMETERS");
            logStr        += LoggingHelper.formatParameterMap(paramMap);
            log.debug("execute(): " + logStr);
        }

        // Create user profile.
        String rmid = _request.getUserPrincipal().getName();
        // The principal's name is read directly, so the request must be authenticated. The profile
        // built from it goes to every service call, and a null profile stops the request before
        // any group is processed.
        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);
        if (userProfile == null)
        {
            throw new ComponentNotFoundException("userProfile", "AddPrinterGroupMember:execute:unable to generate user profile.");
        }

        // Replaced on each execute so that render reports only this request's groups.
        m_printerGroups  = new ArrayList();

        String contentType = _request.getContentType();

        // startsWith admits a content type with parameters, such as text/xml; charset=UTF-8. A
        // null or other type falls to the else branch and throws.
        if (contentType != null && contentType.startsWith("text/xml")) {

            if (log.isDebugEnabled()) {
                log.debug("execute(): parsing xml request");
            }

            PrinterGroupXmlHandler handler = new PrinterGroupXmlHandler();
            XmlUtil.parseXml(_request, handler);

            Map<String, PrinterGroup> printerGroupMap = handler.getPrinterGroups();

            // The handler's map is read by keys PRINTERGROUP1 to PRINTERGROUPn, where n is the map
            // size. With three entries the loop reads i = 1, 2 and 3. A key absent from the map
            // yields null, which is still passed to the service.
            for (int i = 1; i < printerGroupMap.size() + 1; i++)
            {
                PrinterGroupImpl printerGroup =
                    (PrinterGroupImpl)(printerGroupMap.get("PRINTERGROUP" + Integer.toString(i)));

                PrinterGroupInstanceWrapper currentInstance = new PrinterGroupInstanceWrapper();
                // A new service instance is created for every group.
                PrinterGroupService printerGroupService = new PrinterGroupServiceImpl();
                // Each group has its own try, so a failure is recorded in that group's wrapper and
                // the remaining groups still run.
                try
                {
                    currentInstance.printerGroup =
                        printerGroupService.addPrinterGroupMember(printerGroup,userProfile);
                    currentInstance.pass = true;

                    if (log.isDebugEnabled())
                    {
                        log.debug("execute(): request completed");
                        String logStr  =  LoggingHelper.formatHeader("PRINTER GROUP DATA");
                        logStr        +=  (currentInstance.printerGroup != null ? currentInstance.printerGroup.toString() : "null");
                        log.debug("execute(): printer group member added " + logStr);
                    }
                }
                catch (Exception e)
                {
                    if (log.isErrorEnabled()) log.error(ExceptionLogFormatter.format(e));
                    currentInstance.exception = e;
                    currentInstance.pass      = false;
                }

                // The add happens after the try, so a wrapper is stored on success and on failure
                // alike, keeping exactly one result per group.
                m_printerGroups.add(currentInstance);
            }
        }
        else
        {
            throw new XMLParserException("PRINTERGROUP", "AddPrinterGroupMember:execute:this service only accepts XML.");
        }

    }

    public void render(HttpServletRequest _request, HttpServletResponse _response)
        throws Exception
    {
        // render XML to the response.
        if (log.isDebugEnabled())
        {
            log.debug("render(): rendering response");
        }

        // The content type is set before getWriter is called, because the servlet API takes the
        // writer's character encoding from it only at that point.
        _response.setContentType("text/xml");
        ActionResult result = new ActionResult("AddPrinterGroupMember");
        List<Renderable> printerGroups = new ArrayList<Renderable>();
        List<Renderable> printerGroupMembers;

        Iterator<PrinterGroupInstanceWrapper> printerGroupWrappers = m_printerGroups.iterator();
        while (printerGroupWrappers.hasNext())
        {
            PrinterGroupInstanceWrapper printerGroupWrapper = printerGroupWrappers.next();
            printerGroupMembers = new ArrayList<Renderable>();
            PrinterGroup group = printerGroupWrapper.printerGroup;
            // The formatter gets the group, the pass flag and the exception together, so a failed
            // group is still rendered, with its error.
            PrinterGroupFormatter printerGroupFormatter =
                new PrinterGroupFormatter(group,printerGroupWrapper.pass, printerGroupWrapper.exception);
            // When the wrapper holds no group, the member list stays empty but is still attached
            // to the formatter.
            if (group != null)
            {
                for (GroupMember member : group.getMembers() )
                {
                    PrinterGroupMemberFormatter memberFormatter =
                       new PrinterGroupMemberFormatter(member);
                    printerGroupMembers.add(memberFormatter);
                }
            }

            printerGroupFormatter.setMembers(printerGroupMembers);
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
            // An IOException from writing is rethrown unchecked, with the original kept as the
            // cause.
            throw new RuntimeException("IOException caught in AddPrinterGroupMember.render",ie);
        }

    }
}
