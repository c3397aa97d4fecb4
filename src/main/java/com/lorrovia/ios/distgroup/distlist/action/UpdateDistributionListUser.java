/*
 * Handles a request to update several users of one distribution list at once. execute parses the
 * XML body into a list, then passes each user, together with a copy of the list holding only its
 * name and description, to the list service. It records one result per user, and a failing user is
 * recorded while the loop carries on. Failures outside the loop are stored on the list-level
 * result instead. render later turns the stored results into the XML response, so execute must run
 * first on the same instance.
 */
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

public class UpdateDistributionListUser extends GenericAction implements Action
{
	public static final String WhatStr="@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/action/Attic/UpdateDistributionListUser.java,v 1.1.4.1 2007/10/22 15:46:31 jdoe Exp $";

	private final static Log log = LogFactory.getLog(UpdateDistributionListUser.class);
	private final static String ACTION_NAME = "UpdateDistributionListUser";
	/**
	 * Filled by execute and read by render. It holds the list-level outcome: either the copied
	 * list or, after a failure, the request list with its exception.
	 */
	private DistListRequest m_distListResult = new DistListRequest();
	/**
	 * Holds one entry per submitted user, in request order. It is empty if parsing failed or the
	 * list had no users.
	 */
	private List<DistUserRequest> m_userResults = new ArrayList<DistUserRequest>();

	public UpdateDistributionListUser()
	{
		//no-argument constructor
	}

	public void execute(HttpServletRequest _request,HttpServletResponse _response) throws Exception
	{
		// Runs outside the try block, so a missing principal or a profile failure escapes execute
		// instead of being recorded in the result.
		String rmid = _request.getUserPrincipal().getName();
		UserProfile userProfile = AgentContainerFactory.getInstance()
		                                               .createUserProfile(rmid);
		DistList requestDistList = null;
		try
		{
			if (log.isDebugEnabled())
				log.debug("execute(): parsing xml request");
			
			DistListHandler handler = new DistListHandler();
			XmlUtil.parseXml(_request,handler);

			requestDistList = handler.getDistList();

			//Given that we already have the user's, shallow copy the parent.
			DistListImpl distList = new DistListImpl();
			distList.setDescription(requestDistList.getDescription());
			distList.setName(requestDistList.getName());
			// Set before the loop, so that if a later step throws, the catch block can replace it
			// with the full request list.
			m_distListResult.setResult(distList);

			DistListService dgService = new DistListServiceImpl();

			DistUserRequest userResult = null;
			for(DistListUser user : requestDistList.getAllUsers())
			{
				userResult = new DistUserRequest();
				try
				{
					userResult.setResult(dgService.updateUser(user,
							                        distList,
							                        userProfile));
					userResult.setMessage("User Updated");
				}
				catch(Exception e)
				{
					// On failure the result keeps the user as submitted, so the response shows
					// what was sent along with the exception.
					userResult.setResult(user);
					userResult.setException(e);
					userResult.setMessage("Failed to update the user.");
				}
				m_userResults.add(userResult);
			}
		}
		catch (Exception e)
		{
			log.error(ExceptionLogFormatter.format(e));
			// Null only when parsing failed before the list was read. In that case no list is
			// attached and the response carries just the exception and message.
			if(requestDistList != null)
			{
				m_distListResult.setResult(requestDistList);
			}
			m_distListResult.setException(e);
			m_distListResult.setMessage("Request Failed");
		}


	}

	public void render(HttpServletRequest _request,HttpServletResponse _response) throws Exception
	{
		log.debug("render(): rendering response");
		// Set before getWriter, since the servlet API ignores a character encoding set after the
		// writer is obtained.
		_response.setContentType("text/xml");

		DistUserResultBuilder builder = new DistUserResultBuilder(m_distListResult,m_userResults,ACTION_NAME);
		ActionResult result = builder.buildResult();
		try
		{
			String resultXmlString = result.render();
			PrintWriter out = _response.getWriter();
			out.print(resultXmlString);
		}
		catch (IOException ioe)
		{
			throw new RuntimeException("UpdateDistributionListUser:render(): an IOException occurred.");
		}

	}
}
