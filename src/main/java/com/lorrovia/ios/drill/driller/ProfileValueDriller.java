package com.lorrovia.ios.drill.driller;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.drill.CompositeDrillReturn;
import com.lorrovia.ios.drill.DrillReturn;
import com.lorrovia.ios.drill.IDriller;
import com.lorrovia.ios.drill.rule.DrillRule;
import com.lorrovia.ios.drill.rule.FunctionRef;
import com.lorrovia.ios.drill.rule.KeyListMember;
import com.lorrovia.ios.drill.rule.KnFunction;
import com.lorrovia.ios.drill.rule.KnRule;
import com.lorrovia.ios.drill.rule.ProfileAttribute;
import com.lorrovia.ios.drill.rule.RuleKey;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.shared.action.exception.ActionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**  ProfileValueDriller class
 *  <pre>
 *    Exposed API: doRequest - the doRequest method checks if there are 
 *    ProfileAttribute key in the currently selected rule, if one is found it
 *    obtains available profile attributes, and for each value runs a driller
 *    Requires a single multi-valued ProfileAttribute key in the rule.
 *    Does not support multiple keys of type ProfileAttribute.
 * </pre>
 */
public class ProfileValueDriller implements IDriller
{
   /** WhatStr. */
   public static final String WhatStr = 
                 "@(#)$Header: " +
                 "/cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/driller/" +
                 "Attic/ProfileValueDriller.java,v 1.1.2.8 " +
                 "2007/05/03 20:32:00 bjones Exp $";

   /**
    * log.
    */
   private static Log log = LogFactory.getLog(ProfileValueDriller.class);
   /**
    * Underlying driller implementation.
    */
   private Driller    m_driller = new Driller();
   /**
    * Set when cancel is requested; no further values are drilled.
    */
   private volatile boolean m_cancelled;

   /**
    * Overridden cancel method.
    */
   @Override
   public void cancel()
   {
      m_cancelled = true;
      m_driller.cancel();
   }

   /**
    * Overridden doRequest method.
    * @param originalMap params to process
    * @return DrillReturn objects in a structure
    * @throws ActionException action exception in case of problem
    * thrown by called methods
    */
   @Override
   public DrillReturn doRequest(final Map originalMap)
         throws ActionException
   {
      if (log.isDebugEnabled())
      {
         log.debug("ProfileValueDriller: doRequest is executing");
      }
     
      // Get ruleId.
      final String ruleId = (String) originalMap.get(StdParm.ruleId.id);
      // Without a rule id there is no rule to inspect, so the request goes straight to the plain
      // driller.
      if (null == ruleId)
      {
         if (log.isDebugEnabled())
         {
            log.debug("ProfileValueDriller: ruleId is null");
         }
         return m_driller.doRequest(originalMap);
      }
      
      final String dataArea = (String) originalMap.get(StdParm.ProductLine.id);
      final String systemCode = (String) originalMap.get(StdParm.SystemCode.id);
      String locale = (String) originalMap.get("_LOCALE");
      // The profile is dereferenced below, so the map must hold a non-null "user" entry whenever a
      // rule id is given.
      final UserProfile userProfile = (UserProfile) originalMap.get("user");
      if (null == locale)
      {
         final List locales = userProfile.getAttributes("Locale");
         // Falls back to the first Locale attribute, and to "DEFAULT" when the user has none.
         locale = locales.size() > 0 ? (String) locales.get(0) : "DEFAULT";
         if (log.isDebugEnabled())
         {
            log.debug("Locale="+locale);
         }
      }
      
      // Get FormRuleCollection from rule cache.
      final DrillRuleCache ruleCache = DrillRuleCache.getInstance();
      final FormRuleCollection frc = 
         ruleCache.getFormRuleCollection(dataArea, systemCode, locale);
      if (null == frc)
      {
         if (log.isDebugEnabled())
         {
            log.debug("ProfileValueDriller: formRuleCollection is null");
         }
         return m_driller.doRequest(originalMap);
      }
       
      // Get rule by rule id.
      final DrillRule drillRule = frc.getRuleById(ruleId, dataArea, userProfile);
    
      KnRule     knRule = null;
      if (drillRule instanceof KnRule)
      {
         knRule = (KnRule) drillRule;
      }
      else
      { 
         if (log.isDebugEnabled())
         {
            log.debug("ProfileValueDriller: rule " + ruleId + " is not KnRule");
         }
         return m_driller.doRequest(originalMap);
      }
         
      // store ProfileAttribute  
      ProfileAttribute pa = null;
      List attributeValues = null;
      final ArrayList<String> ruleKeys = new ArrayList<String>();

      // Loop through key list and find ProfileAttribute keys.
      int paKeyIndex = 0;
      final List keyList = knRule.getKeys();
      for (int iKey = 0; iKey < keyList.size(); iKey++)
      {
         final KeyListMember currentKey = (KeyListMember) keyList.get(iKey);
                
         // profile attribute key processing
         if (currentKey instanceof ProfileAttribute)
         {       
            final ProfileAttribute currentPa = (ProfileAttribute) currentKey;
                
            // add values and generate later in for loop
            final List currentValues =
               userProfile.getAttributes(currentPa.getRawAttribute());
            if (currentValues.size() == 0)
            { 
               if (log.isDebugEnabled())
               {
                  log.debug("ProfileValueDriller: no values found for user " +
                            "attribute " + currentPa.toString());
               }
               return m_driller.doRequest(originalMap);
            }
                
            // A single value is treated as an ordinary key;
            // keep looking for a multi-valued ProfileAttribute key.
            if (currentValues.size() == 1)
            { 
               // The key is recorded as an ordinary key, so the composite return still sees it
               // among the rule keys.
               ruleKeys.add(currentPa.toString());
            }
            else
            {
               // A second multi-valued key is handed to the plain driller.
               if (null != pa)
               {
                  if (log.isDebugEnabled())
                  {
                     log.debug("ProfileValueDriller: more than one " +
                               "ProfileAttribute key found");
                  }
                  return m_driller.doRequest(originalMap);
               }
               // if attributes list size is more than one,
               // store ProfileAttribute key and its value index
               pa = currentPa;
               attributeValues = currentValues;
               paKeyIndex = iKey;
            }
         }
         else if (currentKey instanceof RuleKey)
         {
            ruleKeys.add(((RuleKey) currentKey).toString());
         }
         else if (currentKey instanceof FunctionRef)
         {
            // Get rule by ruleid.
            final DrillRule func = frc.getRuleById(((FunctionRef) currentKey)
                  .toString(), dataArea, userProfile);
            // Function rules contribute their own RuleKey entries, in order, to the key list
            // handed to the composite return.
            ruleKeys.addAll(getFunctionRuleKeys(func));
         }
      }
       
      if (null == pa)
      {
         if (log.isDebugEnabled())
         {
            log.debug("ProfileValueDriller: no ProfileAttribute key found");
         }
         return m_driller.doRequest(originalMap);
      }

      // Sorting and dropping duplicates gives the same value order on every request, which the
      // next-page lookup by value depends on.
      final SortedSet<String> sortedSetOfAttributes = 
         new TreeSet<String>(attributeValues);

      // Get max records number from send map.
      String maxRecords = (String) originalMap.get(StdParm.MaxRecords.id);
      if (null == maxRecords)
      {
         maxRecords = "ALL";
      }
      // Set new max number.
      if (maxRecords.equalsIgnoreCase("ALL"))
      {
         // "ALL", or a missing MaxRecords, becomes a page of 50 records. Any other value must
         // parse as a decimal integer, or NumberFormatException propagates.
         maxRecords = Driller.DEFAULT_MAX;
      }
      final int maxRecNumber = new Integer(maxRecords);
      
      boolean nextPageProcessing = false;
      String  currentKeyValue = null;
      if (originalMap.get(StdParm.StartKey.id) != null)
      {
         nextPageProcessing = true;
         final String[] startKeys = 
            ((String) originalMap.get(StdParm.StartKey.id)).split("=");
         // The start key is taken to hold one '='-separated segment per key, so the segment at the
         // profile attribute's position names the value to resume from.
         currentKeyValue = startKeys[paKeyIndex];
      } 
      
      // Create composite drill return.
      final CompositeDrillReturn collectedReturn = 
                 new CompositeDrillReturn(maxRecNumber, 
                                          ruleKeys, 
                                          originalMap,
                                          nextPageProcessing);
      
      for (final String attributeListMember : sortedSetOfAttributes)
      {
         
         // Add actual value to a copy of the send map for rule processing.
         final Map newMap = new HashMap(originalMap);
         
         // On a next page request, skip values before the start key.
         if (nextPageProcessing)
         {
            if (attributeListMember.equals(currentKeyValue))
            { 
               // The start key is removed from the caller's map after this value's copy was made.
               // As a result only this value's drill resumes mid-page, and later values start from
               // their first record.
               originalMap.remove(StdParm.StartKey.id);
               newMap.put(pa.toString(), attributeListMember);
               nextPageProcessing = false;
            }
            else
            {
               // Values before the resume value were already returned on earlier pages.
               continue;
            }
         }
         else
         {
            newMap.put(pa.toString(), attributeListMember);
         }
         
         // A fresh driller is used for each value, so cancel, getProgress and getStatus act on the
         // one currently running.
         m_driller = new Driller();
         if (m_cancelled)
         {
            break;
         }
         final DrillReturn drillReturn  =  m_driller.doRequest(newMap);

         // append returned results
         collectedReturn.appendDrillReturn(drillReturn);

         // Once a page is full, the remaining values are left for the next-page request driven by
         // the start key.
         if (collectedReturn.hasNextPage())
         {
            collectedReturn.setIsProfileDrill();
            break;
         }
      }
      
      // If the resume value no longer appears, every value is skipped and the composite return
      // holds no drill results.
      return collectedReturn.getDrillReturn();
   }

   /**
    * 
    * Returns the rule keys of functions that are 
    * part of the rule
    * 
    * @param drillRule the rule to inspect for functions as part
    *                  of its definition
    * @return the rule keys of the function, empty if it is not a function
   */
   private List<String> getFunctionRuleKeys(final DrillRule drillRule)
   {
      final List<String> ruleKeys = new ArrayList<String>();
       // Anything other than a KnFunction, including null, contributes no keys.
       if (drillRule instanceof KnFunction)
       {
          final KnFunction func = (KnFunction) drillRule;
          final List keyList = func.getKeys();
          for (int i = 0; i < keyList.size(); i++)
          { 
             if (keyList.get(i) instanceof RuleKey)
             {
                ruleKeys.add(((RuleKey) keyList.get(i)).toString());
             }
          }
       }
       else
       {
           if (log.isDebugEnabled())
           {
              log.debug("ProfileValueDriller: "
                  + "object cast for function failed");
           }
       }
       return ruleKeys;
   }

   /**
    * Overridden getProgress method.
    * @return progress code
    */
   @Override
   public int getProgress()
   {
      return m_driller.getProgress();
   }

   /**
    * overridden getStatus method.
    * @return status code
    */
   @Override
   public int getStatus()
   {
      return m_driller.getStatus();
   }

}
