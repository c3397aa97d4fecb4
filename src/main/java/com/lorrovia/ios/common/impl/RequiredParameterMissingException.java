/*
 * Unchecked exception that records one caller-supplied value under the property name "Parameter",
 * passing the message and an optional cause up.
 */
package com.lorrovia.ios.common.impl;

public class RequiredParameterMissingException extends AttributableRuntimeException
{
   public RequiredParameterMissingException (String value, String message)
   {
      super(message);
      // Stored via the base addProperty, so a null value reads back as "" from
      // getProperty("Parameter").
      addProperty(key,value);
   }


   public RequiredParameterMissingException (String value, String message,
                                             Throwable cause)
   {
      super(message,cause);
      addProperty(key,value);
   }


   private static final String key = "Parameter";

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/RequiredParameterMissingException.java,v 1.1.4.1 2006/12/19 18:29:52 keno Exp $";
}
