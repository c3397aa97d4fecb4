/*
 * Builds a search hit's description by filling a MessageFormat pattern with positional arguments
 * taken from a parameter map. The constructor moves the entries keyed "0", "1", ... out of the map
 * into an argument list, so getProperties returns only the entries that are left.
 */
package com.lorrovia.ios.search;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParameterizedHitDescription implements SearchHitDescription {

   /**
    * Useful for de-serialization in some versions of java.
    */
   private static final long serialVersionUID = 1;

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/Attic/ParameterizedHitDescription.java,v 1.1.2.1 2008/10/21 15:13:16 rlee Exp $";

   ///////////////////////////
   // Instance Data Structures
   ///////////////////////////

   private String m_pattern;
   private List<String> m_arguments = null;
   private Map<String, String> m_parameters = null;
   
   //////////////////
   // Public Methods
   //////////////////

   public ParameterizedHitDescription(String pattern,
                                      Map<String, String> parameters) {
      m_pattern = pattern;
      m_parameters = parameters;
      createArgumentList();
   }
   
   public String getDescription() {
      // Stays null when the pattern is null.
      String description = null;
      if ( (m_pattern != null) && (m_arguments != null) ) {
         description = MessageFormat.format(m_pattern, m_arguments.toArray());
      }
      
      return description;
   }
   
   public Map<String, String> getProperties() {
      return m_parameters;
   }

   ///////////////////
   // Private Methods
   ///////////////////

   private final void createArgumentList() {
      // Keys are tried from "0" up to the starting map size minus one, so {"0":"Smith","2":"x"}
      // (size 2) gives ["Smith", ""] and "2" stays in the map.
      int numArgs = m_parameters.size();
      String value;
      
      m_arguments = new ArrayList<String>(numArgs);
      for (int i = 0; i < numArgs; i++) {
         value = m_parameters.get(Integer.toString(i));
         if (value == null) { // Argument must always have a value.
            value = "";
         } else {
            // This removal changes the map passed to the constructor, which getProperties later
            // returns.
            m_parameters.remove(Integer.toString(i));
         }
         m_arguments.add(value);
      }
   }
}
