package com.lorrovia.ios.localization.language;

import com.lorrovia.ios.common.Filter;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;

import java.util.HashMap;
import java.util.List;

/**
 * The ListLanguageDataImpl class provides a concrete implementation
 * of the interface ListLanguageData.
 * 
 */

public class
ListLanguageDataImpl
    implements ListLanguageData
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/Attic/ListLanguageDataImpl.java,v 1.1.2.4 2009/08/20 09:27:07 bjones Exp $";
     
    /**
     * Every field starts null, and each getter returns null until the matching setter runs.
     */
    private List<LanguageData> m_languageList;       //List of Languages 
    private List<LanguageData> m_dialectList;       //List of Dialect Languages 
    private LanguageData m_languageData;       //Language Data
    private Filter m_filter;                   //Filter     
    /**
     * The record count, the more-records flag and the maximum count are set independently; nothing
     * ties them to the list sizes.
     */
    private Integer m_numRecords;              //Number of records 
    private Boolean m_hasMoreRecords;           //More records flag
    private Integer m_maxRecordCount;           //Max record count   

    
    /**
     * Getter method for the Filter object
     * <P>
     * @return the Filter object
     */
    
    
    public Filter
        getFilter
            ()
    {
        return m_filter;
    }
    
           
    /**
     * Getter method for the list of LanguageData objects
     * <P>
     * @return the list of LanguageData objects
     */
    
    
    public List<LanguageData>
    getLanguageList
        ()
    {
        // Returns the stored list itself, so changes a caller makes to it change this object's
        // list.
        return m_languageList;
    }
  
    
    
    /**
     * Getter method for the  LanguageData object
     * <P>
     * @return the LanguageData object
     */
    
    
    public LanguageData
    getLanguageData
        ()
    {
        return m_languageData;
    }    

         
    /**
     * Getter method for the Dialect List object
     * <P>
     * @return the Dialect List object
     */
    
    
    public List<LanguageData>
    getDialectList
        ()
    {
        return m_dialectList;
    }



    /**
     * Setter method for the  LanguageData object
     * <P>
     * @param  LanguageData object
     */
    
    
    public void
    setLanguageData
        ( LanguageData _langdata )
    {
        m_languageData = _langdata;
    }
      

    
    /**
     * Setter method for the Filter object
     * <P>
     * @param  Filter object
     */
    
    
    public void
    setFilter
        ( Filter  _filter )
    {
        m_filter = _filter;
    }
      



    /**
     * Setter method for the list of Languages
     * <P>
     * @param  List of Language Data
     */
    
    
    public void
    setLanguageList
        ( List<LanguageData> _list )
    {
        // Stores the reference without copying.
        m_languageList = _list;
    }
      


    /**
     * Setter method for the list of Dialects
     * <P>
     * @param  List of Language DataDTOs
     */
    
    
    public void
    setDialectList
        ( List<LanguageData> _list )
    {
        m_dialectList = _list;
    }
      


         

    
         

    /**
     * Getter method for the number of records
     * <P>
     * @return the number of records
     */
    
    
    public Integer
    getNumRecords
        ()
    {
        return m_numRecords;
    }


    /**
     * Setter method for the number of records
     * <P>
     * @param the number of records
     */
    
    
    public void
    setNumRecords
        ( Integer numRecords )
    {
        m_numRecords = numRecords;
    }
     


   
    /**
     * Getter method for the more Records flag
     * <P>
     * @return true or false
     */
    
    
    public Boolean
    hasMoreRecords
        ()
    {
        // May be null when never set, so unboxing it in a condition throws NullPointerException.
        return m_hasMoreRecords;
    }

 
    /**
     * Setter method for the more Records flag
     * <P>
     * @param true or false
     */
    
    
    public void 
    setHasMoreRecords
        ( Boolean hasMore )
    {
        m_hasMoreRecords = hasMore;
    }


    

    /**
     * Getter method for the maximum record count
     * <P>
     * @return the maximum record count
     */
    
    
    public Integer
    getMaxRecordCount
        ()
    {
        return m_maxRecordCount;
    }


    /**
     * Setter method for the Max count of records
     * <P>
     * @param  maxRecords the maximum record count
     */
    
    
    public void 
    setMaxRecordCount
        ( Integer maxRecords )
    {
        m_maxRecordCount = maxRecords;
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
        // Logs counts rather than entries, and leaves out languageData.
        HashMap<String, String> members = new HashMap<String, String>();

        //place the names and values of the parms
        members.put(StdParm.NumRecords.id,   m_numRecords != null ?
                                                    m_numRecords.toString() : null);
                                                
        members.put(StdParm.HasMoreRecords.id, m_hasMoreRecords != null ?
                                                    m_hasMoreRecords.toString() : null);
                                                
        members.put(StdParm.MaxRecordCount.id, m_maxRecordCount != null ?
                                                    m_maxRecordCount.toString() : null);
                                                    
        // The filter appears through its own toString.
        members.put(StdParm.Filter.id,
                    m_filter != null ? m_filter.toString() : null);
                    
        // The list size as text, for example "3". A null list gives null, not "0", so an unset
        // list can be told apart from an empty one.
        members.put("numLanguages", m_languageList != null ?
                Integer.toString(m_languageList.size()) : null);                
                
        members.put("numDialects", m_dialectList != null ?
                Integer.toString(m_dialectList.size()) : null);

        return LoggingHelper.formatParameterMap(members);
    } //end toString
     
     
}
