/*
 * Authenticates a request by looking for a user name in the HTTP session. If one is found, any
 * POST body saved earlier for the same request URI is replayed by wrapping the request, and the
 * saved attributes are then removed. If none is found, the POST body and the full original URL are
 * stored in the session, the client is redirected to the given path on the same host, and null is
 * returned. Every session access goes through the overridable getUserId and getSession hooks.
 */
package com.lorrovia.ios.authen;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @.group servers
 * <hr>
 *
 * Abstract class that authenticates user for a given service or else
 * forwards request to authentication server. This calls subclass to
 * retrieve user id from session.
 *
 */
public abstract class ForwardingAuthenManager implements AuthenManager {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/authen/Attic/ForwardingAuthenManager.java,v 1.1.4.1 2006/12/19 18:29:44 jdoe Exp $";

    /** Jakarta Commons Logging (JCL) <code>Log</code>
     * for this class.
     */
    static private final Log log =
	LogFactory.getLog(ForwardingAuthenManager.class);

    /**
     * @see com.lorrovia.ios.authen.AuthenManager#isUserAuthenticated(HttpServletRequest,HttpServletResponse,String)
     *
     * @param redirectPath Path on this server to which an
     * unauthenticated user is redirected.
     */
    public HttpServletRequest isUserAuthenticated(HttpServletRequest req, HttpServletResponse res, String service, String redirectPath)
	throws AuthenException {

	// The user counts as authenticated when the session holds a non-null user name; getSession
	// creates a session if there is none, so this lookup always has one.
	if (getUserId(req, res) != null) {
	    byte[] postData = null;
	    // Saved data is keyed by request URI, so only a request to the same URI as the one that
	    // was redirected gets its body replayed.
	    if ((postData = retreivePostData(req, res)) != null) {
		// The wrapper delegates getRequestURI to the original request, so the removal keys below
		// still match the keys used when storing.
		req = new ForwardedServletRequest(retreiveContentType(req, res), postData, req);
		// Removing the attributes after wrapping means a saved body is replayed at most once.
		getSession(req, res).removeAttribute("com.lorrovia.ios.authen.post.data" + req.getRequestURI());
		getSession(req, res).removeAttribute("com.lorrovia.ios.authen.post.contentLength" + req.getRequestURI());
		getSession(req, res).removeAttribute("com.lorrovia.ios.authen.post.contentType" + req.getRequestURI());
	    }
	} else {
	    // User not authenticated, forward request
	    if ("POST".equalsIgnoreCase(req.getMethod())) {
		// The body must be captured now, because the request that follows the redirect will not
		// carry it.
		storePostData(req, res);
	    }
	    // Forward the user to the authentication server
	    getSession(req, res).setAttribute("com.lorrovia.ios.authen.url", req.getRequestURL() + (req.getQueryString() != null ? "?" + req.getQueryString() : ""));
	    forwardRequest(req, res, redirectPath);
	    // Null tells the caller that a redirect has been sent and there is nothing left to
	    // process.
	    req = null;
	}

	return req;
    }

    /**
     * @see com.lorrovia.ios.authen.AuthenManager#getUserId(HttpServletRequest,HttpServletResponse)
     */
    public String getUserId(HttpServletRequest req, HttpServletResponse res) {
	return (String)getSession(req, res).getAttribute("com.lorrovia.ios.authen.userName");
    }

    /**
     * @see com.lorrovia.ios.authen.AuthenManager#getSession(HttpServletRequest,HttpServletResponse)
     */
    public HttpSession getSession(HttpServletRequest req, HttpServletResponse res) {
	return req.getSession(true);
    }

    private String retreiveContentType(HttpServletRequest req, HttpServletResponse res) {
	return (String)getSession(req, res).getAttribute("com.lorrovia.ios.authen.post.contentType" + req.getRequestURI());
    }

    private byte[] retreivePostData(HttpServletRequest req, HttpServletResponse res) {
	return (byte[])getSession(req, res).getAttribute("com.lorrovia.ios.authen.post.data" + req.getRequestURI());
    }

    private void storePostData(HttpServletRequest req, HttpServletResponse res) throws AuthenException {
	try {
	    // The buffer is sized from the Content-Length header. The loop keeps reading because one
	    // read may return fewer bytes than asked for: a 1000-byte body read as 600 then 400 moves
	    // off from 0 to 600 to 1000. If the stream ends early, the remaining bytes stay zero.
	    byte[] postData = new byte[req.getContentLength()];
	    InputStream in = req.getInputStream();
	    int off = 0;
	    int n;
	    while (off < postData.length && (n = in.read(postData, off, postData.length - off)) != -1) {
		off += n;
	    }
	    getSession(req, res).setAttribute("com.lorrovia.ios.authen.post.data" + req.getRequestURI(), postData);
	    getSession(req, res).setAttribute("com.lorrovia.ios.authen.post.contentLength" + req.getRequestURI(), postData);
	    getSession(req, res).setAttribute("com.lorrovia.ios.authen.post.contentType" + req.getRequestURI(), req.getContentType());
	} catch (IOException ioe) {
	    if (log.isErrorEnabled()) {
		log.error("error storing post data", ioe);
	    }
	    throw new AuthenException(ioe);
	}
    }
    
    private void forwardRequest(HttpServletRequest req, HttpServletResponse res, String path) throws AuthenException {
	try {
	    StringBuffer url = new StringBuffer();
	    url.append(req.getScheme());
	    url.append("://");
	    url.append(req.getServerName());
	    if (req.getServerPort() != 80) {
		url.append(":" + req.getServerPort());
	    }
	    url.append(path);
	    res.sendRedirect(url.toString());
	} catch (IOException ioe) {
	    if (log.isErrorEnabled()) {
		log.error("error sending redirect", ioe);
	    }
	    throw new AuthenException(ioe);
	}
    }

    /**
     * Presents the stored body as a POST with its stored content type; all other calls go to the
     * wrapped request.
     */
    private static class ForwardedServletRequest extends HttpServletRequestWrapper {
	private String m_contentType;
	private byte[] m_postData;
	
	public ForwardedServletRequest(String contentType, byte[] postData, HttpServletRequest req) {
	    super(req);
	    m_contentType = contentType;
	    m_postData = postData;
	}

	public int getContentLength() {
	    // The length comes from the stored array, not from the wrapped request's header.
	    return m_postData.length;
	}

	public String getContentType() {
	    return m_contentType;
	}

	public ServletInputStream getInputStream() throws IOException {
	    // A new stream is made on each call, so every caller reads the body from its start.
	    return new ForwardedInputStream(new ByteArrayInputStream(m_postData));
	}

	public String getMethod() {
	    return "POST";
	}
    }

    private static class ForwardedInputStream extends ServletInputStream {
	private InputStream m_inputStream;

	public ForwardedInputStream(InputStream inputStream) {
	    m_inputStream = inputStream;
	}

	/**
	 * Only the single-byte read is supplied; the bulk read methods inherited from InputStream are
	 * built on it.
	 */
	public int read() throws IOException {
	    return m_inputStream.read();
	}
    }
}
