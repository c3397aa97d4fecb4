/*
 * Adapts a servlet HttpSession to the agent Session interface by passing every call straight to
 * the wrapped session, so attributes set here are the same ones servlets see on that session.
 */
package com.lorrovia.ios.agent.container;

import com.lorrovia.ios.agent.Session;
import com.lorrovia.ios.util.EnumerationIterator;

import java.util.Iterator;

import javax.servlet.http.HttpSession;

/**
 * The servlet container's session seen as an agent Session.
 */
public class HttpSessionImpl implements Session {

    private final transient HttpSession m_session;

    public HttpSessionImpl(HttpSession session) {
        m_session = session;
    }

    public String getId() {
        return m_session.getId();
    }

    public Object getAttribute(String name) {
        return m_session.getAttribute(name);
    }

    public Iterator getAttributeNames() {
        // The servlet API gives names as an Enumeration, and EnumerationIterator adapts it to the
        // Iterator this interface returns.
        return new EnumerationIterator(m_session.getAttributeNames());
    }

    public void setAttribute(String name, Object value) {
        m_session.setAttribute(name, value);
    }

    public void removeAttribute(String name) {
        m_session.removeAttribute(name);
    }
}
