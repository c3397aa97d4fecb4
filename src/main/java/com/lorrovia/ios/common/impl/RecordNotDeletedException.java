/*
 * Unchecked exception that records the given value under the property name "TableName", passing
 * the message and optional cause up first.
 */
package com.lorrovia.ios.common.impl;

public class RecordNotDeletedException extends AttributableRuntimeException
{
   public RecordNotDeletedException (String value, String message)
   {
      super(message);
      addProperty(key,value);
   }


   public RecordNotDeletedException (String value, String message, Throwable cause)
   {
      super(message,cause);
      addProperty(key,value);
   }



   /**
    * RecordNotFoundException and StaleDataException use this same name, so
    * getProperty("TableName") works across all three.
    */
   private static final String key =  "TableName" ;

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/RecordNotDeletedException.java,v 1.1.4.1 2006/12/19 18:29:52 keno Exp $";
}
