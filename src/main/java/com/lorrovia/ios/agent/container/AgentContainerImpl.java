package com.lorrovia.ios.agent.container;

import com.lorrovia.ios.agent.Agent;
import com.lorrovia.ios.agent.AgentConfig;
import com.lorrovia.ios.agent.AgentContext;
import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.Broker;
import com.lorrovia.ios.agent.RequestMessage;
import com.lorrovia.ios.agent.ResponseMessage;
import com.lorrovia.ios.util.cache.LawsonCache;
import com.lorrovia.ios.util.cache.LawsonCacheManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.sf.ehcache.CacheException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of AgentContainer interface. Instances are created
 * through {@link #getInstance()}.
 */
public class AgentContainerImpl
    implements AgentContext, AgentContainer {

  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/container/Attic/AgentContainerImpl.java,v 1.1.4.1.2.8 2009/09/09 04:12:59 bjones Exp $";

  private static final Log log =
      LogFactory.getLog (AgentContainerImpl.class);

  //== Cache attributes.
  private Set<String>           m_attributeKeys;
  /**
   * Attribute values live in the named cache; m_attributeKeys separately records the names passed
   * to setAttribute and not yet removed, for getAttributeNames.
   */
  private LawsonCache<String, Object>             m_attributes;
  /**
   * Set only in the constructor when the cache cannot be obtained; while true, reads return null
   * and writes and removals are ignored.
   */
  private boolean               s_attributeCacheless;

  /**
   * Keyed by upper-cased broker name; each single get and put is synchronized on the map.
   */
  private Map<String, BrokerWrapper>                m_brokers;


  /**
   * Creates a new agent container and configures it through the ConfigManager.
   * The container is not initialized. To initialize the container, call
   * {@link AgentContainer#init()}.
   * @return  New configured agent container.
   * @throws  AgentException
   */
  public static AgentContainer getInstance ()
      throws AgentException {
    if (log.isDebugEnabled ()) {
      log.debug ("container requested");
      log.debug ("creating new container");
    }

    AgentContainer agentContainer = new AgentContainerImpl ();
    // The container is handed to ConfigManager before it is returned, but init is left to the
    // caller.
    ConfigManager.getInstance ().configureAgentContainer (agentContainer);

    return agentContainer;
  }


  /**
   * Default constructor. Only {@link #getInstance()} instantiates an
   * AgentContainerImpl object.
   */
  private AgentContainerImpl () {
    if (log.isInfoEnabled ()) {
      log.info ("constructing");
    }

    m_brokers = Collections.synchronizedMap (new HashMap<String, BrokerWrapper> ());

    // A cache failure does not stop construction; the container continues with no attribute
    // storage.
    try {
      m_attributes = new LawsonCache<String, Object> (LawsonCacheManager.getInstance (
          ).getCache ("applicationAttributeCache"));
    } catch (CacheException ce) {
      if (log.isErrorEnabled ()) {
        log.error ("error creating attribute cache", ce);
      }
      if (log.isDebugEnabled ()) {
        log.debug ("going attribute cacheless");
      }
      s_attributeCacheless = true;
    }
    // Created in both branches so that getAttributeNames returns an empty iterator, not a
    // NullPointerException, in cacheless mode.
    m_attributeKeys = new CopyOnWriteArraySet<String> ();
  }


  //========================================================================
  //== AgentContext interface methods.
  //========================================================================

  /**
   * Returns the object associated with this name in the application context
   * attributes map.
   * If no attribute exists with this name, the method returns null.
   * @param   name  Unique identifier of the attribute.
   * @return  Object associated with this name in attribute map.
   */
  public Object getAttribute (String name) {
    if (log.isDebugEnabled ()) {
      log.debug ("attribute " + name + " requested");
    }
    // In cacheless mode nothing is ever stored, so every name reads as absent.
    if (s_attributeCacheless) {
      return null;
    }

    Object attr = null;
    try { 
      attr = m_attributes.getObjectEntry (name);
    } catch (CacheException cex) { 
      // a cache failure is treated as a missing attribute
    } 
    return attr;
  }


  /**
   * Returns an iterator of strings containing all of the attribute names
   * stored in the application context attributes map.
   * @return   Iterator of attribute names.
   */
  public Iterator getAttributeNames () {
    if (log.isDebugEnabled ()) {
      log.debug ("iterator of attribute names requested");
    }

    // Names come from the local key set rather than from the cache.
    return m_attributeKeys.iterator ();
  }


  /**
   * Registers the specified object with the indicated name in the application
   * context attributes map. Any previous object associated with the indicated
   * name is replaced by the specified object.
   * @param   name    Unique identifier of the attribute.
   * @param   value   New or updated object to be associated with this name.
   */
  public void setAttribute (String name, Object value) {
    if (log.isDebugEnabled ()) {
      log.debug ("attribute " + name + " registered");
    }
    if (s_attributeCacheless) {
      return;
    }

    //== Add or replace the object result in the application context.
    m_attributeKeys.add (name);
    try {
      // A failed put is logged at debug level only and not rethrown, so the caller sees no error.
      m_attributes.putEntry (name, value);
    } catch (CacheException cex) {
      log.debug ("exception occurred while removing cache entry.", cex);  
    } 
  }


  /**
   * Removes the attribute with this name from the application context
   * attributes. Removing an attribute that does not exist has no effect.
   * @param   name  Unique identifier of the attribute to be removed.
   */
  public void removeAttribute (String name) {
    if (log.isDebugEnabled ()) {
      log.debug ("attribute " + name + " removed");
    }
    if (s_attributeCacheless) {
      return;
    }

    //== Remove the specified cached agent context attribute.
    m_attributeKeys.remove (name);
    try {
      m_attributes.remove (name);
    } catch (CacheException cex) {
      log.debug ("exception occurred while removing cache entry.", cex);  
    } 
  }


  //========================================================================
  //== AgentContainer interface methods.
  //========================================================================

  /**
   * Initializes this agent container prior to routing request messages.
   * @throws  AgentException  The agent container could not be initialized.
   */
  public void init ()
      throws AgentException {
    if (log.isInfoEnabled ()) {
      log.info ("initializing");
    }

    // Brokers are visited in hash-map order, so no broker can count on another being initialised
    // first. Each broker is initialised before the agents registered on it.
    Iterator brokerNames = m_brokers.keySet ().iterator ();
    while (brokerNames.hasNext ()) {
      String brokerName = (String)brokerNames.next ();
      BrokerWrapper broker = m_brokers.get (brokerName);

      if (log.isDebugEnabled ()) {
        log.debug ("initializing broker: " + brokerName);
      }
      // Every broker and agent gets its own configurator, with this container as the shared
      // AgentContext. A failing init does not stop the loop: AgentWrapper.init marks that wrapper
      // STATE_INVALID and returns, and the broker's agents are still initialised.
      broker.init (new AgentConfigImpl (brokerName, this, broker.getInitParameters ()));

      Iterator agentNames = broker.getAgentNames ();
      while (agentNames.hasNext ()) {
        String agentName = (String)agentNames.next ();
        // The cast relies on every agent in a broker having been added through registerAgent,
        // which always wraps it in an AgentWrapper.
        AgentWrapper agent = (AgentWrapper)broker.getAgent (agentName);

        if (log.isDebugEnabled ()) {
          log.debug ("initializing agent: " + agentName);
        }
        agent.init (new AgentConfigImpl (agentName, this, agent.getInitParameters ()));
      }
    }
  }


  /**
   * Routes the specified request message to the service broker for that
   * service and returns the response message or throws an exception.
   * @param   request         Request message to be processed.
   * @return  Response message or null.
   * @throws  AgentException  The request could not be processed.
   */
  public ResponseMessage processRequest (RequestMessage request)
      throws AgentException {
    String serviceName = request.getServiceName ();
    // Broker keys are stored upper-cased, so the service name is upper-cased to match; "payroll"
    // and "Payroll" both reach the broker registered as PAYROLL.
    if (serviceName != null) {
      serviceName = serviceName.toUpperCase ();
    }

    // A null service name is looked up as the null key, which registerBroker never stores, so it
    // always ends in SERVICE_MISSING.
    Broker broker = m_brokers.get (serviceName);
    if (log.isDebugEnabled ()) {
      log.debug ("processing request: " + serviceName);
    }
    if (broker == null) {
      if (log.isErrorEnabled ()) {
        log.error ("invalid service requested: " + serviceName);
      }
      if (serviceName == null) {
        // Substituted only for the message parameter; the lookup has already failed.
        serviceName = "UNKNOWN";
      }
      String params[] = new String[] {serviceName};
      throw new AgentException ("SERVICE_MISSING", params);
    }

    // The BrokerWrapper forwards this through AgentWrapper to the enclosed Broker instance.
    return broker.processRequest (request);
  }


  /**
   * Destroys this container and all resources held by agents and brokers.
   */
  public void destroy () {
    if (log.isInfoEnabled ()) {
      log.info ("destroying");
    }

    String brokerName;
    BrokerWrapper broker;

    // Agents are destroyed before the broker that holds them.
    Iterator brokerNames = m_brokers.keySet ().iterator ();
    while (brokerNames.hasNext ()) {
      brokerName = (String)brokerNames.next ();
      broker = m_brokers.get (brokerName);

      if (log.isDebugEnabled ()) {
        log.debug ("destroying broker: " + brokerName);
      }

      String agentName;
      AgentWrapper agent;

      List<Object> names = new ArrayList<Object> ();
      for (Iterator i = broker.getAgentNames (); i.hasNext ();) {
        names.add (i.next ());
      }
      Iterator agentNames = names.iterator ();
      while (agentNames.hasNext ()) {
        agentName = (String)agentNames.next ();
        // Each agent is taken out of its broker before being destroyed, as removeAgent leaves
        // destruction to the caller.
        agent = (AgentWrapper)broker.removeAgent (agentName);

        if (log.isDebugEnabled ()) {
          log.debug ("destroying agent: " + agentName);
        }

        agent.destroy ();
      }

      // AgentWrapper.destroy leaves the broker wrapper in STATE_INVALID.
      broker.destroy ();
    }
  }


  /**
   * Registers an agent of the specified class with the named broker to
   * receive service request messages for the indicated agent name.
   * @param   broker          Name of broker with which to register the agent.
   * @param   name            Name of the agent to be registered.
   * @param   clazz           Class of the agent to be registered.
   * @param   initParameters  Map of the agent initialization parameters.
   * @throws  AgentException  An error occurred while registering the agent.
   */
  public void registerAgent (String broker, String name, String clazz, Map initParameters)
      throws AgentException {
    // The broker must already be registered under the same name, ignoring case, and both names
    // must be non-null; a broker's agents are therefore registered after the broker itself.
    broker = broker.toUpperCase ();
    name = name.toUpperCase ();
    if (log.isDebugEnabled ()) {
      log.debug ("registering agent: " + name);
    }

    ((Broker)m_brokers.get (broker)).setAgent (name,
        new AgentWrapper (name, clazz, initParameters));
  }


  /**
   * Registers a broker of the specified class with the specified initialization parameters.
   * @param   name            Name of the broker to be registered.
   * @param   clazz           Class of brokers to be registered.
   * @param   initParameters  Map of broker initialization parameters.
   * @throws  AgentException  An error occurred while registering the broker.
   */
  public void registerBroker (String name, String clazz, Map initParameters)
      throws AgentException {
    name = name.toUpperCase ();
    if (log.isDebugEnabled ()) {
      log.debug ("registering broker: " + name);
    }

    // Registering a name again replaces the earlier wrapper, and the agents held by the earlier
    // broker are no longer reachable from this container.
    m_brokers.put (name, new BrokerWrapper (name, clazz, initParameters));
  }


  //========================================================================
  //== AgentWrapper inner class.
  //========================================================================

  /**
   * An AgentWrapper instance is the local representation of an Agent prepared
   * for invocation w/in this container.
   */
  private static class AgentWrapper implements Agent {

    /**
     * m_state is never assigned in the constructors, so it starts at 0, STATE_NEW. init moves it
     * to INITIALIZING and then READY or INVALID; destroy moves it to DESTROYING and then INVALID.
     */
    public static int       STATE_NEW         = 0;
    public static int       STATE_INITIALIZING = 1;
    public static int       STATE_READY       = 2;
    public static int       STATE_DESTROYING  = 3;
    public static int       STATE_INVALID     = 4;

    private Agent           m_agent;
    private int             m_state;
    private Map             m_initParameters;

    /**
     * Creates a wrapper holding the specified initialization parameters
     * without an enclosed Agent.
     * @param   initParameters  Initialization parameters of the Agent.
     */
    public AgentWrapper (Map initParameters) {
      // Leaves m_agent null; BrokerWrapper uses this constructor and supplies the enclosed object
      // itself through setAgent.
      m_initParameters = initParameters;
    }

    /**
     * Instantiates an Agent wrapper w/in the specified Agent class.
     * @param   name            Name of the Agent.
     * @param   clazz           Name of the Agent class to be instantiated.
     * @param   initParameters  Initialization parameters of the Agent.
     * @throws  AgentException  The Agent class could not be instantiated.
     */
    public AgentWrapper (String name, String clazz, Map initParameters)
        throws AgentException {
      this (initParameters);

      if (log.isDebugEnabled ()) {
        log.debug ("constructing " + clazz);
      }

      try {
        // Needs an accessible no-argument constructor; each of the four reflection failures
        // becomes CONFIGURATION_ERROR with the cause attached.
        m_agent = (Agent)Class.forName (clazz).newInstance ();
      } catch (ClassCastException cce) {
        if (log.isErrorEnabled ()) {
          log.error (clazz + " does not implement Agent", cce);
        }
        throw new AgentException ("CONFIGURATION_ERROR", cce);
      } catch (ClassNotFoundException cnfe) {
        if (log.isErrorEnabled ()) {
          log.error (clazz + " cannot be found", cnfe);
        }
        throw new AgentException ("CONFIGURATION_ERROR", cnfe);
      } catch (InstantiationException ie) {
        if (log.isErrorEnabled ()) {
          log.error (clazz + " is abstract", ie);
        }
        throw new AgentException ("CONFIGURATION_ERROR", ie);
      } catch (IllegalAccessException iae) {
        if (log.isErrorEnabled ()) {
          log.error (clazz + " is secured", iae);
        }
        throw new AgentException ("CONFIGURATION_ERROR", iae);
      }
    }


    /**
     * Gets the state of the wrapper, either STATE_NEW, STATE_INITIALIZING,
     * STATE_READY, STATE_DESTROYING, or STATE_INVALID. A wrapper is ready
     * to accept requests if, and only if, its state is STATE_READY.
     * @return  State of the wrapper.
     */
    public int getState () {
      return m_state;
    }


    /**
     * Returns a Map of the agent initialization parameters.
     * @return   Map of initialization parameters.
     */
    public Map getInitParameters () {
      return m_initParameters;
    }


    /**
     * Sets the Agent enclosed by this wrapper.
     * @param   agent  Agent to be wrapped.
     */
    public void setAgent (Agent agent) {
      m_agent = agent;
    }


    //====================================================================
    //== Agent interface methods.
    //====================================================================

    /**
     * Initializes the wrapper and its enclosed Agent for processing.
     * The wrapper must be initialized before any request messages
     * can be processed by its enclosed Agent.
     * @param  config  Agent configurator for configuring the agent.
     */
    public void init (AgentConfig config)
      throws AgentException {
      // An AgentException from the agent is logged and absorbed here: the wrapper becomes
      // STATE_INVALID, refuses requests, and the caller sees a normal return. Any other exception
      // propagates and leaves the state at STATE_INITIALIZING.
      m_state = STATE_INITIALIZING;
      try {
        m_agent.init (config);
        m_state = STATE_READY;
      } catch (AgentException ae) {
        if (log.isErrorEnabled ()) {
          log.error ("agent initialization failed", ae);
        }
        m_state = STATE_INVALID;
      }
    }


    /**
     * Returns the Agent configurator for this Agent.
     * @return  Agent configurator for this Agent.
     */
    public AgentConfig getAgentConfig () {
      return m_agent.getAgentConfig ();
    }


    /**
     * Processes the specified request message by invoking the enclosed Agent.
     * @param   request  Request message to be processed.
     * @return  Response message generated by processing the request.
     * @throws  AgentException  Some error occurred in processing the request.
     */
    public ResponseMessage processRequest (RequestMessage request)
      throws AgentException {
      if (m_state == STATE_INVALID) {
        throw new AgentException ("CONFIGURATION_ERROR",
            new IllegalStateException ("agent is not ready"));
      }
      return m_agent.processRequest (request);
    }


    /**
     * Destroys this wrapper and its enclosed Agent, releasing all associated
     * resources. The wrapper cannot be re-initialized.
     */
    public void destroy () {
      // If the enclosed destroy throws, the state stays at STATE_DESTROYING.
      m_state = STATE_DESTROYING;
      m_agent.destroy ();
      m_state = STATE_INVALID;
    }
  }


  //========================================================================
  //== BrokerWrapper inner class.
  //========================================================================

  /**
   * An BrokerWrapper instance is the local representation of an Broker prepared
   * to hold Agent invocations w/in this container.
   */
  private static class BrokerWrapper extends AgentWrapper implements Broker {

    /**
     * Same object as the inherited m_agent, kept with its Broker type so the registry calls need
     * no cast.
     */
    private Broker          m_broker;

    /**
     * Instantiates an Broker wrapper w/in the specified Broker class.
     * @param   name            Name of the Broker.
     * @param   clazz           Name of the Broker class to be instantiated.
     * @param   initParameters  Initialization parameters of the Broker.
     * @throws  AgentException  The Broker class could not be instantiated.
     */
    public BrokerWrapper (String name, String clazz, Map initParameters)
        throws AgentException {
      super (initParameters);

      if (log.isDebugEnabled ()) {
        log.debug ("constructing " + clazz);
      }

      try {
        m_broker = (Broker)Class.forName (clazz).newInstance ();
        // Without this, the inherited init, processRequest, getAgentConfig and destroy would call
        // through a null m_agent; with it they reach the broker itself.
        setAgent (m_broker);
      } catch (ClassCastException cce) {
        if (log.isErrorEnabled ()) {
          log.error (clazz + " does not implement Broker", cce);
        }
        throw new AgentException ("CONFIGURATION_ERROR", cce);
      } catch (ClassNotFoundException cnfe) {
        if (log.isErrorEnabled ()) {
          log.error (clazz + " cannot be found", cnfe);
        }
        throw new AgentException ("CONFIGURATION_ERROR", cnfe);
      } catch (InstantiationException ie) {
        if (log.isErrorEnabled ()) {
          log.error (clazz + " is abstract", ie);
        }
        throw new AgentException ("CONFIGURATION_ERROR", ie);
      } catch (IllegalAccessException iae) {
        if (log.isErrorEnabled ()) {
          log.error (clazz + " is secured", iae);
        }
        throw new AgentException ("CONFIGURATION_ERROR", iae);
      }
    }


    //====================================================================
    //== Broker interface methods.
    //====================================================================

    /**
     * Returns the agent registered with the specified name by the
     * enclosed Broker.
     * @param   name  Unique identifier of the registered agent.
     * @return  Agent associated w/ name or null.
     * @see   #removeAgent
     * @see   #setAgent
     */
    public Agent getAgent (String name) {
      return m_broker.getAgent (name);
    }


    /**
     * Returns an Iterator of Strings containing the names of all agents
     * registered with this broker.
     * @return  Names of all registered agents.
     */
    public Iterator getAgentNames () {
      return m_broker.getAgentNames ();
    }


    /**
     * Registers the specified agent with the specified name in the
     * enclosed Broker.
     *
     * This method does not initialize the agent; the container initializes
     * it by calling the agent's {@link Agent#init(AgentConfig) init} method.
     *
     * @param   name   Unique identifier of the agent being registered.
     * @param   agent  Agent to be registered.
     * @see #removeAgent
     * @see #getAgent
     */
    public void setAgent (String name, Agent agent) {
      m_broker.setAgent (name, agent);
    }


    /**
     * Removes the agent registered with the specified name from the
     * enclosed Broker and returns it. The caller of this method is
     * responsible for destroying the agent.
     * @param   name  Unique name of the agent in this registry.
     * @return  Agent referred to by the specified name.
     * @see #setAgent
     * @see #getAgent
     */
    public Agent removeAgent (String name) {
      return m_broker.removeAgent (name);
    }
  }
}
