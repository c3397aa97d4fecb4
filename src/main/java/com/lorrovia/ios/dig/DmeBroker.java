/*
 * Sends each request to the agent named by its system name, then replaces the agent's record-set
 * payload with XML or delimited text, chosen by the response's OUT parameter. For text, response
 * parameters supply the delimiters, metadata option, line grouping and flags passed to the CSV
 * formatter. A page that carries next-page keys fails with NEXT_REQUIRED unless NEXT or MAX was
 * given.
 */
package com.lorrovia.ios.dig;

import com.lorrovia.ios.agent.Agent;
import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.GenericBroker;
import com.lorrovia.ios.agent.RequestMessage;
import com.lorrovia.ios.agent.ResponseMessage;
import com.lorrovia.ios.dig.db.DmeException;
import com.lorrovia.ios.dig.db.MetaData;
import com.lorrovia.ios.dig.db.RecordSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DmeBroker extends GenericBroker {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/Attic/DmeBroker.java,v 1.3.2.1.2.2 2007/02/09 16:53:28 rroe Exp $";

    private static final XmlDmeFormat xmlFormat = new XmlDmeFormat();
    private static final CsvDmeFormat csvFormat = new CsvDmeFormat();

    private static Log log = LogFactory.getLog(DmeBroker.class);

    @Override
    public ResponseMessage processRequest(RequestMessage request) throws AgentException {

        Agent agent = getAgent(request.getSystemName());

        if (agent == null) {
            throw new AgentException("Agent not found: " + request.getSystemName());
        }

        ResponseMessage response = agent.processRequest(request);
        // The cast requires the agent's payload to be a RecordSet; any other type throws
        // ClassCastException here.
        RecordSet recordSet = (RecordSet) response.getPayload();

        // Only the exact value "XML" selects XML; null, lowercase "xml" or anything else falls
        // through to the text output.
        if ("XML".equals(response.getParameter("OUT"))) {
            response.setPayload("text/xml", xmlFormat.format(recordSet).getBytes());
        } else {
            MetaData metaData = recordSet.getMetaData();
            String[] keyValues = metaData.getNextPageKeyValues();

            String delim = response.getParameter("DELIM");
            String otmDelim = response.getParameter("OTMDELIM");
            String metaDataOption = response.getParameter("METADATA");
            String lineDelim = response.getParameter("LINEDELIM");
            String lineCount = response.getParameter("LINECOUNT");
            // Only the presence of NEXT counts, not its value, so even an empty NEXT turns on the
            // NEXT, PREV and RELOAD lines.
            boolean showNextAndPrev = (response.getParameter("NEXT") != null);
            boolean maxSpecified = (response.getParameter("MAX") != null);
            if (!maxSpecified && !showNextAndPrev && keyValues != null && keyValues.length > 0) {
                throw new DmeException("NEXT_REQUIRED");
            }
            boolean noHeader = (response.getParameter("NOHEADER") != null);
            // A null or absent CSVKEYS gives false.
            boolean csvKeys = ("TRUE".equalsIgnoreCase(response.getParameter("CSVKEYS")));
            // getBytes() encodes with the platform default charset.
            response.setPayload("text/plain", csvFormat.format(recordSet, delim, otmDelim, metaDataOption, showNextAndPrev, noHeader, csvKeys, lineDelim, lineCount).getBytes());
        }

        return response;
    }

}
