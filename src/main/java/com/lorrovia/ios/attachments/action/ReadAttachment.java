/*
 * Handles a read-attachment request. execute builds an attachment spec from the request parameters
 * (data area, file, index, category, record keys, attachment number). It asks the attachment
 * service to read that attachment for the caller's profile, then keeps either the service's
 * attachment or the original request data, plus any exception. render formats that single
 * attachment as an XML node. render uses m_attachmentData, which execute assigns, so execute must
 * run first, and service failures are reported in the XML rather than thrown.
 */
package com.lorrovia.ios.attachments.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.attachments.AttachmentService;
import com.lorrovia.ios.attachments.AttachmentServiceFactory;
import com.lorrovia.ios.attachments.impl.dto.AttachSpecImpl;
import com.lorrovia.ios.attachments.impl.dto.AttachmentData;
import com.lorrovia.ios.attachments.impl.dto.AttachmentDataImpl;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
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
 * the command should implements the Action interface. Every simple
 * or complex application request will initiate the action at the server
 * side through its execute and render methods.
 */
public class ReadAttachment extends GenericAction implements Action
{
    private static final Log log = LogFactory.getLog(ReadAttachment.class);
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/action/Attic/ReadAttachment.java,v 1.1.4.2 2007/10/31 18:50:31 dev2 Exp $";

    /**
     * Starts as the request data and is replaced by the service result when one comes back; render
     * formats whichever it holds.
     */
    private AttachmentDataImpl m_attachmentData;
    /**
     * Exception from the service lookup, call or result cast; render attaches it to the attachment
     * node.
     */
    private Exception m_exception;
    private String m_message;

    public ReadAttachment()
    {
        super();
    }

    /**
     * The request is executed: the attachment described by the request
     * parameters is read.
     * @param _request HttpServletRequest 
     * @param _response HttpServletResponse 
     * @throws Exception 
     */
    public void execute(HttpServletRequest _request, HttpServletResponse _response) throws Exception
    {
        // get list the attributes that need to be returned
        Map<String,String> stdParms = StdParm.getStdParms();

        // extract parameters from request using method in ServletUtils
        Map<String,String> paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);
        if(log.isDebugEnabled())
        {
            log.debug( "execute(): executing request");
            String logStr = LoggingHelper.formatHeader("REQUEST PARAMETERS") + LoggingHelper.formatParameterMap(paramMap);
            log.debug("execute(): " + logStr);
        }
        // The request principal's name picks the user profile passed to readAttachment.
        String rmid = _request.getUserPrincipal().getName();
        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);

        m_attachmentData = new AttachmentDataImpl();
        AttachSpecImpl attachSpec = new AttachSpecImpl();
        attachSpec.setDataArea(paramMap.get(StdParm.DataArea.id));
        attachSpec.setFileName(paramMap.get(StdParm.FileName.id));
        attachSpec.setFileIndex(paramMap.get(StdParm.IndexName.id));

        // Only a leading C or U, in either case, picks a category: "comment" gives the comment
        // category, "url" the URL category, and "note" sets it to null. A missing or empty value
        // leaves setAtchCategory uncalled.
        String category = paramMap.get(StdParm.AttachmentCategory.id);
        if (category != null && category.length() > 0) {
            if (category.toUpperCase().startsWith("C")) {
                attachSpec.setAtchCategory(StdConst.AttachmentCategory.commentAtch);
            } else if (category.toUpperCase().startsWith("U")) {    
                attachSpec.setAtchCategory(StdConst.AttachmentCategory.urlAtch);
            } else {
                attachSpec.setAtchCategory(null);
            }
        }

        // Keys are taken from K1, K2, ... until the first name missing from the map. For example,
        // K1 and K2 give a two-element array, and a gap at K2 stops collection after K1.
        boolean recordKeyFound = true;
        int i =0;
        ArrayList<String> keys = new ArrayList<String>();
        while (recordKeyFound) {
            String kVal = "K" + (i + 1);
            if (paramMap.containsKey(kVal)) {
                keys.add(paramMap.get(kVal));
            } else {
                recordKeyFound = false;
            }
            i++;
        }
        if (keys != null) {
            attachSpec.setKeys(keys.toArray(new String[0]));
        } else {
            attachSpec.setKeys(new String[0]);   
        }

        attachSpec.setAtchNbr(paramMap.get(StdParm.AttachmentNbr.id));
        m_attachmentData.setSpec(attachSpec);
        // Only the service call and result handling are guarded; an error while building the spec
        // above propagates out of execute.
        try
        {
            AttachmentService attachmentService = AttachmentServiceFactory.getAttachmentService();
            AttachmentData attachmentResult = attachmentService.readAttachment(m_attachmentData, userProfile);
            // The service result replaces the request data; a secured attachment (no result) keeps
            // the request spec. If the cast fails, the ClassCastException is caught below and
            // m_attachmentData still holds the request spec.
            if (attachmentResult != null)
                m_attachmentData = (AttachmentDataImpl)attachmentResult;
            if( log.isDebugEnabled())
            {
                log.debug("execute(): request completed");
                String logStr = LoggingHelper.formatHeader("ATTACHMENT DATA") +
                (m_attachmentData != null ? m_attachmentData.toString() : "null");
                log.debug("execute(): attachment found" + logStr);
            }
        }
        catch(Exception e)
        {
            // The exception is logged and stored, not rethrown, so render still produces a node
            // for the request.
            log.error(ExceptionLogFormatter.format(e));
            m_exception = e;
        }
    }

    /**
     * Format the attachment as xml
     * @param _request HttpServletRequest 
     * @param _response HttpServletResponse 
     * @throws Exception 
     */
    public void render(HttpServletRequest _request, HttpServletResponse _response) throws Exception
    {
        if(log.isDebugEnabled())
        {
            log.debug("render(): rendering response");
        }

        _response.setContentType("text/xml");

        ActionResult result = new ActionResult("ReadAttachment");
        List<SimpleActionResultNode> resultNodes= new ArrayList<SimpleActionResultNode>();

        // The formatter that builds list entries also builds this node, so a read result and a
        // list entry share one layout.
        AttachmentFormatter af = new AttachmentFormatter();
        SimpleActionResultNode resultNode = af.createSimpleActionResultNode(m_attachmentData);
        // A failed read renders the request's own spec alongside the exception, since
        // m_attachmentData still holds it.
        resultNode.setException(m_exception);
        resultNode.setMessage(m_message);
        resultNodes.add( resultNode);

        result.setNodeList(resultNodes);

        try
        {
            // An IOException while rendering or writing the XML is rethrown as an unchecked
            // exception.
            String resultXmlString = result.render();
            PrintWriter out = _response.getWriter();
            out.print(resultXmlString);
        }
        catch(IOException ioe)
        {
            throw new RuntimeException("ReadAttachment:render(): an IOException occurred.");

        }
    }
}
