package com.lorrovia.ios.navigation;

/** A single navigation menu object.
 */
public class NavigationMenuObject
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/navigation/Attic/NavigationMenuObject.java,v 1.1.4.1 2006/12/19 18:30:43 dev1 Exp $";

    /** Create an instance of this class.
     * @param _pdl The product line for this menu object
     * @param _tkn The token for this menu object
     */
    public NavigationMenuObject(String _pdl, String _tkn)
    {
        m_prodLine = _pdl;
        m_token = _tkn;
    }

    /**
     * The formatter upper-cases the type to name the XML element, and skips objects whose type is
     * null or empty.
     */
    public void setType(String _type)
    {
        m_type = _type;
    }

    public void setTitle(String _title)
    {
        m_title = _title;
    }

    public void setSysCode(String _sysCode)
    {
        m_sysCode = _sysCode;
    }

    public String getProdLine()
    {
        return m_prodLine;
    }

    public String getToken()
    {
        return m_token;
    }

    public String getType()
    {
        return m_type;
    }

    /**
     * A null title is written as the text "null" by the formatter.
     */
    public String getTitle()
    {
        return m_title;
    }

    public String getSysCode()
    {
        return m_sysCode;
    }


    /** The product line for this menu object. */
    private String m_prodLine;

    /** The token for this menu object. */
    private String m_token;

    /** The type of this menu object. */
    private String m_type;

    /** The title of this menu object. */
    private String m_title;

    /** The system code of the token that this menu object represents. */
    private String m_sysCode;

}
