/*
 * Handles a delete-attachment request in two calls on one instance. execute builds an attachment
 * spec from the request parameters, passes it with the caller's profile to the attachment service,
 * and keeps the service's message or any exception in fields. render then writes an XML result
 * with one ATTACHMENT node carrying the data area, file name, message and exception. render reads
 * m_attachmentData, which only execute assigns, so execute must run first. Service failures are
 * reported in the XML instead of failing the request.
 */
package com.lorrovia.ios.attachments.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.attachments.AttachmentService;
import com.lorrovia.ios.attachments.AttachmentServiceFactory;
import com.lorrovia.ios.attachments.impl.dto.AttachSpec;
import com.lorrovia.ios.attachments.impl.dto.AttachSpecImpl;
import com.lorrovia.ios.attachments.impl.dto.AttachmentDataImpl;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.util.LoggingHelper;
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
public class DeleteAttachment extends GenericAction implements Action 
{
    private static final Log log = LogFactory.getLog(DeleteAttachment.class);
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/action/Attic/DeleteAttachment.java,v 1.1.2.3 2008/09/04 21:56:48 dev1 Exp $";

    /**
     * Request data built in execute; render reads its spec back to echo the data area and file
     * name.
     */
    private AttachmentDataImpl m_attachmentData;
    /**
     * Text returned by the service's delete call; stays null if the call throws.
     */
    private String m_message = null;
    /**
     * Exception from the service lookup or call, kept for render; null when the delete succeeds.
     */
    private Exception m_exception;
    
    public DeleteAttachment() {
        super();
    }

    /**
     * The request is executed: the attachment described by the request
     * parameters is deleted.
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
        // The parameter dump is built only when debug logging is on, so the string work is skipped
        // otherwise.
        if(log.isDebugEnabled()) {
            log.debug( "execute(): executing request");
            String logStr = LoggingHelper.formatHeader("REQUEST PARAMETERS") + LoggingHelper.formatParameterMap(paramMap);
            log.debug("execute(): " + logStr);
        }

        // The request principal's name picks the user profile that goes with the service call.
        String rmid = _request.getUserPrincipal().getName();
        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);
        m_attachmentData = new AttachmentDataImpl();
        AttachSpecImpl attachSpec = new AttachSpecImpl();
        attachSpec.setDataArea(paramMap.get(StdParm.DataArea.id));
        attachSpec.setFileName(paramMap.get(StdParm.FileName.id));
        attachSpec.setFileIndex(paramMap.get(StdParm.IndexName.id));

        // Record keys come from consecutive parameters K1, K2, ... and collection stops at the
        // first missing index. With K1, K2 and K4 present, the keys are the K1 and K2 values and
        // K4 is ignored; with no K1 the array is empty.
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
        // LIndex and the attachment number complete the spec; a parameter absent from the map
        // leaves null in that field.
        attachSpec.setLIndex(paramMap.get(StdParm.LIndex.id));
        attachSpec.setAtchNbr(paramMap.get(StdParm.AttachmentNbr.id));
        m_attachmentData.setSpec(attachSpec);
        // Only the service lookup and call are guarded; an error while building the spec above
        // propagates out of execute.
        try
        {
            AttachmentService attachmentService =
                AttachmentServiceFactory.getAttachmentService();
            m_message = attachmentService.deleteAttachment(m_attachmentData, userProfile);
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
            // The exception is logged and stored rather than rethrown, so render still answers
            // with a node that carries it.
            log.error(ExceptionLogFormatter.format(e));
            m_exception = e;
        }
    }

    /**
     * Format the attachment as xml
     * @param _request HttpServletRequest 
     * @param _response HttpServletResponse 
     * @throws Exception on error
     */
    public void render(HttpServletRequest _request, HttpServletResponse _response) throws Exception
    {
        if(log.isDebugEnabled())
        {
            log.debug("render(): rendering response");
        }

        _response.setContentType("text/xml");

        ActionResult result = new ActionResult("DeleteAttachment");
        List<SimpleActionResultNode> resultNodes= new ArrayList<SimpleActionResultNode>();

        SimpleActionResultNode resultNode = new SimpleActionResultNode("ATTACHMENT");
        AttachSpec attachSpec =  m_attachmentData.getSpec();
        resultNode.addAttribute(StdParm.DataArea.toString(), attachSpec.getDataArea());
        resultNode.addAttribute(StdParm.FileName.toString(), attachSpec.getFileName());
        // On failure the node carries the exception and a null message; on success the exception
        // is null and the message is whatever the service returned.
        resultNode.setException(m_exception);
        resultNode.setMessage(m_message);
        resultNodes.add( resultNode);

        result.setNodeList(resultNodes);

        try
        {
            // Rendering and writing share one try, so an IOException from either is rethrown
            // unchecked with the original as its cause.
            String resultXmlString = result.render();
            PrintWriter out = _response.getWriter();
            out.print(resultXmlString);
        }
        catch(IOException ie)
        {
            throw new RuntimeException("DeleteSrmod:render(): an IOException occurred.", ie);
        }
    }
}
