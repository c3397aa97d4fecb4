package com.lorrovia.ios.common.format;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Container for rendered action result.
 */
public class SimpleActionResult implements Renderable
{
   static public final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/format/Attic/SimpleActionResult.java,v 1.1.4.1 2006/12/19 18:29:52 jdoe Exp $";

   private static final Log log = LogFactory.getLog(SimpleActionResult.class);

   private String m_actionName;
   private Renderable m_resultNode;

   /**
    * Constructor
    * 
    * @param actionName
    */
   public SimpleActionResult(String actionName)
   {
      m_actionName = actionName;
   }

   /**
    * Constructor
    * 
    * @param actionName
    * @param resultNode
    */
   public SimpleActionResult(String actionName, Renderable resultNode)
   {
      m_actionName = actionName;
      m_resultNode = resultNode;
   }

   /**
    * Set result node
    * 
    * @param resultNode
    */
   public void setResultNode(Renderable resultNode)
   {
      m_resultNode = resultNode;
   }

   /**
    * Render this action result as a string.
    * 
    * @return rendered ActionResult, includes the contained result node. If an
    *         exception is thrown while rendering the result node, it will be
    *         reported as an ACTION sub-node.
    */
   @Override
   public String render()
   {
      StringBuffer buffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n");
      // This class writes the attribute as actionname in lower case, while ActionResult writes
      // actionName.
      buffer.append("<ACTION actionname=\"").append(m_actionName).append("\" >\n");

      try
      {
         // The separate buffer keeps a partial rendering out of the output when the result node
         // fails.
         StringBuffer tryBuffer = new StringBuffer();
         // A null result node throws NullPointerException here, and the catch below turns it into
         // an ERROR fragment inside ACTION.
         tryBuffer.append(m_resultNode.render());

         buffer.append(tryBuffer.toString());
      } catch (RuntimeException e)
      {
         ActionRenderException re = new ActionRenderException("SimpleActionResult:render: error while rendering action",
               e);
         log.error(ExceptionLogFormatter.format(re));
         buffer.append(ErrorFormatter.format(re));
      }

      buffer.append("</ACTION>\n");

      return buffer.toString();
   }
}
