package com.lorrovia.ios.distgroup.distlist.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.distgroup.distlist.DistList;
import com.lorrovia.ios.distgroup.distlist.DistListHandler;
import com.lorrovia.ios.distgroup.distlist.DistListRequest;
import com.lorrovia.ios.distgroup.distlist.DistListResultBuilder;
import com.lorrovia.ios.distgroup.distlist.DistListService;
import com.lorrovia.ios.distgroup.distlist.impl.DistListServiceImpl;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the Action class for deleting a distribution list.
 * This class calls the distribution list service to delete a
 * distribution list.
 * 
 */
public class DeleteDistributionList extends GenericAction implements Action {
	/**
	 * Used for CM tracking
	 */
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/action/Attic/DeleteDistributionList.java,v 1.1.4.1 2007/10/22 15:46:31 devuser Exp $";

   /**
    * The logging facility
    */
    private static final Log log = LogFactory.getLog(DeleteDistributionList.class);

    /**
     * The name of this action
     */
    private static final String ACTION_NAME = "DeleteDistributionList";
    
    /**
     * Outcome of execute(), which render() reads, so execute() must run first. On success it holds
     * the list the service returned. On failure it holds the request list (if parsed), the
     * exception and "Delete Failed".
     */
    private DistListRequest m_distListResult = new DistListRequest();

    /**
     * Constructor
     */
    public DeleteDistributionList() {
      
    }
    
    /**
     * Execute the action.
     * 
     * @param _request Http request
     * @param _response Http response
     * @throws Exception
     */
    public void execute(HttpServletRequest _request, HttpServletResponse _response) throws Exception {
    	
    	// Requires an authenticated request, because the principal name is the rmid used to build
    	// the caller's profile. This runs outside the try, so a failure here leaves execute()
    	// instead of being recorded.
    	String rmid = _request.getUserPrincipal().getName();
        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);
        // Declared before the try so the catch can tell whether parsing got as far as reading the
        // list.
        DistList distListData = null;
    	
      try {
    	  
        if (log.isDebugEnabled()) {
            log.debug("execute(): parsing xml request");
        }
        
        DistListHandler handler = new DistListHandler();
        XmlUtil.parseXml(_request, handler);
        
        // Get the distribution list
        distListData = handler.getDistList();
        
        // Call the service to process the list
        DistListService dgService = new DistListServiceImpl();
        
        // The result is set only after the service returns. If the delete throws, the catch
        // reports the request list instead.
        m_distListResult.setResult(dgService.deleteDistList(distListData, userProfile));
        m_distListResult.setMessage("Distribution List Deleted");
        
      } catch (Exception e) {
        log.error(ExceptionLogFormatter.format(e));
        
        // if there was a failure grab the original distribution list
        if (distListData != null) {
        	// If parsing failed before the list was read, no list is set and the response carries
        	// only the exception and the message.
        	m_distListResult.setResult(distListData);
        }
        m_distListResult.setException(e);
        m_distListResult.setMessage("Delete Failed");
      }
    }
    
    /**
     * Render the response.
     * 
     * @param _request Http request
     * @param _response Http response
     * @throws Exception
     */
    public void render(HttpServletRequest _request, HttpServletResponse _response) throws Exception {
      log.debug("render(): rendering response");
      // Set before getWriter() so that, per the servlet API, the content type applies to the
      // writer.
      _response.setContentType("text/xml");
      
      DistListResultBuilder builder = new DistListResultBuilder(m_distListResult, ACTION_NAME);
      ActionResult result = builder.buildResult();


      String resultXmlString;
      try {
        resultXmlString = result.render();
				PrintWriter out = _response.getWriter();
        out.print(resultXmlString);

      } catch(IOException ioe) {
				// An IOException from rendering or writing leaves render() as an unchecked
				// exception.
				throw new RuntimeException("DeleteDistributionList:render(): an IOException occurred.");
			}
    }
}
