package com.lorrovia.ios.common.format;

import com.lorrovia.ios.common.XmlUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Container for rendered action result node
 */
public class SimpleActionResultNode implements Renderable
{
   static public final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/format/Attic/SimpleActionResultNode.java,v 1.1.4.1.2.3 2008/02/19 20:00:54 mlee Exp $";

   private static final Log log = LogFactory.getLog(SimpleActionResultNode.class);

   private String m_nodeName;
   private Properties m_attributes;
   private Exception m_exception;
   private String m_message;
   private List m_childNodes;
   private Renderable m_onlyChild;
   private String m_messageNodeName;
   private boolean m_includeMsgNode = true;
   private boolean m_includeStatusAttr = true;
   private String m_status;

   /**
    * Constructor
    * 
    * @param nodeName
    */
   public SimpleActionResultNode(String nodeName)
   {
      m_nodeName = nodeName;
      m_attributes = new Properties();
      m_messageNodeName = "MSG";
   }

   /**
    * Render this node and any children.
    * 
    * @return rendered node as a string.
    */
   @Override
   public String render()
   {
      // The start tag is left open after the attributes. The status attribute and the closing >
      // are added only once the body has rendered, because the status depends on whether rendering
      // fails.
      StringBuffer buffer = new StringBuffer();

      // open the node
      buffer.append("<").append(m_nodeName).append(" ");

      // append the attribute information
      if (m_attributes != null)
      {
         Iterator it = m_attributes.entrySet().iterator();
         while (it.hasNext())
         {
            Map.Entry attribute = (Map.Entry) it.next();

            // Attribute rendering is outside the try, so a non-String key or value throws
            // ClassCastException out of render.
            buffer.append((String) attribute.getKey()).append("=\"").append((String) attribute.getValue())
                  .append("\" ");
         }
      }

      try
      {
         // The body collects here and is appended only after the status attribute, which keeps the
         // start tag well formed.
         StringBuffer tryBuffer = new StringBuffer();

         // append the message or error
         if (m_exception == null)
         {
            if (m_includeMsgNode)
            {
               // The message element is written even with no message, giving an empty MSG element.
               tryBuffer.append("<").append(m_messageNodeName).append(">\n");
               if (m_message != null)
               {
                  tryBuffer.append("<![CDATA[").append(m_message).append("]]>\n");
               }
               tryBuffer.append("</").append(m_messageNodeName).append(">\n");
            }
            // process child nodes that may exist
            if (m_childNodes != null)
            {
               Iterator childNodeIterator = m_childNodes.iterator();
               while (childNodeIterator.hasNext())
               {
                  Renderable node = (Renderable) childNodeIterator.next();

                  tryBuffer.append(node.render());
               }
            } else if (m_onlyChild != null)
            {
               // The child list takes precedence, so this single child renders only when no list
               // is set.
               tryBuffer.append(m_onlyChild.render());
            }
            if (m_includeStatusAttr)
            {
               if (m_status == null)
               {
                  // Without an explicit status, a node with no exception reports pass.
                  buffer.append("status=\"pass\" >\n");
               } else
               {
                  buffer.append("status=\"").append(m_status).append("\" >\n");
               }
            } else
            {
               buffer.append(" >\n");
            }
            buffer.append(tryBuffer.toString());
         } else
         {
            // A set exception replaces the message and children with an ERROR fragment. It forces
            // status fail even if status output is turned off.
            tryBuffer.append(ErrorFormatter.format(m_exception));
            // Appended after format, so a failure inside format leaves the tag open for the catch
            // to close with status error.
            buffer.append("status=\"fail\" >\n");
            buffer.append(tryBuffer.toString());
         }
      } catch (RuntimeException e)
      {
         // Any runtime failure in the body yields status error, whatever setIncludeStatus says,
         // and the partial body in tryBuffer is dropped.
         buffer.append("status=\"error\" >\n");
         ActionRenderException re = new ActionRenderException(
               "SimpleActionResultNode:render: error while rendering action", e);
         log.error(ExceptionLogFormatter.format(re));
         buffer.append(ErrorFormatter.format(re));
      }

      // close the node
      buffer.append("</").append(m_nodeName).append(">\n");

      return buffer.toString();
   }

   /**
    * Set this node's attributes.
    * 
    * @param attributes
    */
   public void setAttributes(Properties attributes)
   {
      // Kept by reference. Null skips attributes in render but makes addAttribute throw
      // NullPointerException.
      m_attributes = attributes;
   }

   /**
    * Set a exception of an error node.
    * 
    * @param exception
    */
   public void setException(Exception exception)
   {
      m_exception = exception;
   }

   /**
    * Set this nodes message content.
    * 
    * @param message
    */
   public void setMessage(String message)
   {
      m_message = message;
   }

   /**
    * Set child nodes that appear within this node.
    * 
    * @param childNodes list of Renderable
    */
   public void setChildNodes(List childNodes)
   {
      m_childNodes = childNodes;
   }

   /**
    * Set a single child node that appears within this node, instead of setting
    * the child node list.
    * 
    * @param child
    */
   public void setOnlyChild(Renderable child)
   {
      // Ignored whenever a child node list is set.
      m_onlyChild = child;
   }

   /**
    * Set the status
    * 
    * @param status
    */
   public void setStatus(String status)
   {
      // Written as given into the status attribute, and null means pass. It has no effect when an
      // exception is set.
      m_status = status;
   }

   /**
    * Set the include message attribute
    * 
    * @param includeMessage
    */
   public void setIncludeMessage(boolean includeMessage)
   {
      m_includeMsgNode = includeMessage;
   }

   /**
    * Set the include status attribute
    * 
    * @param includeStatus
    */
   public void setIncludeStatus(boolean includeStatus)
   {
      m_includeStatusAttr = includeStatus;
   }

   /**
    * Add a single attribute
    * 
    * @param key
    * @param value
    */
   public void addAttribute(String key, String value)
   {
      // Null becomes an empty attribute value, and other values are XML-escaped before they are
      // stored.
      m_attributes.put(key, (value == null) ? "" : XmlUtil.getEscapedXmlString(value));
   }

   /**
    * Add a single attribute
    * 
    * @param key
    * @param value
    */
   public void addAttribute(String key, Integer value)
   {
      m_attributes.put(key, (value == null) ? "" : value.toString());
   }

   /**
    * Add a single attribute
    * 
    * @param key
    * @param value
    */
   public void addAttribute(String key, Boolean value)
   {
      m_attributes.put(key, (value == null) ? "" : value.toString());
   }

   /**
    * Set the node name of the message node contained in this node. The default
    * name is "MSG".
    * 
    * @param messageNodeName
    */
   public void setMessageNodeName(String messageNodeName)
   {
      m_messageNodeName = messageNodeName;
   }// setMessageNodeName
}
