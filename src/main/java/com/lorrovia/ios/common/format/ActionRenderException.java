/*
 * Checked exception the renderers use to wrap a runtime failure caught while rendering output.
 */
package com.lorrovia.ios.common.format;

public class ActionRenderException extends Exception
{
   /**
    * Constructor
    * 
    * @param message
    * @param cause
    */
   public ActionRenderException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
