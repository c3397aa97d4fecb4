package com.lorrovia.ios.printer.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResult;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.printer.PrinterInstanceWrapper;
import com.lorrovia.ios.printer.PrinterService;
import com.lorrovia.ios.printer.impl.PrinterServiceImpl;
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
 * Action class for list printer request.  Responds to a printer list by 
 * local printer inventory.
 * 
 * 
 */
public class ListPrinters extends GenericAction implements Action
{
    /** This is a field for what and id of the file. */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/printer/action/Attic/ListPrinters.java,v 1.1.4.1 2007/10/22 15:46:09 devuser Exp $";

    private static final Log log = LogFactory.getLog( ListPrinters.class);

    /**
     * Holds exactly one wrapper after execute. render reads only the first element.
     */
    List<PrinterInstanceWrapper> m_printers;

    /**
     * Dispatch a printer list request to the printer service layer.
     * 
     * @param _request      -
     *                      list request <code>HttpServletRequest</code>
     *                      object
     * @param _response     -
     *                      <code>HttpServletResponse</code> object
     * @throws Exception -
     *                      if error dispatching request
     */
    public void execute(final HttpServletRequest _request, final HttpServletResponse _response)
        throws Exception
    {
        PrinterInstanceWrapper currentInstance;

        /* retrieve standard parm data and construct Map: name->value */
        Map stdParms = StdParm.getStdParms();

        /* extract, clean and convert request params into a map */
        Map paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);

        /* log param map - only if debug level is set */
        if ( log.isDebugEnabled() )
        {
            log.debug("execute(): executing request");
            String logStr = LoggingHelper.formatHeader("REQUEST PARAMETERS") + LoggingHelper.formatParameterMap(paramMap);
            log.debug("execute(): " + logStr);
        }

        /* retrieve user profile */
        String rmid = _request.getUserPrincipal().getName();
        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);
        if ( userProfile == null )
        {
            // A missing profile ends the request before the service is called.
            throw new ComponentNotFoundException("userProfile", "ListPrinters:execute:unable to generate user profile.");
        }

        currentInstance = new PrinterInstanceWrapper();

        m_printers = new ArrayList();
        
        PrinterService printerService = new PrinterServiceImpl();  
        
        try
        {            
            // The whole printer list comes from one service call for the profile.
            currentInstance.printers = printerService.listPrinters(userProfile);
            currentInstance.pass = true;

            if ( log.isDebugEnabled() )
            {
                log.debug("execute(): request completed");
                String logStr = LoggingHelper.formatHeader("PRINTER DATA") + ((currentInstance.printers != null) ? currentInstance.printers.toString() : "null");
                log.debug("execute(): printers listed " + logStr);
            }
        } 
        catch (Exception e)
        {
            /* log exception */
            if ( log.isErrorEnabled() )
            {
                log.error(ExceptionLogFormatter.format(e));
            }
            // The exception is kept so that render can nest it in the fail element. On failure
            // printers stays null.
            currentInstance.exception = e;
            currentInstance.pass = false;
        }            

        // Always added, pass or fail, so render always finds one wrapper after execute.
        m_printers.add(currentInstance);

    }

    /**
     * renders the action response in xml.
     * 
     * @param _request      -
     *                      <code>HttpServletRequest</code> object
     * @param _response     -
     *                      <code>HttpServletResponse</code> object
     * @throws Exception -
     *                      if error rendering response
     */
    public void render(HttpServletRequest _request, HttpServletResponse _response) throws Exception
    {
        if ( log.isDebugEnabled() )
        {
            log.debug("render(): rendering response");
        }

        /* send response with xml mime type */
        _response.setContentType("text/xml");

        Iterator<PrinterInstanceWrapper> printerWrappers;

        SimpleActionResult result = new SimpleActionResult("ListPrinters");

        printerWrappers = m_printers.iterator();
        // Only the first wrapper is read. execute adds exactly one.
        PrinterInstanceWrapper printerWrapper = printerWrappers.next();

        // On failure the list is null, so the formatter falls back to its single-printer path.
        // Because pass is false, no printer field is read and one fail element is written.
        PrinterFormatter printerFormatter = new PrinterFormatter(printerWrapper.printers, printerWrapper.pass, printerWrapper.exception);
        
        result.setResultNode(printerFormatter);

        try
        {
            String resultXmlString = result.render();

            PrintWriter out = _response.getWriter();
            out.print(resultXmlString);
        }
        catch (IOException ie)
        {
            throw new RuntimeException("IOException caught in ListPrinters.render", ie);
        }
    }
}
