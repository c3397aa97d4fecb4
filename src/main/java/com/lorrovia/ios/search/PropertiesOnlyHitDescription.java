/*
 * Holds a search hit's property map with no text description: getDescription always returns null,
 * and getProperties returns the map given to the constructor.
 */
package com.lorrovia.ios.search;

import java.util.Map;

public class PropertiesOnlyHitDescription implements SearchHitDescription {

   /**
    * Useful for de-serialization in some versions of java.
    */
   private static final long serialVersionUID = 1;

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/Attic/PropertiesOnlyHitDescription.java,v 1.1.2.1 2008/10/21 15:13:16 rlee Exp $";

   ///////////////////////////
   // Instance Data Structures
   ///////////////////////////

   private Map<String, String> m_properties;
   
   //////////////////
   // Public Methods
   //////////////////

   public PropertiesOnlyHitDescription(Map<String, String> properties) {
      m_properties = properties;
   }
   
   public String getDescription() {
      // Unlike ParameterizedHitDescription, no pattern is formatted, so the description is null
      // whatever the properties hold.
      return null;
   }
   
   public Map<String, String> getProperties() {
      return m_properties;
   }
}
