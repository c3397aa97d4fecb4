package com.lorrovia.ios.drill.driller;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.drill.rule.DrillRule;
import com.lorrovia.ios.drill.rule.RuleConversionException;
import com.lorrovia.ios.drill.rule.builder.BinaryRuleReader;
import com.lorrovia.rdtech.shared.action.exception.ActionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Functional Description:
 *    an in-memory representation of a collection of binary OR files
 *    for one language
 */
public class ObjRuleCollection extends DrillRuleCollection
{
   /** WhatStr. */
   public static final String WhatStr =
      "@(#)$Header: "
         +
         "/cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/driller/Attic/ObjRuleCollection.java,v 1.3.2.1.2.6 2009/06/24 21:08:57 asmith Exp $";

   /** rules grouped by the name of their object (file) */
   private Map<String, List<DrillRule>> rulesByFile;

   /**
    *  Constructor.
    *  Loads the rule names from the binary OR file into an internal map.
    *  Obtains language information from the supplied key.
    *  @param key product line, rule collection, and language; rule
    *    collection may be null.
    *  @throws RuleConversionException if the rules cannot be loaded
    */
   ObjRuleCollection(RuleCollectionKey key) throws RuleConversionException
   {
      super(key);
      loadRawList();
   }

   /**
    * Loads the rule names from the binary OR file into an internal map.
    * Obtains language information from the supplied key.
    * If the rules cannot be read, an empty map is used.
    *
    * @throws RuleConversionException if the rules cannot be loaded
    */
   @Override
   void loadRawList() throws RuleConversionException
   {
      final BinaryRuleReader reader = new BinaryRuleReader(productLine,
         language);

      // get the list of rules, or an empty list if no rules found
      try
      {
         // A missing file is logged at debug level and any other read error at warn level. Both
         // leave an empty map, so construction does not fail on read errors.
         m_rulesById = reader.getObjRules(key);
      }
      catch (RuleConversionException rce)
      {
         // Sentinel errors indicating rule file simply doesn't exist not logged
         // as WARN, rather as DEBUG.
         if ("RULE_FILE_NOT_FOUND".equals(rce.getKey()))
         {
            if (log.isDebugEnabled())
            {
               log.debug(
                  "No binary rule file found for " + key + ". Empty object rules map created.");
            }
         }
         else if (log.isWarnEnabled())
         {
            log.warn(
               "Unable to read object rules for " + key + ". Empty object rules map created.",
               rce);
         }
         
         m_rulesById = new LinkedHashMap<String, DrillRule>();
      }
      
      // The map is sized by the rule count, which is an upper bound on the number of distinct
      // files. Each list keeps the iteration order of m_rulesById.
      rulesByFile = new HashMap<String, List<DrillRule>>(m_rulesById.size());
      for (final DrillRule rule : m_rulesById.values())
      {
         // Rules with the same fileName, including null, are collected into one list.
         final String fileName = rule.fileName;
         List<DrillRule> rulesForFile = rulesByFile.get(fileName);
         if (rulesForFile == null)
         {
            rulesForFile = new ArrayList<DrillRule>();
            rulesByFile.put(fileName, rulesForFile);
         }
         rulesForFile.add(rule);
      }
   }

   /**
    *    Gets a list of object rules (and their view definitions) that are
    *    associated with a given object (file),
    *    based upon the supplied user profile and the rule security.
    *    @param fileName the name of the object (file)
    *    @param dataArea the product line of the file
    *    @param userProfile can not be null
    *    @return a list of <code>DrillRule</code> objects
    *    @throws ActionException
    */
   public List<DrillRule> getListForFile(String fileName, String dataArea,
      final UserProfile userProfile) throws ActionException
   {
      // Security is checked unless the caller states it was already checked elsewhere.
      return getListForFile(fileName, dataArea, userProfile, true); // by
      // default,
      // check
      // security
   }

   /**
    *    Similar to getListForFile - however, return whether the list would
    *    exist although we do not populate it. This is a lighter weight
    *    method and should be used to do an existence check.
    *    @param fileName the name of the object (file)
    *    @param dataArea the product line of the file
    *    @param userProfile can not be null
    *    @return true if rules exist for the file
    *    @throws ActionException
    */
   public boolean hasRulesForFile(String fileName, String dataArea,
      final UserProfile userProfile) throws ActionException
   {
      return hasRulesForFile(fileName, dataArea, userProfile, true);
   }

   /**
    *    Same as get list for file, but specifies whether to check security.
    *    We can therefore be more explicit about the fact that we have already
    *    checked security via some other means.
    *    @param fileName the name of the object (file)
    *    @param dataArea the product line of the file
    *    @param userProfile can not be null
    *    @param checkSecurity boolean
    *    @return a list of <code>DrillRule</code> objects
    *    @throws ActionException
    */
   public List<DrillRule> getListForFile(String fileName, String dataArea,
      final UserProfile userProfile, boolean checkSecurity)
      throws ActionException
   {
      // A new list is built on every call, so callers may change it. An unknown file yields an
      // empty list, never null.
      final List<DrillRule> availableRules = new ArrayList<DrillRule>();
      final List<DrillRule> rulesForFile = rulesByFile.get(fileName);
      if (rulesForFile != null)
      {
         for (final DrillRule rule : rulesForFile)
         {
            // When isSecured returns true, the rule is hidden from this user in this data area.
            if (checkSecurity && isSecured(rule, dataArea, userProfile))
            {
               // skip this rule if it is unavailable
               continue;
            }
            availableRules.add(rule);
         }
      }
      return availableRules;
   }

   boolean hasRulesForFile(String fileName, String dataArea,
      final UserProfile userProfile, boolean checkSecurity)
      throws ActionException
   {
      final List<DrillRule> rulesForFile = rulesByFile.get(fileName);
      if (rulesForFile != null)
      {
         for (final DrillRule rule : rulesForFile)
         {
            // Without a security check, any rule for the file is enough.
            if (!checkSecurity)
            {
               return true;
            }
            if (!isSecured(rule, dataArea, userProfile))
            {
               // Returns at the first visible rule, so only the rules before it are checked.
               return true;
            }
         }
      }
      // Also reached when the file has no rules or every rule is hidden.
      return false;
   }

} // end class ObjRuleCollection
