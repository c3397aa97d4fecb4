/*
 * Unchecked exception with four constructors: two carry only a message and optional cause, and two
 * also store one caller-named property.
 */
package com.lorrovia.ios.common.impl;

/**
 * Exception class for LAJS communication errors.
 */
public class LAJSCommunicationException extends AttributableRuntimeException
{
   public LAJSCommunicationException (String _message)
   {
      super(_message);
   }

   public LAJSCommunicationException (String _message, Throwable _cause)
   {
      super(_message, _cause);
   }

   public LAJSCommunicationException (String _key, String _value, String _message)
   {
      super(_message);
      // A null _key makes the underlying Properties table throw NullPointerException, so that
      // escapes instead of this exception; a null _value is stored as "".
      this.addProperty(_key, _value);
   }

   public LAJSCommunicationException (String _key, String _value, String _message, Throwable _cause)
   {
      super(_message, _cause);
      this.addProperty(_key, _value);
   }

   public static final String WhatStr = "@#$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/LAJSCommunicationException.java,v 1.1.4.1 2006/12/19 18:29:52 keno Exp $";
}
