/*
 * Unchecked exception that stores one value under the property name "FileName", passing the
 * message and optional cause to the base class.
 */
package com.lorrovia.ios.common.impl;

/**
 * Exception thrown when a file is not enabled for attachments.
 */
public class FileNotAttachEnabledException extends AttributableRuntimeException
{
   public FileNotAttachEnabledException (String value, String message)
   {
      super(message);
      // Uses the literal "FileName", the same text held in key, so changing key alone would not
      // change the stored name.
      addProperty("FileName",value);
   }


   public FileNotAttachEnabledException (String value, String message,
                                  Throwable cause)
   {
      super(message,cause);
      addProperty("FileName",value);
   }

   private static final String key = "FileName";

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/FileNotAttachEnabledException.java,v 1.1.4.1 2007/10/22 15:46:06 benb Exp $";
}
