/*
 * Unchecked exception that records a caller-supplied value under the property name "Component",
 * optionally chaining a cause.
 */
package com.lorrovia.ios.common.impl;

public class ComponentNotFoundException extends com.lorrovia.ios.common.impl.AttributableRuntimeException
{
   public ComponentNotFoundException (String _value, String _message)
   {
      super(_message);
      addProperty(key,_value);
   }


   public ComponentNotFoundException (String _value, String _message,
                                      Throwable _cause)
   {
      super(_message,_cause);
      addProperty(key,_value);
   }


   /**
    * Static, so it is set before any instance exists and both constructors can read it.
    */
   private static final String key = "Component";
}
