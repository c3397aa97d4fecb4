package com.lorrovia.ios.localization.language;

import com.lorrovia.ios.common.AttributeReader;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.localization.StdLocalizationParm;
import com.lorrovia.ios.util.LoggingHelper;

import java.util.HashMap;

/**
 * The LanguageDataImpl class provides a concrete implementation
 * of the interface LanguageData.
 * 
 */

public class
LanguageDataImpl
    implements LanguageData
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/Attic/LanguageDataImpl.java,v 1.1.2.3 2007/04/04 17:55:59 jdoe Exp $";
    
    private String m_language;                     //language context field
    private String m_baseLanguage;                 //base language context field
    /**
     * Each flag is either null or non-negative; the setters enforce this.
     */
    private Integer m_isInstalled;                 //isInstalled Field
    private Integer m_isDialect;                   //isDialect Field


    public LanguageDataImpl () {  }

    /**
     * Constructor
     *
     *  used when copying an object
     */
    public LanguageDataImpl (LanguageData _languageData) {
      // Copies through the setters, so a negative flag in the source throws IllegalValueException,
      // and a null source throws NullPointerException.
      this.setLanguage (_languageData.getLanguage());
      this.setBaseLanguage (_languageData.getBaseLanguage());
      this.setIsInstalled (_languageData.getIsInstalled());
      this.setIsDialect (_languageData.getIsDialect());
    }

    /**
     * Getter method for Language
     * <P>
     * @return the language
     */
    
    public String
    getLanguage
        ()
    {
        return m_language;
    }


    /**
     * Getter method for the base language
     * <P>
     * @return the base language
     */
    
    
    
    public String
    getBaseLanguage
        ()
    {
        return m_baseLanguage;
    }
    
    
    /**
     * Getter method for isInstalled
     * <P>
     * @return isInstalled
     */
    
    
    public Integer
    getIsInstalled
        ()
    {
        return m_isInstalled;
    }

    /**
     * Getter method for isDialect
     * <P>
     * @return isDialect
     */
    
    public Integer
    getIsDialect
        ()
    {
        return m_isDialect;
    }
    
    /**
     * Setter method for the language
     * <P>
     * @param language
     */
    
    
    public void
    setLanguage
        ( String _language )
    {
        m_language = _language;
    }
    
 
    /**
     * Setter method for base language
     * <P>
     * @param base language
     */
    
    
    
    public void
    setBaseLanguage
        ( String _baseLanguage )
    {
        m_baseLanguage = _baseLanguage;
    }
    
    
    /**
     * Setter method for IsInstalled
     * <P>
     * @param isInstalled
     */
    
    public void
    setIsInstalled
        ( Integer _isInstalled )
    {


        // Validate the value.
        if (_isInstalled != null)
        {
            // Zero and positive values are accepted, for example 0 or 1; -1 is rejected.
            if (_isInstalled.intValue() >=0)
            {
                m_isInstalled = _isInstalled;
            }
            else
            {
                String isInstalledStr =
                (_isInstalled != null) ? _isInstalled.toString() : "";
                // On this path the field keeps its previous value.
                throw new IllegalValueException("isInstalled", isInstalledStr,
                        "LanguageDataImpl:setIsInstalled(): isInstalled "
                         + "can't be negative.");
            }
        }
        else  //isInstalled == null
        {
            // Null clears any earlier value.
            m_isInstalled = null;
        }

    }
    
    /**
     * Setter method for isDialect
     * <P>
     * @param isDialect
     */
    
    public void
    setIsDialect
        ( Integer _isDialect )
    {


        // Validate the value.
        if (_isDialect != null)
        {
            // Same rule as isInstalled: 0 or more is stored, and a negative value throws with the
            // field unchanged.
            if (_isDialect.intValue() >=0)
            {
                m_isDialect = _isDialect;
            }
            else
            {
                String isDialectStr =
                   (_isDialect != null) ? _isDialect.toString() : "";
                throw new IllegalValueException("isDialect", isDialectStr,
                        "LanguageDataImpl:setIsDialect(): isDialect "
                         + "can't be negative.");
            }
        }
        else  //isDialect == null
        {
            m_isDialect = null;
        }

    }

  
    
    /**
     * Returns a LanguageData created from an AttributeReader.
     * <P>
     * @param _attributes an AttributeReader containing the member variables
     * @return a LanguageData
     */
    
    public static LanguageData
    createLanguageDTO
		( AttributeReader _attributes )
    {
        LanguageDataImpl language = new LanguageDataImpl();
        
		// The populating overload can also fill an existing instance.
		createLanguageDTO(language,_attributes);
		return language;
	}	
 
    /**
     * populates a LanguageData from an AttributeReader.
     * <P>
     * @param _language the LanguageData to populate
     * @param _attributes an AttributeReader containing the member variables
     */
    public static void
    createLanguageDTO
		( LanguageDataImpl _language, AttributeReader _attributes )
    {      

        // Fields are set in this order, so a negative IsInstalled throws after language and
        // baseLanguage are already overwritten.
        _language.setLanguage (_attributes.getString(StdLocalizationParm
                                                 .Language.id));
        _language.setBaseLanguage
                     (_attributes.getString(StdLocalizationParm
                           .BaseLanguage.id));

        _language.setIsInstalled
                     (_attributes.getInteger(StdLocalizationParm
                           .IsInstalled.id));

        _language.setIsDialect
                     (_attributes.getInteger(StdLocalizationParm
                           .IsDialect.id));
    } 
    
     /**
      * This method compares two language entries and return true if they
      * are the same.
      */

     public boolean
     equals(LanguageData       _aLanguageData)
     {
       // Test the language member variable.
       // =================================
       if (m_language != null) {
         // Case is ignored on both sides, so "en" here equals both "EN" and "en" in the argument.
         // A null argument throws NullPointerException.
         if (!m_language.equalsIgnoreCase(_aLanguageData.getLanguage())) {
           return false;
         }
       }  
       else if (_aLanguageData.getLanguage() != null) {
         return false;
       }

       if (m_baseLanguage != null) {
           // Same case rule as language: case is ignored on both sides.
           if (!m_baseLanguage.equalsIgnoreCase
                                          (_aLanguageData.getBaseLanguage())) {
             return false; 
           }
       } 
       else if (_aLanguageData.getBaseLanguage() != null) {
           return false;
       }

       // Integer.equals compares values, so two separately created 1s match.
       if (m_isDialect != null){
           if (!(m_isDialect.equals(_aLanguageData.getIsDialect())) ) {
             return false;   
           } 
       } 
       else if (_aLanguageData.getIsDialect() != null) {
           return false;
       }

       if (m_isInstalled != null){
           if (!(m_isInstalled.equals(_aLanguageData.getIsInstalled())) ) {
             return false;
           } 
       } 
       else if (_aLanguageData.getIsInstalled() != null) {
           return false;
       }
       // Everything was the same, so return true.
       // =======================================
       return true;
     }


    /**
     * Debug string
     * <P>
     * @return the DTO as a (debug) string
     */
    public String
    toString
        ()
    {
        // This equals(LanguageData) overloads Object.equals rather than overriding it, so HashSet,
        // List.contains and similar still use identity. HashMap also sets the order of entries in
        // this debug string; null values are included.
        HashMap<String, String> members = new HashMap<String, String>();

        //place the names and values of the parms
        members.put(StdLocalizationParm.Language.id, m_language);
        members.put(StdLocalizationParm.BaseLanguage.id, m_baseLanguage);
        members.put(StdLocalizationParm.IsInstalled.id, m_isInstalled != null ?
                                                      m_isInstalled.toString() : null);
        members.put(StdLocalizationParm.IsDialect.id,   m_isDialect != null ?
                                                      m_isDialect.toString() : null);

        return LoggingHelper.formatParameterMap(members);
    } //end toString
     
     
}
