package com.lorrovia.ios.printer.action;

import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.format.ErrorFormatter;
import com.lorrovia.ios.common.format.Renderable;
import com.lorrovia.ios.printer.Printer;
import com.lorrovia.ios.util.StdParm;

import java.util.List;

/**
 * Printer Formatter extracts data from an instance of the Printer domain class
 * and renders the data in xml.
 * 
 */
public class PrinterFormatter implements Renderable 
{
    /** This is a field for what and id of the file. */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/printer/action/Attic/PrinterFormatter.java,v 1.1.4.1 2007/10/22 15:46:09 devuser Exp $";

    private List<Printer> m_printers; 
    private Printer m_printerData;
    private Exception m_exception;
    private boolean m_pass;
    /**
     * When true, the status attribute is left off. Only the third constructor sets it, and that
     * constructor also forces pass to true.
     */
    private boolean m_ignorePass;
    
    /**
     * constructor - construct a formatter with response-with-single-level-nodes.
     * @param _printerData  - Printer instance
     * @param _pass         - flag for success/fail of operation
     * @param _exception    - exception generated when fail flag is true
     */
    public PrinterFormatter( Printer _printerData, boolean _pass, Exception _exception)
    {
        m_printerData = _printerData;
        m_pass = _pass;
        m_exception = _exception;
    }
    
    /**
     * constructor - construct a formatter with response-with-multiple-level-nodes.
     * @param _printers     - Printer instances
     * @param _pass         - flag for success/fail of operation
     * @param _exception    - exception generated when fail flag is true
     */
    public PrinterFormatter( List<Printer> _printers, boolean _pass, Exception _exception)
    {
        m_printers = _printers;
        m_pass = _pass;
        m_exception = _exception;        
    }

    /**
     * constructor - construct a formatter with ignore level nodes.
     * This constructor will not print the status field
     * @param _printer      - Printer instance
     * @param _ignorePass   - flag to suppress status field
     */
    public PrinterFormatter( Printer _printer, boolean _ignorePass)
    {
        m_printerData = _printer;
        m_ignorePass = _ignorePass;
        m_pass = true;
    }

    /**
    * renders one or many Printer nodes.
     * @return xml string
     */
    public String render()
    {
        StringBuffer responseXml = new StringBuffer();
        
        // A non-null list takes precedence over the single printer. An empty list renders no
        // PRINTER element, only the trailing newline.
        if ( m_printers != null )
        {
            for ( Printer printer : m_printers )
            {
                responseXml.append(formatPrinter(printer));
            }
        }
        else
        {
            responseXml.append(formatPrinter(m_printerData));
        }

        responseXml.append("\n");
        return responseXml.toString();
    }

    private String formatPrinter(Printer printer)
    {
        StringBuffer printerXml = new StringBuffer();
        
        printerXml.append("\n<PRINTER ");
        
        // Name, description and command are written only on pass. A fail element carries no
        // printer fields, so the printer is not read and may be null.
        if ( m_pass )
        {
            // Attribute values are escaped, so quotes or angle brackets in printer data cannot
            // break the element.
            printerXml.append( StdParm.Printer.id + "=\"" + XmlUtil.getEscapedXmlString(printer.getName()) + "\" ");
            printerXml.append( StdParm.PrinterDescription.id + "=\"" + XmlUtil.getEscapedXmlString(printer.getDescription()) + "\" ");
            printerXml.append( StdParm.PrinterCommand.id + "=\"" + XmlUtil.getEscapedXmlString(printer.getCommand()) + "\" ");
            
            if( !m_ignorePass )
            {
                printerXml.append("status=\"pass\" />");
            }
            else
            {
                printerXml.append("/>");
            }
        }
        else
        {
            // A fail element is opened and closed explicitly, because the error text is nested
            // inside it.
            printerXml.append("status=\"fail\" >");
            if ( m_exception != null )
            {
                printerXml.append("\n" + ErrorFormatter.format(m_exception));
            }
            printerXml.append("</PRINTER>");
        }
        
        return printerXml.toString();
    }
}
