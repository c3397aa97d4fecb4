/*
 * Carries one routed request. The service and system names and the caller's session and user
 * profile are fixed at creation. The parameter map, content type and payload are filled in
 * afterwards, before the message is handed on. getInstance is the only way to build one, since the
 * constructor is private.
 */
package com.lorrovia.ios.agent.container;

import com.lorrovia.ios.agent.RequestMessage;
import com.lorrovia.ios.agent.Session;
import com.lorrovia.ios.agent.UserProfile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A request to a broker (the service) for one of its agents (the system), with its parameters,
 * content type and payload. Agents are registered under upper-cased names, so the system name
 * is kept upper-cased.
 */
public class RequestMessageImpl implements RequestMessage {

    private final String m_serviceName;
    private final String m_systemName;
    private final transient Session m_session;
    private final transient UserProfile m_userProfile;
    /**
     * Holds one value per name: setting a name again replaces its value, and HashMap gives the
     * names in no fixed order.
     */
    private final Map<String, String> m_parameters = new HashMap<String, String>();
    private String m_contentType;
    private Object m_payload;

    private RequestMessageImpl(String service, String system, Session session, UserProfile user) {
        m_serviceName = service;
        // A null system stays null. Otherwise, for example, "ap" becomes "AP" under the default
        // locale's case rules.
        m_systemName = system == null ? null : system.toUpperCase();
        m_session = session;
        m_userProfile = user;
    }

    public static RequestMessage getInstance(String service, String system, Session session, UserProfile user) {
        return new RequestMessageImpl(service, system, session, user);
    }

    public String getServiceName() {
        return m_serviceName;
    }

    public String getSystemName() {
        return m_systemName;
    }

    public Session getSession() {
        return m_session;
    }

    public UserProfile getUserProfile() {
        return m_userProfile;
    }

    public String getParameter(String name) {
        return m_parameters.get(name);
    }

    public Iterator getParameterNames() {
        return m_parameters.keySet().iterator();
    }

    public void setParameter(String name, String value) {
        m_parameters.put(name, value);
    }

    public String removeParameter(String name) {
        return m_parameters.remove(name);
    }

    public String getContentType() {
        return m_contentType;
    }

    public void setContentType(String contentType) {
        m_contentType = contentType;
    }

    public Object getPayload() {
        return m_payload;
    }

    public void setPayload(Object payload) {
        m_payload = payload;
    }

    /**
     * Sets type and payload in one call. The single-argument setPayload leaves the content type as
     * it was.
     */
    public void setPayload(String contentType, Object payload) {
        m_contentType = contentType;
        m_payload = payload;
    }
}
