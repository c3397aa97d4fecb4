/*
 * Unchecked exception; the message-only constructors add no properties, and the key/value ones
 * store one property whose name the caller chooses.
 */
package com.lorrovia.ios.common.impl;

public class ResultsLimitExceededException extends AttributableRuntimeException
{
   public ResultsLimitExceededException (String message)
   {
      super(message);
   }


   public ResultsLimitExceededException (String message, Throwable cause)
   {
      super(message,cause);
   }


   public ResultsLimitExceededException (String key, String value, String message)
   {
      super(message);
      // A null key throws NullPointerException from the Properties table, so that escapes instead
      // of this exception.
      addProperty(key,value);
   }


   public ResultsLimitExceededException (String key, String value, String message,
                                         Throwable cause)
   {
      super(message,cause);
      addProperty(key,value);
   }

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/ResultsLimitExceededException.java,v 1.1.2.1 2007/02/12 16:47:02 benb Exp $";
}
