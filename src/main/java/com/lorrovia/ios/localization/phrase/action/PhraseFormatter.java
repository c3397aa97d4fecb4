package com.lorrovia.ios.localization.phrase.action;

import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.Renderable;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.localization.StdLocalizationParm;
import com.lorrovia.ios.localization.phrase.PhraseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * PhraseFormatter Class used to render Phrases in consistent format.
 * 
 */
public class PhraseFormatter implements Renderable {

    /** Constant string that WhatStr uses. */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/phrase/action/Attic/PhraseFormatter.java,v 1.1.2.1 2007/01/08 21:23:43 devtwo Exp $";

    /** PhraseData object */
    private PhraseData m_phraseData;

    /** Exception object */
    private Exception m_exception;

    /** Action name */
    private String m_actionName;

    /** Message string */
    private String m_message;

    /*===========================================================
     * Default Constructor
     *===========================================================*/
    public PhraseFormatter() {
    }
    /*============================================================
     * Constructor
     *============================================================*/
    public PhraseFormatter(PhraseData _phraseData, String _name) {
        // Message and exception start out null; set them through the setters before calling
        // render.
        m_phraseData = _phraseData;
        m_actionName = _name;
        m_message = null;
        m_exception = null;
    }

    /*============================================================
     * setException
     *============================================================*/
    public void setException(Exception e) {
        // The stored exception is attached to the PHRASE node only when render runs.
        m_exception = e;
    }

    /*============================================================
     * setMessage
     *============================================================*/
    public void setMessage(String message) {
        m_message = message;
    }

    /*============================================================
     * createSimpleActionResultNode
     *============================================================*/
    public SimpleActionResultNode createSimpleActionResultNode(
            PhraseData phraseData) {

        // A PHRASE node is always returned. When phraseData is null the node carries no
        // attributes.
        SimpleActionResultNode sarNode = new SimpleActionResultNode(
                "PHRASE");
        if (phraseData != null) {
            sarNode.addAttribute(StdLocalizationParm.Phrase.id, phraseData
                    .getPhrase());
            // A missing size or column height is written as an empty string rather than failing.
            sarNode.addAttribute(StdLocalizationParm.ActualSize.id,
                    Objects.toString(phraseData.getActualSize(), ""));
            sarNode.addAttribute(StdLocalizationParm.ShortSize.id,
                    Objects.toString(phraseData.getShortSize(), ""));
            sarNode.addAttribute(StdLocalizationParm.LongSize.id,
                    Objects.toString(phraseData.getLongSize(), ""));
            sarNode.addAttribute(StdLocalizationParm.ColmHeight.id,
                    Objects.toString(phraseData.getColmHeight(), ""));
        }

        return sarNode;
    }

    /*============================================================
     * render
     *============================================================*/
    /**
     * @see com.lorrovia.ios.common.format.Renderable#render()
     */
    @Override
    public String render() {
        // create the action result, with top node name
        ActionResult result = new ActionResult(m_actionName);
        List<SimpleActionResultNode> resultNodes = new ArrayList<SimpleActionResultNode>();
        // With the default constructor, m_phraseData and m_actionName are null. The result then
        // holds one PHRASE node with no attributes under a null top node name.
        SimpleActionResultNode resultNode = createSimpleActionResultNode(m_phraseData);
        // set the exception
        resultNode.setException(m_exception);
        // set the message
        resultNode.setMessage(m_message);

        // add this node to result
        resultNodes.add(resultNode);
        // set the nodes into the result
        result.setNodeList(resultNodes);

        // render and return the result
        return result.render();
    }

}
