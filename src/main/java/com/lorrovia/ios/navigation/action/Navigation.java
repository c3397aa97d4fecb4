/*
 * Handles an HTTP navigation request in two calls on the same instance. execute reads the standard
 * parameters and builds a user profile from the request principal's name. It then runs
 * NavigationServiceImpl on the requested data area, product line and token, and keeps the outcome
 * or the exception in a wrapper held in m_navigations. render then writes the first wrapper as XML
 * through NavigationFormatter inside a SimpleActionResult. render reads state that only execute
 * sets, so execute must run first.
 */
package com.lorrovia.ios.navigation.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResult;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.navigation.NavigationDataImpl;
import com.lorrovia.ios.navigation.NavigationInstanceWrapper;
import com.lorrovia.ios.navigation.NavigationService;
import com.lorrovia.ios.navigation.impl.NavigationServiceImpl;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;
import com.lorrovia.rdtech.shared.util.ServletUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** The controlling action for navigation services.
 */
public class Navigation extends GenericAction implements Action
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/navigation/action/Attic/Navigation.java,v 1.1.4.1.2.2 2007/04/06 14:49:23 dev2 Exp $";

    private static final Log log = LogFactory.getLog(Navigation.class);

    // The navigation instances of this request, each with its data and any exception
    List<NavigationInstanceWrapper> m_navigations;

    public void execute(HttpServletRequest _request, HttpServletResponse _response) throws Exception
    {
        // Get the standard parms
        Map stdParms = StdParm.getStdParms();

        // Populate these parms from the request
        Map paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);
        if (log.isDebugEnabled())
        {
            log.debug("execute(): executing request");
            String logStr = LoggingHelper.formatHeader("REQUEST PARAMETERS")+LoggingHelper.formatParameterMap(paramMap);
            log.debug("execute(): "+logStr);
        }

        // Extract user's RMID
        String rmid = _request.getUserPrincipal().getName();
        // A null profile ends the request with ComponentNotFoundException before any navigation
        // data is built or m_navigations is assigned.
        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);
        if (userProfile == null)
        {
            throw new ComponentNotFoundException("userProfile","Navigation:execute:unable to generate user profile.");
        }

        NavigationDataImpl navigationData = new NavigationDataImpl();
        navigationData.setDataArea((String)paramMap.get(StdParm.DataArea.id));
        navigationData.setProdLine((String)paramMap.get(StdParm.ProductLine.id));
        navigationData.setToken((String)paramMap.get(StdParm.Token.id));

        NavigationInstanceWrapper currentInstance = new NavigationInstanceWrapper();
        // The wrapper starts out holding the request's own data, so if navigate throws it still
        // holds what was asked for.
        currentInstance.navigationData = navigationData;
        
        // The list is recreated on each execute, so render sees only the instance made by the most
        // recent call.
        m_navigations = new ArrayList<NavigationInstanceWrapper>();
        m_navigations.add(currentInstance);

        NavigationService navigationService = new NavigationServiceImpl();

        try
        {
            // The service's result replaces the request data in the wrapper, and the debug output
            // below allows for that result being null.
            currentInstance.navigationData = navigationService.navigate(navigationData,userProfile);
            if (log.isDebugEnabled())
            {
                log.debug("execute(): request completed");
                String logStr = LoggingHelper.formatHeader("NAVIGATION DATA")
                              + ((currentInstance.navigationData != null)?currentInstance.navigationData.toString() : "null") ;
                log.debug("execute(): navigated"+logStr);
            }
        }
        catch (Exception e)
        {
            // Exceptions are logged and stored rather than rethrown, so render can still answer,
            // with error XML instead of navigation XML.
            if (log.isErrorEnabled())
            {
                log.error(ExceptionLogFormatter.format(e));
            }
            currentInstance.exception = e;
        }
    }

    public void render(HttpServletRequest _request, HttpServletResponse _response) throws Exception
    {
        if (log.isDebugEnabled())
        {
            log.debug("render(): rendering response");
        }

        _response.setContentType("text/xml");

        SimpleActionResult result = new SimpleActionResult("Navigation");

        // The current implementation only supports returning 1 set of navigation data
        Iterator<NavigationInstanceWrapper> navigationWrappers = m_navigations.iterator();
        // Takes the one wrapper that execute added; any further entries would be ignored.
        NavigationInstanceWrapper navigationWrapper = navigationWrappers.next();
        NavigationFormatter navigationFormatter = new NavigationFormatter(navigationWrapper.navigationData);
        // When an exception is set, the formatter writes error XML and does not read the
        // navigation data.
        navigationFormatter.setException(navigationWrapper.exception);
      
        result.setResultNode(navigationFormatter);
    
        try
        {
            String resultXmlString = result.render();
            PrintWriter out = _response.getWriter();
            out.print(resultXmlString);
        }
        catch (IOException ie)
        {
            // An IOException from rendering or writing is rethrown unchecked, with the original
            // kept as its cause.
            throw new RuntimeException("IOException caught in Navigation.render", ie);
        }
    }
}
