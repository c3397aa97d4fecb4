package com.lorrovia.ios.agent.container;

import com.lorrovia.ios.agent.AgentConfig;
import com.lorrovia.ios.agent.AgentContext;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of AgentConfig interface. This class is instantiated for
 * each agent when initialized, and is not visible to the agent developer.
 * There is no API method for creating just an AgentConfig.
 */
public class AgentConfigImpl implements AgentConfig {

  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/container/Attic/AgentConfigImpl.java,v 1.1.4.1.2.1 2007/01/11 18:01:50 jdoe Exp $";

  private static final Log log =
      LogFactory.getLog (AgentConfigImpl.class);

  /**
   * Names arrive already upper-cased by AgentContainerImpl.registerBroker and registerAgent; this
   * class never changes their case.
   */
  private String            m_agentName;
  private AgentContext      m_agentContext;
  /**
   * Held by reference, not copied, so later changes to the given map show through both accessors.
   * The map must be non-null for getInitParameter and getInitParameterNames to work.
   */
  private Map               m_initParameters;


  /**
   * Constructor. Instantiates and initializes one AgentConfigImpl object
   * for each agent in the system, when that agent is initialized.
   * @param   agentName       Name of this agent.
   * @param   agentContext    Container for this agent.
   * @param   initParameters  Initialization parameters for this agent.
   */
  AgentConfigImpl (String agentName, AgentContext agentContext, Map initParameters) {
    if (log.isDebugEnabled ()) {
      log.debug ("constructing");
      log.debug ("agent name: " + agentName);
    }
    m_agentName = agentName;
    m_agentContext = agentContext;
    m_initParameters= initParameters;
  }


  //========================================================================
  //== AgentConfig interface methods.
  //========================================================================

  /**
   * Returns the unique identifier of the agent to this instance of the agent
   * configurator. All agent names are in uppercase.
   * @return   Unique identifier of the agent.
   */
  public String getAgentName () {
    return m_agentName;
  }


  /**
   * Returns the context object of the container to this instance of the
   * agent configurator.
   * @return   Context of the container for this agent.
   */
  public AgentContext getAgentContext () {
    return m_agentContext;
  }


  /**
   * Returns a String containing the value of the named agent initialization
   * parameter, or null if the parameter does not exist.
   * @param   name  Name of the init parameter to return.
   * @return  Value of the init parameter, or null if that parameter does not exist.
   */
  public String getInitParameter (String name) {
    if (log.isDebugEnabled ()) {
      log.debug ("init prarameter requested: " + name);
    }

    // Values must be Strings; any other type stored under the name fails this cast with
    // ClassCastException. An absent name yields null.
    return (String) m_initParameters.get (name);
  }


  /**
   * Returns an Iterator of String objects containing all of the names
   * of the container's init parameters.
   * @return   Names of all init parameters.
   */
  public Iterator getInitParameterNames () {
    if (log.isDebugEnabled ()) {
      log.debug ("init prarameter names requested");
    }

    // The iterator runs over the key set of the map held above, not over a snapshot taken at
    // construction.
    return m_initParameters.keySet ().iterator ();
  }

}
