/*
 * Holds one agent response: an untyped payload, its content type, and a map of named string
 * parameters, filled by the agent and read back through the ResponseMessage interface. Setting a
 * parameter name again replaces its value.
 */
package com.lorrovia.ios.dig;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.ResponseMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DmeResponseMessage implements ResponseMessage {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/Attic/DmeResponseMessage.java,v 1.3.2.1.2.2 2007/01/11 18:01:54 jdoe Exp $;";

    private Object payload;

    private String contentType;

    /**
     * Backed by a HashMap, so names come back in no fixed order and null values can be stored
     * under a name.
     */
    private Map<String,String> parameters = new HashMap<String,String>();

    public DmeResponseMessage() {
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    /**
     * Iterates the live key set, so removing through this iterator also removes the parameter.
     */
    public Iterator getParameterNames() {
        return parameters.keySet().iterator();
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    public String removeParameter(String name) {
        return parameters.remove(name);
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Object getPayload() throws AgentException {
        return payload;
    }

    public void setPayload(Object payload) throws AgentException {
        this.payload = payload;
    }

    /**
     * Sets both fields in one call so the content type always describes the payload just stored.
     */
    public void setPayload(String contentType, Object payload) throws AgentException {
        this.contentType = contentType;
        this.payload = payload;
    }

}
