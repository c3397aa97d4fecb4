package com.lorrovia.ios.search;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.search.client.UserData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a simple wrapper for com.lorrovia.ios.agent.UserProfile, created from
 * the UserData of a user.
 */
public class S3UserData
{
   /**
    * "imaginary" serial version ID.
    */
   private static final long serialVersionUID = 1L;
   
   /**
    * data version id.
    */
   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/Attic/S3UserData.java,v 1.1.2.4 2008/10/21 15:14:34 devuser2 Exp $";

   /**
    * log service.
    */
   private static final Log LOG = LogFactory.getLog(S3UserData.class);
   
   /**
    * the currently logged on user. 
    */
   private UserProfile m_profile;

   /**
    * Create the readonly S3UserData object based on the UserData object.
    * We will create a UserProfile in the construction process.
    * it gets filled from the UserData
    * 
    * @param user UserData of the current user.
    */
   public S3UserData(final UserData user)
   {
      // A null id is rejected at once, before any profile is created.
      if (user.getId() == null)
      {
         throw new IllegalArgumentException("RM ID is null.");
      }
      
      try
      {
         // When profile creation fails, the error is only logged; the object is still built, and
         // getProfile then returns null.
         m_profile = AgentContainerFactory.getInstance().createUserProfile(user.getId());
      }
      catch (AgentException ae)
      {
         LOG.error("Unable to create UserProfile object for RMID " + user.getId(),ae);
      }
   }

   /**
    *
    * @return the usersid
    */
   public String getId()
   {
      String id = null;
      try
      {
         // An AgentException from the profile is logged and null is returned instead of being
         // thrown, so toString can print "RMID: null".
         id = (m_profile == null) ? null : m_profile.getId();
      }
      catch (AgentException ae)
      {
         LOG.error("getId: Unable to create UserProfile object for RMID " + id,ae);
      }
      return id;
   }

   /**
    * Gets the underlying user profile.
    * 
    * @return the user profile object 
    */
   public UserProfile getProfile()
   {
      return m_profile;
   }

   /**
    * Returns the user profile id as a string.
    *
    * @return the string
    */
   @Override
   public String toString()
   {
      return "RMID: " + getId();
   }
}
