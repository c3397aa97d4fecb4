package com.lorrovia.ios.navigation.action;

import com.lorrovia.ios.common.format.ErrorFormatter;
import com.lorrovia.ios.common.format.Renderable;
import com.lorrovia.ios.navigation.NavigationData;
import com.lorrovia.ios.navigation.NavigationMenuObject;

import java.util.Iterator;

/**
 * Renders navigation data, or the exception that occurred, as XML.
 */
public class NavigationFormatter implements Renderable
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/navigation/action/Attic/NavigationFormatter.java,v 1.1.4.1 2006/12/19 18:30:44 dev1 Exp $";

    NavigationData m_navigationData;
    Iterator m_navigationMenuObjects;
    Exception m_exception;

    public NavigationFormatter(NavigationData _navigationData)
    {
        m_navigationData = _navigationData;
        m_exception = null;
    }


    public void setException(Exception e)
    {
        m_exception = e;
    }

    // Escapes a value for use inside an XML attribute; null is written as "null"
    private static String escape(Object _value)
    {
        String value = String.valueOf(_value);
        // & is replaced first so the entities made by the later replacements are not escaped
        // again, e.g. a<b&c becomes a&lt;b&amp;c.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public String render()
    {


        NavigationMenuObject nmo;
        String type;
        StringBuffer responseXml = new StringBuffer();

        // Exactly one output is produced: either the menu XML or the error XML.
        if (m_exception == null)
        {
            // Add information to buffer
            m_navigationMenuObjects = m_navigationData.getTokens();

            // At least one menu object is required. The first one read describes the current point
            // and fills the root attributes, with its product line written as dataArea.
            nmo = (NavigationMenuObject) m_navigationMenuObjects.next();
            responseXml.append("<NAVIGATION dataArea=\"");
            responseXml.append(escape(nmo.getProdLine()));
            responseXml.append("\" currentToken=\"" + escape(nmo.getToken()));
            responseXml.append("\" systemCode=\"");
            // At the root, a null system code gives an empty attribute, while child elements write
            // "null".
            if (nmo.getSysCode() != null)
            {
                responseXml.append(escape(nmo.getSysCode()));
            }
            responseXml.append("\" title=\"" + escape(nmo.getTitle()) + "\">\n");

            // Iterate through each of the tokens associated with the navigation point
            while (m_navigationMenuObjects.hasNext())
            {
                nmo = (NavigationMenuObject) m_navigationMenuObjects.next();
                type = nmo.getType();
                // Objects with no type are skipped. The type, upper-cased, names the element, e.g.
                // menu gives <MENU .../>.
                if (type != null && !"".equals(type))
                {
                    responseXml.append("\t<" + type.toUpperCase() + " token=\"" + escape(nmo.getToken()) + "\" systemCode=\"" + escape(nmo.getSysCode()) + "\" title=\"" + escape(nmo.getTitle()) + "\"/>\n");
                }
            }
            // end the navigation response
            responseXml.append("</NAVIGATION>\n");
        }
        else
        {
            // An exception occurred, so render the error XML instead
            responseXml.append(ErrorFormatter.format(m_exception));
        }
        return responseXml.toString();
    }
}
