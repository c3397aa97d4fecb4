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
 *
 * <p><b>Purpose:</b> This action invokes the printer group service to add printer groups and renders the response XML.</p>
 * <p><b>Description:</b>  This action will execute a process which is sychronous.</p>
 */
public class AddPrinterGroup
	extends GenericAction
	implements Action {
		
	public static final String WhatStr =
		"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/printer/action/Attic/AddPrinterGroup.java,v 1.1.4.1 2007/10/22 15:46:08 jdoe Exp $";		

	private static final Log log = LogFactory.getLog(AddPrinterGroup.class);
    
	/**
     * This method of the action adds printer groups.  
     * 
     * <br>
     * Only xml data is accepted.  Every printer group parsed from the xml is 
     * sent to the printer group service, and the success/failure of each add 
     * is kept for rendering.
     *
     * @param _request - A primary servlet type.  It's value for this operation is
     *                   it will contain the xml data.
     * @param _response - A primary servlet type.
     */
    public void execute(HttpServletRequest _request, HttpServletResponse _response) throws Exception  {
		// Get the standard parameter definitions
		Map stdParms = StdParm.getStdParms();

		// Get the request parameters using the servlet utilities
		Map paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);
		if (log.isDebugEnabled()) {
			log.debug("execute(): executing request");
			String logStr = LoggingHelper.formatHeader("REQUEST PARAMETERS") + LoggingHelper.formatParameterMap(paramMap);
			log.debug("execute(): " + logStr);
			}
		
		// getUserPrincipal returns null on an unauthenticated request, so this line assumes an
		// authenticated caller.
		String rmid = _request.getUserPrincipal().getName();
		UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);
		if(userProfile == null) throw new ComponentNotFoundException("userProfile", "AddPrinterGroup:execute:unable to generate user profile.");
		// The list is reset per request so render reports only this request's groups. It is set
		// only here, so render must follow execute on the same instance.
		m_printerGroups = new ArrayList<PrinterGroupInstanceWrapper>();

		String contentType = _request.getContentType();
		// Unlike AddPrinter, there is no request parameter fallback. Non-XML content, or a missing
		// content type, ends in the XMLParserException below, after the user profile has already
		// been built.
		if(contentType != null && contentType.startsWith("text/xml")) {
			if (log.isDebugEnabled()) {
				log.debug("execute(): parsing xml request");
				}
			PrinterGroupXmlHandler handler = new PrinterGroupXmlHandler();
			XmlUtil.parseXml(_request, handler);
			
			Map<String, PrinterGroup > printerGroupMap = handler.getPrinterGroups();
	
			// loop till we process all loaded printer groups
            // printer group map keys start with 1
            for (int i = 1; i < (printerGroupMap.size() + 1); i++) {
                // With three parsed groups, this looks up PRINTERGROUP1 through PRINTERGROUP3. The
                // cast sits outside the try, so a ClassCastException ends execute instead of being
                // recorded for that group.
                PrinterGroupImpl printerGroup = (PrinterGroupImpl) printerGroupMap.get("PRINTERGROUP" + Integer.toString(i));
                PrinterGroupInstanceWrapper currentInstance = new PrinterGroupInstanceWrapper();
                PrinterGroupService printerGroupService = new PrinterGroupServiceImpl();
                try {
                    // If the service throws, this assignment never completes and printerGroup
                    // stays null on the fresh wrapper.
                    currentInstance.printerGroup = printerGroupService.addPrinterGroup(printerGroup, userProfile);
                    currentInstance.pass = true;  
                    if (log.isDebugEnabled()){
                        log.debug("execute(): request completed");
                        String logStr = LoggingHelper.formatHeader("PRINTER GROUP DATA") + (currentInstance.printerGroup != null ? currentInstance.printerGroup.toString() : "null");
                        log.debug("execute(): printer group added " + logStr);
                        }
                    }
                catch (Exception e) {
                    if (log.isErrorEnabled()) {
                        log.error(ExceptionLogFormatter.format(e));
                        }
                    // The exception is kept per group, so the remaining groups are still added and
                    // every group gets one result entry in input order.
                    currentInstance.exception = e;
                    currentInstance.pass = false; 
                    }
                m_printerGroups.add(currentInstance);
                }
            }
        
        // do not support any other content types
        else throw new XMLParserException("PRINTERGROUP", "AddPrinterGroup:execute:this service only accepts XML.");
        }

	public void render(HttpServletRequest _request, HttpServletResponse _response) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("render(): rendering response");
			}
		_response.setContentType("text/xml");
		ActionResult result = new ActionResult("AddPrinterGroup");
		List<Renderable> printerGroups = new ArrayList<Renderable>();

		for (Iterator<PrinterGroupInstanceWrapper> printerGroupWrappers = m_printerGroups.iterator(); printerGroupWrappers.hasNext(); ) {
			PrinterGroupInstanceWrapper printerGroupWrapper = printerGroupWrappers.next();
			List<Renderable> groupMembers = new ArrayList<Renderable>();
            PrinterGroup group = printerGroupWrapper.printerGroup;
            PrinterGroupFormatter printerGroupFormatter = new PrinterGroupFormatter(group, printerGroupWrapper.pass, printerGroupWrapper.exception);
            // group is null for every failed add, so members are listed only for groups the
            // service returned.
            if(group != null) { 
                for (GroupMember member : group.getMembers()) {
                    PrinterGroupMemberFormatter memberFormatter = new PrinterGroupMemberFormatter(member);
                    groupMembers.add(memberFormatter);
                    }
                }                
            
            // setMembers is always called, with an empty list when the add failed or the group has
            // no members.
            printerGroupFormatter.setMembers(groupMembers);
			printerGroups.add(printerGroupFormatter);
			}
		
		result.setNodeList(printerGroups);
		
		// now render the result and stuff it into the response
		try {
			String resultXmlString = result.render();
			PrintWriter out = _response.getWriter();
			out.print(resultXmlString);
			}
		catch (IOException ie) {
			throw new RuntimeException("IOException caught in AddPrinterGroup.render", ie);
			}
		}
	
	/**
     * Results of each add, passed on to the renderer.
     */
    private List<PrinterGroupInstanceWrapper> m_printerGroups;
	}
