package com.lorrovia.ios.common.impl;

import com.lorrovia.ios.common.Attributable;

import java.util.Iterator;
import java.util.Properties;

/**
 * Base class for java.lang.RuntimeException implementations that can
 * carry a set of name/value attributes as "extra" information
 * in addition to the message.
 */
public abstract class AttributableRuntimeException
      extends RuntimeException
      implements Attributable
{
   public AttributableRuntimeException (String message)
   {
      //
      // Delegate message to base exception
      //
      super(message);
   }

   public AttributableRuntimeException (String message, Throwable cause)
   {
      //
      // Delegate parameters to base exception to chain cause
      //
      super(message, cause);
   }


   /**
    * The field initializer runs before any subclass constructor body, so subclasses can call
    * addProperty there. Being Hashtable-backed, a null key throws and key order is not fixed.
    */
   private Properties attributableProperties = new Properties();



   @Override
   public String getProperty(String key)
   {
      return attributableProperties.getProperty(key);
   }


   @Override
   public
   Iterator getProperties()
   {
      // Keys only; values are read back through getProperty.
      return attributableProperties.keySet().iterator();
   }


   // A null value is stored as an empty string
   public void addProperty(String key, String value)
   {
      // Properties rejects null values, hence the empty string. Adding an existing key replaces
      // its value.
      attributableProperties.put(key,value != null ? value : "");
   }
}
