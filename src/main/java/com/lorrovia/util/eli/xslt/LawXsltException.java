package com.lorrovia.util.eli.xslt;

/**
 * Checked exception for failures while compiling a stylesheet, creating a transformer or running a
 * transform. LawTransform keeps the underlying TransformerException as its cause.
 */
public class LawXsltException extends Exception 
{
   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/xslt/Attic/LawXsltException.java,v 1.5.2.1 2006/12/19 18:31:42 asmith Exp $";

   /**
    * Constructs a LawXsltException with no detail message.
    */
   public LawXsltException() { super(); }

   /**
    * Constructs a LawXsltException with the specified detail message.
    *
    * @param _message  the detail message.
    */
   public LawXsltException(String _message) { super (_message); }

   /**
    * Constructs a LawXsltException with the specified cause.
    *
    * @param _cause the underlying Throwable that caused this exception.
    */
   public LawXsltException(Throwable _cause) { super (_cause); }

   /**
    * Constructs a LawXsltException with the specified detail message AND cause.
    *  
    * @param _message the detail message.
    * @param _cause the underlying Throwable that caused this exception.
    */
   public LawXsltException(String _message, Throwable _cause) { super (_message, _cause); }
}
