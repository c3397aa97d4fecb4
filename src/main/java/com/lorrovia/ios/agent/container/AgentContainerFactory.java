package com.lorrovia.ios.agent.container;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.GroupProfile;
import com.lorrovia.ios.agent.RequestMessage;
import com.lorrovia.ios.agent.Session;
import com.lorrovia.ios.agent.UserProfile;

import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An AgentContainerFactory instance constructs implementations of the
 * agent layer interfaces (AgentContainer, GroupProfile, RequestMessage,
 * Session, and UserProfile).
 * This class performs dynamic lookup to locate the concrete factory
 * specified in the ConfigManager. To change out the concrete factory without
 * recompiling code, simply modify the configuration in the ConfigManager.
 */
public class AgentContainerFactory {

  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/container/Attic/AgentContainerFactory.java,v 1.1.4.1 2006/12/19 18:29:39 asmith Exp $";

  private static final Log log =
      LogFactory.getLog (AgentContainerFactory.class);

  /**
   * Lazily created default factory, shared by every caller of getInstance() once set.
   */
  private static volatile AgentContainerFactory      s_agentContainerFactory;


  /**
   * Returns an instance of the default AgentContainerFactory specified in the
   * configuration.
   * @return  Default agent container factory.
   * @throws  AgentException  A factory could not be created but one was expected.
   */
  public final static AgentContainerFactory getInstance ()
      throws AgentException {
    if (log.isDebugEnabled ()) {
      log.debug ("default factory requested");
    }

    // The check outside the lock skips synchronization once the factory exists; the repeated check
    // inside the lock keeps two first callers from each creating one.
    if (s_agentContainerFactory == null) {
      synchronized (AgentContainerFactory.class) {
        if (s_agentContainerFactory == null) {
          if (log.isDebugEnabled ()) {
            log.debug ("creating new default factory");
          }

          // The class name comes from the global parameter com.lorrovia.ios.agent.container.factory,
          // with the r8_1 implementation class passed as the second argument. It is read only on
          // first use, so later configuration changes do not replace the cached factory.
          s_agentContainerFactory =
              AgentContainerFactory.getInstance (
                  com.lorrovia.ios.agent.container.ConfigManager.getInstance (
                      ).getGlobalParameter (
                      "com.lorrovia.ios.agent.container.factory",
                      "com.lorrovia.ios.agent.container.r8_1.AgentContainerFactoryImpl"));
        }
      }
    }

    return s_agentContainerFactory;
  }


  /**
   * Returns an instance of the specified AgentContainerFactory.
   * @return  Agent container factory for the specified class name.
   * @throws  AgentException  A factory could not be created but one was expected.
   */
  public final static AgentContainerFactory getInstance (String clazz)
    throws AgentException {
      AgentContainerFactory       agentContainerFactory = null;

      try {
      if (log.isDebugEnabled ()) {
        log.debug ("factory requested: " + clazz);
        log.debug ("creating new factory: " + clazz);
      }

      // Every call creates a new instance; only the no-argument getInstance caches one. The class
      // needs an accessible no-argument constructor and must be AgentContainerFactory or a
      // subclass of it.
      agentContainerFactory =
          (AgentContainerFactory)Class.forName (clazz).newInstance ();

    } catch (ClassCastException cce) {
      // All four reflection failures become the same CONFIGURATION_ERROR code; only the logged
      // message and the attached cause tell them apart.
      if (log.isErrorEnabled ()) {
        log.error (clazz + " does not implement AgentContainerFactory", cce);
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

    return agentContainerFactory;
  }


  /**
   * Instantiates an empty AgentContainer.
   * The AgentContainer must be initialized by calling {@link AgentContainer#init}.
   * @return  An empty agent container.
   * @throws  AgentException  An error occurred while instantiating the agent container.
   */
  public AgentContainer createAgentContainer ()
      throws AgentException {
    if (log.isDebugEnabled ()) {
      log.debug ("agent container requested");
    }

    // Each call builds and configures a separate container; none is initialised here, so the
    // caller must still call init.
    return AgentContainerImpl.getInstance ();
  }


  /**
   * Constructs a new instance of GroupProfile with the specified group name.
   * @param   gid             Unique identifier of group.
   * @return  New group profile.
   * @throws  AgentException  An error occurred while instantiating the group profile.
   */
  public GroupProfile createGroupProfile (String gid)
      throws AgentException {
    if (log.isDebugEnabled ()) {
      log.debug ("group profile requested");
    }

    return GroupProfileImpl.getInstance (gid);
  }


  /**
   * Constructs a new instance of RequestMessage from the specified
   * transaction information.
   * @param   service         Service name.
   * @param   system          System name.
   * @param   session         Invocation session.
   * @param   user            User profile.
   * @return  ReqeustMessage fully initiated with the specified data.
   * @throws  AgentException  The request message could not be created.
   */
  public RequestMessage createRequestMessage (String service, String system,
      Session session, UserProfile user)
      throws AgentException {
    if (log.isDebugEnabled ()) {
      log.debug ("request message requested");
    }

    return RequestMessageImpl.getInstance (service, system, session, user);
  }


  /**
   * Constructs a new Instance of Session from the specified session identifier.
   * @param   sid             Unique idenifier to identify session.
   * @return  New session object.
   * @throws  AgentException  An error occurred while instantiating the session.
   */
  public Session createSession (String sid)
      throws AgentException {
    if (log.isDebugEnabled ()) {
      log.debug ("session requested");
    }

    // While the session cache is available, the same sid returns the cached session; a failed
    // cache lookup can yield null.
    return CacheSessionImpl.getInstance (sid);
  }


  /**
   * Constructs a new instance of Session wrapping the specified session object.
   * The specified session can be an instance of <code>javax.servlet.HttpSession</code>
   * or <code>com.lorrovia.ios.agent.Session</code>.
   * @param   session         Session to be wrapped.
   * @return  New session wrapper.
   * @throws  AgentException  An error occurred while wrapping the session.
   * @throws  IllegalArgumentException  The specified session cannot be wrapped.
   */
  public Session createSessionAsWrapper (Object session)
      throws AgentException {
    if (log.isDebugEnabled ()) {
      log.debug ("session wrapper requested");
    }

    // Session is tested first, so an object that is both a Session and an HttpSession is returned
    // as it is rather than wrapped.
    if (session instanceof Session) {
      return (Session)session;
    } else if (session instanceof HttpSession) {
      return new HttpSessionImpl ((HttpSession)session);
    } else {
      // A null argument fails both instanceof tests and reaches this branch, where
      // session.getClass raises NullPointerException.
      throw new IllegalArgumentException (
          "session wrapper for " + session.getClass ().getName () + " does not exist");
    }
  }


  /**
   * Constructs a new instance of UserProfile with the specified user name.
   * @param   uid             Unique idenitifier of user.
   * @return  New user profile.
   * @throws  AgentException  An error occurred while instantiating the user profile.
   */
  public UserProfile createUserProfile (String uid)
      throws AgentException {
    if (log.isDebugEnabled ()) {
      log.debug ("user profile requested");
    }

    return UserProfileImpl.getInstance (uid);
  }

}
