package com.lorrovia.ios.common.impl;

/**
 * Identifies a combination of parameter name and value that is
 * outside of the acceptable range.
 */

public class IllegalValueException extends AttributableRuntimeException
{
   /**
    * Represents a Semantic error with the contents of a specific Field, Column, or Item
    *
    * @param parameter
    * @param value
    * @param message
    */
   public IllegalValueException (String parameter, String value, String message)
   {
      super(message);
      // Both parameter and value are always present as properties. A null value is stored as an
      // empty string, so absent and empty look the same.
      addProperty("parameter", parameter);
      addProperty("value", value);
   }
   /**
    * @see           IllegalValueException(String,String,String)
    */

   public IllegalValueException (String parameter, String value,
                                 String message, Throwable cause)
   {
      super(message, cause);
      addProperty("parameter", parameter);
      addProperty("value", value);
   }

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/IllegalValueException.java,v 1.1.4.1 2006/12/19 18:29:52 keno Exp $";
}
