package com.lorrovia.ios.localization.language.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.AttributeMapReader;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.localization.StdLocalizationParm;
import com.lorrovia.ios.localization.language.LanguageDataImpl;
import com.lorrovia.ios.localization.language.LanguageService;
import com.lorrovia.ios.localization.language.LanguageServiceFactory;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;
import com.lorrovia.rdtech.shared.util.ServletUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Action class which is responsible for deleting a Language.
 *
 */
public class DeleteLanguage extends GenericAction implements Action {
    private static final Log log = LogFactory.getLog(DeleteLanguage.class);
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/action/Attic/DeleteLanguage.java,v 1.1.2.3 2007/04/04 17:56:36 jdoe Exp $";
    
    /**
     * Built from the request parameters and never replaced by a service result, so the response
     * always echoes what the caller sent.
     */
    private LanguageDataImpl m_languageData;
    private Exception m_exception;      /* exception */
    private String m_message;           /* message */

    /**
     * Method called by the framework when processing a "DeleteLanguage" servlet
     * request. This method is responsible for fielding the servlet request, 
     * deleting the language and storing the 
     * response data in an internal variable to be used as the response data
     * within the render method.
     *
     */    
    @Override
    public void execute (HttpServletRequest _request,   //servlet request object
                         HttpServletResponse _response) //servlet response object
        throws Exception {

        /* Get the incoming http request parameters */
        Map<String, String> stdParms = StdLocalizationParm.getLanguageStdParms();
        Map<String, String> paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);
        if (log.isDebugEnabled()) {
            log.debug("execute(): executing request");
            StringBuffer logStr = new StringBuffer();
            logStr.append(LoggingHelper.formatHeader("REQUEST PARAMETERS"));
            logStr.append(LoggingHelper.formatParameterMap(paramMap));
            log.debug("execute(): " + logStr);
        }

        // This runs outside the try block, so an exception here propagates out of execute instead
        // of being stored.
        String rmid = _request.getUserPrincipal().getName();
        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);
        
        try {
            //create new language data object
            m_languageData = new LanguageDataImpl();
            // The field is assigned before it is populated. If createLanguageDTO throws, render
            // still sees a partly filled object.
            LanguageDataImpl.createLanguageDTO(m_languageData, new AttributeMapReader (paramMap));


            //called the business service method
            LanguageService languageService = LanguageServiceFactory.getLanguageService();
            // The string returned by the service becomes the response message. If the call throws,
            // the message stays null.
            m_message = languageService.deleteLanguage(m_languageData, userProfile);
            
            if (log.isDebugEnabled()) {
                log.debug("execute(): request completed");
                StringBuffer logStr = new StringBuffer();
                logStr.append("execute(): language deleted");
                logStr.append(LoggingHelper.formatHeader("LANGUAGE DATA"));
                logStr.append((m_languageData != null) ? m_languageData.toString() : "null");
                log.debug(logStr);
            }
            
        } catch (Exception e) {
            // The exception is kept for render instead of being rethrown, so the client gets an
            // XML result even when the delete fails.
            log.error(ExceptionLogFormatter.format(e));
            //Store exception, it is rendered within the render method
            m_exception = e;
        }
    }

    /**
     * Method called by the framework to render a servlet response in 
     * the HttpServletResponse object. This method is responsible for 
     * generating a response to the servlet request. This method assumes
     * that the execute method has been called first.
     *
     */    
    @Override
    public void render (HttpServletRequest _request,
                        HttpServletResponse _response)
        throws Exception {

        if (log.isDebugEnabled()) {
            log.debug("render(): rendering response");
        }

        /* Set the HttpServletResponse object's content type */
        _response.setContentType("text/xml");

        ActionResult result = new ActionResult("DeleteLanguage");
        List<SimpleActionResultNode> resultNodes = new ArrayList<SimpleActionResultNode>();
        SimpleActionResultNode resultNode = new SimpleActionResultNode("LANGUAGE");
        
        resultNode.addAttribute(StdLocalizationParm.Language.id, m_languageData.getLanguage());
        resultNode.addAttribute(StdLocalizationParm.BaseLanguage.id, m_languageData.getBaseLanguage());
        // The flags come from request parameters and may be absent. A null flag is written as an
        // empty string instead of being dereferenced.
        resultNode.addAttribute(StdLocalizationParm.IsDialect.id, 
            (m_languageData.getIsDialect() != null) ? m_languageData.getIsDialect().toString() : "");
        resultNode.addAttribute(StdLocalizationParm.IsInstalled.id, 
            (m_languageData.getIsInstalled() != null) ? m_languageData.getIsInstalled().toString() : "");
        
        resultNode.setException(m_exception);
        // Both are set even when null. The node carries the service message on success and the
        // exception on failure.
        resultNode.setMessage(m_message);

        resultNodes.add(resultNode);
        result.setNodeList(resultNodes);

        try {
            String resultXmlString = result.render();
            PrintWriter out = _response.getWriter();
            out.print(resultXmlString);
        }
        catch (IOException ioe) {
            // Only this message reaches the caller. The IOException is not attached as the cause.
            throw new RuntimeException("DeleteLanguage:render(): an IOException occurred.");
        }
    }
}
