package com.lorrovia.ios.common.impl;

public class XMLParserException extends AttributableRuntimeException
{
   /**
    * Two-string forms store the value under "xmlNode"; three-string forms let the caller choose
    * the key.
    */
   public XMLParserException (String _value, String _message)
   {
      super(_message);
      addProperty(key,_value);
   }


   public XMLParserException (String _value, String _message, Throwable _cause)
   {
      super(_message,_cause);
      addProperty(key,_value);
   }


   public XMLParserException (String _key, String _value, String _message)
   {
      super(_message);
      addProperty(_key,_value);
   }


   public XMLParserException (String _key, String _value, String _message,
                              Throwable _cause)
   {
      super(_message,_cause);
      addProperty(_key,_value);
   }

   /**
     * Constructor for XMLParserException with only a message and a cause.
     *
     * @param message is the detail message
     * @param cause is the throwable that caused this exception
     */
    public XMLParserException(String message, Throwable cause) {
        // No property is added here. Passing a literal null as the second argument is ambiguous at
        // compile time between this and the (String, String) form.
        super(message, cause);
}

   /**
    * Public so handlers can read the node back with getProperty(XMLParserException.key).
    */
   public static final String key      = "xmlNode";
   public static final String WhatStr  = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/XMLParserException.java,v 1.1.4.1.2.2 2008/02/19 14:08:32 benb Exp $";


}
