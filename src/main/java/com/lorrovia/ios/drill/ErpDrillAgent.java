/*
 * Turns an agent request into a driller call and wraps the driller's result as the response. Each
 * request parameter is renamed to its standard name when one exists, then stored in a map and
 * appended to a URL-encoded query string. The user profile and that query string are added to the
 * map. The trigger and profileValues entries choose the driller through DrillerFactory, and the
 * driller's result becomes the payload of a DrillResponseMessage.
 */
package com.lorrovia.ios.drill;

import com.lorrovia.ios.agent.AgentConfig;
import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.GenericAgent;
import com.lorrovia.ios.agent.RequestMessage;
import com.lorrovia.ios.agent.ResponseMessage;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.shared.action.exception.ActionException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ERP-specific Agent that passes the request parameters to a driller
 * and returns its result in a DrillResponseMessage.
 */
public class ErpDrillAgent extends GenericAgent {

    public static final String WhatStr =
        "@(#)$Header: "
        + "/cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/Attic/ErpDrillAgent.java,v 1.3.2.1.2.2"
        + " 2007/01/11 22:00:39 asmith Exp $";

    private static Log log = LogFactory.getLog(ErpDrillAgent.class);


    /* (non-Java-doc)
     * @see com.lorrovia.ios.agent.GenericAgent#init(com.lorrovia.ios.agent.AgentConfig)
     */
    @Override
    public void init(AgentConfig config) throws AgentException {
        super.init(config);
    }

    /*
     * Called once per request.
     *
     * @param request
     * @return Instance of DrillResponseMessage ...does not return null.
     * @throws AgentException
     */
    @Override
    public ResponseMessage processRequest(RequestMessage request) throws AgentException {

        DrillReturn result;
        // Maps a request parameter name to its standard name; names not found in it pass through
        // unchanged.
        Map stdParms = DrillStdParm.getDrillStdParms();

        try {

            // URL-encoded string of {parm=value}&...
            String queryString = "";

            Map<String, Object> map = new HashMap<String, Object>();
            Iterator i = request.getParameterNames();

            // Each parameter goes into both the map and the query string under its standard name.
            // If a deprecated name and its standard name both arrive, whichever comes later
            // overwrites the map entry, while the query string keeps both pairs.
            while (i.hasNext()) {
                String name = (String) i.next();
                String value = request.getParameter(name);

                if (log.isDebugEnabled()) {
                    log.debug("parameter: " + name + " = " + value);
                }
                String stdName = (String)stdParms.get(name);
                if (stdName != null) {
                    log.debug("replacing deprecated parm "+name+"with stdParm "+stdName);

                    name = stdName;
                }

                map.put( name, value );
                // Pairs are joined with "&" and each side is URL-encoded as UTF-8. For example,
                // name "a b" with value "x&y" gives "a+b=x%26y", and a null value gives just
                // "a+b".
                queryString += (queryString.length() > 0 ? "&" : "")
                    + URLEncoder.encode(name, "UTF-8") + (value != null ? "=" + URLEncoder.encode(value, "UTF-8") : "");
            }

            //add UserProfile to the params
            UserProfile userProfile = request.getUserProfile();
            // These entries are added after the loop, so they overwrite any request parameter of
            // the same name.
            map.put("user", userProfile);
            map.put( "com.lorrovia.ios.agent.http.queryString", queryString );

            String trigger = (String) map.get(StdParm.keyNbr.toString());
            String profileValues = (String)map.get(StdParm.profileValues.id);

            // A profileValues of "true", in any case, picks the profile value driller whatever the
            // trigger. Otherwise a trigger starting with "@" picks RmDriller, and a null or any
            // other trigger picks the plain Driller.
            IDriller idriller = DrillerFactory.getInstance( trigger, profileValues );
            result = idriller.doRequest(map);

        } catch (UnsupportedEncodingException use) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run in practice.
            throw new AgentException("Exception caught in ErpDrillAgent.doRequest", use);
        } catch (ActionException e) {
            throw new AgentException("Exception caught in ErpDrillAgent.doRequest", e);
        }

        // Reached only when the driller returned without throwing, so the method never returns
        // null.
        ResponseMessage response = new DrillResponseMessage();
        response.setPayload(result);

        return response;
    }
}
