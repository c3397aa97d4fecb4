/*
 * Unchecked exception that records one caller-supplied value under the property name
 * "securableObject", with or without a chained cause.
 */
package com.lorrovia.ios.common.impl;

public class SecurityViolationException extends com.lorrovia.ios.common.impl.AttributableRuntimeException
{
   public SecurityViolationException (String value, String message)
   {
      super(message);
      // Base addProperty turns a null value into "", so getProperty("securableObject") never
      // returns null once constructed.
      addProperty(key,value);
   }


   public SecurityViolationException (String value, String message,
                                      Throwable cause)
   {
      super(message,cause);
      addProperty(key,value);
   }


   private static final String key = "securableObject";

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/SecurityViolationException.java,v 1.1.4.1 2006/12/19 18:29:52 keno Exp $";
}
