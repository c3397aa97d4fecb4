/*
 * Echoes a SAX event stream to a file as indented XML, writing for each element only the
 * attributes the supplied validator returns. startDocument writes the XML declaration,
 * startElement and endElement write the open and close tags at the current depth, and endDocument
 * closes the file, so the events must arrive in document order. Every write goes through
 * outputText, which encodes the text as ISO-8859-1 and flushes at once.
 */
package com.lorrovia.ios.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EchoHandler
	extends ValidatingHandler
{

    // Public Constants
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/Attic/EchoHandler.java,v 1.1.2.1 2007/10/31 21:04:13 devuser Exp $";

// Private Attributes
	private AttributeValidator	m_validator;
	/**
	 * Opened in the constructor and set to null once endDocument or a failed write has closed it.
	 */
	private FileOutputStream	m_outputFile;
	private String				m_filePath;
	/**
	 * Raised after each start tag and lowered before each end tag, so each close tag lines up with
	 * its open tag.
	 */
	private int					m_indentLevel = 0;
	private static final String	m_indentStr   = "    ";
    private static final String NEWLINE = System.getProperty("line.separator");

// Constructors

	public EchoHandler(AttributeValidator validator, File outputFile, boolean failOnError)
		throws FileNotFoundException
	{
		super(failOnError);
		m_validator		= validator;
		m_filePath		= outputFile.getAbsolutePath();
		m_outputFile	= new FileOutputStream(outputFile);
	}

// Methods

	public void startDocument()
		throws SAXException
	{
		outputText("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
	}

	public void startElement(String uri,
	                         String localName,
	                         String qualifiedName,
	                         Attributes attributes)
		throws SAXException
	{
		// Each start tag begins on a new line, indented four spaces for each open ancestor; at
		// depth 2 the prefix is eight spaces.
		outputText(NEWLINE + getIndent() + "<" + qualifiedName);
		Attributes validAttrs = m_validator.getValidatedAttributes(qualifiedName, attributes);
		// When the validator returns null, the tag is written with no attributes.
		if (validAttrs != null)
		{
			for (int i=0; i<validAttrs.getLength(); i++)
			{
				outputText(" " + validAttrs.getQName(i) + "=\"" + escapeAttr(validAttrs.getValue(i)) + "\"");
			}
		}
		outputText(">");
		m_indentLevel++;
	}

	public void endElement(String uri,
	                       String localName,
	                       String qualifiedName)
		throws SAXException
	{
		m_indentLevel--;
		outputText(NEWLINE + getIndent() + "</" + qualifiedName + ">");
	}

	public void endDocument()
		throws SAXException
	{
		try
		{
			m_outputFile.close();
			m_outputFile = null;
		}
		catch (IOException ioe)
		{
			throw(new SAXException("endDocument: Unable to close file " + m_filePath, ioe));
		}
	}

// Protected Methods

	protected void outputText(String text)
		throws SAXException
	{
		try
		{
			// ISO-8859-1 matches the encoding in the written declaration; String.getBytes replaces
			// characters outside that charset with a substitute byte.
			m_outputFile.write(text.getBytes("ISO-8859-1"));
			m_outputFile.flush();
		}
		catch (IOException ioe)
		{
			// The file is closed on a write failure so the handle is released before the
			// SAXException stops the parse.
			try
			{
				m_outputFile.close();
				m_outputFile = null;
			}
			catch (IOException ioe2)
			{
				// ignore
			}
			throw(new SAXException("outputText: I/O exception occurred while writing to file " + m_filePath, ioe));
		}
	}

	/**
	 * Escapes &, < and the double quote because values are written inside double quotes; a&"b
	 * becomes a&amp;&quot;b.
	 */
	private static String escapeAttr(String value)
	{
		StringBuffer escaped = new StringBuffer();
		for (int i=0; i<value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '&')
				escaped.append("&amp;");
			else if (c == '<')
				escaped.append("&lt;");
			else if (c == '"')
				escaped.append("&quot;");
			else
				escaped.append(c);
		}
		return(escaped.toString());
	}

	protected String getIndent()
	{
		StringBuffer indent = new StringBuffer();
		for (int i=0; i<m_indentLevel; i++)
		{
			indent.append(m_indentStr);
		}
		return(indent.toString());
	}

}
