package com.lorrovia.ios.agent;

import java.util.Iterator;

/**
 * Interface for the IOS-specific agent context object, an object which an agent uses to reference context
 * attribute values available to the agent.
 */
public interface AgentContext {

    /**
     * Identification string with the @(#) marker. Every attribute accessor below declares
     * AgentException, so callers must handle a checked exception even for a plain get or for
     * listing the names. An agent reaches this object through AgentConfig.getAgentContext.
     */
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/Attic/AgentContext.java,v 1.3.2.1 2006/12/19 18:29:38 userA Exp $;";

    /**
     * Get the object associated with the specified name attribute.
     *
     * @param name Name of the context attribute.
     *
     * @return Context attribute for the specified name.
     */
    public Object getAttribute(String name) throws AgentException;

    /**
     * Get the object names of all context attributes.
     *
     * @return Names of all context attributes.
     */
    public Iterator getAttributeNames() throws AgentException;

    /**
     * Set the context attribute object for the specified name.
     *
     * @param name  Name of the context attribute.
     * @param value Context attribute for the specified name.
     */
    public void setAttribute(String name, Object value) throws AgentException;

    /**
     * Remove the context attribute object for the specified name.
     *
     * @param name Name of the context attribute.
     */
    public void removeAttribute(String name) throws AgentException;
}
