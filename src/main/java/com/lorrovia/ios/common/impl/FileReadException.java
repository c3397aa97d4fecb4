/*
 * Unchecked exception that stores one value under the property name "FileName", with the message
 * and an optional chained cause.
 */
package com.lorrovia.ios.common.impl;

public class FileReadException extends AttributableRuntimeException
{
   public FileReadException (String value, String message)
   {
      super(message);
      // Same property name as the other file exceptions here, so one getProperty("FileName") call
      // reads any of them.
      addProperty("FileName",value);
   }


   public FileReadException (String value, String message,
                                  Throwable cause)
   {
      super(message,cause);
      addProperty("FileName",value);
   }

   private static final String key = "FileName";

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/FileReadException.java,v 1.1.4.1 2006/12/19 18:29:52 keno Exp $";
}
