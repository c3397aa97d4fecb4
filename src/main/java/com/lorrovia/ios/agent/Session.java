package com.lorrovia.ios.agent;

import java.util.Iterator;

/**
 * Interface for all user session objects.
 */
public interface Session {

    /**
     * Identification string. These attribute methods match AgentContext but belong to the session
     * returned by RequestMessage.getSession. getId also declares AgentException, so even reading
     * the id may fail.
     */
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/Attic/Session.java,v 1.3.2.1 2006/12/19 18:29:39 userA Exp $;";

    /**
     * Get the session's id.
     */
    public String getId() throws AgentException;

    /**
     * Get the object associated with the specified name attribute.
     *
     * @param name Name of the session attribute.
     *
     * @return Session attribute for the specified name.
     */
    public Object getAttribute(String name) throws AgentException;

    /**
     * Get the object names of all session attributes.
     *
     * @return Names of all session attributes.
     */
    public Iterator getAttributeNames() throws AgentException;

    /**
     * Set the session attribute object for the specified name.
     *
     * @param name  Name of the session attribute.
     * @param value Session attribute for the specified name.
     */
    public void setAttribute(String name, Object value) throws AgentException;

    /**
     * Remove the session attribute object for the specified name.
     *
     * @param name Name of the session attribute.
     */
    public void removeAttribute(String name) throws AgentException;
}
