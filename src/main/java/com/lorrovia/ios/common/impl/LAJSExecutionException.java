package com.lorrovia.ios.common.impl;

/**
 * Exception class for errors that occur during the execution of an LAJS session.
 */

public class LAJSExecutionException extends AttributableRuntimeException
{
   /**
    * Constructor identifying the message, but not the cause.
    *
    * @param _message
    */
   public LAJSExecutionException (String _message)
   {
      // No properties are set, so getProperties returns an empty iterator.
      super(_message);
   }

   /**
    * Constructor identifying the message and the cause.
    *
    * @param _message
    * @param _cause
    */
   public LAJSExecutionException (String _message, Throwable _cause)
   {
      super(_message, _cause);
   }

   /**
    * Constructor identifying a property and the message, but not the cause.
    *
    * @param _key
    * @param _value
    * @param _message
    */
   public LAJSExecutionException (String _key, String _value, String _message)
   {
      // A null _key makes the Properties store throw NullPointerException, so the caller gets that
      // instead of this exception. A null _value becomes an empty string.
      super(_message);
      this.addProperty(_key, _value);
   }

   /**
    * Constructor identifying a property, the message and the cause.
    *
    * @param _key
    * @param _value
    * @param _message
    * @param _cause
    */
   public LAJSExecutionException (String _key, String _value, String _message, Throwable _cause)
   {
      // Same key rules as the three-argument form; the cause is chained as well.
      super(_message, _cause);
      this.addProperty(_key, _value);
   }

   public static final String WhatStr = "@#$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/LAJSExecutionException.java,v 1.1.4.1 2006/12/19 18:29:52 keno Exp $";
}
