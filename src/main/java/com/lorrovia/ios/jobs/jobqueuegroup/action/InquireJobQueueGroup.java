package com.lorrovia.ios.jobs.jobqueuegroup.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroup;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroupHandler;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroupRequest;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroupResultBuilder;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroupService;
import com.lorrovia.ios.jobs.jobqueuegroup.impl.JobQueueGroupServiceImpl;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The InquireJobQueueGroup is used to inquire a job queue group.
 * It has no initializer, so it is a simple MVC action. It defines
 * both execute and render fuctions.
 *
 */
public class InquireJobQueueGroup extends GenericAction implements Action 
{
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueuegroup/action/Attic/InquireJobQueueGroup.java,v 1.1.4.1 2007/10/22 15:46:16 devuser Exp $";
	private static final Log log = LogFactory.getLog(InquireJobQueueGroup.class);
	/**
	 * The simple class name, here "InquireJobQueueGroup", is passed to the result builder in
	 * render, so renaming the class changes what is rendered.
	 */
	private static final String ACTION_NAME =
        InquireJobQueueGroup.class.getSimpleName();
    
    /**
     * Default constructor.
     */
    public InquireJobQueueGroup()
    {
    }

    /**
     * Executes the InquireJobQueueGroup operation. Each JobQueueGroup Action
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
        // This runs outside the try, so a failure here leaves execute by exception and nothing is
        // recorded for render.
        String rmid = _request.getUserPrincipal().getName();
        UserProfile userProfile =
            AgentContainerFactory.getInstance().createUserProfile(rmid);
        
        JobQueueGroup jqGroup = null;

        try {
            if ( log.isDebugEnabled() )
            {
                log.debug("execute(): parsing xml request");
            }
            // parse the group information from the request
            JobQueueGroupHandler handler = new JobQueueGroupHandler();
            // If parsing fails, the catch below runs with jqGroup still null, so the result then
            // carries only the exception and the message.
            XmlUtil.parseXml(_request,handler);
            jqGroup = handler.getJobQueueGroup();
            
            // use the service to invoke a BO
            JobQueueGroupService jqgService = new JobQueueGroupServiceImpl();
            
            // store the result in the JobQueueGroup Request object
            m_jqGroupResult.setResult(jqgService.inquireJobQueueGroup(jqGroup,
                    													  userProfile));
            m_jqGroupResult.setMessage("Job Queue Group Retrieved");
        }
        catch (Exception e) {
        	// The exception is logged and also stored in the result. An Exception raised in the
        	// try never leaves execute; render reports it instead.
        	log.error(ExceptionLogFormatter.format(e));
            // keep the requested group in the result when it was parsed
            if ( jqGroup != null )
            {
                m_jqGroupResult.setResult(jqGroup);
            }
            m_jqGroupResult.setException(e);
            m_jqGroupResult.setMessage("Inquiry Failed");
        }
    }//end
    

    /**
     * Renders the InquireJobQueueGroup response. Each JobQueueGroup Action
     * is a Command Pattern object that can be executed, and then rendered.
     * @param _request wrapped HTTP request from client
     * @param _response wrapped HTTP response from client
     */
    public void render(HttpServletRequest _request,
    				   HttpServletResponse _response)
    	throws Exception
    {
    	log.debug("render(): rendering response");
        // Set before getWriter(), so the content type is in place when the writer is obtained.
        _response.setContentType("text/xml");
        ActionResult result = null;
        // use the builders to create action result object
        JobQueueGroupResultBuilder builder = 
        		new JobQueueGroupResultBuilder(m_jqGroupResult,ACTION_NAME);
        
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
            // Only an IOException is converted to an unchecked exception. Other exceptions from
            // building or rendering the result pass out as declared.
            RuntimeException re = 
            	new RuntimeException("render(): an IOException occurred.");
            throw re;
        }
    }//end
    /**
     * Filled by execute and read by render, so both must run on the same instance, with execute
     * first.
     */
    private JobQueueGroupRequest m_jqGroupResult = new JobQueueGroupRequest();
}
