package com.lorrovia.ios.printer.action;

import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.common.format.Renderable;
import com.lorrovia.ios.printer.Printer;
import com.lorrovia.ios.printer.PrinterGroup;

/**
 * Printer group member Formatter extracts data from an instance of a domain class 
 * implementing the GroupMember interface.
 * 
 */
public class PrinterGroupMemberFormatter implements Renderable
{
    /** This is a field for what and id of the file. */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/printer/action/Attic/PrinterGroupMemberFormatter.java,v 1.1.4.1 2007/10/22 15:46:09 devuser Exp $";

    private GroupMember m_printerGroupMember;

    /**
     * constructor 
     * @param _member  - GroupMember instance
     */
    public PrinterGroupMemberFormatter( GroupMember _member )
    {
        m_printerGroupMember = _member;
    }

    /**
     * renders GroupMember data.
     * @return xml string
     */
    public String render()
    {
        StringBuffer memberXml = new StringBuffer();
        
        // Any member that is not a Printer is cast to PrinterGroup. Any other GroupMember type
        // throws ClassCastException here.
        if ( m_printerGroupMember instanceof Printer)
        {
            PrinterFormatter formatter = 
                new PrinterFormatter((Printer)m_printerGroupMember, true);
            memberXml.append(formatter.render());
            
        }
        else
        {
            PrinterGroupFormatter formatter = 
                new PrinterGroupFormatter((PrinterGroup)m_printerGroupMember, true);
            memberXml.append(formatter.render());
        }

        return memberXml.toString();
    }
    
}
