package com.lorrovia.ios.localization.language;

import com.lorrovia.ios.common.Filter;

import java.util.List;

/**
 * ListLanguageData interface.
 * <P>
 * ListLanguageData defines the interface to access and set LanguageData 
 */

public interface 
ListLanguageData
{


    /**
     * Getter method for the list of LanguageData objects
     * <P>
     * @return the list of LanguageData objects
     */    
    
    public List<LanguageData> getLanguageList();
 
    /**
     * Getter method for the list of dialect LanguageData objects
     * <P>
     * @return the list of dialect LanguageData objects
     */    
    
    public List<LanguageData> getDialectList();    
    
    /**
     * Getter method for the LanguageData object
     * <P>
     * @return the LanguageData object
     */    
    
    public LanguageData getLanguageData();    
    
    /**
     * Getter method for the Filter object
     * <P>
     * @return the Filter object
     */    
    
    public Filter getFilter();    
    
    /**
     * Getter method for the number of records
     * <P>
     * @return number of records
     */    
    
    public Integer getNumRecords();    
 
    /**
     * Getter method for the More Records flag
     * <P>
     * @return true or false
     */    
    
    public Boolean hasMoreRecords();  
    
    /**
     * Getter method for the maximum record count
     * <P>
     * @return Max Record Count
     */    
    
    public Integer getMaxRecordCount();      
}
