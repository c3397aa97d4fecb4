package com.lorrovia.ios.localization.phrase;

import com.lorrovia.ios.common.Filter;

import java.util.List;

/**  
 * Class:   ListPhraseData
 * 
 * @see     ListPhraseDataImpl
 * @see     PhraseService#listPhrase
 *
 */
 

public interface ListPhraseData
{

    /**
     Used to retrieve the PhraseList.

     @return the PhraseList.
    */

    public abstract List<PhraseData> getPhraseList();


    public abstract PhraseData getPhraseData();


    public abstract Filter getFilter();

    /**
     * The count and flag getters return boxed types, so callers must allow for null.
     */
    public abstract Integer getNumRecords();

    public abstract Boolean hasMoreRecords();

    public abstract Integer getMaxRecordCount();



} // end interface ListPhraseData
