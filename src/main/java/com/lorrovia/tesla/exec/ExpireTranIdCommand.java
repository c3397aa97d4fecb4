/*
 * Ties cached transaction ids to HTTP sessions so that the ids stop being valid once their session
 * ends. Each ExpireTranIdCommand holds one id and, when expired, removes that id from the
 * "tranIdCache" cache. Loading the class registers a session listener. When a session is removed,
 * or when it times out and timeout expiry is configured, the listener scans the session's
 * attributes, expires each value that is an ExpireTranIdCommand and removes that attribute,
 * leaving other attributes alone.
 */
package com.lorrovia.tesla.exec;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.container.ConfigManager;
import com.lorrovia.ios.util.cache.LawsonCacheManager;
import com.lorrovia.lawsec.authen.LSFLawsonWebAuthentication;
import com.lorrovia.lawsec.authen.LawsonSessionListener;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExpireTranIdCommand {
    
    private static final Log LOGGER = LogFactory.getLog(ExpireTranIdCommand.class);
    
    static {
        // This runs once, at class initialization, so no listener exists until this class is first
        // loaded.
        LSFLawsonWebAuthentication.registerSessionEventNotifier("ExpireTranIdCommand$LawsonSessionListenerImpl", new LawsonSessionListenerImpl());
    }
    
    private String m_tranId;
    
    public ExpireTranIdCommand(String _tranId) {
        m_tranId = _tranId;
    }
    
    public void expireTranId() {
        try {
            // A cache failure is only logged, so the caller is not told that the id may still be
            // cached.
            Cache cache = LawsonCacheManager.getInstance().getCache("tranIdCache");
            cache.remove(m_tranId);
        } catch (CacheException e) {
            LOGGER.error("error expiring tran id", e);
        }
    }
    
    static class LawsonSessionListenerImpl implements LawsonSessionListener {
        
        private boolean m_expireOnTimeout;
        
        public LawsonSessionListenerImpl() {
            try {
                // Only a value equal to "onTimeOut", ignoring case, turns on timeout expiry; the
                // "onLogOut" default or any other value leaves it off.
                m_expireOnTimeout = "onTimeOut".equalsIgnoreCase(ConfigManager.getInstance().getGlobalParameter("com.lorrovia.tesla.exec.tranid.expire", "onLogOut"));
            } catch (AgentException ae) {
                
                // The flag stays false, so timed-out sessions keep their ids.
                LOGGER.warn("error accessing configuration, will expire on log out only", ae);
            } 
        }
        
        public void sessionCreated(HttpSessionEvent event) {
            
        }

        public void sessionRemoved(HttpSessionEvent event) {
            // Removal expires the session's ids whatever the configuration says.
            expireTranIds(event.getSession());
        }
        
        public void sessionTimedOut(HttpSessionEvent event) {
            if (m_expireOnTimeout) {
                expireTranIds(event.getSession());
            }
        }
        
        private void expireTranIds(HttpSession session) {
            Enumeration names = session.getAttributeNames();
            while (names.hasMoreElements()) {
                try {
                    String name = (String) names.nextElement();
                    // A value of any other type throws ClassCastException here, which is caught
                    // below, so its attribute stays in the session.
                    ExpireTranIdCommand command = (ExpireTranIdCommand) session.getAttribute(name);
                    command.expireTranId();
                    session.removeAttribute(name);
                } catch (ClassCastException cce) {
                    // no op, ok to ignore these, probably name doesn't map to a
                    // tran id
                }
            }
        }
        
    }
}
