/*
 * Unchecked exception that passes the message, and optionally a cause, to the base class, then
 * stores one value under the property name "CGI".
 */
package com.lorrovia.ios.common.impl;

public class CGIInfrastructureException extends AttributableRuntimeException
{
   public CGIInfrastructureException (String value, String message)
   {
      super(message);
      addProperty(key,value);
   }


   public CGIInfrastructureException (String value, String message, Throwable cause)
   {
      super(message,cause);
      addProperty(key,value);
   }


   /**
    * CGIResponseException uses this same name, so only the exception type tells the two apart.
    */
   private static final String key = "CGI";

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/CGIInfrastructureException.java,v 1.1.4.1 2006/12/19 18:29:52 keno Exp $";
}
