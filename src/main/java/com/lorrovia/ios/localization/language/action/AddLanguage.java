package com.lorrovia.ios.localization.language.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.AttributeMapReader;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.localization.StdLocalizationParm;
import com.lorrovia.ios.localization.language.LanguageData;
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
 * Action class which is responsible for adding a Language.
 *
 */
public class AddLanguage extends GenericAction implements Action {
    /**
     * Each field is set in execute and read in render on the same instance, so execute has to run
     * first.
     */
    private static final Log log = LogFactory.getLog(AddLanguage.class);
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/action/Attic/AddLanguage.java,v 1.1.2.3 2007/04/04 17:56:18 jdoe Exp $";
    
    /**
     * Holds the DTO built from the request until the service call succeeds, and then the service
     * result. If an exception is thrown before it is assigned, it stays null and render writes no
     * language attributes.
     */
    private LanguageDataImpl m_languageData;
    /**
     * Set only when execute fails. It stays null on success.
     */
    private Exception m_exception;      /* exception */
    private String m_message;           /* message */

    /**
     * Method called by the framework when processing a "AddLanguage" servlet
     * request. This method is responsible for fielding
     * the servlet request, creating the Language and storing the 
     * response data in an internal variable to be used as the response data
     * within the render method.
     *
     */    
    @Override
    public void execute (HttpServletRequest _request, //servlet request object
                         HttpServletResponse _response) //servlet response object
        throws Exception {

        /* Get the incoming http request parameters */
        Map<String, String> stdParms = StdLocalizationParm.getLanguageStdParms(); /* standard parameter collection */
        Map<String, String> paramMap = ServletUtils.getRequestParameterMap(_request, stdParms); /* parameter map */
        if (log.isDebugEnabled()) {
            log.debug("execute(): executing request");
            StringBuffer logStr = new StringBuffer();
            logStr.append(LoggingHelper.formatHeader("REQUEST PARAMETERS"));
            logStr.append(LoggingHelper.formatParameterMap(paramMap));
            log.debug("execute(): " + logStr);
        }
        
        // This runs outside the try block, so an exception here propagates out of execute instead
        // of being stored and rendered.
        String rmid = _request.getUserPrincipal().getName();
        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);

        // Any exception from here on is logged and stored rather than thrown, so render still
        // writes an XML response that carries the exception.
        try {
            /* Create attribute map */
            AttributeMapReader attributes = new AttributeMapReader(paramMap);
            m_languageData = new LanguageDataImpl();
            LanguageDataImpl.createLanguageDTO(m_languageData, attributes);

            /* Create the LanguageService */
            LanguageService languageService = LanguageServiceFactory.getLanguageService();

            /* Call the business service method */
            LanguageData languageResult = languageService.addLanguage(m_languageData, userProfile);
            // The service result replaces the request DTO, so the response shows what was stored
            // rather than what was sent.
            m_languageData = new LanguageDataImpl(languageResult);
            // Set only after addLanguage returns, so a failed request renders with no message.
            m_message = "Language added.";
            
            if (log.isDebugEnabled()) {
                log.debug("execute(): request completed");
                StringBuffer logStr = new StringBuffer();
                logStr.append(LoggingHelper.formatHeader("LANGUAGE DATA"));
                logStr.append((m_languageData != null) ? m_languageData.toString() : "null");
                log.debug("execute(): language added" + logStr);
            }
            
        } catch (Exception e) {
            log.error(ExceptionLogFormatter.format(e));
            /* Store exception, it is rendered within the render method */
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
    public void render (HttpServletRequest _request,  //servlet request object
                        HttpServletResponse _response) //servlet response object
        throws Exception {
        
        if (log.isDebugEnabled()) {
            log.debug("render(): rendering response");
        }

        /* Set the HttpServletResponse object's content type */
        _response.setContentType("text/xml");

        ActionResult result = new ActionResult("AddLanguage");
        List<SimpleActionResultNode> resultNodes = new ArrayList<SimpleActionResultNode>();
        SimpleActionResultNode resultNode = new SimpleActionResultNode("LANGUAGE");
        
        // Null only when execute failed before the DTO was created. In that case the node carries
        // just the exception.
        if (m_languageData != null) {
            resultNode.addAttribute(StdLocalizationParm.Language.id, m_languageData.getLanguage());
            resultNode.addAttribute(StdLocalizationParm.BaseLanguage.id, m_languageData.getBaseLanguage());
            resultNode.addAttribute(StdLocalizationParm.IsDialect.id, m_languageData.getIsDialect().toString());
            resultNode.addAttribute(StdLocalizationParm.IsInstalled.id, m_languageData.getIsInstalled().toString());
        }
        
        // Both are set even when null. On success the exception is null, and on failure the
        // message is null.
        resultNode.setException(m_exception);
        resultNode.setMessage(m_message);

        resultNodes.add(resultNode);
        result.setNodeList(resultNodes);

        try {
            // The XML is built completely before the writer is fetched, so a failure while
            // rendering writes nothing.
            String resultXmlString = result.render();
            PrintWriter out = _response.getWriter();
            out.print(resultXmlString);
        }
        catch (IOException ioe) {
            // Only this message reaches the caller. The IOException is not attached as the cause.
            throw new RuntimeException("AddLanguage:render(): an IOException occurred.");
        }
    }
}
