/*
 * Unchecked exception that stores the given table name under the property name "TableName", with
 * an optional chained cause.
 */
package com.lorrovia.ios.common.impl;

public class StaleDataException extends AttributableRuntimeException
{
   public StaleDataException (String _tableName, String _message)
   {
      super(_message);
      // Runs after super returns; a null _tableName is stored as "".
      addProperty(key,_tableName);
   }


   public StaleDataException (String _tableName, String _message,
                              Throwable _cause)
   {
      super(_message,_cause);
      addProperty(key,_tableName);
   }


   private static final String key = "TableName";

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/StaleDataException.java,v 1.1.4.1 2006/12/19 18:29:52 keno Exp $";
}
