package com.lorrovia.ios.localization.language;

/**
 * LanguageData interface.
 * <P>
 * LanguageData defines the interface to access and set LanguageData 
 */

public interface 
LanguageData
{

    /**
     * Getter method for the language
     * <P>
     * @return the language
     */
    
    
    public String getLanguage();
        
    /**
     * Getter method for the base language
     * <P>
     * @return the base language
     */
    
    

    
    public String getBaseLanguage();
     
 
    /**
     * Getter method for isInstalled
     * <P>
     * @return isInstalled
     */
    
    
    
    public Integer getIsInstalled();
 
 
    /**
     * Getter method for isDialect
     * <P>
     * @return isDialect
     */
    
    
    
    public Integer getIsDialect();

    /**
     * This method compares two languages entries and return true if they
     * are the same.
     */
    public boolean equals(LanguageData aLanguageData);

}
