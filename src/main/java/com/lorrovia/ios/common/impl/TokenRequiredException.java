/*
 * Unchecked exception that records one caller-supplied value under the property name "Token",
 * optionally chaining a cause.
 */
package com.lorrovia.ios.common.impl;

public class TokenRequiredException extends AttributableRuntimeException
{
   public TokenRequiredException (String _value, String _message)
   {
      super(_message);
      addProperty(key,_value);
   }


   public TokenRequiredException (String _value, String _message,
                                  Throwable _cause)
   {
      super(_message,_cause);
      addProperty(key,_value);
   }


   private final static String key = "Token";
}
