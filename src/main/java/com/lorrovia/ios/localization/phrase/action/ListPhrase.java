package com.lorrovia.ios.localization.phrase.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.AttributeMapReader;
import com.lorrovia.ios.common.FilterParser;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.localization.StdLocalizationParm;
import com.lorrovia.ios.localization.phrase.ListPhraseData;
import com.lorrovia.ios.localization.phrase.ListPhraseDataImpl;
import com.lorrovia.ios.localization.phrase.PhraseData;
import com.lorrovia.ios.localization.phrase.PhraseDataImpl;
import com.lorrovia.ios.localization.phrase.PhraseService;
import com.lorrovia.ios.localization.phrase.PhraseServiceException;
import com.lorrovia.ios.localization.phrase.PhraseServiceFactory;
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
 * Action class for ListPhrase
 * 
 */
public class ListPhrase extends GenericAction implements Action {

    /** Constant string that WhatStr uses. */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/phrase/action/Attic/ListPhrase.java,v 1.1.2.3 2007/04/04 17:51:55 devone Exp $";

    /** log object used for logging exceptions */
    private static final Log log = LogFactory.getLog(ListPhrase.class);

    /** Temporary phrase data object to display the parms. */
    private PhraseData m_phraseData;

    /** Temporary phrase data object to collect the list. */
    private ListPhraseData m_listPhrase;

    /** Exception object */
    private Exception m_exception;

    /**
     * Called from Front Controller, passes references to HttpServletRequest and
     * Response.
     * 
     * @see com.lorrovia.rdtech.shared.action.Action#execute(HttpServletRequest,
     *      HttpServletResponse)
     * @see PhraseService
     */
    @Override
    public void execute(HttpServletRequest _request,
            HttpServletResponse _response) throws ActionException {
        // place temporary storage values in here
        Map<String, String> stdParms = StdLocalizationParm.getPhraseStdParms();
        // pull parameters from request
        Map<String, String> paramMap = ServletUtils.getRequestParameterMap(
                _request, stdParms);

        if (log.isDebugEnabled()) {
            log.debug("execute(): executing request");
            String logStr = LoggingHelper.formatHeader("REQUEST PARAMETERS")
                    + LoggingHelper.formatParameterMap(paramMap);
            log.debug("execute(): " + logStr);
        }

        // Get the user id
        String rmid = _request.getUserPrincipal().getName();
        // create a userprofile pojo
        UserProfile userProfile = AgentContainerFactory.getInstance()
                .createUserProfile(rmid);

        // Create the ListPhraseData container
        ListPhraseDataImpl listPhrases = new ListPhraseDataImpl();
        
        // Create a phrase data object from request parameters and put into listPhrase data object.

        // default has more records to false.
        listPhrases.setHasMoreRecords(false);

        // get max record count
        // if not present in servlet request use default.
        String stringRecCount = paramMap.get(StdParm.MaxRecordCount.id);

        // use try catch block since logic depends on calling methods and
        // setting class variables.
        try {
            // The record count is capped at 500 when MaxRecordCount is absent. A non-numeric value
            // makes new Integer throw NumberFormatException, which the catch below records in
            // m_exception instead of propagating.
            if (stringRecCount == null) {
                if (log.isDebugEnabled()) {
                    log.debug("execute(): using default "
                            + StdParm.MaxRecordCount.id + ": "
                            + StdConst.defaultMaxRecords);
                }
                listPhrases.setMaxRecordCount(new Integer(StdConst.defaultMaxRecords));
            } else {
                listPhrases.setMaxRecordCount(new Integer(stringRecCount));
            }

            // create a phrase attribute map reader from paramString
            AttributeMapReader attributes = new AttributeMapReader(paramMap);

            // create phrase dto
            m_phraseData = PhraseDataImpl.createPhraseDTO(attributes);

            // attach the phrase data to the list phrase
            listPhrases.setPhraseData(m_phraseData);

            // set filters, by getting filter parm and parsing into filter
            // object.
            String rawFilter = paramMap.get(StdParm.Filter.id);
            // The filter is optional, so without it no filter is set on the request. A parse
            // failure jumps to the catch, the service is never called, and m_listPhrase stays
            // null.
            if (rawFilter != null) {
                FilterParser parser = new FilterParser(rawFilter);
                listPhrases.setFilter(parser.parse());
                if (log.isDebugEnabled()) {
                    log.debug("execute(): filter="
                            + listPhrases.getFilter());
                }
            }

            // m_listPhrase is only assigned here, so it remains null whenever any earlier step in
            // this block throws. render relies on that to fall back to zero counts.
            PhraseService phraseService = PhraseServiceFactory
                    .getPhraseService();
            m_listPhrase = phraseService.listPhrase(listPhrases, userProfile);

            if (log.isDebugEnabled()) {
                log.debug("execute(): request completed");
                StringBuffer logStr = new StringBuffer();
                logStr
                        .append("execute(): ")
                        .append(
                                LoggingHelper.formatHeader("PHRASE LIST DATA"))
                        .append(m_listPhrase != null ? m_listPhrase.toString(): null);
                log.debug(logStr);
            }

        } catch (Exception e) {
            // Errors are logged and kept rather than rethrown. execute returns normally, and
            // render reports the exception inside the LIST node of the XML response.
            log.error(ExceptionLogFormatter.format(e));
            m_exception = e;
        }
    }

    /*============================================================
     * render
     *============================================================*/
    @Override
    public void render(HttpServletRequest _request,
            HttpServletResponse _response) throws ActionException {

        if (log.isDebugEnabled()) {
            log.debug("render(): rendering response");
        }

        // Set the content type of the response
        _response.setContentType("text/xml");

        // render reads only what execute left in the fields, so it must run after execute on the
        // same instance. After a failure, m_listPhrase is null and m_exception holds the cause.
        PrintWriter out;
        ActionResult result = new ActionResult("LISTPHRASES");
        List<SimpleActionResultNode> resultNodeList = new ArrayList<SimpleActionResultNode>();
        SimpleActionResultNode phraseListNode = new SimpleActionResultNode(
                "LIST");
        List<SimpleActionResultNode> listOfPhrases = new ArrayList<SimpleActionResultNode>();
        
        // set the exception
        phraseListNode.setException(m_exception);
        // set the attributes for the phrase list 
        phraseListNode
                .addAttribute(StdParm.NumRecords.id,
                        m_listPhrase == null ? "0" : m_listPhrase
                                .getNumRecords().toString());
        // With no list, the attributes fall back to "0", "false" and "0", so a LIST node is
        // written even after an error.
        phraseListNode.addAttribute(StdParm.HasMoreRecords.id,
                m_listPhrase == null ? "false" : m_listPhrase
                        .hasMoreRecords().toString());
        phraseListNode
                .addAttribute(StdParm.MaxRecordCount.id,
                        m_listPhrase == null ? "0" : m_listPhrase
                                .getMaxRecordCount().toString());

        // create a phrase formatter
        PhraseFormatter phraseFormatter = new PhraseFormatter();

        // build list of nodes for phrase list
        if (m_listPhrase != null) {
            SimpleActionResultNode onePhraseNode = new SimpleActionResultNode(
                    "PHRASE");
            // An empty phrase list yields a LIST node with no PHRASE children. Each phrase gets
            // its own node from the formatter.
            for (PhraseData phraseData : m_listPhrase.getPhraseList()) {
                // format the phrase
                onePhraseNode = phraseFormatter
                        .createSimpleActionResultNode(phraseData);
                // add the node to the list of phrase nodes.
                listOfPhrases.add(onePhraseNode);
            }
        }

        // set child nodes
        phraseListNode.setChildNodes(listOfPhrases);
        // add LIST node to list
        resultNodeList.add(phraseListNode);
        
        // set the list
        result.setNodeList(resultNodeList);
        // write string to response
        try {
            // The whole XML string is built before the writer is obtained, so a rendering failure
            // throws before anything is printed. Unlike in execute, this failure is rethrown as
            // PhraseServiceException.
            String resultXmlString = result.render();
            out = _response.getWriter();
            out.print(resultXmlString);
        } catch (Exception e) {
            // add the implementation exception
            log.error("Exception rendering List Phrase", e);
            throw new PhraseServiceException("Exception rendering List Phrase",
                    e);
        }
    }

}
