/*
 * Adds a name-to-agent registry to the configuration handling inherited from GenericAgent, leaving
 * processRequest abstract. The registry is a synchronized HashMap built in the constructor, so
 * each get, put or remove locks the map on its own.
 */
package com.lorrovia.ios.agent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Abstract class for all brokers, which facilitates creating brokers by overriding the servicing implementation and
 * shields the brokers from intermediate interface changes.
 */
public abstract class GenericBroker extends GenericAgent implements Broker {

    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/Attic/GenericBroker.java,v 1.3.2.1.2.2 2007/01/11 18:01:49 userB Exp $;";

    private Map<String, Agent> m_agents;

    public GenericBroker() {
        super();
        m_agents = Collections.synchronizedMap(new HashMap<String, Agent>());
    }

    public void init(AgentConfig config) throws AgentException {
        super.init(config);
    }

    public Agent getAgent(String name) {
        return m_agents.get(name);
    }

    public Iterator getAgentNames() {
        synchronized (m_agents) {
            // Copies the keys while holding the map's lock, which iterating a synchronized map's
            // views requires; callers then walk a snapshot that later setAgent or removeAgent
            // calls cannot change.
            return new ArrayList<String>(m_agents.keySet()).iterator();
        }
    }

    public void setAgent(String name, Agent agent) {
        m_agents.put(name, agent);
    }

    public Agent removeAgent(String name) {
        return m_agents.remove(name);
    }
}
