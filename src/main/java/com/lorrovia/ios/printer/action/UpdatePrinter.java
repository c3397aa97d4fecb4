package com.lorrovia.ios.printer.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.Renderable;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.printer.Printer;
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

/**
 * Action to modify an existing printer.
 */
public class UpdatePrinter extends GenericAction
implements Action
{
    /** CVS id of this source file. */
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/printer/" +
        "action/Attic/UpdatePrinter.java,v 1.1.4.1 2007/10/22 15:46:09 devuser Exp $";


    /**
     * Create an instance of Log to write exception data.
     */
    private static final Log log =
        LogFactory.getLog(UpdatePrinter.class);

    // this list contains instances of the printers that were modified
    List<PrinterInstanceWrapper> m_printers;

    /**
     * Grab values from the request and call methods on the service bean.
     *
     * @param _request is an HttpServletRequest.
     * @param _response is an HttpServletResponse.
     * @exception Exception is a general exception for any error during execution.
     */
    @Override
    public void execute(HttpServletRequest _request, HttpServletResponse _response)
        throws Exception
    {
    	// read the request parameters for debug logging
    	Map stdParms = StdParm.getStdParms();
    	// The parameter map is used only by the debug logging below.
    	Map paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);

    	if (log.isDebugEnabled()) {
    		log.debug("execute(): executing request");

    		String logStr =
    			LoggingHelper.formatHeader("REQUEST PARAMETERS");
    		logStr += LoggingHelper.formatParameterMap(paramMap);
    		log.debug("execute(): " + logStr);
    	}


    	// get user profile for this user, using the name of the
    	// security principal as the RMID
    	String rmid = _request.getUserPrincipal().getName();
    	// The authenticated principal's name is the RMID, so the request must carry a user
    	// principal.
    	UserProfile userProfile =
    		AgentContainerFactory.getInstance().
    		createUserProfile(rmid);

    	// Without a profile the request fails before any printer is updated.
    	if (userProfile == null) {
    		throw new ComponentNotFoundException
    		("userProfile", 
    		"InquirePrinter:execute" +
    		":unable to generate user profile.");
    	}

    	// create the xml parser
    	PrinterXmlHandler handler = new PrinterXmlHandler();
    	XmlUtil.parseXml(_request, handler);
    	// get the list of printers to process from the handler
    	Map<String , Printer> printers = handler.getPrinters();
		
    	// Created only after parsing succeeds. One entry is added per processed pair.
    	m_printers = new ArrayList<PrinterInstanceWrapper>();

    	// each printer arrives as a pair: its current data (OLDPRINTERn)
    	// and the data to update it with (PRINTERn)
     	for (int i=0; i<printers.size()/2; i++) {
     		// Pairs are numbered from 0, unlike printer groups, which start at 1. The count is
     		// size/2: four entries give OLDPRINTER0/PRINTER0 and OLDPRINTER1/PRINTER1, and with an
     		// odd count the leftover entry is never visited. A missing key makes get return null,
     		// which is passed to the service as is.
     		PrinterInstanceWrapper currentInstance = new PrinterInstanceWrapper();
     		
     		currentInstance.printerData = printers.get("OLDPRINTER" + Integer.toString(i));
     		
     		currentInstance.updatePrinterData = printers.get("PRINTER" + Integer.toString(i));
     		
    		PrinterService printerService =
    			new PrinterServiceImpl();
    		// Failures are caught per pair so the remaining printers are still updated.
    		try {
    			// On success printerData is replaced by the printer the service returns. On
    			// failure it keeps the OLDPRINTER data, so a failed entry is reported with its
    			// original values.
    			currentInstance.printerData = printerService.updatePrinter
    				(currentInstance.printerData, currentInstance.updatePrinterData, userProfile);
    			currentInstance.pass = true;


    			if (log.isDebugEnabled()) {
    				log.debug("execute(): request completed");


    				String logStr =
    					LoggingHelper.formatHeader
    					("PRINTER DATA");
    				logStr += currentInstance.printerData != null ? currentInstance.printerData.toString()
    						: "null";
    				log.debug("execute(): printer updated " + logStr);
    			}


    		} catch (Exception e) {
    			if (log.isErrorEnabled()) {
    				log.error(ExceptionLogFormatter.format(e));
    			}


    			currentInstance.exception = e;
    			currentInstance.pass = false;
    		}
    		// Added on success and failure alike, in index order.
    		m_printers.add(currentInstance);
     	}
    	
    	
    }


    /**
     * Transform the list of requested printer data objects
     * (PrinterInstanceWrapper) into the ActionResult object and
     * ask that it render itself.
     *
     * @param _request is an HttpServletRequest.
     * @param _response is an HttpServletResponse.
     * @exception Exception is a general exception for any error during render.
     * @see GenericAction
     */
    @Override
    public void render(HttpServletRequest _request,
    		HttpServletResponse _response) throws Exception {
    	if (log.isDebugEnabled()) {
    		log.debug("render(): rendering response");
    	}


    	_response.setContentType("text/xml");
		ActionResult result = new ActionResult("UpdatePrinter");
    	List<Renderable> printers = new ArrayList<Renderable>();

    	Iterator<PrinterInstanceWrapper> printerWrappers = m_printers.iterator();
    	while (printerWrappers.hasNext()) {
    		PrinterInstanceWrapper printerWrapper = printerWrappers.next();

    		// Each printer is rendered with its pass flag and exception, so failed updates still
    		// appear in the response.
    		PrinterFormatter printerFormatter =
    			new PrinterFormatter(printerWrapper.printerData, printerWrapper.pass,
    					printerWrapper.exception);

    		printers.add(printerFormatter);
    	}

    	result.setNodeList(printers);
    	// An IOException from building or writing the output is rethrown unchecked with the
    	// original as its cause.
    	try {
    		String resultXmlString = result.render();
    		PrintWriter out = _response.getWriter();
    		out.print(resultXmlString);
    	} catch (IOException ie) {
    		throw new RuntimeException("IOException caught in UpdatePrinter.render", ie);
    	}
    }
}
