/*
 * Deletes printers for an authenticated user. execute takes printers either from an XML body
 * parsed by PrinterXmlHandler or, for any other content type, from one set of request parameters.
 * It hands each printer to submitRequest, which calls the printer service's delete and stores the
 * outcome in m_printers. render then formats every stored outcome as a PrinterFormatter node in an
 * XML ActionResult, so execute must run first on the same instance.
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

public class DeletePrinter extends GenericAction 
                           implements Action 
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/printer/action/Attic/DeletePrinter.java,v 1.1.4.1 2007/10/22 15:46:09 devuser Exp $";
    
    private static final Log log = LogFactory.getLog(DeletePrinter.class);
    /**
     * Holds the outcome of each delete in submission order. It is created in execute, appended to
     * by submitRequest and read by render.
     */
    List<PrinterInstanceWrapper> m_printers;
    public DeletePrinter ()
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
        // profile aborts before any delete is attempted.
        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);
        if (userProfile == null) 
            {
                throw new ComponentNotFoundException("userProfile", "DeletePrinter:execute:unable to generate user profile.");
            }
        // This default printer is used only by the parameter branch; the XML branch replaces it
        // for each entry.
        PrinterImpl printer = new PrinterImpl();
        // The list must exist before the first submitRequest call, which appends to it.
        m_printers       = new ArrayList();
               
        String contentType = _request.getContentType();

        if (contentType != null && contentType.startsWith("text/xml")) {

            if (log.isDebugEnabled()) {
                log.debug("execute(): parsing xml request");
            }

            PrinterXmlHandler handler = new PrinterXmlHandler();
            XmlUtil.parseXml(_request, handler);

            Map<String, Printer> printers = handler.getPrinters();

            // Keys run from PRINTER0 to PRINTERn-1 for n entries, so two printers are read as
            // PRINTER0 and PRINTER1. Each one is copied into a new PrinterImpl before submission.
            for (int i = 0; i < printers.size(); i++)
            {
                printer =  new PrinterImpl(printers.get("PRINTER" + Integer.toString(i))); 
                submitRequest(printer, userProfile);
            }
        }
        else
        {
            // Without an XML body, a single printer is built from the name, description and
            // command parameters, and exactly one result is recorded.
            printer.setName((String)paramMap.get(StdParm.Printer.id));
            printer.setDescription((String)paramMap.get(StdParm.PrinterDescription.id));
            printer.setCommand((String)paramMap.get(StdParm.PrinterCommand.id));
            submitRequest(printer, userProfile);
        }
    }
    
    /**
     * Runs the delete for one printer and records one wrapper whatever the outcome. Exceptions are
     * logged and stored rather than thrown, so later printers in the same request are still
     * processed.
     */
    private void submitRequest(Printer printer, UserProfile userProfile)
    {
        PrinterInstanceWrapper currentInstance = new PrinterInstanceWrapper();
        // The wrapper is preset to the requested printer, so a failed delete still renders with
        // the printer it was asked about. On success it is replaced by the service's return value,
        // which may be null.
        currentInstance.printerData = printer;
        PrinterService printerService = new PrinterServiceImpl();

        try
        {
            currentInstance.printerData = printerService.deletePrinter(printer,userProfile);
            currentInstance.pass              = true;

            if (log.isDebugEnabled())
            {
                log.debug("execute(): request completed");
                String logStr  =  LoggingHelper.formatHeader("PRINTER DATA");
                logStr        +=  (currentInstance.printerData != null ? currentInstance.printerData.toString() : "null");
                log.debug("execute(): printer deleted " + logStr);
            }
        }
        catch (Exception e)
        {
            if (log.isErrorEnabled()) log.error(ExceptionLogFormatter.format(e));
            currentInstance.exception = e;
            currentInstance.pass      = false;  
        }
        // The wrapper is appended after the try, so failures are reported alongside successes.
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

        ActionResult result = new ActionResult("DeletePrinter");
        List<Renderable> printers = new ArrayList();

        Iterator<PrinterInstanceWrapper> printerWrappers = m_printers.iterator();
        while (printerWrappers.hasNext())
        {
            PrinterInstanceWrapper printerWrapper = printerWrappers.next(); 
            
            // Each wrapper becomes one node carrying the printer data, the pass flag and the
            // exception, so per-printer failures reach the caller.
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
            // Write failures surface as an unchecked exception with the IOException as the cause.
            throw new RuntimeException("IOException caught in DeletePrinter.render",ie);
        }        
    }
}
