package com.lorrovia.ios.search.validate;

import com.lorrovia.ios.search.deploy.TableDefinitionHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXParseException;

/**
 * Collects SAX warnings and errors as text lines instead of printing them. Only error and
 * fatalError mark the document invalid; a warning adds lines but leaves it valid.
 */
public class TableValidationHandler extends TableDefinitionHandler
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/validate/Attic/TableValidationHandler.java,v 1.1.2.2 2009/07/04 15:15:23 devone Exp $";
    
    /** Flag to indicate if specified file is well formed. */
    private boolean m_isValid = true;
    
    /** List of validation messages. */
    private List<String> m_messageList;
    
    public TableValidationHandler ()
    {
        // The default passes false to the parent's failOnError.
        this(false);
    }
    
    public TableValidationHandler (boolean failOnError)
    {
        super(failOnError);
        // The list is created once and never cleared, so one handler collects messages for every
        // parse it is used for.
        m_messageList = new ArrayList<String>();
    }
    
    /**
     * Override the parent to performs specialized handling for warning errors.
     * @param exception the warning information encapsulated in a
     *                  SAX parse exception.
     */
    public void warning(SAXParseException exception)
    {
        writeLine("Warning: SAXParseException");
        reportExceptionInformation(exception);
    }
    
    /**
     * Override the parent to performs specialized processing for error conditions.
     * @param exception the error information encapsulated in a 
     *                  SAX parse exception.
     */
    public void error(SAXParseException exception)
    {
        writeLine("Error: SAXParseException");
        reportExceptionInformation(exception);
        provideHint(exception.getMessage());
        m_isValid = false;
    }
    
    /**
     * Override the parent to performs specialized processing for fatal errors.
     * @param exception the error information encapsulated in a
     *                  SAX parse exception.
     * @throws SAXParseException declared for fatal SAX errors.
     */
    public void fatalError(SAXParseException exception) throws SAXParseException 
    {
        // The exception is recorded and the method returns; it is not rethrown, despite the throws
        // clause.
        writeLine("Fatal Error: SAXParseException");
        reportExceptionInformation(exception);
        provideHint(exception.getMessage());
        m_isValid = false;
    }
    
    /**
     * Flag to indicate if the submitted file is well-formed. 
     * @return boolean flag. If the flag is true the file is considered
     *         well-formed.
     */
    public boolean isValidXML()
    {
        return m_isValid;
    }
    
    /**
     * @return the messages collected during validation.
     */
    public List<String> getMessages()
    {
        // This returns the live list, not a copy, so the caller sees lines added later and can
        // change the list.
        return m_messageList;
    }
    
    /**
     * Add the line number and message of the exception to the message list.
     * @param exception the SAXParseException holding the error information.
     */
    private void reportExceptionInformation(SAXParseException exception)
    {
        // getLineNumber can be -1 when the parser has no position, and that value is written as
        // is.
        writeLine(" Line number: " + exception.getLineNumber());
        writeLine(" Message: " + exception.getMessage());
    }
    
    /**
     * Acts as a knowledge base used to provide the reader with a possible
     * source for the error condition. 
     * @param message the error message from the parser.
     */
    private void provideHint (String message)
    {
         // Hints come from matching the parser's message text, so they depend on the parser's
         // exact wording. Every rule is checked, so one message can add several hints. The message
         // must not be null.
         if (message.startsWith("Content is not allowed in prolog.")
            || message.endsWith("because the type's content type is element-only."))
        {
            writeLine(" Possible Cause: Lines may not start or end with a dash.");
        }
        // Both parts must match: a pattern-validity error, plus either the name element's type or
        // the name pattern shown.
        if (message.startsWith("cvc-pattern-valid:")
            && (message.endsWith("#AnonType_nameelementType'.")
                || message.contains("is not facet-valid with respect to pattern '[a-zA-Z][a-zA-Z0-9_.:]*'")))
        {
            writeLine(" Possible Cause: Element name may not contain spaces");
            writeLine(" Possible Cause: Element name may not contain dash");
        }
        if (message.startsWith("Attribute names must not start with \"<\" characters"))
        {
            writeLine(" Possible Cause: Previous node not properly terminated.");
        }
        if (message.endsWith("does not allow text."))
        {
            writeLine(" Possible Cause: Previous node not properly terminated.");
            writeLine(" Possible Cause: Hyphen at the start of the line.");
        }
        // This suffix is the end of the enumeration list the parser quotes when a filter operand
        // is rejected.
        if (message.endsWith("LT, le, LE, LIKE, NOT LIKE]'. It must be a value from the enumeration."))
        {
            writeLine(" Possible Cause: operand in filter must be expressed as a letter pair.");
        }
        // Applies only to minInclusive failures on the weight element's anonymous type.
        if (message.startsWith("cvc-minInclusive-valid")
            && message.endsWith("'#AnonType_weightelementType'."))
        {
            writeLine(" Possible Cause: element weight must be at least 1.0.");
        }
        if (message.contains("on element 'FIELD' is not valid with respect to its type"))
        {
            writeLine(" Possible Cause: FIELD names may not have leading or trailing spaces.");
        }
    }
    
    /**
     * Add a line to the list of validation messages.
     * @param line the data line to be saved.
     */
    private void writeLine (String line)
    {
        m_messageList.add(line);
    }
}
