package com.lorrovia.ios.common;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that reports the parser's warnings and errors. With failOnError (the default)
 * an error or fatal error stops the parse by throwing it; otherwise it is logged and the parse
 * goes on as far as the parser can.
 */
public class ValidatingHandler
    extends DefaultHandler
{
    private static final Log log = LogFactory.getLog(ValidatingHandler.class);

    private final boolean m_failOnError;

    public ValidatingHandler()
    {
        this(true);
    }

    public ValidatingHandler(boolean failOnError)
    {
        m_failOnError = failOnError;
    }

    public void warning(SAXParseException e)
        throws SAXException
    {
        log.warn(describe(e));
    }

    public void error(SAXParseException e)
        throws SAXException
    {
        if (m_failOnError) {
            throw e;
        }
        log.error(describe(e));
    }

    public void fatalError(SAXParseException e)
        throws SAXException
    {
        if (m_failOnError) {
            throw e;
        }
        log.error(describe(e));
    }

    private static String describe(SAXParseException e)
    {
        return "line " + e.getLineNumber() + ", column " + e.getColumnNumber() + ": " + e.getMessage();
    }
}
