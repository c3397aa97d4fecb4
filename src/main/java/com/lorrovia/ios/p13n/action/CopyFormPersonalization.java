/*
 * Handles a servlet request that copies a personalization record from a source owner to a target
 * owner. execute reads the request parameters and builds a source and a destination
 * PersonalizationDataImpl that share one data area and token but have their own type and name. It
 * passes both to the service's copyForm and keeps the returned message, or any exception raised
 * while building or copying, in fields. render must run after execute on the same instance and
 * turns those fields into a text/xml CUSTOMIZATIONS result.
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
public class CopyFormPersonalization extends GenericAction implements Action {

    public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/p13n/action/Attic/CopyFormPersonalization.java,v 1.1.2.1 2008/11/14 01:27:14 devuser Exp $";

    private static final Log log = LogFactory.getLog(CopyFormPersonalization.class);

    /**
     * Set only when the try block in execute catches a failure; render then leaves the message
     * out.
     */
    private Exception              m_exception;
    /**
     * Text returned by copyForm, shown by render only when no exception was stored.
     */
    private String                 m_message; 
    private PersonalizationDataImpl m_sourceData;
    private PersonalizationDataImpl m_destinationData;

    public CopyFormPersonalization() {
    }

    public void execute(HttpServletRequest _request, HttpServletResponse _response) throws Exception {
        final String methodSignature = "CopyFormPersonalization:execute(): ";

        // Gather the arguments
        Map<String, String> stdParms = StdParm.getPersonalizationStdParms();
        // All later values come from this map by StdParm id; a key not present gives null, which
        // every setter below accepts.
        Map<String, String> paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);

        if (log.isDebugEnabled()) {
            log.debug(methodSignature + "executing request");
            String logStr = LoggingHelper.formatHeader("REQUEST PARAMETERS") + LoggingHelper.formatParameterMap(paramMap);
            log.debug(methodSignature + logStr);
        }
        // The authenticated principal name both builds the UserProfile and is the fallback owner
        // name for a user-type record. Failures here and in the profile check happen before the
        // try block, so they propagate out of execute instead of being stored for render.
        String rmid = _request.getUserPrincipal().getName();

        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);
        if (userProfile == null) {
            throw new ComponentNotFoundException("UserProfile", methodSignature + "Unable to generate UserProfile.");
        }

        try {
            m_sourceData = new PersonalizationDataImpl();
            m_sourceData.setDataArea(paramMap.get(StdParm.DataArea.id));
            m_sourceData.setToken(paramMap.get(StdParm.Token.id));
            // When the parameter is null or blank, setType stores null, so the getType calls below
            // return "".
            m_sourceData.setType(paramMap.get(StdParm.FormSourceType.id));
            // source or target name depends on the type
            if (m_formUtil.isP13nTypeUser(m_sourceData.getType())) {
                String user = paramMap.get(StdParm.FormSourceUserName.id);
                if (m_formUtil.isNullObject(user)) {
                    m_sourceData.setName(rmid);
                } else {
                    m_sourceData.setName(user);
                }
            } else if (m_formUtil.isP13nTypeRole(m_sourceData.getType())) {
                m_sourceData.setName(paramMap.get(StdParm.FormSourceRoleName.id));
            } // -- need to handle error handling

            m_destinationData = new PersonalizationDataImpl();
            m_destinationData.setDataArea(paramMap.get(StdParm.DataArea.id));
            m_destinationData.setToken(paramMap.get(StdParm.Token.id));
            // The destination reuses the source's data area and token parameters; only its type
            // and name come from the target parameters, chosen by the same user/role rule.
            m_destinationData.setType(paramMap.get(StdParm.FormTargetType.id));
            // source or target name depends on the type
            if (m_formUtil.isP13nTypeUser(m_destinationData.getType())) {
                String user = paramMap.get(StdParm.FormTargetUserName.id);
                if (m_formUtil.isNullObject(user)) {
                    m_destinationData.setName(rmid);
                } else {
                    m_destinationData.setName(user);
                }
            } else if (m_formUtil.isP13nTypeRole(m_destinationData.getType())) {
                m_destinationData.setName(paramMap.get(StdParm.FormTargetRoleName.id));
            } // -- need to handle error handling

            PersonalizationService p13nService = PersonalizationServiceFactory.getPersonalizationService();
            // If copyForm throws, m_message is not assigned and the catch below stores the
            // exception instead.
            m_message = p13nService.copyForm(m_sourceData, m_destinationData, userProfile);

            if (log.isDebugEnabled()) {
                log.debug(methodSignature + "request completed");
                String logStr = LoggingHelper.formatHeader("SOURCE PERSONALIZATION DATA") + (m_sourceData != null ? m_sourceData.toString() : null);
                log.debug(methodSignature + logStr);
                logStr = LoggingHelper.formatHeader("DESTINATION PERSONALIZATION DATA") + (m_destinationData != null ? m_destinationData.toString() : null);
                log.debug(methodSignature + logStr);
            }
        }
        catch (Exception e) {
            // The exception is logged and kept rather than rethrown, so render can still produce
            // an XML response that carries it.
            log.error(ExceptionLogFormatter.format(e));
            m_exception = e;
        }
    }

    public void render(HttpServletRequest _request, HttpServletResponse _response) throws Exception {
        final String methodSignature = "CopyFormPersonalization:render(): ";

        if (log.isDebugEnabled()) {
            log.debug(methodSignature + "rendering response");
        }
        _response.setContentType("text/xml");

        ActionResult result = new ActionResult("CopyFormPersonalization");

        /* Create Customization nodes */
        List<SimpleActionResultNode> nodes = new ArrayList<SimpleActionResultNode>();
        // One node describes both records; a record that execute never built is written with empty
        // attribute values.
        SimpleActionResultNode node = new SimpleActionResultNode("CUSTOMIZATIONS");
        node.setException(m_exception);
        if ( m_sourceData == null ) {
          node.addAttribute("dataArea",""); 
          node.addAttribute("token","");
          node.addAttribute("sourceType","");
          node.addAttribute("sourceName","");
          
        } else {
          // The destination branch below adds dataArea and token under the same attribute names;
          // both records take them from the same request parameters.
          node.addAttribute("dataArea", m_sourceData.getDataArea());
          node.addAttribute("token", m_sourceData.getToken());
          node.addAttribute("sourceType", m_sourceData.getType());
          node.addAttribute("sourceName", m_sourceData.getName());
        }
        if ( m_destinationData == null ) {
          node.addAttribute("dataArea",""); 
          node.addAttribute("token","");
          node.addAttribute("targetType","");
          node.addAttribute("targetName","");
          
        } else {
          node.addAttribute("dataArea", m_destinationData.getDataArea());
          node.addAttribute("token", m_destinationData.getToken());
          node.addAttribute("targetType", m_destinationData.getType());
          node.addAttribute("targetName", m_destinationData.getName());
        }
        // The message appears only on success; on failure the node carries the exception set above
        // instead.
        if ( m_exception == null ) { 
            node.setIncludeMessage(true); 
            node.setMessage(m_message);
        } else {
            node.setIncludeMessage(false);
        }
        nodes.add(node);
        result.setNodeList(nodes);
        
        // A failure to render or write the XML is logged and rethrown as an unchecked exception,
        // unlike failures in execute, which are stored.
        try {
            String xml = result.render();
            PrintWriter out = _response.getWriter();
            out.print(xml);
        } catch (Exception e) {
            log.error("Exception rendering Copy Form Personalization", e);
            throw new RuntimeException("Exception rendering Copy Form Personalization", e);
        }        
    }
    
    /**
     * Field initializers run before the constructor body, so this helper exists by the time
     * execute uses it even though it is declared last.
     */
    private FormUtil m_formUtil = new FormUtil();
}
