package com.lorrovia.ios.common.format;

import com.lorrovia.ios.common.impl.XMLGenerationException;

import java.io.IOException;
import java.io.Writer;

import org.apache.xml.serialize.OutputFormat;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * A high level utility to simplify construction of SAX2 compliant XMLSerialzer
 * 
 */
public class XMLSerializer
{
   static public final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/format/Attic/XMLSerializer.java,v 1.1.2.6 2008/05/19 18:28:25 mlee Exp $";

   // Default length of an indentation (in spaces).
   private static final int DEFAULT_INDENT = 4;

   // Default line wrap length
   private static final int DEFAULT_LINE_WIDTH = 0;

   // The character encoding to use.
   private static final String ISO_8859_1 = "ISO-8859-1";

   // indicates that no
   // namespace is used
   private static final String URI = "";

   // indicates that no
   // localName is used
   private static final String LOCAL_NAME = "";

   // The destination Writer
   protected Writer m_destination;

   // encoding to use
   protected String m_encoding = ISO_8859_1;

   // namespace uri to use
   protected String m_uri = URI;

   // localname to use
   protected String m_localName = LOCAL_NAME;

   // indent width in spaces
   protected Integer m_indentLen = DEFAULT_INDENT;

   // lines wrap at this many characters
   protected Integer m_lineWidth = DEFAULT_LINE_WIDTH;

   /**
    * Content handler view of m_apacheSerializer. Element and text calls go through it, while CDATA
    * markers go to the serializer directly.
    */
   protected ContentHandler m_handler;

   protected org.apache.xml.serialize.XMLSerializer m_apacheSerializer;

   /**
    * Constructor Uses the default indent length, encoding and wrap length
    * 
    * @param destination writer where serialization will be written to
    * @throws XMLGenerationException
    */
   public XMLSerializer(Writer destination) throws XMLGenerationException
   {
      // Already have supplied default values so just write destination
      m_destination = destination;
      // Fields must hold their final values before this call, because the output format is built
      // from them. Changing them afterwards has no effect on output.
      initalizeHandler();
   }

   /**
    * Constructor used to overide default indent length and encoding.
    * 
    * @param destination writer where serialization will be written to
    * @param indentLen number of spaces to indent new elements.
    * @param encoding The output style and encoding value specified on the XML
    *           declaration tag.
    */
   public XMLSerializer(Writer destination, int indentLen, String encoding) throws XMLGenerationException
   {
      m_indentLen = indentLen;
      // A null encoding falls back to ISO-8859-1 when the handler is built.
      m_encoding = encoding;
      m_destination = destination;
      // defaults to zero, which means its ignored
      // only exposed for completeness
      m_lineWidth = DEFAULT_LINE_WIDTH;
      initalizeHandler();
   }

   /**
    * Write characters.
    * 
    * @param characterString the characters to be written.
    */
   public void characters(String characterString) throws XMLGenerationException
   {
      try
      {
         // A null string throws NullPointerException, which is not wrapped.
         m_handler.characters(characterString.toCharArray(), 0, characterString.length());
      } catch (SAXException e)
      {
         throw new XMLGenerationException("Exception occurred while writing characters: " + characterString, e);
      }
   }

   /**
    * Write the end CDATA tag.
    */
   public void endCDATA()
   {
      // Must follow startCDATA, and characters written between the two go into the CDATA section.
      m_apacheSerializer.endCDATA();
   }

   /**
    * Close the document.
    */
   public void endDocument() throws XMLGenerationException
   {
      try
      {
         m_handler.endDocument();
      } catch (SAXException e)
      {
         throw new XMLGenerationException("Exception occurred while starting document", e);
      }
   }

   /**
    * Close a elementName element.
    * 
    * @param qualifiedName the element name.
    */
   public void endElement(String qualifiedName) throws XMLGenerationException
   {
      try
      {
         m_handler.endElement(m_uri, m_localName, qualifiedName);
      } catch (SAXException e)
      {
         throw new XMLGenerationException("Exception occurred while ending element " + qualifiedName, e);
      }
   }

   /**
    * Write the start CDATA tag.
    */
   public void startCDATA()
   {
      // Goes to the Apache serializer directly, because CDATA markers are not part of
      // ContentHandler.
      m_apacheSerializer.startCDATA();
   }

   /**
    * Write the XML declaration tag.
    */
   public void startDocument() throws XMLGenerationException
   {
      try
      {
         // Must be the first call, since it writes the XML declaration with the configured
         // encoding.
         m_handler.startDocument();
      } catch (SAXException e)
      {
         throw new XMLGenerationException("Exception occurred while starting document", e);
      }
   }

   /**
    * Open a elementName element.
    * 
    * @param qualifiedName the element name.
    */
   public void startElement(String qualifiedName) throws XMLGenerationException
   {
      // An empty attribute list is passed instead of null.
      startElement(qualifiedName, new AttributesImpl());
   }

   /**
    * Open a elementName element and write the given attributes. The accepted
    * form of attribute list is SAX Attributes.
    * 
    * @param qualifiedName the element name.
    * @param atts the attributes of the element.
    */
   public void startElement(String qualifiedName, Attributes atts) throws XMLGenerationException
   {

      try
      {
         // Elements carry only their qualified name, with empty strings for namespace URI and
         // local name.
         m_handler.startElement(m_uri, m_localName, qualifiedName, atts);
      } catch (SAXException e)
      {
         throw new XMLGenerationException("Exception occurred while starting element " + qualifiedName, e);
      }
   }

   /**
    * Initialize content handler with output format options.
    */
   private void initalizeHandler() throws XMLGenerationException
   {
      // Construct output format used by apache
      OutputFormat format = new OutputFormat("XML", (m_encoding == null) ? ISO_8859_1 : m_encoding, true);
      // The third OutputFormat argument turns indentation on, so each nesting level indents by
      // m_indentLen spaces, 4 by default.
      format.setIndent(m_indentLen);
      // A width of 0 turns off line wrapping.
      format.setLineWidth(m_lineWidth);

      m_apacheSerializer = new org.apache.xml.serialize.XMLSerializer(m_destination, format);
      try
      {
         // asContentHandler declares IOException, which is wrapped so that constructors throw only
         // XMLGenerationException.
         m_handler = m_apacheSerializer.asContentHandler();
      } catch (IOException ioe)
      {
         throw new XMLGenerationException("Error occurred while creating handler.", ioe);
      }
   }
}
