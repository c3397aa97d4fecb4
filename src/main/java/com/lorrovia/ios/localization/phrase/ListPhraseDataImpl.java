package com.lorrovia.ios.localization.phrase;

import com.lorrovia.ios.common.Filter;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class:   ListPhraseDataImpl
 * <p>
 * @see PhraseService#listPhrase
 *
 */

public class ListPhraseDataImpl
    implements ListPhraseData
{
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/phrase/Attic/ListPhraseDataImpl.java,v 1.1.2.3 2009/08/20 09:27:29 maintuser Exp $";


    /**
     * setPhraseList and getPhraseList pass the same list reference, so edits made through either
     * are shared.
     */
    private List<PhraseData> m_phraseList;
    private PhraseData m_phraseData;


    private Filter m_filter;
    /**
     * All paging fields stay null until set. toString reports them as null, not as a default.
     */
    private Integer m_numRecords;
    private Boolean m_hasMoreRecords;
    private Integer m_maxRecordCount;


    public ListPhraseDataImpl()
    {
    } // end default constructor

    /**
     Used to retrieve the Filter.

     @return the Filter.
    */

    @Override
    public Filter getFilter()
    {
        return (m_filter);
    }

    /**
     * @see ListPhraseData#getPhraseList
     */
    @Override
    public List<PhraseData> getPhraseList()
    {
        return m_phraseList;
    }



    /**
     @see ListPhraseData#getPhraseData
     */
    @Override
    public PhraseData getPhraseData()
    {
        return (m_phraseData);
    }

    public void setPhraseData(PhraseData phrasedata)
    {
        m_phraseData = phrasedata;
    }


    /**
     Sets the value of the Filter.

     @param  _filter   the new value.
    */
    public void setFilter(Filter _filter)
    {
        m_filter = _filter;
    }


    public void setPhraseList(List<PhraseData> list)
    {
      this.m_phraseList = list;
    }

    public Integer getNumRecords() {
        return (m_numRecords);
    }

    /**
    Sets the value of the number of records.

    @param  numRecords   the new value.
   */
   public void setNumRecords(Integer numRecords)
   {
     m_numRecords = numRecords;
   }

    /**
     * This may return null. Unboxing it directly in a condition then throws NullPointerException.
     */
    public Boolean hasMoreRecords() {
       return (m_hasMoreRecords);
    }


    /**
    Sets whether more records are available.

    @param  hasMore   the new value.
    */
    public void setHasMoreRecords(Boolean hasMore)
    {
      m_hasMoreRecords = hasMore;
    }

    public Integer getMaxRecordCount() {
       return (m_maxRecordCount);
    }

   /**
    Sets the value of the max number of records.
    @param  maxRecords   the new value.
   */
   public void setMaxRecordCount(Integer maxRecords)
   {
     m_maxRecordCount = maxRecords;
   }

   /**
    * Builds a map keyed by the StdParm ids, and each unset member is stored as a null value.
    */
   public String toString()
   {
       Map<String, String> members =
                new HashMap<String, String>();

        members.put(StdParm.NumRecords.id,
                    (m_numRecords != null )? m_numRecords.toString():null);

        members.put(StdParm.HasMoreRecords.id,
                    (m_hasMoreRecords != null) ? m_hasMoreRecords.toString():null);

        members.put(StdParm.MaxRecordCount.id,
                 (m_maxRecordCount != null) ? m_maxRecordCount.toString():null);

        members.put(StdParm.Filter.id,
                (m_filter != null ? m_filter.toString():null));

        // Only the list size is logged, never its entries. Three phrases give "3", an empty list
        // gives "0" and an unset list gives null.
        members.put("numPhrases",(m_phraseList != null ?Integer.toString(m_phraseList.size()):null));

       return LoggingHelper.formatParameterMap(members);
   }


} // end ListPhraseDataImpl
