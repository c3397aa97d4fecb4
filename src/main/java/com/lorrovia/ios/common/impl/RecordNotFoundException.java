/*
 * Unchecked exception that records one value under "TableName", after handing the message and any
 * cause to the base class.
 */
package com.lorrovia.ios.common.impl;

public class RecordNotFoundException extends AttributableRuntimeException
{
   public RecordNotFoundException (String value, String message)
   {
      super(message);
      addProperty(key,value);
   }


   public RecordNotFoundException (String value, String message, Throwable cause)
   {
      super(message,cause);
      addProperty(key,value);
   }



   /**
    * Shared with RecordNotDeletedException and StaleDataException; renaming it here alone splits
    * code that reads all three alike.
    */
   private static final String key =  "TableName" ;

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/RecordNotFoundException.java,v 1.1.4.1 2006/12/19 18:29:52 keno Exp $";
}
