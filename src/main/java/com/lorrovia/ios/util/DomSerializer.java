/*
 * Writes a DOM Document as XML text to a Writer by recursive descent from the document node. It
 * emits an ISO-8859-1 declaration and a blank line, then elements with their attributes, text and
 * CDATA sections, adding no line breaks between elements. Comments, processing instructions and
 * doctype nodes produce no output.
 */
package com.lorrovia.ios.util;

import com.lorrovia.util.eli.EliXML;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DomSerializer traverses an XML Document and outputs the document to the specified Writer
 */
public class DomSerializer {

	public static final String WhatStr =
	    "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/util/Attic/DomSerializer.java,v 1.1.8.1 2006/12/19 18:30:57 rlee Exp $;";

	private String m_indent = "  ";
	private String m_separator = "\n";

	/**
	 * Constructor
	 */
	public DomSerializer() {

	}

	/**
	 * Flushes but does not close the writer, which stays with the caller. The declaration names
	 * ISO-8859-1 whatever the writer's own encoding is.
	 */
	public void serialize(Document _doc, Writer _writer) throws IOException {

		serializeNode(_doc, _writer, "");
		_writer.flush();
	}

	private void serializeNode(Node _node, Writer _writer, String _level) throws IOException {

		String name;
		Node current;

		switch (_node.getNodeType()) {

			 case Node.DOCUMENT_NODE:
			 	_writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>");
			 	_writer.write(m_separator);
			 	_writer.write(m_separator);

			 	NodeList nodes = _node.getChildNodes();

			 	if (nodes != null) {
			 		for (int i = 0; i < nodes.getLength(); i++) {
			 			serializeNode(nodes.item(i), _writer, "");
			 		}
			 	}
			 	break;

			 case Node.ELEMENT_NODE:

			 	name = _node.getNodeName();

			 	NamedNodeMap attributes = _node.getAttributes();
			 	_writer.write("<" + name);

			 	for (int i = 0; i < attributes.getLength(); i++) {

			 		current = attributes.item(i);
			 		// Attribute values pass through EliXML.getXmlSafeString before quoting; names
			 		// are written as the DOM gives them.
			 		_writer.write(" " + current.getNodeName()+"=\"" + EliXML.getXmlSafeString(current.getNodeValue()) +"\"");
			 	}

			 	// An element with no children is closed inline, as in <br/>; otherwise its
			 	// children are written between start and end tags.
			 	if (!_node.hasChildNodes()) {
			 		_writer.write("/>");
			 		} else {
			 		NodeList kids = _node.getChildNodes();
			 		_writer.write(">");

			 		if (kids != null) {
			 			for (int i = 0; i < kids.getLength(); i++) {
			 				serializeNode(kids.item(i), _writer, _level + m_indent);
			 			}
			 		}

			 		_writer.write("</" + name + ">");
			 	}
			 	break;

			 case Node.CDATA_SECTION_NODE:

			 	// CDATA content is written raw, without the EliXML treatment given to text nodes.
			 	_writer.write("<![CDATA[" + _node.getNodeValue() + "]]>");
			 	break;

			 case Node.TEXT_NODE:

			 	_writer.write(EliXML.getXmlSafeString(_node.getNodeValue()));
			 	break;

		}
	}
}
