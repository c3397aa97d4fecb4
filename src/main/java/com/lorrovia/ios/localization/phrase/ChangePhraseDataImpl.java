package com.lorrovia.ios.localization.phrase;

/**  
 * Holds the current and the updated PhraseData for an update request.
 * 
 * @see     PhraseService#updatePhrase
 * @see     PhraseData
 *
 */
 
public class ChangePhraseDataImpl
    implements
        ChangePhraseData
{
    public static final String WhatStr =
    "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/phrase/Attic/ChangePhraseDataImpl.java,v 1.1.2.1 2007/01/08 21:23:43 devuser Exp $";

    /**
     * Both halves start null and stay null until their setters run. Nothing here checks that both
     * are set or that they differ.
     */
    private PhraseDataImpl m_current;
    private PhraseDataImpl m_updated;


    public ChangePhraseDataImpl()
    {

    } // end default constructor

    /**
     * @see ChangePhraseData#getCurrentData
     */
    public PhraseDataImpl getCurrentData()
    {
        // The return type is narrowed to PhraseDataImpl, so callers can reach its setters without
        // a cast.
        return (m_current);
    }

    /**
     @see ChangePhraseData#getUpdatedData
     */
    public PhraseDataImpl getUpdatedData()
    {
        return (m_updated);
    }

    /**
     * The reference is stored as given, so later changes to that object show through here.
     */
    public void setCurrentData(PhraseDataImpl _current)
    {
        this.m_current = _current;
    }

    public void setUpdatedData(PhraseDataImpl _updated)
    {
        this.m_updated = _updated;
    }

} // end ChangePhraseDataImpl
