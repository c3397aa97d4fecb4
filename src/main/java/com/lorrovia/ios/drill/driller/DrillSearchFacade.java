/*
 * Collects the filter as the search term, the rule's search repository id and the maximum result
 * count into a map keyed by standard parameter ids; the result limit is kept as the caller's
 * string.
 */
package com.lorrovia.ios.drill.driller;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.ios.drill.rule.KnViewAbstract;
import com.lorrovia.ios.util.StdParm;

import java.util.HashMap;

public class DrillSearchFacade
{

     public RecordSet getDataForKnRule(KnViewAbstract rule,
        String filter,
        String maxRecs,
        UserProfile userProfile)
    {
        HashMap<String,String> attMap = new HashMap<String,String>();
        attMap.put(StdParm.SearchTerm.id,filter);
        attMap.put(StdParm.SearchRepository.id,rule.getSearchRepositoryId());
        attMap.put(StdParm.MaxResults.id,maxRecs);

        return null;
         
    }

}
