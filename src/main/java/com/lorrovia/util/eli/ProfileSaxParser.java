/*
 * Rebuilds the parsed XML as markup text while collecting BOOKMARK attribute values into a
 * pipe-delimited string. The parser's callbacks write into one shared buffer: startElement writes
 * an opening tag with escaped attribute values, characters writes escaped text, and endElement
 * writes the closing tag. endDocument trims the bookmark list and adds a line separator, after
 * which getBookmarks and getFileString return the results.
 */
package com.lorrovia.util.eli;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProfileSaxParser extends DefaultHandler {

    /**
     * What string that identifies this version of the code.
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/Attic/ProfileSaxParser.java,v 1.2.2.1.2.1 2007/01/10 23:34:52 bkent Exp $";
    /**
     * startDocument is empty, so neither this string nor the buffer is cleared, and parsing a
     * second document with the same instance appends to the earlier results.
     */
    private String bookmarkIDs = "";
    private StringBuffer sb = new StringBuffer();
    private static final String DELIMITER = "|";

    public void startElement(String uri, String name,
        String qName, Attributes attrs) throws SAXException {
        sb.append("<" + name);
        if (attrs != null) {
            for (int i = 0; i < attrs.getLength(); i++) {
                if (name.equals("BOOKMARK")) {
                    // Every attribute value of a BOOKMARK element is added, not only an id; two
                    // BOOKMARK elements with values 3 and 7 build 3|7|.
                    bookmarkIDs += attrs.getValue(i) + DELIMITER;
                } // if:name
                sb.append(" ");
                sb.append(attrs.getQName(i) + "=" + "\"" + EliXML.getXmlSafeString(attrs.getValue(i)) + "\"");
            } // for:i
        } // if:attrs
        sb.append(">");

    } // startElement


    public void startDocument() throws SAXException {

    } // startDocument


    public void endDocument() throws SAXException {
        try {
            // remove the trailing delimiter
            if (bookmarkIDs.length() > 0) {
                // Drops the final pipe, turning 3|7| into 3|7; with no BOOKMARK attributes the
                // empty string is left as it is.
                bookmarkIDs = bookmarkIDs.substring(0, bookmarkIDs.length() - 1);
            } // if
            newLine();
        } // try
        catch (Exception e) {
            throw new SAXException("I/O error", e);
        } // catch
    } // endDocument


    public void endElement(String uri, String name, String qName)
        throws SAXException {
        sb.append("</" + name + ">");
    } // endElement


    public void characters(char buf[], int offset, int len)
        throws SAXException {
        sb.append(EliXML.getXmlSafeString(new String(buf, offset, len)));
    } // characters


    private void newLine() throws SAXException {
        try {
            sb.append(System.getProperty("line.separator"));
        } // try
        catch (Exception e) {
            throw new SAXException("I/O error", e);
        } // catch
    } // newLine


    public String getBookmarks() {
        return bookmarkIDs;
    }


    public String getFileString() {
        return sb.toString();
    }


} // com.lorrovia.util.eli::ProfileSaxParser
