package com.lorrovia.ios.localization.language.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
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
 * Action class which is responsible for retrieving a Language.
 *
 */
public class InquireLanguage extends GenericAction implements Action {
    private static final Log log = LogFactory.getLog(InquireLanguage.class);
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/action/Attic/InquireLanguage.java,v 1.1.2.3 2007/04/04 17:56:44 jdoe Exp $";

    private LanguageDataImpl m_languageData;
    private Exception m_exception;      /* exception */
    private String m_message;           /* message */

    /**
     * Method called by the framework when processing a "InquireLanguage" servlet
     * request. This method is responsible for fielding the servlet request,
     * getting the Language and storing the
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
        // of being stored.
        String rmid = _request.getUserPrincipal().getName();
        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);

        // Created before the try block, so render has an object to read even when the service call
        // fails.
        m_languageData = new LanguageDataImpl();
        
        try {
            // Only the language id is read from the parameters. A missing parameter passes a null
            // language to the service.
            m_languageData.setLanguage(paramMap.get(StdLocalizationParm.Language.id));
            
            LanguageService languageService = LanguageServiceFactory.getLanguageService();

            /* Call the business service method */
            LanguageData languageResult = languageService.inquireLanguage(m_languageData, userProfile);
            // Replaced only on success. After a failure, the response echoes the requested id with
            // empty dialect and installed flags.
            m_languageData = new LanguageDataImpl(languageResult);
            
            if (log.isDebugEnabled()) {
                log.debug("execute(): request completed");
                StringBuffer logStr = new StringBuffer();
                logStr.append("execute(): language found");
                logStr.append(LoggingHelper.formatHeader("LANGUAGE DATA"));
                logStr.append((m_languageData != null) ? m_languageData.toString() : "null");
                log.debug(logStr);
            }
        } catch (Exception e) {
            // The exception is kept for render instead of being rethrown, so the client still
            // receives an XML result.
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

        ActionResult result = new ActionResult("InquireLanguage");
        List<SimpleActionResultNode> resultNodes = new ArrayList<SimpleActionResultNode>();
        SimpleActionResultNode resultNode = new SimpleActionResultNode("LANGUAGE");

        resultNode.addAttribute(StdLocalizationParm.Language.id, m_languageData.getLanguage());
        resultNode.addAttribute(StdLocalizationParm.BaseLanguage.id, m_languageData.getBaseLanguage());
        // A null flag is written as an empty string, which covers the failure case where only the
        // language id was set.
        resultNode.addAttribute(StdLocalizationParm.IsDialect.id,
            (m_languageData.getIsDialect() != null) ? m_languageData.getIsDialect().toString() : "");
        resultNode.addAttribute(StdLocalizationParm.IsInstalled.id,
            (m_languageData.getIsInstalled() != null) ? m_languageData.getIsInstalled().toString() : "");

        resultNode.setException(m_exception);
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
            throw new RuntimeException("InquireLanguage:render(): an IOException occurred.");
        }
    }
}
