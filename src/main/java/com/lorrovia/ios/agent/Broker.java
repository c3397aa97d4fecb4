package com.lorrovia.ios.agent;

import java.util.Iterator;

/**
 * Interface for all brokers.
 */
public interface Broker extends Agent {

    /**
     * Identification string with the @(#) marker. Broker extends Agent, so a broker is itself an
     * agent and can be registered in another broker through setAgent, which lets brokers be
     * nested.
     */
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/Attic/Broker.java,v 1.3.2.1 2006/12/19 18:29:38 userA Exp $;";

    /**
     * Get the agent associated with the specified name.
     *
     * @param name Name of the agent.
     *
     * @return Agent for the specified name.
     */
    public Agent getAgent(String name);

    /**
     * Get the names of all agents.
     *
     * @return Names of all agents.
     */
    public Iterator getAgentNames();

    /**
     * Set the agent for the specified name.
     *
     * @param name  Name of the agent.
     * @param agent Agent for the specified name.
     */
    public void setAgent(String name, Agent agent);

    /**
     * Remove the agent associated with the specified name.
     *
     * @param name Name of the agent.
     *
     * @return Agent for the specified name.
     */
    public Agent removeAgent(String name);
}
