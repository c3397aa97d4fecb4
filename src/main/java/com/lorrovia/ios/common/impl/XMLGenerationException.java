package com.lorrovia.ios.common.impl;

/**
 * Checked and without properties, unlike most exceptions here. The fixed serialVersionUID keeps
 * serialized forms compatible across recompiles.
 */
public class XMLGenerationException extends Exception
{

   private static final long serialVersionUID = 1L;

   /**
    * Constructs with the specified detail message.
    *
    * @param msg the detail message
    */
   public XMLGenerationException (String msg)
   {
      super(msg);
   }

   /**
    * Constructs with the specified detail message and cause.
    *
    * @param msg the detail message
    * @param cause of the error
    */
   public XMLGenerationException (String msg, Throwable cause)
   {
      super(msg,cause);
   }

}
