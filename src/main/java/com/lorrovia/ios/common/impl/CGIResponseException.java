/*
 * Unchecked exception that stores one value under the property name "CGI", passing the message and
 * any cause to the base class first.
 */
package com.lorrovia.ios.common.impl;

public class CGIResponseException extends AttributableRuntimeException
{
   public CGIResponseException (String value, String message)
   {
      super(message);
      // Passing null here makes getProperty("CGI") return "", not null.
      addProperty(key,value);
   }


   public CGIResponseException (String value, String message, Throwable cause)
   {
      super(message,cause);
      addProperty(key,value);
   }


   private static final String key = "CGI";

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/CGIResponseException.java,v 1.1.4.1 2006/12/19 18:29:52 keno Exp $";
}
