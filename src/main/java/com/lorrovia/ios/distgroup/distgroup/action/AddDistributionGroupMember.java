package com.lorrovia.ios.distgroup.distgroup.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.distgroup.distgroup.DistGroup;
import com.lorrovia.ios.distgroup.distgroup.DistGroupHandler;
import com.lorrovia.ios.distgroup.distgroup.DistGroupImpl;
import com.lorrovia.ios.distgroup.distgroup.DistGroupRequest;
import com.lorrovia.ios.distgroup.distgroup.DistGroupService;
import com.lorrovia.ios.distgroup.distgroup.GroupMemberRequest;
import com.lorrovia.ios.distgroup.distgroup.GroupMemberResultBuilder;
import com.lorrovia.ios.distgroup.distgroup.impl.DistGroupServiceImpl;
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
 * Adds each member listed in the request to the named distribution group. execute fills
 * m_distGroupResult for the group and m_memberResults with one entry per member, and render builds
 * the XML from both, so execute must run first on the same instance.
 */
public class AddDistributionGroupMember extends GenericAction implements Action {

    /**
     * <variable_declaration type="java.lang.String" name="WhatStr"   access="static final public"  description="CM version information"
    */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distgroup/action/Attic/AddDistributionGroupMember.java,v 1.1.4.1 2007/10/22 15:46:10 cvsuser Exp $";


    // begin variable_declarations
    /**
     * <variable_declaration type="Log" name="log"   access="private static final" description="commons logging object"
     */
    private static final Log log = LogFactory.getLog(AddDistributionGroupMember.class);

    /**
     * <variable_declaration type="String" name="ACTION_NAME"   access="private static final" description="the name of the action"
     */
    private static final String ACTION_NAME = "AddDistributionGroupMember";

    /**
     * <variable_declaration type="DistGroupRequest" name="m_distGroupResult"   access="private" description="the DistGroup result object"
     */
    private DistGroupRequest m_distGroupResult = new DistGroupRequest();

    /**
     * <variable_declaration type="List" name="m_memberResults"   access="private" description="the result list"
     */
    private List<GroupMemberRequest> m_memberResults = new ArrayList<GroupMemberRequest>();
    //end variable_declarations
    /**
     * <constructor_definition return_type="void" description="none"
     */
    public AddDistributionGroupMember() {
    }

    /**
     * <method_definition return_type="void" name="execute"  param="HttpServletRequest _request, HttpServletResponse _response) throws Exception" exception="IOException, ServletException, Exception" description="Implements the business logic of Action Interface"
     */
    @Override
    public void execute(HttpServletRequest _request, HttpServletResponse _response)
            throws Exception {
        //retrieve the RMID from this request
        String rmid = _request.getUserPrincipal().getName();

        // retrieve the user profile from the agent container
        UserProfile userProfile = AgentContainerFactory.getInstance().
                createUserProfile(rmid);

        // Kept outside the try so the outer catch can echo the parsed request, members included,
        // when group-level processing fails.
        DistGroup requestDistGroup = null;
        //parse the xml request      
        try {
            if (log.isDebugEnabled()) {
                log.debug("execute(): parsing xml request");
            }
            DistGroupHandler handler = new DistGroupHandler();

            XmlUtil.parseXml(_request, handler);
            requestDistGroup = handler.getDistGroup();

            //create the lightweight DistGroup with no members
            DistGroupImpl distGroup = new DistGroupImpl();

            // If the handler yields no group, this dereference throws and the outer catch reports
            // "Request Failed". Only name and description are copied, so the group passed to the
            // service and returned in the result carries no members.
            distGroup.setDescription(requestDistGroup.getDescription());
            distGroup.setName(requestDistGroup.getName());

            //builds the result
            m_distGroupResult.setResult(distGroup);

            //now do the add by iterating over the members
            DistGroupService dgService = new DistGroupServiceImpl();
            GroupMemberRequest memberResult = null;

            // Members are handled in request order. The group result is already set, so the
            // response names the group even when every member fails. An empty member list leaves
            // m_memberResults empty.
            for (GroupMember member : requestDistGroup.getMembers()) {
                memberResult = new GroupMemberRequest();
                // Each member has its own try, so one failure is recorded and the loop continues
                // with the next member.
                try {
                    // On success the entry holds the service's return value. On failure it holds
                    // the request member and its exception.
                    memberResult.setResult(dgService.addMember(member,
                            distGroup,
                            userProfile));
                    memberResult.setMessage("Member Added");
                } catch (Exception e) {
                    //set the exception on the result object
                    memberResult.setResult(member);
                    memberResult.setException(e);
                    memberResult.setMessage("Failed to Add the member.");
                } finally {
                    // The finally adds exactly one entry per member, pass or fail, so the list
                    // lines up with the request's members.
                    m_memberResults.add(memberResult);
                }
            }
        } catch (Exception e) {
            //log the exception
            log.error(ExceptionLogFormatter.format(e));
            //if there's a distGroup, return it anyway
            if (requestDistGroup != null) {
                // Replaces the lightweight group with the full parsed request, members included.
                m_distGroupResult.setResult(requestDistGroup);
            }
            //set the exception on the result object
            m_distGroupResult.setException(e);
            // Per-member failures are caught inside the loop and never reach here. This method
            // sets no group message on the success path.
            m_distGroupResult.setMessage("Request Failed");
        }
    }
    //end execute

    /**
     * <method_definition return_type="void" name="render"  param="HttpServletRequest _request, HttpServletResponse _response) throws Exception" exception="IOException, ServletException, Exception" description="Implements the rendering function of Action Interface"
     */
    @Override
    public void render(HttpServletRequest _request, HttpServletResponse _response)
            throws Exception {

        log.debug("render(): rendering response");
        // Set before getWriter is called, because the container ignores charset changes made after
        // the writer is obtained.
        _response.setContentType("text/xml");
        GroupMemberResultBuilder builder = new GroupMemberResultBuilder(m_distGroupResult,
                m_memberResults,
                AddDistributionGroupMember.ACTION_NAME);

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
