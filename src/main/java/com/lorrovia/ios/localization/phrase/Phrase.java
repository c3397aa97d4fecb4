/*
 * Holds one phrase and four size values as plain strings, each read and written through its own
 * get_/set_ pair with no parsing or checks. Unlike PhraseDataImpl, which stores the same kinds of
 * values as Integer and rejects negatives, this class accepts any text, including null, empty or
 * non-numeric values, and leaves any conversion to its callers.
 */
package com.lorrovia.ios.localization.phrase;

/**
 * Class: Phrase
 * 
 */
public class Phrase
{
    public static final String WhatStr =
    "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/phrase/Attic/Phrase.java,v 1.1.2.1 2007/01/08 21:23:43 devuser Exp $";

    /**
     * Every field starts null and stays null until its setter is called, since the constructor
     * fills nothing.
     */
    private String m_Phrase;
    /**
     * Sizes are kept as text, so "12" and " 12" are different values here; nothing trims or parses
     * them.
     */
    private String m_actualSize;
    private String m_shortSize;
    private String m_longSize;
    private String m_colmHeight;

    // public constructor
    public Phrase()
    {
    }

    /************************************************************************
     * 
     * set_Phrase
     * 
     * PARAMETERS: _Phrase
     * 
     **********************************************************************/
    public void set_Phrase(String _Phrase)
    {
        // Stored as given, with no case folding; PhraseDataImpl.equals compares phrases ignoring
        // case, but this class defines no equals of its own.
        m_Phrase = _Phrase;
    }

    /************************************************************************
     * 
     * get_Phrase
     * 
     * RETURNS: Phrase
     * 
     **********************************************************************/
    public String get_Phrase()
    {
        return m_Phrase;
    }

    /************************************************************************
     * 
     * set_actualSize
     * 
     * PARAMETERS: actualSize
     * 
     **********************************************************************/
    public void set_actualSize(String _actualSize)
    {
        // No range check is made, so a negative or non-numeric size is kept, whereas
        // PhraseDataImpl.setActualSize throws IllegalValueException for any value below zero.
        m_actualSize = _actualSize;
    }

    /************************************************************************
     * 
     * get_actualSize
     * 
     * RETURNS: actualSize
     * 
     **********************************************************************/
    public String get_actualSize()
    {
        // Returns the same reference last stored, or null if set_actualSize was never called.
        return m_actualSize;
    }

    /************************************************************************
     * 
     * set_shortSize
     * 
     * PARAMETERS: shortSize
     * 
     **********************************************************************/
    public void set_shortSize(String _shortSize)
    {
        m_shortSize = _shortSize;
    }

    /************************************************************************
     * 
     * get_shortSize
     * 
     * RETURNS: shortSize
     * 
     **********************************************************************/
    public String get_shortSize()
    {
        return m_shortSize;
    }

    /************************************************************************
     * 
     * set_longSize
     * 
     * PARAMETERS: longSize
     * 
     **********************************************************************/
    public void set_longSize(String _longSize)
    {
        m_longSize = _longSize;
    }

    /************************************************************************
     * 
     * get_longSize
     * 
     * RETURNS: longSize
     * 
     **********************************************************************/
    public String get_longSize()
    {
        return m_longSize;
    }

    /************************************************************************
     * 
     * set_colmHeight
     * 
     * PARAMETERS: colmHeight
     * 
     **********************************************************************/
    public void set_colmHeight(String _colmHeight)
    {
        // Like the other size setters, this overwrites any earlier value without checking it, so
        // passing null clears it.
        m_colmHeight = _colmHeight;
    }

    /************************************************************************
     * 
     * get_colmHeight
     * 
     * RETURNS: colmHeight
     * 
     **********************************************************************/
    public String get_colmHeight()
    {
        return m_colmHeight;
    }

} // end Phrase
