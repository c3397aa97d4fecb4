/*
 * Servlet action that adds one or more printers through PrinterServiceImpl and reports each
 * outcome as XML. execute resolves the caller's UserProfile, builds printers either from an XML
 * body parsed by PrinterXmlHandler or from request parameters, and passes each one to
 * submitRequest. submitRequest stores the returned printer or the caught exception in m_printers.
 * render must run after execute on the same instance: it turns each stored outcome into a
 * PrinterFormatter and writes the ActionResult XML to the response.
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

/**
 *
 * <p><b>Purpose:</b> This action invokes the printer service to add printers and renders the response XML.</p>
 * <p><b>Description:</b>  This action will execute a process which is sychronous.</p>
 */
public class AddPrinter
	extends GenericAction
	implements Action {
		
	public static final String WhatStr =
		"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/printer/action/Attic/AddPrinter.java,v 1.1.4.1 2007/10/22 15:46:09 jdoe Exp $";		

	private static final Log log = LogFactory.getLog(AddPrinter.class);
    
	public void execute(HttpServletRequest _request, HttpServletResponse _response) throws Exception {
		// Get the standard parameter definitions
		Map stdParms = StdParm.getStdParms();

		// Get the request parameters using the servlet utilities
		Map paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);
		if (log.isDebugEnabled()) {
			log.debug("execute(): executing request");
			String logStr = LoggingHelper.formatHeader("REQUEST PARAMETERS") + LoggingHelper.formatParameterMap(paramMap);
			log.debug("execute(): " + logStr);
			}
		// The request must carry an authenticated principal, whose name is used to build the
		// UserProfile; a null profile stops execution with ComponentNotFoundException before any
		// printer is added.
		String rmid = _request.getUserPrincipal().getName();
		UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);
		if(userProfile == null) throw new ComponentNotFoundException("userProfile", "AddPrinter:execute:unable to generate user profile.");

		PrinterImpl printer = new PrinterImpl();
		// Reset on each call, so render reports only the printers from the latest execute.
		m_printers = new ArrayList<PrinterInstanceWrapper>();
		
		String contentType = _request.getContentType();
		// This is a prefix test, so a header such as text/xml; charset=UTF-8 also takes the XML
		// path. A missing or different content type falls through to the request-parameter path.
		if(contentType != null && contentType.startsWith("text/xml")) {
			if (log.isDebugEnabled()) {
				log.debug("execute(): parsing xml request");
				}			
			PrinterXmlHandler handler = new PrinterXmlHandler();
			XmlUtil.parseXml(_request, handler);
			
			// act on the parsed data
			Map<String, Printer> printers = handler.getPrinters();
			// PrinterXmlHandler keys PRINTER elements as PRINTER0, PRINTER1 and so on, in document
			// order. With two PRINTER elements this loop asks for PRINTER0 and then PRINTER1, and
			// copies each into a fresh PrinterImpl before submitting it.
			for(int i=0; i<printers.size(); i++){
				printer = new PrinterImpl(printers.get("PRINTER" + Integer.toString(i)));
				submitRequest(printer, userProfile);
				}			
			}
		
		else {
			// Single-printer path: name, description and command come from the parameter map under
			// the same StdParm ids that the XML handler reads as attributes.
			printer.setName((String) paramMap.get(StdParm.Printer.id));
			printer.setDescription((String) paramMap.get(StdParm.PrinterDescription.id));
			printer.setCommand((String) paramMap.get(StdParm.PrinterCommand.id));			
			submitRequest(printer, userProfile);
			}
		}
	
	private void submitRequest(Printer printer, UserProfile userProfile){
		// The wrapper starts out holding the submitted printer, so a failed add still renders the
		// input data; on success it is replaced by the printer the service returns.
		PrinterInstanceWrapper currentInstance = new PrinterInstanceWrapper();
		currentInstance.printerData = printer;
		PrinterService printerService = new PrinterServiceImpl();
		try {
			currentInstance.printerData = printerService.addPrinter(printer,userProfile);
			currentInstance.pass = true;	
			if (log.isDebugEnabled()){
				log.debug("execute(): request completed");
				String logStr = LoggingHelper.formatHeader("PRINTER DATA") + (currentInstance.printerData != null ? currentInstance.printerData.toString() : "null");
				log.debug("execute(): printer added " + logStr);
				}
			}
		catch (Exception e) {
			// Any exception from addPrinter is logged and stored here instead of propagating, so
			// one failing printer does not stop the rest of the batch.
			if (log.isErrorEnabled()) {
				log.error(ExceptionLogFormatter.format(e));
				}
			currentInstance.exception = e;
			currentInstance.pass = false;	
			}
		// Added whether the call passed or failed, so m_printers holds one entry per submitted
		// printer, in submission order.
		m_printers.add(currentInstance);		
		}
	
	public void render(HttpServletRequest _request, HttpServletResponse _response) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("render(): rendering response");
			}
		_response.setContentType("text/xml");
		ActionResult result = new ActionResult("AddPrinter");
		List<Renderable> printers = new ArrayList<Renderable>();
		
		// Builds one PrinterFormatter per stored outcome, in submission order, carrying the
		// printer data, the pass flag and any exception.
		for (Iterator<PrinterInstanceWrapper> printerWrappers = m_printers.iterator(); printerWrappers.hasNext(); ) {
			PrinterInstanceWrapper printerWrapper = printerWrappers.next();
			PrinterFormatter printerFormatter = new PrinterFormatter(printerWrapper.printerData, printerWrapper.pass, printerWrapper.exception);
			printers.add(printerFormatter);
			}
		
		result.setNodeList(printers);
		
		// now render the result and stuff it into the response
		try {
			String resultXmlString = result.render();
			PrintWriter out = _response.getWriter();
			out.print(resultXmlString);
			}
		catch (IOException ie) {
			// Write failures are wrapped in an unchecked exception that keeps the IOException as
			// its cause.
			throw new RuntimeException("IOException caught in AddPrinter.render", ie);
			}
		}
	/**
	 * Per-request state shared by execute and render; it is null until execute runs, and render
	 * iterates it without a null check.
	 */
	List<PrinterInstanceWrapper> m_printers;
	}
