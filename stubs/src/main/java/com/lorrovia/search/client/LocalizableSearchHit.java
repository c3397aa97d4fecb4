/*
 * Stand-in for the search server's search hit whose texts are patterns to localize.
 */
package com.lorrovia.search.client;

public interface LocalizableSearchHit extends SearchHit
{
    LocalizableString getLocalizableDescription();

    LocalizableString getLocalizableDetails();
}
