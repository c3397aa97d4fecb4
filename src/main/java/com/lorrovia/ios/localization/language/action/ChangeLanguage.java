/*
 * Handles a request to update a language from an XML body. execute reads exactly one OLDLANGUAGE
 * and one NEWLANGUAGE element from the body into the current and updated records of a change-data
 * object. It then passes that object, with the caller's user profile, to the language service's
 * update call. Parse and service failures are logged and kept in m_exception instead of being
 * thrown, so that render, which must run after execute, can report them in the reply. The two
 * calls share state only through the instance fields.
 */
package com.lorrovia.ios.localization.language.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.AttributeXmlReader;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.XMLParserException;
import com.lorrovia.ios.localization.language.ChangeLanguageDataImpl;
import com.lorrovia.ios.localization.language.LanguageData;
import com.lorrovia.ios.localization.language.LanguageDataImpl;
import com.lorrovia.ios.localization.language.LanguageService;
import com.lorrovia.ios.localization.language.LanguageServiceFactory;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ChangeLanguage extends GenericAction implements Action {

    private static final Log log =
        LogFactory.getLog(ChangeLanguage.class);

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/action/Attic/ChangeLanguage.java,v 1.1.2.4 2007/06/26 17:24:00 jdoe Exp $";

    /**
     * Data object encapsulating incoming request
     */
    private ChangeLanguageDataImpl m_changeLanguageData;

    /**
     * Data object encapsulating outgoing response
     */
    private Exception m_exception;      /* exception */
    /**
     * Stays null unless the service update returns without throwing, so a failed request renders
     * with no message.
     */
    private String m_message;           /* message */
    
    @Override
    public void execute(HttpServletRequest _request, HttpServletResponse _response)
    throws Exception {

        // The principal lookup and profile creation run before the try block, so an error here
        // leaves execute instead of being stored for render.
        String rmid = _request.getUserPrincipal().getName();
        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);

        //create change data object
        m_changeLanguageData = new ChangeLanguageDataImpl();
        
        try {
            // Both records are set before any parsing, so render always finds an updated record to
            // format, even when the request fails early.
            m_changeLanguageData.setCurrentData(new LanguageDataImpl());
            m_changeLanguageData.setUpdatedData(new LanguageDataImpl());
            
            String contentType = _request.getContentType();
            // startsWith also accepts types with parameters, such as "text/xml; charset=UTF-8".
            // Any other type, including none, goes to the else branch and is stored as a
            // ComponentNotFoundException.
            if (contentType != null && contentType.startsWith("text/xml")) {
                if (log.isDebugEnabled()) {
                    log.debug("execute(): parsing xml request");
                }
    
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // Reject DOCTYPE declarations so external entities cannot be resolved
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    // Entity references are kept as nodes rather than replaced by their text.
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder parser = factory.newDocumentBuilder();
                    // The whole request body is consumed here, so nothing else can read the input
                    // stream afterwards.
                    Document xmlDoc = parser.parse(_request.getInputStream());
    
                    //get OLDLANGUAGE node
                    if (log.isDebugEnabled()) {
                        log.debug("execute(): parsing OLDLANGUAGE node");
                    }
                    NodeList languageNodes = xmlDoc.getElementsByTagName("OLDLANGUAGE");
                    // getElementsByTagName searches the whole document at any depth. Zero matches
                    // raise ComponentNotFoundException, and two or more raise XMLParserException,
                    // so exactly one is required.
                    if (languageNodes == null  || languageNodes.getLength() == 0) {
                        throw new ComponentNotFoundException("OLDLANGUAGE",
                            "ChangeLanguage:execute(): No OLDLANGUAGE Node in XML request.");
                    } else if (languageNodes.getLength() != 1) {
                        throw new XMLParserException("ChangeLanguage",
                            "ChangeLanguage:execute(): Number of OLDLANGUAGE in xml must equal 1.");
                    }
    
                    //Create the current language DTO
                    AttributeXmlReader attributes = new AttributeXmlReader(languageNodes.item(0).getAttributes());
                    // Copies the attributes of the single OLDLANGUAGE element into the current
                    // record, which the service receives as the existing state.
                    LanguageDataImpl.createLanguageDTO(m_changeLanguageData.getCurrentData(), attributes);
    
                    //get NEWLANGUAGE node     
                    if (log.isDebugEnabled()) {
                        log.debug("execute(): parsing NEWLANGUAGE node");
                    }
                    // Same one-element check as for OLDLANGUAGE, reusing the same variable.
                    languageNodes = xmlDoc.getElementsByTagName("NEWLANGUAGE");
                    if (languageNodes == null  || languageNodes.getLength() == 0) {
                        throw new ComponentNotFoundException("NEWLANGUAGE",
                            "ChangeLanguage:execute(): No NEWLANGUAGE Node in XML request.");
                    } else if (languageNodes.getLength() != 1) {
                        throw new XMLParserException("ChangeLanguage",
                            "ChangeLanguage:execute(): Number of NEWLANGUAGE nodes in xml must equal 1.");
                    }
    
                    //Create the updated language DTO
                    attributes = new AttributeXmlReader(languageNodes.item(0).getAttributes());
                    // If the service call later fails, these parsed NEWLANGUAGE values stay in the
                    // updated record and are what render sends back.
                    LanguageDataImpl.createLanguageDTO(m_changeLanguageData.getUpdatedData(), attributes);
    
                } catch (IOException ioe) {
                    // Checked parser exceptions are wrapped in XMLParserException, which the outer
                    // catch then stores for render like any other failure.
                    throw new XMLParserException("ChangeLanguage",
                        "ChangeLanguage:execute(): IOException occurred while parsing xml.", ioe);
                } catch (SAXException se) {
                    throw new XMLParserException("ChangeLanguage",
                        "ChangeLanguage:execute(): Unable to parse xml.", se);
                } catch (ParserConfigurationException pce) {
                    throw new XMLParserException("ChangeLanguage",
                        "ChangeLanguage:execute(): DocumentBuilder cannot be created that satisfies the requested configuration.", pce);
                }
            } else {
                throw new ComponentNotFoundException("LANGUAGE",
                    "ChangeLanguage:execute(): No content type in HttpServletRequest.");
            }
    
    
            //Create the LanguageService
            LanguageService languageService = LanguageServiceFactory.getLanguageService();
            
            //call to business service method
            m_changeLanguageData.setUpdatedData(
                new LanguageDataImpl(languageService.updateLanguage(m_changeLanguageData, userProfile)));
            // The updated record has just been replaced by the service's result, so on success
            // render echoes the stored language, not the request.
            m_message = "Language updated.";
            
            if (log.isDebugEnabled()) {
                log.debug("execute(): request completed");
                StringBuffer logStr = new StringBuffer();
                logStr.append(LoggingHelper.formatHeader("UPDATED LANGUAGE DATA"));
                // Guards the log line in case the updated record is null.
                logStr.append((m_changeLanguageData.getUpdatedData() != null) ? 
                    m_changeLanguageData.getUpdatedData().toString() : "null");
                log.debug("execute(): language updated" + logStr);
            }
            
        } catch (Exception e) {
            // Catching every Exception here means render still runs and reports the error in the
            // XML reply.
            log.error(ExceptionLogFormatter.format(e));
            /* Store exception, it is rendered within the render method */
            m_exception = e;
        }
    }

    @Override
    public void render(HttpServletRequest _request, HttpServletResponse _response)
    throws Exception {

        if (log.isDebugEnabled()) {
            log.debug("render(): rendering response");
        }

        // Set the HttpServletResponse object's content type
        _response.setContentType("text/xml");

        // This holds the service result on success; otherwise it holds the parsed NEWLANGUAGE
        // values or an empty record. LanguageFormatter omits the attributes only when it is null.
        LanguageData updatedLanguage = m_changeLanguageData.getUpdatedData();
        LanguageFormatter languageResult = new LanguageFormatter(updatedLanguage, "ChangeLanguage");
        languageResult.setException(m_exception);
        languageResult.setMessage(m_message);

        try {
            // Call to render method to retrieve response XML string
            String resultXmlString = languageResult.render();
            PrintWriter out = _response.getWriter();
            out.print(resultXmlString);
        }
        catch (IOException ioe) {
            // The original IOException is not passed on as the cause, only this message.
            throw new RuntimeException("ChangeLanguage:render(): an IOException occurred.");
        }
    }
}
