package com.lorrovia.ios.common.format;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Container for a rendered action result made of a list of nodes.
 */
public class ActionResult implements Renderable
{
   static public final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/format/Attic/ActionResult.java,v 1.1.4.1 2006/12/19 18:29:52 jdoe Exp $";

   private static final Log log = LogFactory.getLog(ActionResult.class);

   private String m_actionName;
   private List m_nodeList;

   /**
    * Constructor
    * 
    * @param actionName
    */
   public ActionResult(String actionName)
   {
      m_actionName = actionName;
   }

   /**
    * Constructor
    * 
    * @param actionName
    * @param nodeList list of Renderable
    */
   public ActionResult(String actionName, List nodeList)
   {
      m_actionName = actionName;
      m_nodeList = nodeList;
   }

   /**
    * Set node list.
    * 
    * @param nodeList list of Renderable
    */
   public void setNodeList(List nodeList)
   {
      m_nodeList = nodeList;
   }

   /**
    * Render this action result as a string.
    * 
    * @return rendered ActionResult, includes the entire contained node list. If
    *         an exception is thrown while rendering the node list, it will be
    *         reported as an ACTION sub-node.
    */
   @Override
   public String render()
   {
      StringBuffer buffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n");
      buffer.append("<ACTION actionName=\"").append(m_actionName).append("\" >\n");

      // A node list must be set before rendering. The iterator is taken outside the try, so a null
      // list escapes render as a NullPointerException rather than becoming an ERROR fragment.
      Iterator it = m_nodeList.iterator();
      try
      {
         // Nodes render into a separate buffer, so a failure partway through adds no partial node
         // output, only the ERROR fragment.
         StringBuffer tryBuffer = new StringBuffer();
         while (it.hasNext())
         {
            Renderable node = (Renderable) it.next();
            tryBuffer.append(node.render());
         }
         buffer.append(tryBuffer.toString());
      } catch (RuntimeException e)
      {
         // Wrapping makes ActionRenderException the ERROR key, while the original failure stays
         // visible in the stack trace details.
         ActionRenderException re = new ActionRenderException("ActionResult:render: error while rendering action", e);
         log.error(ExceptionLogFormatter.format(re));
         buffer.append(ErrorFormatter.format(re));
      }
      buffer.append("</ACTION>\n");

      return buffer.toString();
   }
}
