package com.lorrovia.ios.distgroup.distlist.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.distgroup.distlist.DistList;
import com.lorrovia.ios.distgroup.distlist.DistListHandler;
import com.lorrovia.ios.distgroup.distlist.DistListImpl;
import com.lorrovia.ios.distgroup.distlist.DistListRequest;
import com.lorrovia.ios.distgroup.distlist.DistListService;
import com.lorrovia.ios.distgroup.distlist.DistListUser;
import com.lorrovia.ios.distgroup.distlist.DistUserRequest;
import com.lorrovia.ios.distgroup.distlist.DistUserResultBuilder;
import com.lorrovia.ios.distgroup.distlist.impl.DistListServiceImpl;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the Action class for removing a user from a distribution list.
 * This class calls the distribution list service to remove a
 * user from a distribution list.
 * 
 */
public class DeleteDistributionListUser extends GenericAction implements Action {
	/**
	 * Used for CM tracking
	 */
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/action/Attic/DeleteDistributionListUser.java,v 1.1.4.1 2007/10/22 15:46:31 devuser Exp $";

   /**
    * The logging facility
    */
    private static final Log log = LogFactory.getLog(DeleteDistributionListUser.class);

    /**
     * The name of this action
     */
    private static final String ACTION_NAME = "DeleteDistributionListUser";
    
    /**
     * On success this holds only the base list (name and description). If the request as a whole
     * fails, it holds the request list, the exception and "Request Failed".
     */
    private DistListRequest m_distListResult = new DistListRequest();
    /**
     * One entry per user processed, in request order. render() reads it together with
     * m_distListResult.
     */
    private List<DistUserRequest> m_userResults = new ArrayList<DistUserRequest>();

    /**
     * Constructor
     */
    public DeleteDistributionListUser() {
      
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
    	// the caller's profile. This runs outside the try, so a failure here is not recorded in
    	// the result.
    	String rmid = _request.getUserPrincipal().getName();
        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);
        
        // Declared before the try so the catch can tell whether parsing got as far as reading the
        // list.
        DistList requestDistList = null;
    	
      try {
    	  
        if (log.isDebugEnabled()) {
            log.debug("execute(): parsing xml request");
        }
        
        DistListHandler handler = new DistListHandler();
        XmlUtil.parseXml(_request, handler);
        
        // Get the distribution list, with users.
        requestDistList = handler.getDistList();
        
        // copy base distribution list info to response
        DistListImpl distList = new DistListImpl();
        // Only the name and description are copied, so the service and the response see the list
        // without the request's users.
        distList.setDescription(requestDistList.getDescription());
        distList.setName(requestDistList.getName());
		m_distListResult.setResult(distList);
        
        
        // Call the service to process each user
        DistListService dgService = new DistListServiceImpl();
        DistUserRequest userResult = null;
        // Each user is deleted on its own, and a failure is recorded before the loop moves on. If
        // getAllUsers() returns null, the loop throws and the outer catch reports the whole
        // request as failed.
        for (DistListUser user : requestDistList.getAllUsers()) {
        	userResult = new DistUserRequest();
        	try {
        		userResult.setResult(dgService.deleteUser(user, distList, userProfile));
				userResult.setMessage("User Deleted");
			} catch (Exception e) {
	        	// if there was a failure record it and add the action result.
	        	userResult.setResult(user);
	        	userResult.setException(e);
	        	userResult.setMessage("Failed to delete the user.");
			} finally {
				// Runs on success and failure alike, so every user gets exactly one entry. For
				// users A, B and C where B fails, the list holds three entries in that order, and
				// B's entry carries the exception and the original user.
				m_userResults.add(userResult);
			}
        }
        
      } catch (Exception e) {
        log.error(ExceptionLogFormatter.format(e));
        
        // if there was a failure grab the original distribution list
        if (requestDistList != null) {
        	// Replaces the copied base list with the full request list, users included. Entries
        	// already added to m_userResults are kept.
        	m_distListResult.setResult(requestDistList);
        }
        m_distListResult.setException(e);
        m_distListResult.setMessage("Request Failed");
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
      
      DistUserResultBuilder builder = new DistUserResultBuilder(m_distListResult, m_userResults, ACTION_NAME);
      ActionResult result = builder.buildResult();

      String resultXmlString;
      try {
        resultXmlString = result.render();
				PrintWriter out = _response.getWriter();
        out.print(resultXmlString);

      } catch(IOException ioe) {
				// An IOException from rendering or writing leaves render() as an unchecked
				// exception.
				throw new RuntimeException("DeleteDistributionListUser:render(): an IOException occurred.");
			}
    }
}
