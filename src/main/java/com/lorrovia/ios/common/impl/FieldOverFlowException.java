/*
 * Unchecked exception that records a field name and its size as two string properties, named by
 * StdParm.FieldName.id and StdParm.FieldSize.id, with an optional cause.
 */
package com.lorrovia.ios.common.impl;

import com.lorrovia.ios.util.StdParm;

public class FieldOverFlowException extends AttributableRuntimeException
{
   public FieldOverFlowException (String fieldName, int fieldSize, String message)
   {
      super(message);
      this.addProperty(key1,fieldName);
      // The int size is stored as its decimal text, so 30 becomes "30" and -1 becomes "-1".
      this.addProperty(key2,Integer.toString(fieldSize));
   }


   public FieldOverFlowException (String fieldName, int fieldSize,
                                  String message, Throwable cause)
   {
      super(message,cause);
      this.addProperty(key1,fieldName);
      this.addProperty(key2,Integer.toString(fieldSize));
   }


   private final static String key1 = StdParm.FieldName.id;
   private final static String key2 = StdParm.FieldSize.id;

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/FieldOverFlowException.java,v 1.1.4.1 2006/12/19 18:29:52 keno Exp $";
}
