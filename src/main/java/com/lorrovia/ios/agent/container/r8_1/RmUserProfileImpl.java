/*
 * Serves user attributes and group membership directly from the RM resource manager, keyed by the
 * rmid given at construction. Each call borrows a "DEFAULT" RM context, looks the resource up by
 * id, reads what it needs and returns the context in finally, so nothing is cached on the
 * instance. Group profiles come from GroupProfileImpl.getInstance and share its cache with the
 * container factory.
 */
package com.lorrovia.ios.agent.container.r8_1;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.GroupProfile;
import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.lawrm.api.IRMResource;
import com.lorrovia.lawrm.api.IRMResourceManager;
import com.lorrovia.lawrm.rmMetaMgr.IRMContext;
import com.lorrovia.lawrm.rmMetaMgr.RMContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RmUserProfileImpl implements UserProfile {

   public static final String WhatStr = "$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/container/r8_1/Attic/RmUserProfileImpl.java,v 1.1.4.1 2006/12/19 18:29:41 jdoe Exp $";

   private static final Log log =
       LogFactory.getLog(RmUserProfileImpl.class);

   /**
    * Set once by the constructor and used as the lookup key for every RM call.
    */
   private String m_rmid;

   /**
    * Package-private so that only classes in this package can construct it.
    */
   RmUserProfileImpl(String rmid) {
      if (log.isDebugEnabled()) {
         log.debug("constructing");
         log.debug("rmid: " + rmid);
      }
      m_rmid = rmid;
   }

   @Override
   public String getId() {
      return m_rmid;
   }

   @Override
   public java.util.List getAttributes(String attrName)
      throws AgentException {

      if (log.isDebugEnabled()) {
         log.debug("attribute " + attrName + " requested");
      }

      IRMContext rmCtx = null;
      try {
         // Any Throwable from the borrow, the lookup or the read is wrapped in
         // SystemRuntimeException, so this body never throws AgentException itself.
         rmCtx = RMContext.borrowRMContext("DEFAULT");
         IRMResourceManager resMgr = rmCtx.getRMResourceManager();
         IRMResource res = resMgr.lookupRMResource(getId());
         return res.getAttribute(attrName);
      } catch (Throwable t) {
         throw new SystemRuntimeException("Lawson RM", t);
      } finally {
         // The context goes back on both paths, and only when it was actually borrowed.
         if (rmCtx != null) {
            RMContext.returnRMContext(rmCtx);
         }
      }

   }

   @Override
   public Iterator getAttributeNames()
      throws AgentException {

      if (log.isDebugEnabled()) {
         log.debug("attribute names requested");
      }

      List attrNames = new ArrayList();
      IRMContext rmCtx = null;

      try {
         rmCtx = RMContext.borrowRMContext("DEFAULT");
         IRMResourceManager resMgr = rmCtx.getRMResourceManager();
         IRMResource res = resMgr.lookupRMResource(getId());
         // Names are copied into attrNames before the context is returned, so the result does not
         // depend on the list that listValidAttributes returned.
         Iterator iter = res.listValidAttributes().iterator();
         while (iter.hasNext()) {
            attrNames.add(iter.next());
         }
      } catch (Throwable t) {
         throw new SystemRuntimeException("Lawson RM", t);
      } finally {
         if (rmCtx != null) {
            RMContext.returnRMContext(rmCtx);
         }
      }

      return attrNames.iterator();
   }

   @Override
   public GroupProfile getGroupProfile(String gid)
      throws AgentException {

      if (log.isDebugEnabled()) {
         log.debug("group " + gid + " requested");
      }

      // No RM check confirms that this user belongs to gid; the profile comes straight from the
      // shared group cache.
      return GroupProfileImpl.getInstance(gid);
   }

   @Override
   public Iterator getGroupProfileIds()
      throws AgentException {

      if (log.isDebugEnabled()) {
         log.debug("group ids requested");
      }

      List groupNames = null;
      IRMContext rmCtx = null;
      try {
         rmCtx = RMContext.borrowRMContext("DEFAULT");
         IRMResourceManager resMgr = rmCtx.getRMResourceManager();
         IRMResource res = resMgr.lookupRMResource(getId());
         // Unlike getAttributeNames, the group name list is returned as obtained, without copying.
         groupNames = res.readListOfGroupNames();
      } catch (Throwable t) {
         throw new SystemRuntimeException("Lawson RM", t);
      } finally {
         if (rmCtx != null) {
            RMContext.returnRMContext(rmCtx);
         }
      }

      return groupNames.iterator();
   }

}
