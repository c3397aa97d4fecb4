package com.lorrovia.ios.distgroup.distgroup.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.impl.XMLParserException;
import com.lorrovia.ios.distgroup.distgroup.DistGroup;
import com.lorrovia.ios.distgroup.distgroup.DistGroupHandler;
import com.lorrovia.ios.distgroup.distgroup.DistGroupRequest;
import com.lorrovia.ios.distgroup.distgroup.DistGroupResultBuilder;
import com.lorrovia.ios.distgroup.distgroup.DistGroupService;
import com.lorrovia.ios.distgroup.distgroup.impl.DistGroupServiceImpl;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Updates one distribution group from the XML request body without touching its members. execute
 * stores the outcome in m_distGroupResult and render writes that field as XML, so both must run on
 * the same instance with execute first.
 */
public class UpdateDistributionGroup extends GenericAction implements Action {

    /**
     * <variable_declaration type="java.lang.String" name="WhatStr"   access="static final public"  description="CM version information"
    */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distgroup/action/Attic/UpdateDistributionGroup.java,v 1.1.4.1 2007/10/22 15:46:10 cvsuser Exp $";


    // begin variable_declarations
    /**
     * <variable_declaration type="Log" name="log"   access="private static final" description="commons logging object"
     */
    private static final Log log = LogFactory.getLog(UpdateDistributionGroup.class);

    /**
     * <variable_declaration type="String" name="ACTION_NAME"   access="private static final" description="the name of the action"
     */
    private static final String ACTION_NAME = "UpdateDistributionGroup";

    /**
     * <variable_declaration type="DistGroupRequest" name="m_distGroupResult"   access="private" description="the DistGroup result object"
     */
    private DistGroupRequest m_distGroupResult = new DistGroupRequest();
    //end variable_declarations
    /**
     * <constructor_definition return_type="void" description="none"
     */
    public UpdateDistributionGroup() {
    }

    //end constructor_definition

    /**
     * <method_definition return_type="void" name="execute"  param="HttpServletRequest _request, HttpServletResponse _response" exception="IOException, ServletException, Exception" description="Implements the business logic of Action Interface"
     */
    @Override
    public void execute(HttpServletRequest _request, HttpServletResponse _response)
            throws Exception {

        // retrieve rmid from this request
        String rmid = _request.getUserPrincipal().getName();

        // retrieve the user profile from the agent container
        UserProfile userProfile = AgentContainerFactory.getInstance().
                createUserProfile(rmid);

        // Declared outside the try so the catch can echo the parsed group when the update or the
        // member check fails. The principal and profile lookups above run outside the try, so a
        // failure there leaves execute instead of becoming an "Update Failed" result.
        DistGroup distGroup = null;
        //parse the xml request
        try {
            if (log.isDebugEnabled()) {
                log.debug("execute(): parsing xml request");
            }
            DistGroupHandler handler = new DistGroupHandler();
            XmlUtil.parseXml(_request, handler);
            // If the handler yields no group, the member check below throws, and the catch reports
            // the failure with no group result.
            distGroup = handler.getDistGroup();
            //if we have members - throw an exception and report it
            if (distGroup.getMembers() != null && distGroup.getMembers().size() > 0) {
                // Any listed member rejects the whole request before the service runs, while a
                // null or empty member list passes. The catch then echoes the parsed group with
                // "Update Failed".
                throw new XMLParserException("MEMBER", "execute(): The Members cannot be updated with this action.");
            }
            //now do the update here
            DistGroupService dgService = new DistGroupServiceImpl();
            // On success the result holds the group returned by the service, not the parsed
            // request group.
            m_distGroupResult.setResult(dgService.updateDistGroup(distGroup,
                    userProfile));
            m_distGroupResult.setMessage("Distribution Group Updated");

        } catch (Exception e) {
            //log the exception
            log.error(ExceptionLogFormatter.format(e));
            // Only a group that was actually parsed is echoed back. If parsing failed, this method
            // sets no group result.
            if (distGroup != null) {
                m_distGroupResult.setResult(distGroup);
            }
            //also set the exception
            m_distGroupResult.setException(e);
            m_distGroupResult.setMessage("Update Failed");
        }
    }

    //end execute

    /**
     * <method_definition return_type="void" name="render"  param="HttpServletRequest _request, HttpServletResponse _response" exception="IOException, ServletException, Exception" description="Implements the rendering function of Action Interface"
     */
    @Override
    public void render(HttpServletRequest _request, HttpServletResponse _response)
            throws Exception {

        log.debug("render(): rendering response");

        // Set before getWriter is called, because the container ignores charset changes made after
        // the writer is obtained.
        _response.setContentType("text/xml");
        DistGroupResultBuilder builder = new DistGroupResultBuilder(
                m_distGroupResult,
                UpdateDistributionGroup.ACTION_NAME);

        ActionResult result = builder.buildResult();

        // An IOException from rendering or writing reaches the caller as a RuntimeException with a
        // fixed message.
        try {
            String resultXmlString = result.render();
            PrintWriter out = _response.getWriter();
            out.print(resultXmlString);
        } catch (IOException ioe) {
            throw new RuntimeException(
                    "render(): an IOException occurred.");
        }
    }
    // end render
}
