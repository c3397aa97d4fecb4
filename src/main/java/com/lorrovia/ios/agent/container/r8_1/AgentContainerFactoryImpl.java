/*
 * Hands out profile objects by passing each id to a static factory method and keeps no state of
 * its own. Group ids go to GroupProfileImpl.getInstance, which can serve a shared cached instance.
 * User ids go to UserProfileImpl.getInstance.
 */
package com.lorrovia.ios.agent.container.r8_1;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.GroupProfile;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AgentContainerFactoryImpl extends AgentContainerFactory {

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/container/r8_1/Attic/AgentContainerFactoryImpl.java,v 1.1.4.1 2006/12/19 18:29:41 jdoe Exp $";

   private static final Log log =
      LogFactory.getLog(AgentContainerFactoryImpl.class);

   @Override
   public GroupProfile createGroupProfile(String gid)
       throws AgentException {
      if (log.isDebugEnabled()) {
         log.debug("group profile requested");
      }
      // The gid is passed through unchanged, so repeated calls with one gid can return the same
      // cached object.
      return GroupProfileImpl.getInstance(gid);
   }

   @Override
   public UserProfile createUserProfile(String uid)
       throws AgentException {
      if (log.isDebugEnabled()) {
         log.debug("user profile requested");
      }
      return UserProfileImpl.getInstance(uid);
   }

}
