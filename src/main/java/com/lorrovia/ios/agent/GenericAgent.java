package com.lorrovia.ios.agent;

import java.util.Iterator;

/**
 * Abstract class for all agents, which facilitates creating agents by overriding the servicing implementation and
 * shields the agents from intermediate interface changes. The abstract class allows for overriding of the interface
 * implementation in order to handle units of work differently, such as environment setup and tear down.
 */
public abstract class GenericAgent implements Agent, AgentConfig {

    /**
     * Implements AgentConfig by delegating to the stored config, so subclasses can call
     * getInitParameter and the other AgentConfig methods directly on themselves.
     */
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/Attic/GenericAgent.java,v 1.3.2.1 2006/12/19 18:29:38 userA Exp $;";

    /**
     * Set only by init. The AgentConfig methods below delegate to it, so calling them before init
     * throws NullPointerException.
     */
    private AgentConfig m_agentConfig;

    public void init(AgentConfig config) throws AgentException {
        m_agentConfig = config;
    }

    public AgentConfig getAgentConfig() {
        return m_agentConfig;
    }

    public abstract ResponseMessage processRequest(RequestMessage request) throws AgentException;

    /**
     * The default does nothing. Subclasses that hold resources override this method.
     */
    public void destroy() {

        // no-op
    }


    /**************** AGENT CONFIG METHODS ********************/

    /* (non-Javadoc)
     * @see com.lorrovia.ios.agent.AgentConfig#getAgentName()
     */
    public String getAgentName() {
        return m_agentConfig.getAgentName();
    }

    /* (non-Javadoc)
     * @see com.lorrovia.ios.agent.AgentConfig#getAgentContext()
     */
    public AgentContext getAgentContext() {
        return m_agentConfig.getAgentContext();
    }

    /* (non-Javadoc)
     * @see com.lorrovia.ios.agent.AgentConfig#getInitParameter(java.lang.String)
     */
    public String getInitParameter(String name) {
        return m_agentConfig.getInitParameter(name);
    }

    /* (non-Javadoc)
     * @see com.lorrovia.ios.agent.AgentConfig#getInitParameterNames()
     */
    public Iterator getInitParameterNames() {
        return m_agentConfig.getInitParameterNames();
    }
}
