/*
 * Unchecked exception storing one value under StdParm.Printer.id; its add, get and iterate
 * overrides all use its own LinkedHashMap, leaving the base table empty.
 */
package com.lorrovia.ios.common.impl;

import com.lorrovia.ios.util.StdParm;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Error to throw if attempting to delete a printer that is still in use.
 * Keeps its properties in insertion order.
 */
public class PrinterInUseException extends AttributableRuntimeException
{
   public PrinterInUseException (String value, String message)
   {
      super(message);
      addProperty(key,value);
   }


   public PrinterInUseException (String value, String message, Throwable cause)
   {
      super(message,cause);
      addProperty(key,value);
   }

   @Override
   public void addProperty(String _key, String _value)
   {
      // Unlike the base version, null values stay null and a null key is accepted.
      this.properties.put(_key, _value);
   }


   @Override
   public String getProperty(String _key)
   {
      return this.properties.get(_key);
   }


   @Override
   public
   Iterator getProperties()
   {
      return this.properties.keySet().iterator();
   }

   /**
    * Set up after super() returns and before the constructor body, so the constructors'
    * addProperty calls find it ready.
    */
   private Map<String, String> properties = new LinkedHashMap<>();


   private static final String key =  StdParm.Printer.id ;

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/PrinterInUseException.java,v 1.1.4.1 2007/10/22 15:46:06 benb Exp $";
}
