/*
 * Unchecked exception that hands the message and optional cause to the base class and stores one
 * value under "FileName".
 */
package com.lorrovia.ios.common.impl;

public class FileNotDeletedException extends AttributableRuntimeException
{
   public FileNotDeletedException (String value, String message)
   {
      super(message);
      // The literal matches key; both must change together to rename the property, and a null
      // value ends up as "".
      addProperty("FileName",value);
   }


   public FileNotDeletedException (String value, String message,
                                  Throwable cause)
   {
      super(message,cause);
      addProperty("FileName",value);
   }

   private static final String key = "FileName";

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/FileNotDeletedException.java,v 1.1.4.1 2006/12/19 18:29:52 keno Exp $";
}
