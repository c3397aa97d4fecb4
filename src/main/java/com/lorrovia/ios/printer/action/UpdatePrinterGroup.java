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

/**
 * Action that updates the printer groups sent in an XML request body. execute records one result
 * per group and render writes them all back as one XML document, so render depends on execute
 * having run first on this instance.
 */
public class UpdatePrinterGroup extends GenericAction implements Action
{
    /** CVS id of this source file. */
public static final String WhatStr =
    "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/printer/" +
    "action/Attic/UpdatePrinterGroup.java,v 1.1.4.1 2007/10/22 15:46:09 devuser Exp $";

    /**
     * Create an instance of Log to write exception data.
     */
    private static final Log log =
        LogFactory.getLog(UpdatePrinterGroup.class);

    // this list contains instances of the printer groups that were sent through the
    // servlet for updating.
    List<PrinterGroupInstanceWrapper> m_printerGroups;

/**
     * Grab values from the request and call Printer Group functions.
     *
     * @param _request is an HttpServletRequest.
     * @param _response is an HttpServletResponse.
     * @exception Exception is a general exception for any error during execution.
     */
    @Override
    public void execute(HttpServletRequest _request, HttpServletResponse _response)
        throws Exception
    {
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

    	// Without a profile the whole request fails before any group is updated.
    	if (userProfile == null) {
    		throw new ComponentNotFoundException
    		("userProfile", 
    		"UdpatePrinterGroup:execute" +
    		":unable to generate user profile.");
    	}

    	// Reset on every call so render reports only this request's groups. A request rejected
    	// below leaves the list empty.
    	m_printerGroups = new ArrayList<PrinterGroupInstanceWrapper>();


    	// check if the content type of the request is "text/xml"
    	String contentType = _request.getContentType();
    	// startsWith also accepts a type with parameters, such as "text/xml; charset=UTF-8". A
    	// missing type or "application/xml" is rejected.
    	if (contentType == null || contentType.startsWith("text/xml") == false) {
    		throw new XMLParserException("PRINTERGROUP",
    			"UpdatePrinterGroup:execute:" +
    			"this service only accepts XML.");
    	}

    	if (log.isDebugEnabled()) {
    		log.debug("execute(): parsing xml request");
    	}


    	// create the xml parser
    	PrinterGroupXmlHandler handler = new PrinterGroupXmlHandler();
    	XmlUtil.parseXml(_request, handler);
    	// get the list of printer groups to process from the handler
    	Map<String , PrinterGroup> printerGroupMap = handler.getPrinterGroups();


    	// Groups are looked up by the key "PRINTERGROUP" plus 1..size. For example, two entries
    	// give PRINTERGROUP1 and PRINTERGROUP2. A key outside that range is never visited, and a
    	// missing number makes get return null, which is passed to the service as is.
    	for (int i=1; i<printerGroupMap.size() + 1; i++) {
    		// The cast sits outside the try, so a value of another type ends the whole request
    		// rather than just this group.
    		PrinterGroupImpl printerGroup =
    			(PrinterGroupImpl) printerGroupMap.get("PRINTERGROUP" + Integer.toString(i));

    		PrinterGroupInstanceWrapper currentInstance = new PrinterGroupInstanceWrapper();
    		PrinterGroupService printerGroupService =
    			new PrinterGroupServiceImpl();
    		try {
    			// On success printerGroup holds the group the service returns, and that, not the
    			// request data, is what render reports.
    			currentInstance.printerGroup = printerGroupService.updatePrinterGroup
    				(printerGroup, userProfile);
    			currentInstance.pass = true;


    			if (log.isDebugEnabled()) {
    				log.debug("execute(): request completed");


    				String logStr =
    					LoggingHelper.formatHeader("PRINTER GROUP DATA");
    				logStr += currentInstance.printerGroup != null ? currentInstance.printerGroup.toString()
    						: "null";
    				log.debug("execute(): printer group updated " + logStr);
    			}


    		} catch (Exception e) {
    			if (log.isErrorEnabled()) {
    				log.error(ExceptionLogFormatter.format(e));
    			}


    			// printerGroup is not set on failure, so it keeps whatever the new wrapper held.
    			currentInstance.exception = e;
    			currentInstance.pass = false;
    		}
    		// Added on success and failure alike, so the response holds one entry per key in
    		// numeric order.
    		m_printerGroups.add(currentInstance);
    	}



    }


    /**
     * Transform the list of processed printer groups
     * (PrinterGroupInstanceWrapper) into the ActionResult object and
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
		ActionResult result = new ActionResult("UpdatePrinterGroup");
    	List<Renderable> printerGroups = new ArrayList<Renderable>();

    	Iterator<PrinterGroupInstanceWrapper> printerGroupWrappers = m_printerGroups.iterator();

    	while (printerGroupWrappers.hasNext()) {
    		PrinterGroupInstanceWrapper printerGroupWrapper = printerGroupWrappers.next();
    		List<Renderable> printerGroupMembers = new ArrayList<Renderable>();
    		PrinterGroup group = printerGroupWrapper.printerGroup;

    		// The formatter gets the pass flag and exception so failed groups still appear in the
    		// response.
    		PrinterGroupFormatter printerGroupFormatter =
    			new PrinterGroupFormatter(group, printerGroupWrapper.pass,
    					printerGroupWrapper.exception);

    		// Members are listed only when a group came back. Otherwise an empty member list is
    		// set.
    		if (group != null) {
    			for (GroupMember member : group.getMembers()) {
    				PrinterGroupMemberFormatter memberFormatter =
    					new PrinterGroupMemberFormatter(member);
    				printerGroupMembers.add(memberFormatter);
    			}
    		}

    		printerGroupFormatter.setMembers(printerGroupMembers);

    		printerGroups.add(printerGroupFormatter);

    	}
    	result.setNodeList(printerGroups);

    	// An IOException from building or writing the output is rethrown unchecked with the
    	// original as its cause.
    	try {
    		String resultXmlString = result.render();
    		PrintWriter out = _response.getWriter();
    		out.print(resultXmlString);
    	} catch (IOException ie) {
    		throw new RuntimeException("IOException caught in UpdatePrinterGroup.render", ie);
    	}
    }

}
