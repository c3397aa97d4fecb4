package com.lorrovia.ios.authen;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * @.group servers
 * <hr>
 *
 * Authenticates user requests and retrieves session information.
 *
 */
public interface AuthenManager {
    static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/authen/Attic/AuthenManager.java,v 1.1.4.1 2006/12/19 18:29:44 jdoe Exp $";

    /**
     * Authenticates user request for the specified service.
     * This method may write to the <code>HttpServletResponse</code>
     * such as when the user is challanged for credentials. This
     * method should be called once per request loop.
     *
     * @param req HTTP request for a service.
     * @param res HTTP response.
     * @param service Service for which the user request is made.
     * @return Original request if authentication succeeds,
     *	<code>null</code> otherwise.
     * @exception AuthenException Thrown if authentication fails.
     */
    HttpServletRequest isUserAuthenticated(HttpServletRequest req, HttpServletResponse res, String service) throws AuthenException;

    /**
     * Returns id from user session.
     *
     * @param req Current HTTP request from a user.
     * @param res HTTP response.
     * @return <code>String</code> containing the user name.
     */
    String getUserId(HttpServletRequest req, HttpServletResponse res) throws AuthenException;

    /**
     * Retrieves <code>HttpSession</code> from user request.
     *
     * @param req Current HTTP request from a user.
     * @param res HTTP response.
     * @return <code>HttpSession</code> for request.
     */
    HttpSession getSession(HttpServletRequest req, HttpServletResponse res) throws AuthenException;
}
