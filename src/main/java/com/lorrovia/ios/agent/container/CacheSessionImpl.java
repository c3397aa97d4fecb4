package com.lorrovia.ios.agent.container;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.Session;
import com.lorrovia.ios.util.cache.LawsonCache;
import com.lorrovia.ios.util.cache.LawsonCacheManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.ehcache.CacheException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of the Session interface. Sessions are kept in a shared
 * session cache keyed by session identifier, unless the cache is unavailable.
 */
public class CacheSessionImpl implements Session {

  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/container/Attic/CacheSessionImpl.java,v 1.1.4.1.2.4 2009/09/09 04:04:10 bjones Exp $";

  private static final Log log =
      LogFactory.getLog (CacheSessionImpl.class);

  /**
   * One cache for all sessions loaded through this class, keyed by sid.
   */
  private static LawsonCache<String, Session>                s_sessions;
  /**
   * Set once during class loading if the cache cannot be obtained, and never cleared afterwards.
   */
  private static boolean s_sessionCacheless;

  private Map<String, Object>          m_attributes;
  private String          m_sid;

  static  {
    try {
      s_sessions = new LawsonCache<String, Session> (LawsonCacheManager.getInstance (
          ).getCache ("sessionCache"));
    } catch (CacheException ce) {
      if (log.isErrorEnabled ()) {
        log.error ("error creating session cache", ce);
      }
      if (log.isDebugEnabled ()) {
        log.debug ("going session cacheless");
      }
      s_sessionCacheless = true;
    }
  }


  /**
   * Returns the session identified as sid, creating it if needed.
   * @param    sid         Session identifier.
   * @return   Session for the specified id, or null if the cache lookup failed.
   * @throws   AgentException  Session could not be created.
   */
  public static Session getInstance (String sid)
      throws AgentException {
    if (log.isDebugEnabled ()) {
      log.debug ("session requested");
    }
    if (s_sessionCacheless) {
      // Without the cache, each call returns a fresh session with no attributes, so nothing
      // carries over between two calls with the same sid.
      return new CacheSessionImpl (sid);
    }

    Session session = null;
    // If the lookup itself fails, null is returned. If only putEntry fails, the newly built
    // session is returned though it was not stored, so a later call with the same sid gets a
    // different session.
    try {
      session = s_sessions.getObjectEntry (sid);
      if (session == null) {
        if (log.isDebugEnabled ()) {
          log.debug ("creating new session");
        }
        session = new CacheSessionImpl (sid);
        s_sessions.putEntry (sid, session);
      }
    } catch (CacheException cex) {
      log.debug ("Error retrieving session object from cache.");  
    } 
    return session;
  }


  /**
   * Constructs a session for the specified identifier.
   * @param   sid             Session identifier
   */
  private CacheSessionImpl (String sid) {
    if (log.isDebugEnabled ()) {
      log.debug ("constructing");
    }

    m_sid = sid;
    // Each individual get, put and remove is synchronized on the map.
    m_attributes = Collections.synchronizedMap (new HashMap<String, Object> ());
  }


  //========================================================================
  //== Session interface methods.
  //========================================================================

  /**
   * Returns the identifier of this session.
   * @return  Unique identifier of the session.
   */
  public String getId () {
    return m_sid;
  }


  /**
   * Returns the object bound to a named session attribute map. If no
   * object is bound to the named parameter, this method returns null.
   * @param   name    Name of the attribute to be returned.
   * @return  Object represented by name that is bound locally.
   */
  public Object getAttribute (String name) {
    if (log.isDebugEnabled ()) {
      log.debug ("session attribute requested: " + name);
    }
    return m_attributes.get (name);
  }


  /**
   * Returns an Iterator of String objects containing the names of all the
   * objects bound to this session.
   * @return   Iterator of attribute names.
   */
  public Iterator getAttributeNames () {
    if (log.isDebugEnabled ()) {
      log.debug ("session attribute names requested");
    }
    return m_attributes.keySet ().iterator ();
  }


  /**
   * Binds an object to a name in the session map. If an object is already
   * bound to the specified name, that object is updated to reference the
   * specified object.
   * @param   name    Name of the attribute to which to bind the object.
   * @param   value   Object to be bound to the attribute.
   */
  public void setAttribute (String name, Object value) {
    // A null value is stored as a binding, so getAttribute then returns null while the name still
    // appears in getAttributeNames.
    m_attributes.put (name, value);
  }


  /**
   * Removes the object bound to the specified name in the session map.
   * Removing an unknown name has no effect.
   * @param   name    Name of the attribute to which to unbind the object
   *                  object.
   */
  public void removeAttribute (String name) {
    m_attributes.remove (name);
  }
}
