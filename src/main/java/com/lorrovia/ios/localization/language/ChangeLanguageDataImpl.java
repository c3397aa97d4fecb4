package com.lorrovia.ios.localization.language;

/**
 * The ChangeLanguageDataImpl class provides a concrete implementation
 * of the interface ChangeLanguageData.
 * 
 */

public class
ChangeLanguageDataImpl
    implements ChangeLanguageData
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/Attic/ChangeLanguageDataImpl.java,v 1.1.2.2 2007/01/05 21:37:11 asmith Exp $";
     
    /**
     * Typed as the implementation class, so the getters narrow the interface's LanguageData return
     * type and the setters accept only LanguageDataImpl.
     */
    private LanguageDataImpl m_current;                          //current LanguageData
    /**
     * Both fields start null. Nothing checks that both are set or that they differ.
     */
    private LanguageDataImpl m_updated;                         //new LanguageData


    /**
     * Getter method for the current Data
     * <P>
     * @return the current LanguageData
     */
    
    public LanguageDataImpl
    getCurrentData
        ()
    {
        return m_current;
    }
    
         
    /**
     * Getter method for the replacement LanguageData
     * <P>
     * @return the LanguageData to be updated
     */
    
    
    public LanguageDataImpl
    getUpdatedData
        ()
    {
        return m_updated;
    }


    /**
     * Setter method for the current LanguageData
     * <P>
     * @param _current the current LanguageData
     */
    
    
    public void
    setCurrentData
        ( LanguageDataImpl _current )
    {
        // Stores the reference without copying, so later changes to the passed object show through
        // here.
        m_current = _current;
    }
      

    
    /**
     * Setter method for the replacement LanguageData
     * <P>
     * @param _updated the replacement LanguageData
     */
    
    
    public void
    setUpdatedData
        ( LanguageDataImpl _updated )
    {
        m_updated = _updated;
    }
    
     
         
}
