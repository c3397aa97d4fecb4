/*
 * Looks up printers on behalf of an authenticated user. execute takes printers from an XML body
 * parsed by PrinterXmlHandler, or for other content types builds one printer from the name
 * parameter. It passes each printer to submitRequest, which calls the printer service's inquire
 * and stores the returned data or the caught exception in m_printers. render converts each stored
 * outcome into a PrinterFormatter node of an XML ActionResult, so execute must run before render
 * on the same instance.
 */
package com.lorrovia.ios.printer.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.Renderable;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.printer.Printer;
import com.lorrovia.ios.printer.PrinterImpl;
import com.lorrovia.ios.printer.PrinterInstanceWrapper;
import com.lorrovia.ios.printer.PrinterService;
import com.lorrovia.ios.printer.PrinterXmlHandler;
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

public class InquirePrinter extends GenericAction 
                           implements Action 
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/printer/action/Attic/InquirePrinter.java,v 1.1.4.1 2007/10/22 15:46:08 devuser Exp $";
    
    private static final Log log = LogFactory.getLog(InquirePrinter.class);
    /**
     * Holds one wrapper per inquiry in submission order. execute creates it, submitRequest appends
     * to it and render reads it.
     */
    List<PrinterInstanceWrapper> m_printers;
    
    public InquirePrinter ()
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
        // profile stops the request before any inquiry.
        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);
        if (userProfile == null) 
            {
                throw new ComponentNotFoundException("userProfile", "InquirePrinter:execute:unable to generate user profile.");
            }
        // This default printer serves only the parameter branch; the XML loop replaces it for each
        // entry.
        PrinterImpl printer = new PrinterImpl();
        // The list must exist before submitRequest appends to it.
        m_printers       = new ArrayList();
               
        String contentType = _request.getContentType();

        if (contentType != null && contentType.startsWith("text/xml")) {

            if (log.isDebugEnabled()) {
                log.debug("execute(): parsing xml request");
            }

            PrinterXmlHandler handler = new PrinterXmlHandler();
            XmlUtil.parseXml(_request, handler);

            Map<String, Printer> printers = handler.getPrinters();

            // Keys run from PRINTER0 to PRINTERn-1, so three printers are read as PRINTER0,
            // PRINTER1 and PRINTER2. Each one is copied into a new PrinterImpl before submission.
            for (int i = 0; i < printers.size(); i++)
            {
                printer =  new PrinterImpl(printers.get("PRINTER" + Integer.toString(i))); 
                submitRequest(printer, userProfile);
            }
        }
        else
        {
            // Only the name is set in this branch, so the service sees a printer identified by
            // name alone.
            printer.setName((String)paramMap.get(StdParm.Printer.id));
            submitRequest(printer, userProfile);
        }
    }
    
    /**
     * Performs one inquiry and records exactly one wrapper. An exception is logged and stored
     * instead of propagating, so later printers in the request are still inquired.
     */
    private void submitRequest(Printer printer, UserProfile userProfile)
    {
        PrinterInstanceWrapper currentInstance = new PrinterInstanceWrapper();
        // The wrapper is preset with the requested printer so that a failed inquiry still renders
        // it. On success it is replaced by the service's result, which may be null.
        currentInstance.printerData = printer;
        PrinterService printerService = new PrinterServiceImpl();

        try
        {
            currentInstance.printerData = printerService.inquirePrinter(printer,userProfile);
            currentInstance.pass              = true;

            if (log.isDebugEnabled())
            {
                log.debug("execute(): request completed");
                String logStr  =  LoggingHelper.formatHeader("PRINTER DATA");
                logStr        +=  (currentInstance.printerData != null ? currentInstance.printerData.toString() : "null");
                log.debug("execute(): printer inquired " + logStr);
            }
        }
        catch (Exception e)
        {
            if (log.isErrorEnabled()) log.error(ExceptionLogFormatter.format(e));
            currentInstance.exception = e;
            currentInstance.pass      = false;  
        }
        // The wrapper is appended after the try, so failures appear in the result alongside
        // successes.
        m_printers.add(currentInstance);

    }
    public void render(HttpServletRequest _request, HttpServletResponse _response)
                                            throws Exception 
    {

        // render XML to the response.
        if (log.isDebugEnabled()) 
        {
            log.debug("render(): rendering response");
        }
        
        // The content type is set before getWriter so that the writer uses its encoding.
        _response.setContentType("text/xml");

        ActionResult result = new ActionResult("InquirePrinter");
        List<Renderable> printers = new ArrayList();

        Iterator<PrinterInstanceWrapper> printerWrappers = m_printers.iterator();
        while (printerWrappers.hasNext())
        {
            PrinterInstanceWrapper printerWrapper = printerWrappers.next(); 
            
            // Each wrapper becomes one node carrying the data, the pass flag and the exception.
            PrinterFormatter printerFormatter = 
                new PrinterFormatter(printerWrapper.printerData, printerWrapper.pass, printerWrapper.exception);
            printers.add(printerFormatter);
        }

        result.setNodeList(printers);

        try
        {
            String resultXmlString = result.render();
            
            PrintWriter out        = _response.getWriter();                        
            out.print(resultXmlString); 
        }
        catch (IOException ie)
        {
            // A write failure is rethrown unchecked with the IOException as the cause.
            throw new RuntimeException("IOException caught in InquirePrinter.render",ie);
        }        
    }
}
