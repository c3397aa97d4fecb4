/*
 * Unchecked exception that stores one value under the property name "FileName", with or without a
 * chained cause.
 */
package com.lorrovia.ios.common.impl;

public class FileWriteException extends AttributableRuntimeException
{
   public FileWriteException (String value, String message)
   {
      super(message);
      // The name comes from key here, so editing key changes what getProperty must be asked for.
      addProperty(key,value);
   }


   public FileWriteException (String value, String message, Throwable cause)
   {
      super(message,cause);
      addProperty(key,value);
   }

   private static final String key = "FileName";

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/FileWriteException.java,v 1.1.4.1 2007/10/22 15:46:06 benb Exp $";
}
