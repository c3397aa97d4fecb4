/*
 * Servlet action that updates an existing attachment. execute reads the XML request through
 * AttachmentHandler, hands the parsed attachment and the caller's user profile to the service's
 * changeAttachment, and stores the returned data, a status message and any exception in instance
 * fields. render reads those same fields to write an XML result, so the two calls must be made in
 * that order on one instance. Errors raised while parsing or updating are logged and shown in the
 * result rather than propagated.
 */
package com.lorrovia.ios.attachments.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.attachments.AttachmentHandler;
import com.lorrovia.ios.attachments.AttachmentService;
import com.lorrovia.ios.attachments.AttachmentServiceFactory;
import com.lorrovia.ios.attachments.impl.dto.AttachmentData;
import com.lorrovia.ios.attachments.impl.dto.AttachmentDataImpl;
import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ChangeAttachment Updates an existing attachment
 * 
 */
public class ChangeAttachment extends GenericAction implements Action {
    private static final Log log = LogFactory.getLog(ChangeAttachment.class);

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/action/Attic/ChangeAttachment.java,v 1.1.2.2 2007/10/29 19:34:26 devuser2 Exp $";

    private AttachmentData m_attachmentData;

    private String m_message = null;

    private Exception m_exception;

    /**
     * Execute the action.
     * 
     * @param _request
     * @param _response
     * @throws Exception
     * @see com.lorrovia.rdtech.shared.action.Action#execute(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public void execute(HttpServletRequest _request, HttpServletResponse _response) throws Exception {
        // Both steps run before the try block, so if the principal cannot be read or the profile
        // cannot be built, execute exits with that exception and no result fields are set.
        String rmid = _request.getUserPrincipal().getName();
        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);

        try {
            if (log.isDebugEnabled()) {
                log.debug("execute(): parsing xml request");
            }

            // Should parsing fail, this empty attachment stays in the field and is what render
            // passes to the formatter.
            m_attachmentData = new AttachmentDataImpl();

            AttachmentHandler handler = new AttachmentHandler();
            // The handler's endDocument check runs at the end of parsing, so a body with no
            // ATTACHMENT element, or with two of them, throws here.
            XmlUtil.parseXml(_request, handler);

            m_attachmentData = handler.getAttachment();

            AttachmentService attachmentService = AttachmentServiceFactory.getAttachmentService();
            // The field now holds what changeAttachment returns, so the response reflects the
            // service's view of the changed attachment instead of the request.
            m_attachmentData = attachmentService.changeAttachment(m_attachmentData, userProfile);

            if (log.isDebugEnabled()) {
                log.debug("execute(): request completed");
                String logStr = LoggingHelper.formatHeader("ATTACHMENT DATA")
                        + ((m_attachmentData != null) ? m_attachmentData.toString() : "null");
                log.debug("execute(): attachment found and changed" + logStr);
            }

            // Set only after both parsing and the update have succeeded.
            m_message = "Attachment Updated";
        } catch (Exception e) {
            // Instead of propagating, the error is logged and saved along with a failure message
            // for render to report.
            log.error(ExceptionLogFormatter.format(e));
            m_exception = e;
            m_message = "Update Failed";
        }
    }

    /**
     * Write the response
     * 
     * @param _request
     * @param _response
     * @throws Exception
     * @see com.lorrovia.rdtech.shared.action.GenericAction#render(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public void render(HttpServletRequest _request, HttpServletResponse _response) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("render(): rendering response");
        }

        _response.setContentType("text/xml");

        ActionResult result = new ActionResult("ChangeAttachment");

        List<SimpleActionResultNode> resultNodes = new ArrayList<SimpleActionResultNode>();
        AttachmentFormatter af = new AttachmentFormatter();

        // The full AttachmentData overload is used, so the response includes timestamps, size and
        // the name and text child as well as the spec fields.
        SimpleActionResultNode resultNode = af.createSimpleActionResultNode(m_attachmentData);
        resultNode.setException(m_exception);
        resultNode.setMessage(m_message);
        resultNodes.add(resultNode);

        result.setNodeList(resultNodes);
        try {
            // Any IOException while rendering the result or writing it out is rethrown as a
            // RuntimeException.
            String resultXmlString = result.render();
            PrintWriter out = _response.getWriter();
            out.print(resultXmlString);

        } catch (IOException ioe) {
            throw new RuntimeException("ChangeAttachment:render(): an IOException occurred.");
        }
    }
}
