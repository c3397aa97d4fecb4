package com.lorrovia.ios.localization.language.action;

import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.Renderable;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.localization.StdLocalizationParm;
import com.lorrovia.ios.localization.language.LanguageData;

import java.util.ArrayList;
import java.util.List;

/**
 * Common formatter to provide the same
 * rendering for a LanguageData object across the various action
 * classes related to maintaining a Language
 *
 */
public class LanguageFormatter implements Renderable {
    /**
     * Builds the same single LANGUAGE result node for language actions. It only returns the XML
     * string, and the caller writes it to the response.
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/action/Attic/LanguageFormatter.java,v 1.1.2.2 2007/01/05 21:37:12 asmith Exp $";

    private LanguageData m_languageData;
    private Exception m_exception;      /* exception */
    private String m_message;           /* message */
    private String m_actionName;
    
    public LanguageFormatter() {
    }

    /**
     * Constructor which receives the servlet request name and
     * the LanguageData DTO representing the results of a 
     * request.  This data will be formatted as an XML string
     * @param _languageData
     * @param _name 
     */
    public LanguageFormatter(LanguageData _languageData, String _name) {
        // The message and exception start null and are set separately after construction, before
        // render is called.
        m_languageData = _languageData;
        m_actionName = _name;
        m_message = null;
        m_exception = null;
    }

    /**
     * Setter for exception
     * @param _e
     */
    public void setException(Exception _e) {
        m_exception = _e;
    }

    /**
     * Setter for message
     * @param _message
     */
    public void setMessage(String _message) {
        m_message = _message;
    }
    

    /**
     * Utility method for creating a SimpleActionResultNode view
     * @param _languageData
     * @return SimpleActionResultNode
     */    
    public SimpleActionResultNode createSimpleActionResultNode(
            LanguageData _languageData) {
            
        // The node is always returned. When the data is null it has no attributes.
        SimpleActionResultNode sarNode = new SimpleActionResultNode("LANGUAGE");
        
        if (_languageData != null) {
            sarNode.addAttribute(StdLocalizationParm.Language.id, _languageData.getLanguage());
            sarNode.addAttribute(StdLocalizationParm.BaseLanguage.id, _languageData.getBaseLanguage());
            sarNode.addAttribute(StdLocalizationParm.IsDialect.id, 
                (_languageData.getIsDialect() != null) ? _languageData.getIsDialect().toString() : "");
            sarNode.addAttribute(StdLocalizationParm.IsInstalled.id, 
                (_languageData.getIsInstalled() != null) ? _languageData.getIsInstalled().toString() : "");
        }
        
        return(sarNode);
    }
        
    /** 
     * @see com.lorrovia.ios.common.format.Renderable#render()
     */
    @Override
    public String render() {
        // The action name becomes the name of the result, for example "ChangeLanguage".
        ActionResult result = new ActionResult(m_actionName);
        List<SimpleActionResultNode> resultNodes = new ArrayList<SimpleActionResultNode>();

        SimpleActionResultNode resultNode = new SimpleActionResultNode("LANGUAGE");
        
        // With null data the node still goes out, carrying only the exception and message.
        if (m_languageData != null) {
            resultNode.addAttribute(StdLocalizationParm.Language.id, m_languageData.getLanguage());
            resultNode.addAttribute(StdLocalizationParm.BaseLanguage.id, m_languageData.getBaseLanguage());
            resultNode.addAttribute(StdLocalizationParm.IsDialect.id, 
                (m_languageData.getIsDialect() != null) ? m_languageData.getIsDialect().toString() : "");
            resultNode.addAttribute(StdLocalizationParm.IsInstalled.id, 
                (m_languageData.getIsInstalled() != null) ? m_languageData.getIsInstalled().toString() : "");
        } 
            
        // Both are set even when null, so exactly one of them is normally present, depending on
        // the outcome.
        resultNode.setException(m_exception);
        resultNode.setMessage(m_message);

        resultNodes.add(resultNode);
        result.setNodeList(resultNodes);

        return result.render();
    }
}
