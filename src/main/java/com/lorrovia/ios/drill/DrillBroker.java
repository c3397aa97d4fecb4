package com.lorrovia.ios.drill;

import com.lorrovia.ios.agent.Agent;
import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.GenericBroker;
import com.lorrovia.ios.agent.RequestMessage;
import com.lorrovia.ios.agent.ResponseMessage;
import com.lorrovia.ios.util.StdParm;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.LogFactory;

/**
 * Routes a drill request to the agent for its system and returns the result as XML with classic
 * parameter names.
 */
public class DrillBroker extends GenericBroker {

    //  CVS revision tracking string.
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/Attic/DrillBroker.java,v 1.3.2.1.2.1 2007/01/29 20:06:08 jdoe Exp $" ;

    //  One instance of the XmlDrillFormat is calculated at class load time.
    private static final XmlDrillFormat xmlFormat = new XmlDrillFormat();

    /**
     * Take the drill results and replace the standard parameter names
     * with the Classic Drill parameter names.  Then convert the results
     * into XML.
     */
    @Override
    public ResponseMessage processRequest(RequestMessage request)
      throws AgentException {

        long start = System.currentTimeMillis();
        // No agent for the system name ends in AgentException.
        Agent agent = getAgent(request.getSystemName());

        if (agent != null) {
            ResponseMessage response = agent.processRequest(request);

            // The payload must be a DrillReturn. Names are replaced before formatting, because the
            // payload is then overwritten with the XML bytes.
            DrillReturn drillReturn = (DrillReturn)response.getPayload();
            // Restore classic parameter names
            drillReturn.replaceParameterNames(getClassicParameterMap());

            // Set payload to XML string
            response.setPayload("text/xml",
              xmlFormat.format(drillReturn).getBytes());

            LogFactory.getLog(this.getClass()).debug(
              "request: " + (System.currentTimeMillis() - start) + "ms");

            return response;
        }

        throw new AgentException("Agent not found: " + request.getSystemName());
    }

    //  Map of "Classic" parameter names.
    private static volatile Map<String, String> m_classicParameterMap = null;

    /**
     * Built once and cached in a static field. If two standard names share a classic name, the
     * HashMap keeps whichever comes last in iteration.
     */
    private Map<String, String> getClassicParameterMap() {
        // Reverse map of DrillStdParms. Classic drill only.
        if (m_classicParameterMap == null) {
            Map drillStdParms = StdParm.getDrillStdParms();

            // Swap keys and values
            Set<Map.Entry> entrySet = drillStdParms.entrySet();
            Map<String, String> classicMap = new HashMap<String, String>();
            for (Map.Entry entry : entrySet) {
                classicMap.put((String)entry.getValue(),
                  (String)entry.getKey());
            }
            m_classicParameterMap = classicMap;
        }

        return m_classicParameterMap;
    }


    //------------------------------------------------------------
    //  Static methods

    /**
     *  Rather than parse the queryString for the embedded
     *  argument names, remove the leading arg name and look it up
     *  in the reverse map of std args.
     */
    public static String replaceQueryStringParameters(String queryString,
      Map<String, String> reverseMap) {

        // Null passes through so unset links stay null.
        if (queryString == null) {
            return null;
        }

        // split drops trailing empty pieces, so "a=1&b=2&" is rebuilt as "a=1&b=2". An empty
        // string still yields one empty pair.
        String pairs[] = queryString.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int iEQ = pairs[i].indexOf('=');
            if (iEQ < 0) {
                //  Name without a value, nothing to replace.
                continue;
            }
            String key =
              pairs[i].substring(0, iEQ);
            // Only the name is matched and replaced; the value after '=' is kept unchanged.
            if (reverseMap.containsKey(key)) {
                //  Pattern matched, so formatting arg.
                pairs[i] = replaceKey(pairs[i], reverseMap);
            }
        }

        //  Re-assemble into the new queryString value.
        StringBuffer buff = new StringBuffer(pairs[0]);
        for (int i = 1; i < pairs.length; i++) {
            buff.append("&").append(pairs[i]);
        }
        return buff.toString();
    }

    /**
     *  Replace the name of a name=value pair with the name
     *  mapped to it.
     */
    private static String replaceKey(String s, Map m) {
        StringBuffer buff = new StringBuffer(s);
        int iEQ = s.indexOf('=');
        // Requires that s contains '=' and that its name is a key of m.
        String key = s.substring(0, iEQ);

        //  Replace Key with value for the corresponding key.
        buff.replace(0, iEQ, (String)m.get(key));
        return buff.toString();
    }
}
