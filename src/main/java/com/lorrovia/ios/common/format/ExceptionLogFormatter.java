package com.lorrovia.ios.common.format;

import com.lorrovia.ios.common.Attributable;

import java.util.Iterator;

/**
 * For logging exceptions.
 */
public class ExceptionLogFormatter
{
   /**
    * Format an exception into a short string for logging
    * 
    * @param e
    * @return formatted exception
    */
   public static String format(Exception e)
   {
      StringBuffer buffer = new StringBuffer();

      buffer.append(e.getClass().getName()).append("\n");
      buffer.append(e.getMessage()).append("\n");

      if (e instanceof Attributable)
      {
         Attributable a = (Attributable) e;
         Iterator it = a.getProperties();
         while (it.hasNext())
         {
            String key = (String) it.next();
            String value = a.getProperty(key);
            // Properties follow the message on one line with no separator but the leading two
            // spaces, e.g. "  a:1  b:2". A null value prints as null.
            buffer.append("  ").append(key).append(":").append(value);
         }
      }

      return buffer.toString();
   }
}
