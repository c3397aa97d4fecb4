/*
 * Handles a list-attachments request. execute turns the request parameters into a
 * ListAttachmentsImpl query (record limit, attachment spec with category and record keys, optional
 * filter), runs it through the attachment service, and keeps the returned list or any exception in
 * fields. render then writes XML with one LIST node whose attributes give the record counts and
 * whose children are one formatted node per attachment. Exceptions thrown after the user profile
 * is built are stored, not thrown, so a bad limit or filter yields an empty LIST carrying the
 * exception.
 */
package com.lorrovia.ios.attachments.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.attachments.AttachmentService;
import com.lorrovia.ios.attachments.AttachmentServiceFactory;
import com.lorrovia.ios.attachments.ListAttachmentsData;
import com.lorrovia.ios.attachments.ListAttachmentsImpl;
import com.lorrovia.ios.attachments.impl.dto.AttachSpec;
import com.lorrovia.ios.attachments.impl.dto.AttachSpecImpl;
import com.lorrovia.ios.attachments.impl.dto.AttachmentData;
import com.lorrovia.ios.common.AttributeMapReader;
import com.lorrovia.ios.common.FilterParser;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;
import com.lorrovia.rdtech.shared.action.exception.ActionException;
import com.lorrovia.rdtech.shared.util.ServletUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The command should implements the Action interface. Every simple
 * or complex application request will initiate the action at the server
 * side through its execute and render methods.
 */

public class ListAttachments extends GenericAction implements Action 
{
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/action/Attic/ListAttachments.java,v 1.1.4.3 2008/09/15 15:47:27 dev1 Exp $";
    private static final Log log = LogFactory.getLog(ListAttachments.class);
    private AttachSpec m_attachSpec;
    /**
     * List returned by the service; null until execute succeeds, and render then falls back to
     * defaults and no children.
     */
    private ListAttachmentsData m_listAttachment;
    /**
     * Exception caught in execute; render attaches it to the LIST node.
     */
    private Exception m_exception;
    private String m_message;

    public ListAttachments()
    {
            super();
    }
    /**
            * The request is executed: the attachments matching the request
            * parameters are listed. Errors are kept for rendering.
            * @param _request HttpServletRequest 
            * @param _response HttpServletResponse 
            * @throws ActionException 
            */
    public void execute(HttpServletRequest _request, HttpServletResponse _response) throws ActionException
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
        // The request principal's name picks the user profile passed with the service call.
        String rmid = _request.getUserPrincipal().getName();
        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);
        ListAttachmentsImpl la = new ListAttachmentsImpl();
        la.setHasMoreRecords(false);

        // Get record count from request...  set default if needed
        String stringRecCount = paramMap.get(StdParm.MaxRecordCount.id);
        // The try spans everything from here through the service call, so parse failures in the
        // limit, category or filter handling all land in m_exception.
        try {
        // A missing limit falls back to StdConst.defaultMaxRecords. A present one is parsed as a
        // decimal integer, so "25" gives 25 while "abc" or "" throws NumberFormatException, which
        // is caught below and leaves m_listAttachment null.
        if( stringRecCount == null )
        {
                        if(log.isDebugEnabled())
                        {
                                log.debug("execute(): using default " + StdParm.MaxRecordCount.id + ": " + StdConst.defaultMaxRecords);
                        }
                        la.setMaxRecordCount(new Integer(StdConst.defaultMaxRecords));
        }
        else
        {
                        la.setMaxRecordCount(new Integer(stringRecCount));
        }

        // Set AttachSpec and Filter...
        new AttributeMapReader(paramMap);
        AttachSpecImpl attachSpec = new AttachSpecImpl();
        attachSpec.setDataArea(paramMap.get(StdParm.DataArea.id));
        attachSpec.setFileName(paramMap.get(StdParm.FileName.id));
        attachSpec.setFileIndex(paramMap.get(StdParm.IndexName.id));
        attachSpec.setType(paramMap.get(StdParm.AttachmentType.id));
        String category = paramMap.get(StdParm.AttachmentCategory.id);
        // Category is matched on its first letter, ignoring case. "comment" or "C" selects the
        // comment category, and any other non-empty value, such as "url" or "x", selects the URL
        // category. A missing or empty value leaves the category unset.
        if (category != null && category.length() > 0) {
            if (category.toUpperCase().startsWith("C")) {
                attachSpec.setAtchCategory(StdConst.AttachmentCategory.commentAtch);
            } else {
                attachSpec.setAtchCategory(StdConst.AttachmentCategory.urlAtch);
            }
        }

        // Keys are read from K1, K2, ... in order until the first absent name. With K1 and K3
        // present, only the K1 value is used; without K1 the spec gets an empty key array.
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

        la.setAttachSpec(attachSpec);

        // setFilter is called only when a filter parameter is present. A parse error from
        // FilterParser is caught below like any other failure.
        String rawFilter = paramMap.get(StdParm.Filter.id);
        if(rawFilter != null)
        {
            FilterParser parser = new FilterParser(rawFilter);
            la.setFilter(parser.parse());
            if (log.isDebugEnabled())
            {
                log.debug("execute(): filter=" + la.getFilter());
            }
        }

        // Run the query through the attachment service
        AttachmentService attachmentService = AttachmentServiceFactory.getAttachmentService();
        // render reads the object the service returns here, not the query object la.
        m_listAttachment = attachmentService.listAttachments(la, userProfile);
        if( log.isDebugEnabled())
        {
            log.debug("execute(): request completed");
            String logStr = LoggingHelper.formatHeader("RECURRING JOB LIST DATA") +
            (m_listAttachment != null ? m_listAttachment.toString() : null);
            log.debug("execute(): " + logStr);
        }
        }
        catch( Exception e)
        {
            // The error is logged and stored instead of thrown, so render can still answer with
            // the exception on the LIST node.
            log.error(ExceptionLogFormatter.format(e));
            m_exception = e;
        }
    }

    /**
     * The list of attachments is rendered as xml.
     * @param _request HttpServletRequest 
     * @param _response HttpServletResponse 
     * @throws ActionException 
     */
    public void render(HttpServletRequest _request, HttpServletResponse _response) throws ActionException
    {
        if(log.isDebugEnabled())
        {
            log.debug("render(): rendering response");
        }

        _response.setContentType("text/xml");

        ActionResult result = new ActionResult("LISTATTACHMENTS");
        List<SimpleActionResultNode> resultNodeList = new ArrayList<SimpleActionResultNode>();
        // Create the ActionResult,
        SimpleActionResultNode attachmentListNode = new SimpleActionResultNode("LIST");
        List<SimpleActionResultNode> listOfAttachments = new ArrayList<SimpleActionResultNode>();
        // The exception, if any, and three count attributes go on the LIST node. Each attribute
        // falls back to a default when no list came back, so a failed call renders NumRecords 0,
        // HasMoreRecords false and MaxRecordCount 0.
        attachmentListNode.setException(this.m_exception);

        // add attributes
        attachmentListNode.addAttribute(StdParm.NumRecords.id, (this.m_listAttachment == null ? "0" : this.m_listAttachment.getNumRecords().toString()));
        attachmentListNode.addAttribute(StdParm.HasMoreRecords.id, (this.m_listAttachment == null ? "false" : this.m_listAttachment.hasMoreRecords().toString()));
        attachmentListNode.addAttribute(StdParm.MaxRecordCount.id, (this.m_listAttachment == null ? "0" : this.m_listAttachment.getMaxRecordCount().toString()));

        // One formatter converts every attachment in the loop below into its own result node.
        AttachmentFormatter af = new AttachmentFormatter();

        // Create a subordinate node for each attachment, if a list was returned
        if(this.m_listAttachment != null)
        {
            SimpleActionResultNode oneAttachmentNode = new SimpleActionResultNode("ATTACHMENT");

            // Iterate over the list and create subordinate results...
            for( AttachmentData attachData : m_listAttachment.getAttachmentList())
            {
                // Each AttachmentData becomes a child node built by the formatter, in the order
                // the service's list holds them.
                oneAttachmentNode = af.createSimpleActionResultNode(attachData);
                listOfAttachments.add(oneAttachmentNode);
            }
        }
        // Children are set even when the list is empty, so the LIST node is always present with
        // zero or more children.
        attachmentListNode.setChildNodes(listOfAttachments);
        resultNodeList.add(attachmentListNode);
        result.setNodeList(resultNodeList);

        try
        {
            // Any failure while rendering or writing is logged and rethrown unchecked with its
            // cause, so the request fails instead of returning a result.
            String resultXmlString = result.render();
            PrintWriter out = _response.getWriter();
            out.print(resultXmlString);
        }
        catch( Exception e)
        {
            // If an exception occurs rendering XML, then throw run time...
            log.error("Exception rendering List Attachments",e);

            throw new RuntimeException("Exception rendering List Attachments",e);
        }
    }

}
