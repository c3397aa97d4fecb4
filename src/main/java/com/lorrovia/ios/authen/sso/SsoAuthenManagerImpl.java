/*
 * Adapts a single-sign-on security library to the AuthenManager interface. Authentication checks
 * and session lookups go to LawsonWebAuthentication, and any SecurityAuthenException it throws is
 * logged at error level and rethrown wrapped in AuthenException. getUserId builds on getSession
 * and reads the "ACTOR" attribute from the session it returns. A failed session lookup or a
 * missing attribute therefore both reach callers as AuthenException. The class keeps no instance
 * state, only a static logger.
 */
package com.lorrovia.ios.authen.sso;

import com.lorrovia.ios.authen.AuthenException;
import com.lorrovia.ios.authen.AuthenManager;
import com.lorrovia.lawsec.authen.LawsonWebAuthentication;
import com.lorrovia.lawsec.authen.SecurityAuthenException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SsoAuthenManagerImpl implements AuthenManager {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/authen/sso/Attic/SsoAuthenManagerImpl.java,v 1.1.4.1.2.2 2008/05/08 19:50:22 devone Exp $"; //$NON-NLS-1$

    private static final Log log = LogFactory.getLog(SsoAuthenManagerImpl.class);

    /* (non-Javadoc)
     * @see com.lorrovia.ios.authen.AuthenManager#isUserAuthenticated(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.String)
     */
    public HttpServletRequest isUserAuthenticated(HttpServletRequest req, HttpServletResponse res, String service)
        throws AuthenException {
        try {
            // The request returned by the library is handed back to the caller unchanged.
            return LawsonWebAuthentication.assertForAuth(req, res, service);
        }
        catch (SecurityAuthenException sae) {
            if (log.isErrorEnabled()) {
                log.error("error accessing SSO", sae); //$NON-NLS-1$
            }
            throw new AuthenException(sae);
        }
    }

    /* (non-Javadoc)
     * @see com.lorrovia.ios.authen.AuthenManager#getUserId(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public String getUserId(HttpServletRequest req, HttpServletResponse res)
    throws AuthenException {
        // getSession throws instead of returning null, so a session is always present here; an
        // ACTOR value that is not a String would raise ClassCastException rather than
        // AuthenException.
        String userId = (String)getSession(req, res).getAttribute("ACTOR");
        // A session lacking the ACTOR attribute is treated as an invalid request rather than an
        // anonymous user.
        if (userId == null) {
            throw new AuthenException(new Throwable(
                    "Invalid request - null user id returned by Lawson Security session")); //$NON-NLS-1$
        }
        return userId;
    }

    /* (non-Javadoc)
     * @see com.lorrovia.ios.authen.AuthenManager#getSession(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public HttpSession getSession(HttpServletRequest req, HttpServletResponse res)
        throws AuthenException {
        try {
            HttpSession session = LawsonWebAuthentication.getSession(req, res);
            // A null session from the library becomes an exception, so neither getSession nor
            // getUserId ever returns null to its caller.
            if (session == null) {
                throw new AuthenException(new Throwable(
                    "Invalid request - null session returned by Lawson Security")); //$NON-NLS-1$
            }
            return session;
        }
        catch (SecurityAuthenException sae) {
            if (log.isErrorEnabled()) {
                log.error("error accessing SSO", sae); //$NON-NLS-1$
            }
            throw new AuthenException(sae);
        }
    }

}
