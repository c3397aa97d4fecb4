package com.lorrovia.ios.jobs.jobqueuegroup.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.jobs.jobqueuegroup.JQGroupMemberRequest;
import com.lorrovia.ios.jobs.jobqueuegroup.JQGroupMemberResultBuilder;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroup;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroupHandler;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroupImpl;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroupRequest;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroupService;
import com.lorrovia.ios.jobs.jobqueuegroup.impl.JobQueueGroupServiceImpl;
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
 * The DeleteJobQueueGroupMember is used to delete a member from a job queue group.
 * It has no initializer, so it is a simple MVC action. It defines both execute 
 * and render fuctions.
 *
 */
public class DeleteJobQueueGroupMember extends GenericAction implements Action 
{
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueuegroup/action/Attic/DeleteJobQueueGroupMember.java,v 1.1.4.2 2007/10/31 22:47:14 devuser Exp $";
	private static final Log log = LogFactory.getLog(DeleteJobQueueGroupMember.class);
	/**
	 * The simple class name, here "DeleteJobQueueGroupMember", is passed to the result builder in
	 * render, so renaming the class changes what is rendered.
	 */
	private static final String ACTION_NAME =
        DeleteJobQueueGroupMember.class.getSimpleName();
    
    /**
     * Default constructor.
     */
    public DeleteJobQueueGroupMember()
    {
    }

    /**
     * Executes the DeleteJobQueueGroupMember operation. Each JobQueueGroup Action
     * is a Command Pattern object that can be executed, and then rendered.
     * @param _request wrapped HTTP request from client
     * @param _response wrapped HTTP response from client
     * @see com.lorrovia.rdtech.shared.action.Action#execute
     */
    public void execute(HttpServletRequest _request,
    					HttpServletResponse _response)
    	throws Exception
    {
        // Needs an authenticated request, because the principal name selects the user profile.
        // This runs outside the try, so a failure here leaves execute by exception and records
        // nothing for render.
        String rmid = _request.getUserPrincipal().getName();
        UserProfile userProfile =
            AgentContainerFactory.getInstance().createUserProfile(rmid);
        
        // The group represented in the input xml message
        JobQueueGroup requestJQGroup = null;

        try {
            if ( log.isDebugEnabled() )
            {
                log.debug("execute(): parsing xml request");
            }
            // parse the group information from the request
            JobQueueGroupHandler handler = new JobQueueGroupHandler();
            XmlUtil.parseXml(_request,handler);
            // If the message yields no group, the next lines fail and the outer catch reports it
            // with no group attached.
            requestJQGroup = handler.getJobQueueGroup();
            
            // copy the group's name and description into a new group for the result
            JobQueueGroupImpl jqGroup = new JobQueueGroupImpl();
            // Only the name and description are copied. This copy is what deleteMember receives
            // and what the result shows when the group-level request succeeds.
            jqGroup.setDescription(requestJQGroup.getDescription());
            jqGroup.setName(requestJQGroup.getName());
            m_jqGroupResult.setResult(jqGroup);
            
            // use the service to invoke a BO
            JobQueueGroupService jqgService = new JobQueueGroupServiceImpl();
            
            // for each member in the request object, try to delete it from
            // the group
            JQGroupMemberRequest memberResult = null;
            // A null member list fails here and is reported through the outer catch. An empty list
            // adds no member results and sets no message or exception on the group result.
            for(GroupMember member: requestJQGroup.getMembers())
            {
            	memberResult = new JQGroupMemberRequest();
                // Each member succeeds or fails on its own, so one failed delete does not stop the
                // rest.
                try
                {               
                    // store the service result in the member result
                    memberResult
                        .setResult(jqgService.deleteMember(member,jqGroup,userProfile));
                    memberResult.setMessage("Member Deleted");
                }
                catch(Exception e)
                {
                    // On failure, the requested member is echoed back in place of the service's
                    // result. Per-member failures are stored but not logged.
                    memberResult.setResult(member);
                    memberResult.setException(e);
                    memberResult.setMessage("Failed to Delete the member.");
                }
                finally
                {
                    // Runs on both paths, so the list holds exactly one result per requested
                    // member, in request order.
                    m_memberResults.add(memberResult);
                }
            }               
        }
        catch (Exception e) {
        	log.error(ExceptionLogFormatter.format(e));
            // keep the requested group in the result when it was parsed
            if ( requestJQGroup != null )
            {
                // Replaces the name-and-description copy with the full parsed group, members
                // included. Member results already collected stay in the list.
                m_jqGroupResult.setResult(requestJQGroup);
            }
            m_jqGroupResult.setException(e);
            m_jqGroupResult.setMessage("Request Failed");
        }
    }//end
    

    /**
     * Renders the DeleteJobQueueGroupMember response. Each JobQueueGroup Action
     * is a Command Pattern object that can be executed, and then rendered.
     * @param _request wrapped HTTP request from client
     * @param _response wrapped HTTP response from client
     * @see com.lorrovia.rdtech.shared.action.Action#render
     */
    public void render(HttpServletRequest _request,
    				   HttpServletResponse _response)
    	throws Exception
    {
    	log.debug("render(): rendering response");
        _response.setContentType("text/xml");
        ActionResult result = null;
        // use the builders to create action result object
        JQGroupMemberResultBuilder builder = 
        		new JQGroupMemberResultBuilder(m_jqGroupResult,m_memberResults,ACTION_NAME);
        
        result = builder.buildResult();

        String resultXmlString = null;
        try {
            // render XML string from ActionResult
            resultXmlString = result.render();
            
            // send the result back to the client
            PrintWriter out = _response.getWriter();
            out.print(resultXmlString);
        } 
        catch (IOException ioe) {
            RuntimeException re = 
            	new RuntimeException("render(): an IOException occurred.");
            throw re;
        }
    }//end
    /**
     * Both fields are filled by execute and read by render, so both methods must run on the same
     * instance, with execute first.
     */
    private JobQueueGroupRequest m_jqGroupResult = new JobQueueGroupRequest();
    private List<JQGroupMemberRequest> m_memberResults = new ArrayList<JQGroupMemberRequest>();
}
