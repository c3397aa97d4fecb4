package com.lorrovia.ios.authen;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.ExceptionXmlFormat;
import com.lorrovia.ios.agent.container.ConfigManager;
import com.lorrovia.lawsec.util.XSSValidator;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * @.group servers
 * <hr>
 *
 * A base class that authenticates user and replaces servlet request
 * object with one containing secured principal and session.  It also
 * operates on request, meaning
 * that it does not cache the servlet request or session objects in
 * instance variables, and thus, is thread-safe.
 *
 */
public class SecureHttpServlet extends HttpServlet {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/authen/Attic/SecureHttpServlet.java,v 1.1.4.1.2.2 2009/10/21 06:24:29 asmith Exp $";

    /** Translation key when the cross site scripting filter detects malicious
     * code in the user request.
     */
    public static final String MALICIOUS_SCRIPT = "MALICIOUS_SCRIPT";

    /**
     * Authenticates user and wraps request with one containing
     * secured principal and session. This calls
     * <code>setCacheControlHeaders(...)</code> followed
     * by <code>writeResponse(...)</code> if processing fails.
     *
     * @param request HTTP request.
     * @param response HTTP response.
     */
    public void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        HttpSession originalSession = request.getSession();
        try {
            AuthenManager authenManager = AuthenManagerFactory.getAuthenManager();
            request = getAuthenticatedRequest(authenManager, request, response);


            if (request != null) {
                String rmid = authenManager.getUserId(request, response);
	        authenManager.getSession(request, response);
		  
                SecureHttpServletRequestWrapper wrapper = new SecureHttpServletRequestWrapper(request, originalSession, rmid);
                  
                 boolean bHasMarkup = XSSValidator.checkForMarkup(request);
                 if(bHasMarkup == true) {
                    throw new AgentException(MALICIOUS_SCRIPT);
                 }    
                super.service(wrapper, response);
            }

        } catch (AgentException e) {
            setCacheControlHeaders(response);
            writeResponse(request, response, ExceptionXmlFormat.format(e));
        } catch (ServletException s) {
            setCacheControlHeaders(response);
            writeResponse(request, response, ExceptionXmlFormat.format(s));
        } catch (GeneralSecurityException s) {
            setCacheControlHeaders(response);
            writeResponse(request, response, ExceptionXmlFormat.format(s));
        }
    }

    /**
     * Returns a request that this servlet may process. This calls 
     * <code>isUserAuthenticated(...)</code> on the manager to
     * authenticate the user and in case of success, returns the
     * authenticated <code>HttpServletRequest</code>.
     *
     * @param authenManager manager to be used to authenticate user.
     * @param request Current HTTP request from a user.
     * @param response HTTP response.
     * @return <code>HttpServletRequest</code> that this servlet may
     * process, <code>null</code> if authentication did not succeed, or
     * the original request if the authenticated one is not usable.
     */
    protected HttpServletRequest getAuthenticatedRequest(AuthenManager authenManager, HttpServletRequest request, HttpServletResponse response)
	throws AgentException {

	String iosService = ConfigManager.getInstance().getGlobalParameter("sso.userservice",
									   "IOS");


        HttpServletRequest originalRequest = request;
	request = authenManager.isUserAuthenticated(request, response, iosService);
	
        if (request == null) {
	    // Authentication did not succeed - nothing to process
	    return null;
	}

	// Only use the authenticated request if its session still has
	// a servlet context.
	if(request.getSession().getServletContext() != null) {
	    // Successfully authenticated - Return the request for further use
	    return request;
	}

	// Otherwise fall back to the original request
        return originalRequest;
    }

    /**
     * Sets Cache-control headers.
     * @param response HTTP response.
     */
    protected void setCacheControlHeaders(HttpServletResponse response) {
	// Set no-cache directives
	response.setHeader("Pragma", "no-cache");
	response.setHeader("Expires", "-1");
	response.setHeader("Cache-Control", "No-cache");
	response.setDateHeader("Last-Modified", new Date().getTime());
    }

    /**
     * Writes the processing result to response.
     *
     * @param request HTTP request.
     * @param response HTTP response.
     * @param responseData text to be written as the response.
     */
    protected void writeResponse(HttpServletRequest request, HttpServletResponse response, String responseData) throws IOException {
	if (request != null) {
	    // Write the serialized form of the exception to response
	    response.setContentLength(responseData.length());
	    response.getWriter().write(responseData);
	}
    }
}
