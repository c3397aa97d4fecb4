package com.lorrovia.ios.common.impl;

/**
 * Exception thrown when a file that is to be read or written does not exist.
 */
public class IOSFileNotFoundException extends AttributableRuntimeException
{
   /**
    * The value goes under "FileName", the same key as the other file exceptions; only the type
    * tells not-found apart from read or write failures.
    */
   public IOSFileNotFoundException (String value, String message)
   {
      super(message);
      addProperty("FileName",value);
   }


   public IOSFileNotFoundException (String value, String message,
                                  Throwable cause)
   {
      super(message,cause);
      addProperty("FileName",value);
   }

   private static final String key = "FileName";

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/IOSFileNotFoundException.java,v 1.1.4.1 2006/12/19 18:29:52 keno Exp $";
}
