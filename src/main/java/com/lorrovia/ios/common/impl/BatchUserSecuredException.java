/*
 * Unchecked exception that records one caller-supplied value under the property name "BatchUser",
 * with or without a chained cause.
 */
package com.lorrovia.ios.common.impl;

public class BatchUserSecuredException extends AttributableRuntimeException
{
   public BatchUserSecuredException (String value, String message) {
      super(message);
      // Goes through the base addProperty, so passing null leaves "" under "BatchUser".
      addProperty(key,value);
   }

   public BatchUserSecuredException (String value, String message, Throwable cause) {
      super(message,cause);
      addProperty(key,value);
   }

   private static final String key = "BatchUser" ;

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/BatchUserSecuredException.java,v 1.1.4.1 2006/12/19 18:29:52 keno Exp $";
}
