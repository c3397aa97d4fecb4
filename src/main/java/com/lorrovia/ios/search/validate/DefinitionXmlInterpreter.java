/*
 * Parses a definition XML file against the indexable-definition.xsd schema under Lawson.gendir.
 * When the handler judges the file valid, the resulting definition is kept. createInstance does
 * all the work at once, so isXmlValid, getDefinition and the inherited error list are settled when
 * it returns. Failures, from a missing file to a parse error, become messages in that list rather
 * than exceptions.
 */
package com.lorrovia.ios.search.validate;

import com.lorrovia.ios.common.ValidatingHandler;
import com.lorrovia.ios.common.impl.XMLParserException;
import com.lorrovia.ios.search.deploy.AbstractIndexableDefinition;
import com.lorrovia.ios.util.IOUtil;
import com.lorrovia.rdtech.util.Lawson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXParseException;

/**
 * this class is used to parse definition xml file.
 * if it is valid xml a definition object is instantiated.
 * if the object is invalid it is null.
 */
public class DefinitionXmlInterpreter extends AbstractValidationComponent
{
    public static DefinitionXmlInterpreter createInstance(File in_definitionXmlFile)
    {
        DefinitionXmlInterpreter interpreter = new DefinitionXmlInterpreter();
        interpreter.processDefinitionFile(in_definitionXmlFile);
        return interpreter;
    }
    

    /**
     * Stays false on every failure path; only a valid handler result sets it.
     */
    private boolean m_isXmlValid = false;
    private AbstractIndexableDefinition m_definition;
    /**
     * JAXP 1.2 property names and the W3C schema language identifier, which make the validating
     * parser check against an XSD rather than a DTD.
     */
    private static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
    private static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
    private static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
    

    public boolean isXmlValid()
    {
        return m_isXmlValid;
    }
    
    /**
     * Throws IllegalStateException unless the XML was judged valid, so callers check isXmlValid
     * first.
     */
    public AbstractIndexableDefinition getDefinition()
    {
        if (m_isXmlValid)
        {
            return m_definition;
        }
        throw new IllegalStateException("xml is not valid");
    }
    

    private void processDefinitionFile(File in_definitionFile)
    {
        // use the validation handler
        TableValidationHandler validationHandler = new TableValidationHandler();
        
        InputStream  stream = null;
        
        try
        {
            stream = new FileInputStream(in_definitionFile);
        }
        catch(FileNotFoundException x)
        {
            writeToErrorMessagesList("Definition file not found: " + in_definitionFile.getName());
            return;
        }
        
        // The stream is already open here, so an unreadable schema closes it explicitly; the
        // finally block below is not yet in effect.
        File schemaFile = new File(Lawson.gendir + "/search/validate/indexable-definition.xsd");
        if (!schemaFile.canRead())
        {
            writeToErrorMessagesList("Bad schema definition location or permissions");
            writeToErrorMessagesList("Schema file named indexable-definition.xsd expected at " + Lawson.gendir + "/search/validate");
            IOUtil.close(stream, null);
            return;
        }
        try
        {
            // XMLParserException is unchecked, because parseAndValidateXml declares no throws, so
            // it lands in the Exception handler and its message becomes the error entry.
            parseAndValidateXml(stream, validationHandler, schemaFile);
        }
        catch(IllegalArgumentException ia)
        {
            writeToErrorMessagesList(ia.getMessage());
            return;
        }
        catch(Exception x)
        {
            writeToErrorMessagesList(x.getMessage());
            return;
        }
        finally
        {
            // Runs on each exit from the try, including the returns in the handlers, so the stream
            // is closed on every path past this point.
            IOUtil.close(stream, null);
        }

        // Validity comes from the handler after a parse that threw nothing; when the file is
        // invalid, the handler's messages are copied into the error list.
        if (validationHandler.isValidXML())
        {
            m_isXmlValid = true;
            m_definition = (AbstractIndexableDefinition)validationHandler.getDefinition();
        }
        else
        {
            writeToErrorMessagesList(validationHandler.getMessages());
        }
    }
    
    private void parseAndValidateXml(InputStream in_inputStream, ValidatingHandler in_xmlHandler, File in_schemaFile)
    {
        try
        {
            // Parse the XML input, throwing any Exceptions that may occur
            SAXParserFactory saxFactory = SAXParserFactory.newInstance();
            saxFactory.setNamespaceAware(true);
            // Namespace awareness and validation, together with the schema-language property
            // below, make the parser validate against the XSD.
            saxFactory.setValidating(true);
            SAXParser saxParser = saxFactory.newSAXParser();
                        
            try
            {
                saxParser.setProperty(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
                saxParser.setProperty(JAXP_SCHEMA_SOURCE, in_schemaFile);
            }
            catch (SAXNotRecognizedException x)
            {
                // A parser that does not recognise these properties cannot validate against the
                // schema, so parsing stops here.
                throw new RuntimeException("Parser does not support JAXP 1.2; unable to validate", x);
            }
            
            saxParser.parse(in_inputStream, in_xmlHandler);

        }
        catch (ParserConfigurationException pce)
        {
            throw new XMLParserException("xmlHandler", in_xmlHandler.getClass().getName(),
                "parseAndValidateXml():unexpected xml.", pce);
        }
        catch (SAXParseException spe)
        {
            // SAXParseException must be caught before SAXException because it is a subclass; in
            // the other order the compiler rejects this handler as unreachable. The line number
            // goes into the message.
            throw new XMLParserException("xmlHandler", in_xmlHandler.getClass().getName(),
                "parseAndValidateXml(): invalid xml; line: " + spe.getLineNumber(), spe);
        }
        catch (SAXException se)
        {
            // This also catches SAXNotSupportedException from setProperty, which is a
            // SAXException.
            throw new XMLParserException("xmlHandler", in_xmlHandler.getClass().getName(),
                "parseAndValidateXml():unexpected xml.", se);
        }
        catch (IOException ie)
        {
            throw new XMLParserException("xmlHandler", in_xmlHandler.getClass().getName(),
                "parseAndValidateXml():unexpected xml.", ie);
        }
    }
}
