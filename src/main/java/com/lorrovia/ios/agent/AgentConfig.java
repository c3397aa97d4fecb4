package com.lorrovia.ios.agent;

import java.util.Iterator;

/**
 * Interface for the IOS-specific agent configuration object, a read-only object, which an agent is passed as a part of
 * its initialization.
 */
public interface AgentConfig {

    /**
     * Identification string with the @(#) marker. GenericAgent implements this interface and
     * Agent, which gives it two inherited WhatStr fields; it redeclares its own, which hides both
     * and keeps the simple name unambiguous.
     */
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/Attic/AgentConfig.java,v 1.3.2.1 2006/12/19 18:29:38 userA Exp $;";

    /**
     * Get the agent's configured name.
     *
     * @return The agent's configured name.
     */
    public String getAgentName();

    /**
     * Get the context of the agent.
     *
     * @return The context of the agent.
     */
    public AgentContext getAgentContext();

    /**
     * Get the initialization parameter value for the specified name.
     *
     * @param name The name of the initialization parameter being requested.
     *
     * @return The value of the parameter.
     */
    public String getInitParameter(String name);

    /**
     * Get the names of all initialization parameters.
     *
     * @return The names of all initialization parameters.
     */
    public Iterator getInitParameterNames();
}
