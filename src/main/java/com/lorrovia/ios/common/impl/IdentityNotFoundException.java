/*
 * Checked exception, so callers must catch or declare it; the message-only constructors add no
 * properties, while the key/value ones store exactly one caller-named property.
 */
package com.lorrovia.ios.common.impl;

public class IdentityNotFoundException extends AttributableException
{
   public IdentityNotFoundException (String message)
   {
      super(message);
   }


   public IdentityNotFoundException (String message, Throwable cause)
   {
      super(message,cause);
   }


   public IdentityNotFoundException (String key, String value, String message)
   {
      super(message);
      // The key goes into a java.util.Properties table, which rejects a null key with a
      // NullPointerException.
      addProperty(key,value);
   }


   public IdentityNotFoundException (String key, String value, String message,
                                     Throwable cause)
   {
      super(message,cause);
      addProperty(key,value);
   }

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/IdentityNotFoundException.java,v 1.1.2.1 2007/02/12 16:46:07 benb Exp $";
}
