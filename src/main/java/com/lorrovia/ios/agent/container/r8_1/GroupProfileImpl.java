/*
 * Stands for a group by its id and fetches attributes from the RM group manager on each call
 * instead of storing them. Instances come only from getInstance, which keeps one per gid in a
 * static cache created when the class loads. If the cache cannot be created, every call builds a
 * new instance. Each attribute method borrows a "DEFAULT" RM context, looks the group up by id and
 * returns the context in a finally block.
 */
package com.lorrovia.ios.agent.container.r8_1;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.GroupProfile;
import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.util.cache.LawsonCache;
import com.lorrovia.ios.util.cache.LawsonCacheManager;
import com.lorrovia.lawrm.api.IRMGroup;
import com.lorrovia.lawrm.api.IRMGroupManager;
import com.lorrovia.lawrm.rmMetaMgr.IRMContext;
import com.lorrovia.lawrm.rmMetaMgr.RMContext;

import java.util.Iterator;
import java.util.List;

import net.sf.ehcache.CacheException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GroupProfileImpl implements GroupProfile {

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/container/r8_1/Attic/GroupProfileImpl.java,v 1.1.4.1.2.2 2009/09/09 04:04:20 msmith Exp $";

   private static final Log log =
      LogFactory.getLog(GroupProfileImpl.class);

   /**
    * maps group id strings to group profile instances
    */
   private static LawsonCache<String, GroupProfile> s_groups;

   /**
    * If for some reason a cache couldn't load in the static block, this
    * flag is set to true in order to avoid the cache API.
    */
   private static boolean s_groupCacheless = false;

   static {
      // initialize the group profile cache
      try {
         // Only CacheException is caught, so class loading survives it. Any other exception here
         // escapes the static initializer and the class fails to load.
         s_groups = new LawsonCache<String, GroupProfile>(
               LawsonCacheManager.getInstance().getCache("groupsBucketCache"));
      } catch (CacheException ce) {
         if (log.isErrorEnabled()) {
            log.error("error creating group cache", ce);
         }
         if (log.isDebugEnabled()) {
            log.debug("going group cacheless");
         }
         s_groupCacheless = true;
      }
   }

   public static GroupProfile getInstance(String gid)
       throws AgentException {
      if (log.isDebugEnabled()) {
         log.debug("group profile requested");
      }
      // In cacheless mode two calls with one gid give two distinct objects.
      if (s_groupCacheless) {
         return new GroupProfileImpl(gid);
      }
      GroupProfile groupProfile = null;
      try {
         // A CacheException is only logged at debug level. If the lookup or the put throws, a new
         // instance is returned uncached.
         groupProfile = s_groups.getObjectEntry(gid);
         // On a miss the new instance is stored under gid. For example, a first call for "HR"
         // creates and caches it, and a second call returns that same object.
         if (groupProfile == null) {
            if (log.isDebugEnabled()) {
               log.debug("creating new group profile");
            }
            groupProfile = new GroupProfileImpl(gid);
            s_groups.putEntry(gid, groupProfile);
         }
      } catch (CacheException cex) {
         log.debug("Error retrieving group profile data.");
         // If only putEntry threw, the instance already built is kept; a new one is made only when
         // the lookup itself failed.
         if (groupProfile == null) {
            groupProfile = new GroupProfileImpl(gid);
         }
      }
      return groupProfile;
   }

    /**
     * Private, so getInstance is the only way to create an instance; it stores nothing but the id.
     */
    private GroupProfileImpl(String gid) {
        if (log.isDebugEnabled()) {
            log.debug("constructing");
        }
        m_gid = gid;
    }

    @Override
    public String getId()
       throws AgentException {
        return m_gid;
    }

    @Override
    public java.util.List getAttributes(String name)
       throws AgentException {

        if (log.isDebugEnabled()) {
            log.debug("attribute " + name + " requested");
        }

        IRMContext rmCtx = null;
        try {
            if (log.isDebugEnabled()) {
                log.debug("checking RM for attribute named " + name);
            }
            // The group is looked up again on each call, so results reflect RM data at call time.
            // Any Throwable, including a NullPointerException from a null group, becomes
            // SystemRuntimeException.
            rmCtx = RMContext.borrowRMContext("DEFAULT");
            IRMGroupManager grpMgr = rmCtx.getRMGroupManager();
            IRMGroup group = grpMgr.lookupRMGroup(getId());
            return group.getAttribute(name);
        } catch (Throwable t) {
            throw new SystemRuntimeException("Lawson RM", t);
        } finally {
            // Runs on both the normal and the exception path and returns the context only when the
            // borrow succeeded.
            if (rmCtx != null) {
                RMContext.returnRMContext(rmCtx);
            }
        }
    }

    @Override
    public Iterator getAttributeNames()
          throws AgentException {

        if (log.isDebugEnabled()) {
            log.debug("all attribute names requested");
            log.debug("collecting list of RM attributes");
        }

        List attrNames = null;
        IRMContext rmCtx = null;
        try {
            rmCtx = RMContext.borrowRMContext("DEFAULT");
            IRMGroupManager grpMgr = rmCtx.getRMGroupManager();
            IRMGroup group = grpMgr.lookupRMGroup(getId());
            attrNames = group.listValidAttributes();
        } catch (Throwable t) {
            throw new SystemRuntimeException("Lawson RM", t);
        } finally {
            if (rmCtx != null) {
                RMContext.returnRMContext(rmCtx);
            }
        }

        // attrNames is set here because every failure above rethrows. The list from
        // listValidAttributes is handed back through its own iterator, without copying.
        return attrNames.iterator();
    }

    public static final String GROUP_ERROR = "GROUP_ERROR";

    private String m_gid;
}
