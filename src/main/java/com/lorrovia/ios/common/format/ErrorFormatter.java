/*
 * Turns an exception into an ERROR XML fragment: the class name as the key attribute, the message
 * and stack trace in CDATA sections, and one ATTR element per property when the exception is
 * Attributable. The action result renderers append this fragment where their normal output would
 * go.
 */
package com.lorrovia.ios.common.format;

import com.lorrovia.ios.common.Attributable;
import com.lorrovia.ios.common.XmlUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;

/**
 * Utility for formattting an exception as XML.
 */
public class ErrorFormatter
{
   /**
    * @param _exception
    * @return error as an xml fragment.
    */
   static public String format(Exception _exception)
   {
      String exceptionKey = _exception.getClass().getName();
      String message = _exception.getMessage();
      StringBuffer buffer = new StringBuffer();
      StringWriter writer = new StringWriter();
      String details = null;

      // The stack trace is printed into a string so it can fill the DETAILS section.
      _exception.printStackTrace(new PrintWriter(writer));
      details = writer.toString();

      // The message is not escaped; a null message is written as the text null.
      buffer.append("<ERROR key=\"").append(exceptionKey).append("\">\n").append("<MSG><![CDATA[").append(message)
            .append("]]></MSG>\n");

      if (_exception instanceof Attributable)
      {
         Attributable a = (Attributable) _exception;

         Iterator it = a.getProperties();
         while (it.hasNext())
         {
            String attr = (String) it.next();
            buffer.append("<ATTR ").append(attr);
            buffer.append("=");
            //preempt possible null attribute values
            String val = a.getProperty(attr);
            if (val == null)
            {
               val = "";
            }
            // Only the value is escaped; the property name is written as is.
            buffer.append("\"").append(XmlUtil.getEscapedXmlString(val)).append("\"/>\n");
         }
      }

      buffer.append("<DETAILS><![CDATA[").append(details).append("]]></DETAILS>\n").append("</ERROR>\n");

      return buffer.toString();
   }
}
