package com.lorrovia.ios.attachments;

import com.lorrovia.ios.attachments.impl.dto.AttachmentData;
import com.lorrovia.ios.attachments.impl.dto.AttachmentDataImpl;
import com.lorrovia.ios.common.impl.XMLParserException;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a single attachment from a request document. At most one ATTACHMENT
 * element is accepted, and endDocument rejects a document that never closed one.
 */
public class AttachmentHandler extends DefaultHandler 
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/Attic/AttachmentHandler.java,v 1.1.2.3 2008/09/15 15:47:26 devuser1 Exp $";

    private AttachmentDataImpl m_attachment;

    private boolean m_attachNodeProcessed = false;

    private Stack<String> m_elementStack = new Stack<String>();

    private StringBuilder m_nameBuffer = new StringBuilder();

    /**
     * Recognizes start elements and marshals them into the attachment instance
     * 
     * @param uri
     * @param localName
     * @param qualifiedName
     * @param attributes
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String,
     *      org.xml.sax.Attributes)
     */
    public void startElement(String uri, String localName, String qualifiedName, Attributes attributes)
    {
        // Every start tag is pushed here and popped in endElement, so the top of the stack is
        // always the element whose text characters() receives.
        m_elementStack.push(qualifiedName);

        if ("ATTACHMENT-NAME".equals(qualifiedName))
        {
            m_nameBuffer.setLength(0);
        }

        if ("ATTACHMENT".equals(qualifiedName))
        {
            // The flag is set only when the first ATTACHMENT closes, so a second ATTACHMENT
            // element fails here.
            if (m_attachNodeProcessed)
            {
                throw new XMLParserException(qualifiedName, "startElement(): Only one " + qualifiedName
                    + " node is allowed per request");
            }

            m_attachment = new AttachmentDataImpl(attributes);
        }
    }

    /**
     * body values for request
     * 
     * @param buf
     * @param offset
     * @param len
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    public void characters(char[] buf, int offset, int len)
    {
        String chars = new String(buf, offset, len);

        String currentElement = m_elementStack.peek();

        if ((chars != null) && (chars.trim().length() == 0) && !"ATTACHMENT-TEXT".equals(currentElement))
        {
            // just whitespace, so skip it
            return;
        }

        if ("ATTACHMENT-NAME".equals(currentElement))
        {
            // The name is accumulated across calls, as is the text below.
            m_nameBuffer.append(chars);
            m_attachment.getSpec().setName(m_nameBuffer.toString());
        }
        else if ("ATTACHMENT-TEXT".equals(currentElement))
        {
            // SAX may split one element's content into several characters() calls, so text is
            // accumulated.
            m_attachment.appendText(chars);
        }
    }

    /**
     * Handles end elements
     * 
     * @param uri
     * @param localName
     * @param qualifiedName
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    public void endElement(String uri, String localName, String qualifiedName)
    {
        m_elementStack.pop();

        if ("ATTACHMENT".equals(qualifiedName))
        {
            m_attachNodeProcessed = true;
        }
    }

    /**
     * Validation processing happens here.
     * 
     * @see org.xml.sax.helpers.DefaultHandler#endDocument()
     */
    public void endDocument()
    {
        // Reached only after the whole document has been parsed.
        if (!m_attachNodeProcessed)
        {
            throw new XMLParserException("ATTACHMENT",
                "endDocument(): At least one ATTACHMENT must be present");
        }
    }

    /**
     * Get the attachment instance created; only should be called after the document is parsed
     * 
     * @return AttachmentData
     */
    public AttachmentData getAttachment()
    {
        // Null until an ATTACHMENT start tag has been seen.
        return m_attachment;
    }
}
