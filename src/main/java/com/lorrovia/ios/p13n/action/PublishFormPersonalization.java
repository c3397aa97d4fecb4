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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PublishFormPersonalization extends GenericAction implements Action {

    private static final Log log = LogFactory.getLog(PublishFormPersonalization.class);
    
    public static final String WhatStr = "@(#)" +
    		"$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/p13n/action/Attic/PublishFormPersonalization.java,v 1.1.2.4 2009/11/05 05:26:42 devuser Exp $";

    private Exception m_exception;
    private String m_message;
    private PersonalizationDataImpl m_p13nData;

    
    @Override
    public void execute(HttpServletRequest _request, HttpServletResponse _response) 
            throws Exception {
        
        String methodSignature = "PublishFormPersonalization:execute(): ";
        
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
        if(userProfile == null) {
            throw new ComponentNotFoundException(UserProfile.class.getSimpleName(), 
                    methodSignature + "Unable to generate UserProfile.");
        }
                
        // do the work
        try {
        
            if(log.isDebugEnabled())
                log.debug(methodSignature + "parsing xml request");
            
            // read all of the content from the servlet input stream into an XML string
            ServletInputStream stream = _request.getInputStream();
            
            String encoding = _request.getCharacterEncoding();
            Reader in = new InputStreamReader(stream, encoding != null ? encoding : "UTF-8");
            BufferedReader reader = new BufferedReader(in);
            StringBuilder builder = new StringBuilder();
            
            String line = reader.readLine();
            
            while(line != null) {
                builder.append(line);
                builder.append("\n");
                line = reader.readLine();
            }
            
            // extract the personalization data
            m_p13nData = new PersonalizationDataImpl();
            m_p13nData.setData(builder.toString());
            
            // populate the data area, token and type from the request parameters
            m_p13nData.setDataArea(paramMap.get(StdParm.DataArea.id));
            m_p13nData.setToken(paramMap.get(StdParm.Token.id));
            m_p13nData.setType(paramMap.get(StdParm.FormType.id));
            
            if(m_formUtil.isP13nTypeUser(m_p13nData.getType())) {
                
                // user type is special in that you may set the name or not.  Any value will be
                // interpreted as the name.  However, if nothing is set, the resource manager id
                // will be set as the name instead.
                String user = paramMap.get(StdParm.FormUserName.id);
                
                if(m_formUtil.isNullObject(user)) {
                    m_p13nData.setName(rmid);
                } else {
                    m_p13nData.setName(user);
                }
                
            } else if(m_formUtil.isP13nTypeRole(m_p13nData.getType())) {
                // set the name for the role
                m_p13nData.setName(paramMap.get(StdParm.FormRoleName.id));
            }
            
            // get the personalization service
            PersonalizationService p13nService = 
                PersonalizationServiceFactory.getPersonalizationService();
            
            // publish the personalized form
            m_message = p13nService.publishForm(m_p13nData, userProfile);
            
            if(log.isDebugEnabled()) {
                log.debug(methodSignature + "request completed");
                String logStr = LoggingHelper.formatHeader("PERSONALIZATION DATA") + 
                        (m_p13nData != null ? m_p13nData.toString() : null);
                log.debug(methodSignature + logStr);
            }
        } catch (Exception e) {
            log.error(ExceptionLogFormatter.format(e));
            m_exception = e;
        }
    }
    
    
    @Override
    public void render(HttpServletRequest _request, HttpServletResponse _response) 
            throws Exception {
        
        String methodSignature = "PublishFormPersonalization:render(): ";
        
        if(log.isDebugEnabled())
            log.debug(methodSignature + "rendering response");
        
        // set the content type to xml text
        _response.setContentType("text/xml");

        ActionResult result = 
            new ActionResult("PublishFormPersonalization");
        List<SimpleActionResultNode> nodes = new ArrayList<SimpleActionResultNode>();

        // add the full node
        SimpleActionResultNode node = new SimpleActionResultNode("CUSTOMIZATIONS");

        // add any exception
        node.setException(m_exception);

        // add empty data area, token, type and name attributes if there is no data
        if(m_p13nData == null) {
            node.addAttribute("dataArea", "");
            node.addAttribute("token", "");
            node.addAttribute("type", "");
            node.addAttribute("name", "");
        } else {
            // add the data area
            node.addAttribute("dataArea", m_p13nData.getDataArea());
            
            // add the token
            node.addAttribute("token", m_p13nData.getToken());
            
            // add the type of personalization data
            node.addAttribute("type", m_p13nData.getType());
            
            // add the name of personalization data
            node.addAttribute("name", m_p13nData.getName());
        }
        
        // add the messages for success
        if(m_exception == null) {
            node.setIncludeMessage(true);
            node.setMessage(m_message);
        } else {
            node.setIncludeMessage(false);
        }
        
        // add the node
        nodes.add(node);
        
        // set the nodes list in the result
        result.setNodeList(nodes);

        //  generate the xml
        try {
            String xml = result.render();
            PrintWriter out = _response.getWriter();
            out.print(xml);
        } catch(Exception e) {
            log.error("Exception rendering Publish Form Personalization", e);
            throw new RuntimeException("Exception rendering Publish Form Personalization", e);
        }
    }
    
    private FormUtil m_formUtil = new FormUtil();
}
