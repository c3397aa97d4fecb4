package com.lorrovia.ios.common.impl;

import com.lorrovia.ios.common.Attributable;

import java.util.Iterator;
import java.util.Properties;

/**
 * Base class for java.lang.Exception implementations that can
 * carry a set of name/value attributes as "extra" information
 * in addition to the message.
 */
public abstract class AttributableException
      extends Exception
      implements Attributable
{
   public AttributableException (String message)
   {
      //
      // Delegate message to base exception
      //
      super(message);
   }


   public AttributableException (String message, Throwable cause)
   {
      //
      // Delegate parameters to base exception to chain cause
      //
      super(message, cause);
   }


   /**
    * Backed by a Hashtable, so a null key throws NullPointerException and keys come back in no
    * fixed order.
    */
   private Properties attributableProperties = new Properties();


   @Override
   public String getProperty(String key)
   {
      // Returns null for a key that was never added.
      return attributableProperties.getProperty(key);
   }


   @Override
   public Iterator getProperties()
   {
      return attributableProperties.keySet().iterator();
   }


   // A null value is stored as an empty string
   public void addProperty(String key, String value)
   {
      // The empty-string substitution is needed because Properties rejects null values.
      attributableProperties.put(key,value != null ? value : "");
   }

}
