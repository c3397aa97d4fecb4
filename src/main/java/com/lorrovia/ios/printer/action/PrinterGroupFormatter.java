package com.lorrovia.ios.printer.action;

import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.format.ErrorFormatter;
import com.lorrovia.ios.common.format.Renderable;
import com.lorrovia.ios.printer.PrinterGroup;
import com.lorrovia.ios.util.StdParm;

import java.util.Iterator;
import java.util.List;

/**
 * Printer group Formatter extracts data from an instance of the PrinterGroup domain class
 * and renders the data in xml.
 * 
 * 
 */
public class PrinterGroupFormatter implements Renderable
{
    /** This is a field for what and id of the file. */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/printer/action/Attic/PrinterGroupFormatter.java,v 1.1.4.1 2007/10/22 15:46:08 devuser Exp $";

    private PrinterGroup m_printerGroupData;
    private List<PrinterGroup> m_printerGroupList; 
    /**
     * Rendered nodes written inside an open group element. If null, the group is written with no
     * children.
     */
    private List<Renderable> m_members;
    private Exception m_exception;
    private boolean m_pass;
    private boolean m_ignorePass;

    /**
     * constructor - construct a formatter with response-with-single-level-nodes.
     * @param _printerGroup        - PrinterGroup instance
     * @param _pass                - flag for success/fail of operation
     * @param _exception           - exception generated when fail flag is true
     */
    public PrinterGroupFormatter( PrinterGroup _printerGroup, boolean _pass, Exception _exception )
    {
        m_printerGroupData = _printerGroup;
        m_pass = _pass;
        m_exception = _exception;
    }

    /**
     * constructor - construct a formatter with response-with-multiple-level-nodes.
     * @param _printerGroups       - PrinterGroup instances
     * @param _pass                - flag for success/fail of operation
     * @param _exception           - exception generated when fail flag is true
     */
    public PrinterGroupFormatter( List<PrinterGroup> _printerGroups, boolean _pass, Exception _exception)
    {
        m_printerGroupList = _printerGroups;
        m_pass = _pass;
        m_exception = _exception;        
    }

    /**
     * constructor - construct a formatter with ignore level nodes.
     * This constructor will not print the status field
     * @param _group               - printerGroup instance
     * @param _ignorePass          - flag to suppress status field
     */
    public PrinterGroupFormatter( PrinterGroup _group , boolean _ignorePass)
    {
        m_printerGroupData = _group;
        m_ignorePass = _ignorePass;
        m_pass = true;
    }

    /**
     * renders PrinterGroup data.
     * @return xml string
     */
    public String render()
    {
        StringBuffer responseXml = new StringBuffer();
        
        // A non-null list takes precedence over the single group. An empty list renders an empty
        // string, with no trailing newline, unlike PrinterFormatter.
        if ( m_printerGroupList != null )
        {
            for ( PrinterGroup group : m_printerGroupList )
            {
                responseXml.append(this.formatPrinterGroup(group));
            }
        }
        else
        {
            responseXml.append(this.formatPrinterGroup(m_printerGroupData));
        }

        return responseXml.toString();
    }
    
    private String formatPrinterGroup(PrinterGroup group)
    {
        StringBuffer responseXml = new StringBuffer();

        responseXml.append("\n\t<PRINTERGROUP ");
        
        // Group fields are read only on pass. A fail element does not touch the group, so it may
        // be null.
        if ( m_pass )
        {
            responseXml.append( StdParm.PrinterGroup.id + "=\"" + XmlUtil.getEscapedXmlString(group.getName()) + "\" ");
            responseXml.append( StdParm.PrinterGroupDescription.id + "=\"" + XmlUtil.getEscapedXmlString(group.getDescription()) + "\" ");
            
            // With status the element is left open and holds the members. Without status, as for a
            // nested member, it is self-closing. So if group A contains group B, which contains
            // printer P, B renders empty and P is not written.
            if( !m_ignorePass )
            {
                responseXml.append("status=\"pass\" >");
                responseXml.append(this.formatMembers());
                responseXml.append("\n\t</PRINTERGROUP>\n");
            }
            else
            {
                responseXml.append("/>\n");
            }
        }
        else
        {
            // The error text is nested, so the element is closed explicitly.
            responseXml.append("status=\"fail\" >");
            if ( m_exception != null )
            {
                responseXml.append("\n\t" + ErrorFormatter.format(m_exception));
            }
            responseXml.append("\n\t</PRINTERGROUP>\n");
        }

        return responseXml.toString();
    }

    private String formatMembers()
    {
        StringBuffer members = new StringBuffer();
        
        if ( m_members != null )
        {
            Iterator it = m_members.iterator();
            // Members are rendered in list order and concatenated with no separator. Each member
            // supplies its own leading newline.
            StringBuffer tryBuffer = new StringBuffer();

            while ( it.hasNext() )
            {
                Renderable node = (Renderable)it.next();

                tryBuffer.append(node.render());
            }

            members.append(tryBuffer.toString());
        }
        
        return members.toString();
    }
    
    /**
     * sets the members of the printergroup.
     * @param _members - list of printerGroup members
     */
    public void setMembers(List<Renderable> _members)
    {
        m_members = _members;
    }
    
}
