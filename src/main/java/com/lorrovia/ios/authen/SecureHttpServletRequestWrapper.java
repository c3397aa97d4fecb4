package com.lorrovia.ios.authen;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * @.group servers
 * <hr>
 *
 * Wraps servlet request with one containing getters for the username
 * and preserved session.
 *
 */
public class SecureHttpServletRequestWrapper extends HttpServletRequestWrapper {
    private HttpSession m_session;
    private Principal m_principal;

    /**
     * Creates wrapper with user principal object and session. This passes
     * the request to superclass.
     *
     * @param request the <code>HttpServletRequest</code> to wrap.
     * @param session the <code>HttpSession</code> to return from wrapper.
     * @param rmid user id of the caller from <code>request</code>.
     */
    public SecureHttpServletRequestWrapper(HttpServletRequest request, HttpSession session, String rmid) {
	super(request);
	m_session = session;
	m_principal = new SecurePrincipal(rmid);
    }


    /**
     * Overrides superclass method to return the
     * <code>HttpSession</code> passed to constructor.
     *
     * @return the <code>HttpSession</code> used by wrapper.
     */
    public HttpSession getSession() {
	return m_session;
    }

    /**
     * Overrides superclass method to return the user principal.
     *
     * @return the user principal.
     */
    public Principal getUserPrincipal() {
	return m_principal;
    }

    /**
     * Overrides superclass method to return the name of the user
     * associated with this request's user principal.
     *
     * @return the name of the user from <code>getUserPrincipal()</code>.
     */
    public String getRemoteUser() {
	return m_principal.getName();
    }


    /*
     * @.group servers
     * <hr>
     *
     * Principal containing the caller's name. This is currently used
     * by <code>SecureHttpServletRequestWrapper</code>.
     */
    static class SecurePrincipal implements Principal {
	private String m_name;

	SecurePrincipal(String name) {
	    m_name = name;
	}

	/**
	 * @return Name of caller.
	 */
	public String getName() {
	    return m_name;
	}
    }
}
