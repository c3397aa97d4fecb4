package com.lorrovia.ios.agent.container;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.RequestMessage;
import com.lorrovia.ios.agent.ResponseMessage;

import java.util.Map;

/**
 * An AgentContainer instance represents all of the services and agents
 * in a client/server environment deployed as a single unit. From the system
 * perspective, an agent container is where configuration data is administered.
 * From the user perspective, an agent container is what gets loaded into
 * memory.
 */
public interface AgentContainer {

  /**
   * Expected sequence: registerBroker for each broker, registerAgent for each agent naming a
   * broker already registered, then init, then any number of processRequest calls, then destroy.
   * AgentContainerImpl upper-cases broker, agent and service names, so registration and routing
   * match regardless of case; a request for service "payroll" reaches the broker registered as
   * "Payroll". AgentContainerImpl.init reports an agent whose init fails by marking it invalid
   * rather than by throwing.
   */
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/container/Attic/AgentContainer.java,v 1.3.2.1 2006/12/19 18:29:39 asmith Exp $";


  /**
   * Initializes the agent container and all service brokers and agents that
   * it holds.
   * @throws  AgentException  The container or one of its agents could not be created.
   */
  public void init ()
      throws  AgentException;


  /**
   * Routes request messages to the appropriate service broker for processing,
   * yielding a response message upon completion of successful processing or a
   * service exception otherwise.
   * @param   request         Request message to be processed.
   * @return  Response message representing the outcome of the request.
   * @throws  AgentException  An error occurred, resulting in a service exception.
   */
  public ResponseMessage processRequest (RequestMessage request)
      throws  AgentException;


  /**
   * Destroys the agents and brokers that comprise this agent container.
   */
  public void destroy ();


  /**
   * Invokes the agent with the specified class name in the agent container,
   * registering the agent with the service broker identified by the specified
   * broker name. The agent must be registered with a broker in order for the
   * agent to be invoked in response to processing a request message.
   * @param   broker      Name of the broker associated with this agent.
   * @param   name        Name of the agent to be created.
   * @param   clazz       Name of the agent's implementing class.
   * @param   parameters  Init parameters used to initialize the agent.
   * @throws  AgentException  The agent class could not be found or loaded.
   */
  public void registerAgent (String broker, String name, String clazz, Map parameters)
      throws  AgentException;


  /**
   * Creates the service broker with the specified class name in the agent
   * container. Once created, agents can be registered with the broker.
   * @param   name        Name of the broker to be created.
   * @param   clazz       Name of the brokers's implementing class.
   * @param   parameters  Init parameters used to initialize the broker.
   * @throws  AgentException  The broker class could not be found or loaded.
   */
  public void registerBroker (String name, String clazz, Map parameters)
      throws  AgentException;

}
