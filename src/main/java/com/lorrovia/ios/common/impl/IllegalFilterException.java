/*
 * Unchecked exception that stores the given filter text under the property name StdParm.Filter.id,
 * with or without a chained cause.
 */
package com.lorrovia.ios.common.impl;

import com.lorrovia.ios.util.StdParm;

public class IllegalFilterException extends AttributableRuntimeException
{
   public IllegalFilterException (String filter, String message)
   {
      super(message);
      addProperty(StdParm.Filter.id, filter);
   }

   public IllegalFilterException (String filter, String message, Throwable cause)
   {
      super(message,cause);
      addProperty(StdParm.Filter.id,filter);
   }
}
