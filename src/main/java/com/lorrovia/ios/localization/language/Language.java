/*
 * Holds four language fields as plain strings, each with a setter that stores its argument and a
 * getter that returns it unchanged, with no checks for null, empty or format.
 */
package com.lorrovia.ios.localization.language;

/**
 * The Language class provides a concrete implementation.
 * 
 */

public class
Language
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/Attic/Language.java,v 1.1.2.2 2007/01/05 21:37:11 asmith Exp $";
 
    private String m_Language;                     //Language context field
    private String m_baseLanguage;                 //Base Language context field
    /**
     * LanguageDataImpl keeps isInstalled and isDialect as Integers and rejects negative values,
     * but here they stay strings, so any text, including null, is accepted.
     */
    private String m_isInstalled;                  //Is Installed context field
    private String m_isDialect;                    //Is Dialect context field


    public
    void set_Language
        ( String _Language )
    {
        m_Language = _Language;
    }

    public String
    get_Language
        ()
    {
        return m_Language;
    }

    public
    void set_baseLanguage
        ( String _baseLanguage )
    {
        m_baseLanguage = _baseLanguage;
    }

    public String
    get_baseLanguage
        ()
    {
        return m_baseLanguage;
    }

     public
    void set_isInstalled
        ( String _isInstalled )
    {
        m_isInstalled = _isInstalled;
    }
 
    public String
    get_isInstalled
        ()
    {
        return m_isInstalled;
    }

    public
        void set_isDialect
        ( String _isDialect )
    {
        m_isDialect = _isDialect;
    }
 
    public String
    get_isDialect
        ()
    {
        return m_isDialect;
    }
     
 
}
