/*
 * Handles an asynchronous drill request in two phases that share instance state. execute gathers
 * the request parameters, adds the user profile and a re-encoded query string, picks a driller
 * from the factory and stores its result. render then writes that result as XML. cancel and status
 * pass through to the driller that execute chose, so they, like render, need execute to have run
 * first.
 */
package com.lorrovia.ios.drill;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.shared.action.GenericAction;
import com.lorrovia.rdtech.shared.action.async.AsyncActionStatus;
import com.lorrovia.rdtech.shared.action.async.AsynchronousAction;
import com.lorrovia.rdtech.shared.util.ServletUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DrillAction extends GenericAction
    implements AsynchronousAction {

    //  CVS revision tracking string.
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/Attic/DrillAction.java,v 1.1.6.1.2.3 2009/06/04 21:22:39 asmith Exp $";

    private static Log log = LogFactory.getLog(DrillAction.class);

    /**
     * Set by execute; until then cancel and status throw IllegalStateException.
     */
    private IDriller idriller = null;
    private DrillReturn result;
    /**
     * Loaded once per class and passed to the parameter extraction on every request.
     */
    private static Map stdParms = DrillStdParm.getDrillStdParms();


    @Override
    public void execute(HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        try {
            String queryString = "";
            Map<String,Object> map = ServletUtils.getRequestParameterMap(request, stdParms);
            if (map != null) {
                Iterator i = map.keySet().iterator();
                while (i.hasNext()) {
                    String name = (String) i.next();
                    String value = (String) map.get(name);
                    if (log.isDebugEnabled()) {
                        log.debug("parameter: " + name + " = " + value);
                    }
                    // Rebuilds the query string from the filtered map, encoding each name and
                    // value as UTF-8. A null value leaves just the name, so {a b=x, k=null} gives
                    // a+b=x&k, in the map's key iteration order.
                    queryString +=
                        (queryString.length() > 0 ? "&" : "")
                        + URLEncoder.encode(name, "UTF-8")
                        + (value != null ? "=" + URLEncoder.encode(value, "UTF-8") : "");
                }
            }
            // The authenticated principal's name is the id the user profile is built for, so the
            // request must carry a principal.
            String rmid = request.getUserPrincipal().getName();
            UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);
            map.put("user", userProfile);
            map.put("com.lorrovia.ios.agent.http.queryString", queryString);
            
            String trigger = (String) map.get(StdParm.keyNbr.toString());
            String profileValues = (String) map.get("profileValues");
            // The driller is chosen from the keyNbr value and the profileValues flag, both read
            // from the same map that is then handed to doRequest.
            idriller = DrillerFactory.getInstance(trigger, profileValues);
            result = idriller.doRequest(map);
        }
        catch (UnsupportedEncodingException use) {
            throw new DrillException("Exception caught in DrillAction.execute", use);
        }
    }

    /**
     * Polls at most ten times with 10 ms sleeps, so it waits roughly 100 ms for result to appear.
     * An interrupt restores the thread's interrupt flag and stops the wait early.
     */
    @Override
    public void render(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Wait briefly for the execute step to produce a result.
        for (int i = 0; i < 10 && result == null; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ie) { Thread.currentThread().interrupt(); break; }
        }

        if (result != null) {
            res.setContentType("text/xml");
            XmlDrillFormat xmlFormat = new XmlDrillFormat();
            // Formats the whole result before writing so the content length can be set on the
            // response first.
            String resultXmlString = xmlFormat.format(result);
            res.setContentLength(resultXmlString.length());

            try {
                PrintWriter out = res.getWriter();
                out.print(resultXmlString);
            } catch (IOException ie) {
                throw new DrillException("Exception caught in DrillAction.render", ie);
            }
        } else {
            throw new IllegalStateException("Action Failed : Either the execute level of action " +
                                            "failed or the execute level of action did not run.");
        }
    }

    @Override
    public void cancel() {
        if (idriller != null) {
            idriller.cancel();
        }
        else {
            throw new IllegalStateException("Action Failed : Either the execute level of action " +
                                            "failed or the execute level of action did not run.");
        }
    }

    @Override
    public AsyncActionStatus status() {
        if (idriller != null) {
            int status = idriller.getStatus();
            int progress = idriller.getProgress();
            // Status and progress come straight from the current driller; progress is boxed as an
            // Integer for the status object.
            return new AsyncActionStatus(status, new Integer(progress));
        }
        else {
            throw new IllegalStateException("Action Failed : Either the execute level of action " +
                                            "failed or the execute level of action did not run.");
        }
    }

    public DrillReturn getResult() {
        return result;
    }
}
