/*
 * Handles a servlet request that deletes one personalization record. execute builds a single
 * PersonalizationDataImpl from the request's data area, token, form type and owner name, then
 * calls the service's deleteForm. The returned message, or any exception caught there, is kept in
 * fields for render. render must follow execute on the same instance and writes a text/xml
 * CUSTOMIZATIONS result.
 */
package com.lorrovia.ios.p13n.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.p13n.PersonalizationDataImpl;
import com.lorrovia.ios.p13n.PersonalizationService;
import com.lorrovia.ios.p13n.PersonalizationServiceFactory;
import com.lorrovia.ios.p13n.impl.FormUtil;
import com.lorrovia.ios.util.LoggingHelper;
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

/**
 * This object models an OpenInterface Personalization Action
 */
public class DeleteFormPersonalization extends GenericAction implements Action {

    public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/p13n/action/Attic/DeleteFormPersonalization.java,v 1.1.2.3 2008/11/14 01:27:14 devuser Exp $";

    private static final Log log = LogFactory.getLog(DeleteFormPersonalization.class);

    /**
     * Non-null only after execute caught a failure inside its try block; render then omits the
     * message.
     */
    private Exception               m_exception;
    private String                  m_message;
    /**
     * Stays null if execute failed before its try block, in which case render writes empty
     * attributes.
     */
    private PersonalizationDataImpl m_p13nData;

    public DeleteFormPersonalization() {
    }

    public void execute(HttpServletRequest _request, HttpServletResponse _response) throws Exception {
        final String methodSignature = "DeleteFormPersonalization:execute(): ";

        // Gather the arguments
        Map<String, String> stdParms = StdParm.getPersonalizationStdParms();
            
        Map<String, String> paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);

        if (log.isDebugEnabled()) {
            log.debug(methodSignature + "executing request");
            String logStr = LoggingHelper.formatHeader("REQUEST PARAMETERS") + LoggingHelper.formatParameterMap(paramMap);
            log.debug(methodSignature + logStr);
        }
        // The principal name is both the profile key and the default owner for a user-type record.
        // Errors here and in the profile check propagate from execute rather than being stored.
        String rmid = _request.getUserPrincipal().getName();
        
        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);
        if (userProfile == null) {
            throw new ComponentNotFoundException("UserProfile", methodSignature + "Unable to generate UserProfile.");
        }
        
        try {
            m_p13nData = new PersonalizationDataImpl();
            m_p13nData.setDataArea(paramMap.get(StdParm.DataArea.id));
            m_p13nData.setToken(paramMap.get(StdParm.Token.id));
            // A null or blank form type leaves the type unset, so the checks below receive "" from
            // getType.
            m_p13nData.setType(paramMap.get(StdParm.FormType.id));
            
            // source or target name depends on the type
            if ( m_formUtil.isP13nTypeUser(m_p13nData.getType()) ) {
                String user = paramMap.get(StdParm.FormUserName.id);
                if ( m_formUtil.isNullObject(user)) {
                    // if the document does not specify a user id we will assume they want
                    // to use their own role id to store the personalized data
                    m_p13nData.setName(rmid); 
                } else {
                    m_p13nData.setName(user);
                }
            } else if ( m_formUtil.isP13nTypeRole(m_p13nData.getType()) ) {
                m_p13nData.setName(paramMap.get(StdParm.FormRoleName.id));
            } // -- need to handle error handling

            PersonalizationService p13nService = PersonalizationServiceFactory.getPersonalizationService();
            // If deleteForm throws, m_message is not assigned and the catch below stores the
            // exception.
            m_message = p13nService.deleteForm(m_p13nData, userProfile);
            
            if (log.isDebugEnabled()) {
                log.debug(methodSignature + "request completed");
                String logStr = LoggingHelper.formatHeader("PERSONALIZATION DATA") + (m_p13nData != null ? m_p13nData.toString() : null);
                log.debug(methodSignature + logStr);
            }
        }
        catch (Exception e) {
            // Logged and kept, not rethrown, so render still answers with XML that carries the
            // exception.
            log.error(ExceptionLogFormatter.format(e));
            m_exception = e;
        }
    }
    
    public void render(HttpServletRequest _request, HttpServletResponse _response) throws Exception {
        final String methodSignature = "DeleteFormPersonalization:render(): ";

        if (log.isDebugEnabled()) {
            log.debug(methodSignature + "rendering response");
        }
        _response.setContentType("text/xml");

        ActionResult result = new ActionResult("DeleteFormPersonalization");

        /* Create Customization nodes */
        List<SimpleActionResultNode> nodes = new ArrayList<SimpleActionResultNode>();
        SimpleActionResultNode node = new SimpleActionResultNode("CUSTOMIZATIONS");
        node.setException(m_exception);
        // Empty attribute values stand in for a record that execute never built.
        if ( m_p13nData == null ) {
          node.addAttribute("dataArea",""); 
          node.addAttribute("token","");
          node.addAttribute("type","");
          node.addAttribute("name","");
          
        } else {
          node.addAttribute("dataArea", m_p13nData.getDataArea());
          node.addAttribute("token",    m_p13nData.getToken());
          node.addAttribute("type",     m_p13nData.getType());
          node.addAttribute("name",     m_p13nData.getName());
        }
        // The message is included only on success; otherwise the node reports the exception set
        // above.
        if ( m_exception == null ) { 
            node.setIncludeMessage(true); 
            node.setMessage(m_message);
        } else {
            node.setIncludeMessage(false);
        }
        nodes.add(node);
        result.setNodeList(nodes);
        
        // Rendering or writing failures are logged and rethrown unchecked, unlike execute's stored
        // failures.
        try {
            String xml = result.render();
            PrintWriter out = _response.getWriter();
            out.print(xml);
        } catch (Exception e) {
            log.error("Exception rendering Delete Form Personalization", e);
            throw new RuntimeException("Exception rendering Delete Form Personalization", e);
        }
    }
    
    /**
     * Initialized before the constructor body runs, so it is ready when execute calls it.
     */
    private FormUtil m_formUtil = new FormUtil();
}
