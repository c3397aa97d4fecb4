/*
 * Deletes printer groups for an authenticated user. execute reads groups from an XML body through
 * PrinterGroupXmlHandler or, for any other content type, builds one group named by a request
 * parameter. It passes each group to submitRequest, which calls the printer group service's delete
 * and stores the result or the caught exception in m_printerGroups. render turns each stored
 * result into a PrinterGroupFormatter with member nodes for whatever members the returned group
 * lists, so execute has to run first on the same instance.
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

public class DeletePrinterGroup
    extends GenericAction
    implements Action
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/printer/action/Attic/DeletePrinterGroup.java,v 1.1.4.1 2007/10/22 15:46:09 devuser Exp $";
    
    private static final Log log = LogFactory.getLog(DeletePrinterGroup.class);
    /**
     * Holds one wrapper per submitted group, in submission order. execute creates it,
     * submitRequest appends to it and render reads it.
     */
    List<PrinterGroupInstanceWrapper> m_printerGroups;

    public DeletePrinterGroup ()
    {
        super();
    }
    
    public void execute(HttpServletRequest _request, HttpServletResponse _response)
        throws Exception
    {

        Map stdParms = StdParm.getStdParms();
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
        // The principal's name is read directly, so the request must be authenticated. A null
        // profile aborts before any group is deleted.
        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);
        if (userProfile == null)
            {
                throw new ComponentNotFoundException("userProfile", "DeletePrinterGroup:execute:unable to generate user profile.");
            }
        
        // Replaced on each execute so that render reports only this request's groups.
        m_printerGroups  = new ArrayList();
             
        String contentType = _request.getContentType();

        // startsWith admits a text/xml type that carries a charset parameter. A null or other type
        // uses the parameter branch.
        if (contentType != null && contentType.startsWith("text/xml")) {

            if (log.isDebugEnabled()) {
                log.debug("execute(): parsing xml request");
            }

            PrinterGroupXmlHandler handler = new PrinterGroupXmlHandler();
            XmlUtil.parseXml(_request, handler);
            
            Map<String, PrinterGroup> printerGroupMap = handler.getPrinterGroups();
            
            // Keys run from PRINTERGROUP1 to PRINTERGROUPn for a map of size n, so with two
            // entries the loop reads PRINTERGROUP1 and PRINTERGROUP2. A key absent from the map
            // yields null, which is still submitted.
            for (int i = 1; i < printerGroupMap.size() + 1; i++)
            {
                PrinterGroupImpl printerGroup = 
                    (PrinterGroupImpl)(printerGroupMap.get("PRINTERGROUP" + Integer.toString(i)));
                
                submitRequest(printerGroup, userProfile);
            }
        }
        else
        {
            // Without an XML body only the group name is taken from the parameters, and exactly
            // one result is recorded.
            PrinterGroupImpl printerGroup = new PrinterGroupImpl();
            printerGroup.setName((String)paramMap.get(StdParm.PrinterGroup.id));
            submitRequest(printerGroup, userProfile);
        }
    }

    /**
     * Deletes one group and records one wrapper whatever the outcome. Exceptions are logged and
     * kept, so later groups still run. The wrapper is not preset with the requested group, so this
     * method sets no group on the wrapper for a failed delete and gives it only the exception and
     * pass set to false.
     */
    private void submitRequest(PrinterGroup printerGroup, UserProfile userProfile)
    {
        PrinterGroupInstanceWrapper currentInstance = new PrinterGroupInstanceWrapper();
        // A new service instance is created for each group.
        PrinterGroupService printerGroupService = new PrinterGroupServiceImpl();
        try
        {
            currentInstance.printerGroup = printerGroupService.deletePrinterGroup(printerGroup,userProfile);
            currentInstance.pass         = true;

            if (log.isDebugEnabled())
            {
                log.debug("execute(): request completed");
                String logStr  =  LoggingHelper.formatHeader("PRINTER GROUP DATA");
                logStr        +=  (currentInstance.printerGroup != null ? currentInstance.printerGroup.toString() : "null");
                log.debug("execute(): printer group deleted " + logStr);
            }
        }
        catch (Exception e)
        {
            if (log.isErrorEnabled()) log.error(ExceptionLogFormatter.format(e));
            currentInstance.exception = e;
            currentInstance.pass      = false;
        } 
        // The wrapper is appended after the try, so successes and failures both yield an entry.
        m_printerGroups.add(currentInstance);       
    }
    
    public void render(HttpServletRequest _request, HttpServletResponse _response)
        throws Exception
    {

        // render XML to the response.
        if (log.isDebugEnabled())
        {
            log.debug("render(): rendering response");
        }
        
        // The content type is set before getWriter so that the writer picks up its encoding.
        _response.setContentType("text/xml");

        ActionResult result = new ActionResult("DeletePrinterGroup");
        List<Renderable> printerGroups = new ArrayList<Renderable>();
        List<Renderable> groupMembers;

        Iterator<PrinterGroupInstanceWrapper> printerGroupWrappers = m_printerGroups.iterator();
        while (printerGroupWrappers.hasNext())
        {
            PrinterGroupInstanceWrapper printerGroupWrapper = printerGroupWrappers.next(); 
            groupMembers = new ArrayList<Renderable>();
            PrinterGroup group = printerGroupWrapper.printerGroup;
            PrinterGroupFormatter printerGroupFormatter =
                new PrinterGroupFormatter(group,printerGroupWrapper.pass, printerGroupWrapper.exception);
            
            // Member nodes come from the group the service returned. When there is none, an empty
            // member list is still attached.
            if (group != null)
            {
                for (GroupMember detail : group.getMembers() )
                {
                    PrinterGroupMemberFormatter memberFormatter = 
                       new PrinterGroupMemberFormatter(detail);
                    groupMembers.add(memberFormatter);
                }
            }

            printerGroupFormatter.setMembers(groupMembers);
            printerGroups.add(printerGroupFormatter);
        }

        result.setNodeList(printerGroups);

        try
        {
            String resultXmlString = result.render();
            
            PrintWriter out        = _response.getWriter();                        
            out.print(resultXmlString);
        }
        catch (IOException ie)
        {
            // An IOException while writing is rethrown unchecked, with the cause kept.
            throw new RuntimeException("IOException caught in DeletePrinterGroup.render",ie);
        }
    }
}
