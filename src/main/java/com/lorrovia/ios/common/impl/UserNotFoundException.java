/*
 * Unchecked exception whose constructors each store one property whose name and value the caller
 * chooses; none builds it without a property.
 */
package com.lorrovia.ios.common.impl;

public class UserNotFoundException extends AttributableRuntimeException
{
   public UserNotFoundException (String _key, String _value, String _message)
   {
      super(_message);
      addProperty(_key,_value);
   }


   public UserNotFoundException (String _key, String _value, String _message,
                                 Throwable _cause)
   {
      super(_message,_cause);
      addProperty(_key,_value);
   }

}
