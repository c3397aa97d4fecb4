package com.lorrovia.ios.common.format;

import com.lorrovia.ios.common.XmlUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * A utility to simplify construction of result node with CDATA section.
 * 
 */
public class CDataSectionResultNode implements Renderable
{
   static public final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/format/Attic/CDataSectionResultNode.java,v 1.1.2.1 2008/12/11 08:26:07 asmith Exp $";

   private String m_characterData;
   private String m_nodeName;
   private Properties m_attributes;

   /**
    * Constructor
    * 
    * @param nodeName
    */
   public CDataSectionResultNode(String nodeName)
   {
      m_nodeName = nodeName;
      m_attributes = new Properties();
   }

   /**
    * Render this node and any children.
    * 
    * @return rendered node as a string.
    */
   @Override
   public String render()
   {
      // Output has the form <NAME k="v" >, then the CDATA block, then </NAME>, each part ending in
      // a newline.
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
            // Keys and values are cast to String, so any other type stored in the attributes
            // throws ClassCastException, which this method does not catch. Values from
            // setAttributes are written as given, and only the String addAttribute escapes them.
            buffer.append((String) attribute.getKey());
            buffer.append("=\"");
            buffer.append((String) attribute.getValue());
            buffer.append("\" ");
         }
      }

      // close the node start tag
      buffer.append(">\n");

      // append the message
      if (m_characterData != null)
      {
         buffer.append("<![CDATA[");
         buffer.append(m_characterData);
         buffer.append("]]>\n");
      } else
      {
         // Null character data still yields an empty CDATA section, so the node always has
         // content.
         buffer.append("<![CDATA[]]>\n");
      }

      // close the node
      buffer.append("</");
      buffer.append(m_nodeName);
      buffer.append(">\n");

      return buffer.toString();
   }

   /**
    * Set this node's attributes.
    * 
    * @param attributes
    */
   public void setAttributes(Properties attributes)
   {
      // The given Properties is kept by reference, not copied. Null skips attributes in render but
      // makes addAttribute throw.
      m_attributes = attributes;
   }

   /**
    * Set this node's character data. This is the data contained inside the
    * CDATA block in the node.
    * 
    * @param characterData
    */
   public void setCharacterData(String characterData)
   {
      m_characterData = characterData;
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
      // The text of an Integer is only digits and an optional sign, so it needs no escaping.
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
}
