package com.lorrovia.ios.distgroup.distlist;

import com.lorrovia.ios.common.SAXElementValidator;
import com.lorrovia.ios.common.impl.XMLParserException;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX XML parsing handler for the DistList service.
 *
 */
public class DistListHandler
   extends DefaultHandler
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/Attic/DistListHandler.java,v 1.1.4.1 2007/10/22 15:46:16 devuser Exp $";
   
    /**
     * Starts as an empty list, so getDistList never returns null.
     */
    private DistListImpl m_distListData;
    private SAXElementValidator m_validator;
    /**
     * Set when the first list element closes. It is used both to reject a second list element and
     * to require one before the document ends.
     */
    private boolean m_listNodeProcessed = false;

    /**
     * Constructor
     * 
     */
    public DistListHandler()
    {
        m_distListData = new DistListImpl();
        
        // Set up an element validator to verify the correct tag nesting hierarchy.
        m_validator = new SAXElementValidator("ACTION");
        // This literal must stay equal to DistListConst.LISTNODE, which startElement compares
        // against.
        m_validator.addElement("DISTRIBUTIONLIST", "ACTION");
        m_validator.addElement("USER", DistListConst.LISTNODE);
    }
    
    /**
     * SAX reported event - when receiving a start element tag.
     * 
     * @param uri     Namespace URI, canbe null or an empty string
     * @param localName           Local name or qualified name
     * @param qualifiedName       Qualified name
     * @param attributes  tag attributes
     */
    public void startElement(String uri, String localName, String qualifiedName, 
                             Attributes attributes)
    {
        // Nesting is checked before any change is made to the list data.
        m_validator.startElement(qualifiedName);

        if (DistListConst.LISTNODE.equals(qualifiedName))
        {
            // A second list element after the first has closed is rejected.
            if (m_listNodeProcessed)
            {
                throw new XMLParserException(qualifiedName, 
                    "startElement(): Only one " + qualifiedName + " node is allowed per request");
            }

            // Set the associated distribution list name and/or description.
            m_distListData = new DistListImpl(attributes);
        }
        else if (DistListConst.USERNODE.equals(qualifiedName))
        {
            // Add a user to the existing distribution list.
            m_distListData.addUser(new DistListUserImpl(attributes));
        }
    }
    
    /**
     * SAX reported event - when receiving an end element tag.
     * 
     * @param uri     Namespace URI, canbe null or an empty string
     * @param localName           Local name or qualified name
     * @param qualifiedName       Qualified name
     */
    public void endElement(String uri, String localName, String qualifiedName)
    {
        m_validator.endElement(qualifiedName);

        if (DistListConst.LISTNODE.equals(qualifiedName))
        {
            m_listNodeProcessed = true;
        }
    }   

    /**
     * SAX reported event - signals the end of processing the document.
     * 
     * @throws XMLParserException if no LISTNODE nodes have been encountered.
     */
    public void endDocument()
    {
        // A document without a list element fails here instead of handing back the empty
        // placeholder.
        if (!m_listNodeProcessed)
        {
            throw new XMLParserException(
               DistListConst.LISTNODE, 
               "endDocument(): At least one " + DistListConst.LISTNODE + " must be present");
        }
    }

    /**
     * Get the fully parsed DistListImpl object.
     * @return The latest DistListImpl object prior to being used to perform the operation.
     */
    public DistListImpl getDistList()
    {
        // Until parsing ends this may still be the empty placeholder.
        return m_distListData;
    }
}
