/*
 * Unchecked exception that stores one value under the property name given by
 * StdParm.PrinterGroup.id, passing the message and any cause up first.
 */
package com.lorrovia.ios.common.impl;

import com.lorrovia.ios.util.StdParm;

/**
 * Error to throw if Printer Group detail is not correct.
 */
public class PrinterGroupDetailInvalidException extends AttributableRuntimeException
{
   public PrinterGroupDetailInvalidException (String _value, String _message)
   {
      super(_message);
      addProperty(key, _value);
   }


   public PrinterGroupDetailInvalidException (String _value, String _message, Throwable _cause)
   {
      super(_message, _cause);
      addProperty(key, _value);
   }

   /**
    * Read from StdParm once, when the class initializes, so every instance uses the same property
    * name.
    */
   private static final String key = StdParm.PrinterGroup.id;

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/PrinterGroupDetailInvalidException.java,v 1.1.4.1 2007/10/22 15:46:06 benb Exp $";
}
