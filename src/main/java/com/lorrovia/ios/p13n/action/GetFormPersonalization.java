/*
 * Fetches a user's form customizations from the personalization service and returns them as an XML
 * document. `execute` reads the data area and token from the request parameters and builds a
 * `UserProfile` from the caller's principal name. It then asks the service for the matching forms
 * and keeps either the result or any caught exception in instance fields. `render` reads those
 * fields and writes a LIST node carrying dataArea and token attributes. Under it goes one
 * CUSTOMIZATIONS child for each of user, role and global that has entries. `execute` must run
 * before `render` on the same instance, because the two share state only through these fields.
 */
package com.lorrovia.ios.p13n.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.p13n.ListPersonalizationDataImpl;
import com.lorrovia.ios.p13n.PersonalizationData;
import com.lorrovia.ios.p13n.PersonalizationService;
import com.lorrovia.ios.p13n.PersonalizationServiceFactory;
import com.lorrovia.ios.p13n.format.FormActionResultNode;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;
import com.lorrovia.rdtech.shared.util.ServletUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GetFormPersonalization extends GenericAction implements Action {

    private static final Log log = LogFactory.getLog(GetFormPersonalization.class);
    
    public static final String WhatStr = "@(#)$ $";

    /**
     * Holds any exception caught in `execute` so that `render` can attach it to the LIST node
     * instead of failing the request; it stays null on success.
     */
    private Exception m_exception;
    /**
     * Set in `execute` and read in `render`. It can hold just the data area and token if `getForm`
     * threw, or stay null if `getForm` returned null or `execute` threw before creating it.
     */
    private ListPersonalizationDataImpl m_p13nList;

    
    @Override
    public void execute(HttpServletRequest _request, HttpServletResponse _response) 
            throws Exception {
        
        String methodSignature = "GetFormPersonalization:execute(): ";

        // parse the parameters from the request
        Map<String, String> stdParms = StdParm.getPersonalizationStdParms();
        Map<String, String> paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);
        
        if(log.isDebugEnabled()) {
            log.debug(methodSignature + "executing request");
            String logStr = LoggingHelper.formatHeader("REQUEST PARAMETERS") + 
                    LoggingHelper.formatParameterMap(paramMap);
            log.debug(methodSignature + logStr);
        }
        
        // get the resource manager id of the requestor
        String rmid = _request.getUserPrincipal().getName();

        // get the UserProfile
        UserProfile userProfile = 
            AgentContainerFactory.getInstance().createUserProfile(rmid);
        // A missing profile is thrown straight out of `execute` rather than stored in
        // `m_exception`, so no XML error node is prepared for it.
        if(userProfile == null) {
            throw new ComponentNotFoundException(UserProfile.class.getSimpleName(), 
                    methodSignature + "Unable to generate UserProfile.");
        }
                
        // do the work
        try {
            
            // create the ListPersonalizationData object
            m_p13nList = new ListPersonalizationDataImpl();
            
            // populate the data area and token
            m_p13nList.setDataArea(paramMap.get(StdParm.DataArea.id));
            m_p13nList.setToken(paramMap.get(StdParm.Token.id));
            
            // get the personalization service
            PersonalizationService p13nService = 
                PersonalizationServiceFactory.getPersonalizationService();
            
            // get the form customizations
            m_p13nList = (ListPersonalizationDataImpl) 
                p13nService.getForm(m_p13nList, userProfile);
            
            if(log.isDebugEnabled()) {
                log.debug(methodSignature + "request completed");
                String logStr = LoggingHelper.formatHeader("PERSONALIZATION LIST DATA") + 
                        (m_p13nList != null ? m_p13nList.toString() : null);
                log.debug(methodSignature + logStr);
            }
        } catch (Exception e) {
            // Service failures are logged and kept rather than rethrown, so `render` can still
            // produce an XML reply carrying the exception.
            log.error(ExceptionLogFormatter.format(e));
            m_exception = e;
        }
    }
    
    
    @Override
    public void render(HttpServletRequest _request, HttpServletResponse _response) 
            throws Exception {
        
        String methodSignature = "GetFormPersonalization:render(): ";
        
        if(log.isDebugEnabled())
            log.debug(methodSignature + "rendering response");
        
        // set the content type to xml text
        _response.setContentType("text/xml");

        ActionResult result = 
            new ActionResult("GetFormPersonalization");
        // Only the single LIST node is ever added to this top-level list.
        List<SimpleActionResultNode> nodes = new ArrayList<SimpleActionResultNode>();

        // add result node for list
        SimpleActionResultNode lNode = new SimpleActionResultNode("LIST");
        
        // add the inner nodes for each type
        List<SimpleActionResultNode> c11ns = new ArrayList<SimpleActionResultNode>();

        // add any exception
        lNode.setException(m_exception);

        // add empty data area and token attributes if there is no list
        if(m_p13nList == null) {
            // Empty strings keep both attributes present in the XML even when `execute` produced
            // no list.
            lNode.addAttribute("dataArea", "");
            lNode.addAttribute("token", "");
        } else {
            // add the data area
            lNode.addAttribute("dataArea", m_p13nList.getDataArea());
            
            // add the token
            lNode.addAttribute("token", m_p13nList.getToken());

            // get the personalization data
            List<PersonalizationData> list = m_p13nList.getData();
            
            // separate the lists for each type
            List<PersonalizationData> userList = new ArrayList<PersonalizationData>();
            List<PersonalizationData> roleList = new ArrayList<PersonalizationData>();
            List<PersonalizationData> globalList = new ArrayList<PersonalizationData>();
            
            // Entries are sorted by comparing their type string with each `P13nType` name. An
            // entry whose type matches none of USER, ROLE or GLOBAL, or is null, is dropped
            // without notice.
            if(list != null && list.size() > 0) {
                for(PersonalizationData data : list) {
                    if(StdConst.P13nType.USER.toString().equals(data.getType())) {
                        userList.add(data);
                    } else if(StdConst.P13nType.ROLE.toString().equals(data.getType())) {
                        roleList.add(data);
                    } else if(StdConst.P13nType.GLOBAL.toString().equals(data.getType())) {
                        globalList.add(data);
                    }
                }
            }
            
            // Each type that has entries gets its own CUSTOMIZATIONS node tagged with that type,
            // holding one form child per entry in list order.
            if(userList.size() > 0) {
                List<FormActionResultNode> users = new ArrayList<FormActionResultNode>();
                SimpleActionResultNode uNode = new SimpleActionResultNode("CUSTOMIZATIONS");
                uNode.addAttribute("type", StdConst.P13nType.USER.toString());
                
                for(PersonalizationData user : userList) {
                    FormActionResultNode aNode = new FormActionResultNode(user.getData());
                    users.add(aNode);
                }
                
                // The name attribute is added only when exactly one user entry exists; with two
                // user forms the node carries only the type attribute.
                if(userList.size() == 1) {
                    PersonalizationData user = userList.get(0);
                    uNode.addAttribute("name", user.getName());
                }
                
                // Child nodes suppress their own message, so only the outer LIST node can show
                // one.
                uNode.setIncludeMessage(false);
                uNode.setChildNodes(users);
                
                c11ns.add(uNode);
            }
            
            if(roleList.size() > 0) {
                List<FormActionResultNode> roles = new ArrayList<FormActionResultNode>();
                SimpleActionResultNode rNode = new SimpleActionResultNode("CUSTOMIZATIONS");
                rNode.addAttribute("type", StdConst.P13nType.ROLE.toString());
                
                for(PersonalizationData role : roleList) {
                    FormActionResultNode aNode = new FormActionResultNode(role.getData());
                    roles.add(aNode);
                }
                
                // Same rule as for users: a role name appears only when a single role entry is
                // present.
                if(roleList.size() == 1) {
                    PersonalizationData role = roleList.get(0);
                    rNode.addAttribute("name", role.getName());
                }
                
                rNode.setIncludeMessage(false);
                rNode.setChildNodes(roles);
                
                c11ns.add(rNode);
            }
            
            // Global customizations never get a name attribute, even with a single entry.
            if(globalList.size() > 0) {
                List<FormActionResultNode> globals = new ArrayList<FormActionResultNode>();
                SimpleActionResultNode gNode = new SimpleActionResultNode("CUSTOMIZATIONS");
                gNode.addAttribute("type", StdConst.P13nType.GLOBAL.toString());
                
                for(PersonalizationData global : globalList) {
                    FormActionResultNode aNode = new FormActionResultNode(global.getData());
                    globals.add(aNode);
                }
                
                gNode.setIncludeMessage(false);
                gNode.setChildNodes(globals);
                
                c11ns.add(gNode);
            }
        }
        
        // No child nodes, whether from a null list, an empty list or only unrecognised types,
        // gives status fail with a message. This also happens when an exception was recorded, so
        // both appear together.
        if(c11ns.isEmpty()) {
            lNode.setStatus("fail");
            lNode.setIncludeMessage(true);
            lNode.setMessage("Get Form Personalization Completed. No forms found.");
        } else {
            lNode.setIncludeMessage(false);
        }
        
        lNode.setChildNodes(c11ns);
        
        // add the customization node
        nodes.add(lNode);
        
        // set the nodes list in the result
        result.setNodeList(nodes);

        //  generate the xml
        try {
            // Render failures are logged and rethrown unchecked, so they propagate out of `render`
            // rather than being turned into an XML reply.
            String xml = result.render();
            PrintWriter out = _response.getWriter();
            out.print(xml);
        } catch(Exception e) {
            log.error("Exception rendering Get Form Personalization", e);
            throw new RuntimeException("Exception rendering Get Form Personalization", e);
        }
    }
}
