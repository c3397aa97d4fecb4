/*
 * Gathers static XML helpers with no shared state. There is a character escaper and its inverse,
 * and two SAX entry points, where the request form reads the body and delegates to the stream
 * form. Attribute readers turn blank values into null. Parser and I/O failures surface as
 * XMLParserException, bad integers as IllegalValueException.
 */
package com.lorrovia.ios.common;

import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.XMLParserException;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML helpers: escaping text for attributes and content, parsing a request body or a stream
 * with a SAX handler, and reading typed attributes.
 */
public class XmlUtil
{
    /** Escapes the five XML special characters; null stays null. */
    public static String getEscapedXmlString(String _text)
    {
        if (_text == null)
            return null;
        // The 16 extra chars are headroom for a few entity expansions; for example, "a<b" becomes
        // "a&lt;b".
        StringBuilder sb = new StringBuilder(_text.length() + 16);
        for (int i = 0; i < _text.length(); i++)
        {
            char c = _text.charAt(i);
            switch (c)
            {
                case '&'  : sb.append("&amp;");  break;
                case '<'  : sb.append("&lt;");   break;
                case '>'  : sb.append("&gt;");   break;
                case '"'  : sb.append("&quot;"); break;
                case '\'' : sb.append("&apos;"); break;
                default   : sb.append(c);        break;
            }
        }
        return sb.toString();
    }

    /** Turns the five entities and numeric character references back into characters. */
    public static String getUnescapedXmlString(String _text)
    {
        // Fast path: text without '&' has nothing to decode and is returned as is.
        if (_text == null || _text.indexOf('&') < 0)
            return _text;
        StringBuilder sb = new StringBuilder(_text.length());
        int i = 0;
        while (i < _text.length())
        {
            char c = _text.charAt(i);
            // Each '&' is paired with the first ';' after it, however far away; the text between
            // them is the candidate entity name.
            int end = c == '&' ? _text.indexOf(';', i) : -1;
            if (end < 0)
            {
                sb.append(c);
                i++;
                continue;
            }
            String entity = _text.substring(i + 1, end);
            String value = null;
            if ("amp".equals(entity)) value = "&";
            else if ("lt".equals(entity)) value = "<";
            else if ("gt".equals(entity)) value = ">";
            else if ("quot".equals(entity)) value = "\"";
            else if ("apos".equals(entity)) value = "'";
            else if (entity.startsWith("#"))
            {
                // NumberFormatException from bad digits and IllegalArgumentException from
                // Character.toChars for an out-of-range code point share one catch. For example,
                // "&#65;" and "&#x41;" give "A", while "&#xZZ;" stays as written.
                try
                {
                    int code = entity.startsWith("#x") || entity.startsWith("#X")
                        ? Integer.parseInt(entity.substring(2), 16)
                        : Integer.parseInt(entity.substring(1));
                    value = new String(Character.toChars(code));
                }
                catch (IllegalArgumentException e)
                {
                    value = null;
                }
            }
            // An unknown or bad entity keeps its '&' literally, and scanning resumes at the next
            // character, so "R&D; x" comes back unchanged. A decoded entity skips past its ';'.
            if (value == null)
            {
                sb.append(c);
                i++;
            }
            else
            {
                sb.append(value);
                i = end + 1;
            }
        }
        return sb.toString();
    }

    /** Parses the request's body with the handler. */
    public static void parseXml(HttpServletRequest _request, DefaultHandler _handler)
    {
        try
        {
            parseXml(_request.getInputStream(), _handler);
        }
        catch (IOException e)
        {
            // Only the failure to read the body is handled here; the stream form already wraps
            // parse failures.
            throw new XMLParserException("request", "parseXml(): cannot read the request body", e);
        }
    }

    /** Parses the stream with the handler; external entities are not read. */
    public static void parseXml(InputStream _input, DefaultHandler _handler)
    {
        try
        {
            // Creates a new factory per call. Namespace awareness and validation are off, so
            // handlers get plain qualified names and no DTD checks.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setValidating(false);
            // If the parser does not support one of these features, setFeature throws, and the
            // parse fails as XMLParserException rather than going on with external entities.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = factory.newSAXParser();
            parser.parse(_input, _handler);
        }
        catch (SAXException e)
        {
            // Covers both parser errors and SAXExceptions a handler throws, such as those
            // ValidatingHandler raises with failOnError.
            throw new XMLParserException("parseXml(): " + e.getMessage(), e);
        }
        catch (IOException e)
        {
            throw new XMLParserException("parseXml(): " + e.getMessage(), e);
        }
        catch (ParserConfigurationException e)
        {
            throw new XMLParserException("parseXml(): " + e.getMessage(), e);
        }
    }

    /** The attribute as a Boolean ("true" in any case is true), or null when absent or empty. */
    public static Boolean getBooleanAttribute(Attributes _attributes, String _name)
    {
        String value = _attributes.getValue(_name);
        if (value == null || value.trim().length() == 0)
            return null;
        // Boolean.valueOf gives FALSE for any other text, so "yes" or "1" read as false, not null.
        return Boolean.valueOf(value.trim());
    }

    /** The attribute as an Integer, or null when absent or empty. */
    public static Integer getIntegerAttribute(Attributes _attributes, String _name)
    {
        String value = _attributes.getValue(_name);
        if (value == null || value.trim().length() == 0)
            return null;
        try
        {
            return Integer.valueOf(value.trim());
        }
        catch (NumberFormatException e)
        {
            // The message carries the untrimmed value. For example, " 42 " parses as 42, while
            // "4x" lands here.
            throw new IllegalValueException(_name, value, "getIntegerAttribute(): not a number", e);
        }
    }
}
