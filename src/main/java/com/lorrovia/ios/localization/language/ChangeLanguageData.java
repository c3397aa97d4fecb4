package com.lorrovia.ios.localization.language;

/**
 * ChangeLanguageData interface.
 * <P>
 * ChangeLanguageData defines the interface to access and set ChangeLanguageData 
 */

public interface 
ChangeLanguageData
{


    /**
     * Getter method for the current LanguageData
     * <P>
     * @return the current LanguageData
     */
    
    
    public LanguageData getCurrentData();
 
    /**
     * Getter method for the replacement LanguageData
     * <P>
     * @return the LanguageData to be updated
     */
    
    
    public LanguageData getUpdatedData();    
     
 }
