package com.lorrovia.ios.agent;

/**
 * Interface for all agents.
 */
public interface Agent {

    /**
     * Identification string beginning with the @(#) marker used by the what utility; the shown
     * code never reads it. Interface fields are implicitly static and final, so implementing
     * classes inherit it unless they redeclare it, as GenericAgent and GenericBroker do.
     */
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/Attic/Agent.java,v 1.3.2.1 2006/12/19 18:29:38 userA Exp $;";

    /**
     * Initialize the agent with the specified configuration.
     *
     * @param config IOS-specific agent configuration object.
     */
    public void init(AgentConfig config) throws AgentException;

    /**
     * Get the agent's IOS-specific configuration object.
     *
     * @return IOS-specific agent configuration object.
     */
    public AgentConfig getAgentConfig();

    /**
     * Process the specified request message, as input, and provide a response message, as output.
     * The output response message must be of the same type of the input request message, and furthered specified by
     * the input request message content type.
     *
     * @param request Request message being processed.
     *
     * @return Response message resulting from processing the request message.
     */
    public ResponseMessage processRequest(RequestMessage request) throws AgentException;

    /**
     * Allow the agent to do final clean up. The framework will assume that after the destroy method is called the
     * instance of this object is no longer viable.
     */
    public void destroy();
}
