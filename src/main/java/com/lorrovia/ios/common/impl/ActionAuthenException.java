/*
 * Wraps an LSFSecurityAuthenException as an unchecked, attributable exception, chaining it as the
 * cause and copying its message category and message into properties.
 */
package com.lorrovia.ios.common.impl;

import com.lorrovia.lawsec.authen.LSFSecurityAuthenException;

public class ActionAuthenException extends com.lorrovia.ios.common.impl.AttributableRuntimeException
{
   public ActionAuthenException (LSFSecurityAuthenException sae, String message)
   {
      super(message,sae);
      addProperty("category",sae.getMessageCategory());
      addProperty("message",sae.getMessage());
   }
}
