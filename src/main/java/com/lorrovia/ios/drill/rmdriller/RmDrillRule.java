/*
 * Defines the built-in drill rules as static constants. Each rule names a GEN dictionary file, the
 * parameter ids used as keys, display fields sized from that dictionary, and return fields that
 * copy selected columns into parameter ids. Two synchronized static maps index the rules: one by
 * id and one by trigger string. getRmDrillRules finds the rules for a trigger and, when given a
 * language, builds translated copies once and caches them under "language#trigger" and
 * "language#id", so getRmDrillRule with the same language finds them afterwards. Static
 * initialisation runs in source order: the GEN dictionary, the maps and the platform flag are
 * ready before the constants are built and registered by trigger.
 */
package com.lorrovia.ios.drill.rmdriller;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.dig.dict.FileInfo;
import com.lorrovia.ios.drill.rule.DrillField;
import com.lorrovia.ios.drill.rule.KeyListMember;
import com.lorrovia.ios.drill.rule.KnSelect;
import com.lorrovia.ios.drill.rule.ReturnField;
import com.lorrovia.ios.drill.rule.RuleKey;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.util.eli.txlt.Translator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the main class for the Resource Manager's COD rules.
 ******************************************************************************************************** */
public class RmDrillRule extends KnSelect {
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rmdriller/Attic/RmDrillRule.java,v 1.1.4.1.2.8 2009/07/01 04:02:43 dev_c Exp $;";

  private static final Log log = LogFactory.getLog(RmDrillRule.class);

  /**
   * Shared zero-length key array for rules that take no keys.
   */
  public final static String[] EMPTY_STRING_ARRAY = new String[0];
  
  private static Dictionary dict;

  static {
    // Needed for loading RM rules that have fields defined in GEN.
    try {
      // The dictionary is loaded once, at class load. On failure the SystemRuntimeException aborts
      // class initialisation, so none of the rule constants become usable.
      dict = Dictionary.getDictionary("GEN");
    }
    catch (DictionaryNotFoundException e) {
      // The cause is kept so the dictionary error is not lost behind the initialisation failure.
      throw new SystemRuntimeException("Lawson Database", "Error loading RM drill rules.  Failed to load GEN dictionary.", e);
    }
  }

  /**
   * Keys are rule ids, or "language#id" for translated copies. Rules built with the five-argument
   * constructor use their title as id ("Data Areas"). The token rules have separate ids such as
   * "APPTKNSELECT".
   */
  private static Map<String, RmDrillRule> allRulesById = Collections.synchronizedMap(new HashMap<String, RmDrillRule>());
  private static Map<String, List<RmDrillRule>> allRulesByTrigger = Collections.synchronizedMap(new HashMap<String, List<RmDrillRule>>());

  /**
   * Decides only the size of the user-name field built by getUserNameDrillField.
   */
  private static final boolean IS_WINDOWS = System.getProperty("os.name").toLowerCase().indexOf("window") != -1;

  /**
   * These define all the built in RM drill rules.
   */
  public static final RmDrillRule DATAAREA = new RmDrillRule("Data Areas",
                                                             "PROJECT",
                                                             EMPTY_STRING_ARRAY,
                                                             getDrillFields("PROJECT",
                                                                            new String[] { "Project" },
                                                                            new String[] { "Data Area" }),
                                                             new ReturnField[] { new ReturnField("Project", "@da") });
  /**
   * Two display columns, but only DstGrp is returned.
   */
  public static final RmDrillRule DISTGROUP = new RmDrillRule("Distribution Groups",
                                                              "DSTGRP",
                                                              EMPTY_STRING_ARRAY,
                                                              getDrillFields("DSTGRP",
                                                                             new String[] { "DstGrp","Description" },
                                                                             new String[] { "Group Name","Description" }),
                                                              new ReturnField[] { new ReturnField("DstGrp", "@dg") });
  /**
   * The one entry in the keys array becomes a RuleKey. Both columns are returned, into two
   * parameter ids.
   */
  public static final RmDrillRule JOBNAME = new RmDrillRule("All Jobs",
                                                            "JOB",
                                                            new String[] { "@un" },
                                                            getDrillFields("JOB",
                                                                           new String[] { "JobName","Description" },
                                                                           new String[] { "Job Name","Description" }),
                                                            new ReturnField[] { new ReturnField("JobName", "@jn"), new ReturnField("Description", "@jd") });
  public static final RmDrillRule JOBQUEUE = new RmDrillRule("Job Queues",
                                                             "JOBQUEUE",
                                                             EMPTY_STRING_ARRAY,
                                                             getDrillFields("JOBQUEUE",
                                                                            new String[] { "JobQueue" },
                                                                            new String[] { "Job Queue" }),
                                                             new ReturnField[] { new ReturnField("JobQueue", "@jq") });
  public static final RmDrillRule LOCALE = new RmDrillRule("Locales",
                                                           "LOCALE",
                                                           EMPTY_STRING_ARRAY,
                                                           getDrillFields("LOCALE",
                                                                          new String[] { "Locale" },
                                                                          new String[] { "Locale" }),
                                                           new ReturnField[] { new ReturnField("Locale", "@lc") });
  /**
   * Shows name and description but returns only PrinterName.
   */
  public static final RmDrillRule PRINTER = new RmDrillRule("Printers",
                                                            "PRINTER",
                                                            EMPTY_STRING_ARRAY,
                                                            getDrillFields("PRINTER",
                                                                           new String[] { "PrinterName", "Description"},
                                                                           new String[] { "Name", "Description" }),
                                                            new ReturnField[] { new ReturnField("PrinterName", "@pt") });
  public static final RmDrillRule PRODUCTLINE = new RmDrillRule("Product Lines",
                                                               "PRODLINE",
                                                               EMPTY_STRING_ARRAY,
                                                               getDrillFields("PRODLINE",
                                                                              new String[] { "ProductLine" },
                                                                              new String[] { "Product Line" }),
                                                               new ReturnField[] { new ReturnField("ProductLine", "@pl") });
  public static final RmDrillRule SYSTEMCODE = new RmDrillRule("System Codes",
                                                               "SYSTEM",
                                                               new String[] { "@pl" },
                                                               getDrillFields("SYSTEM",
                                                                              new String[] { "SystemCode", "SysName" },
                                                                              new String[] { "System Code", "Description" }),
                                                               new ReturnField[] { new ReturnField("SystemCode", "@sc") });
  public static final RmDrillRule CATEGORY = new RmDrillRule("Categories",
                                                               "MENUCAT",
                                                               EMPTY_STRING_ARRAY,
                                                               getDrillFields("MENUCAT",
                                                                              new String[] { "Category", "Description" },
                                                                              new String[] { "Category", "Description" }),
                                                               new ReturnField[] { new ReturnField("Category", StdParm.SystemCode.id) });

  /**
   * Display fields are built here, not through getDrillFields: LongName has a fixed type and size
   * 30, and UserName gets a platform-dependent size. Both return fields have an empty column name.
   */
  public static final RmDrillRule USERNAME = new RmDrillRule("User Names",
                                                             "USER",
                                                             EMPTY_STRING_ARRAY,
                                                             new DrillField[] { getUserNameDrillField("UserName", "Login Name"),
                                                                                new DrillField("LongName", "Name", "ALPHALC", 30) },
                                                             new ReturnField[] { new ReturnField("", "@un"), new ReturnField("", "@ln") });

  public static final RmDrillRule APPLICATION = new RmDrillRule("Application Tokens",
                                                                "APPTKNSELECT",
                                                                "EXECUTABLE",
                                                                new String[] { StdParm.ruleId.id, StdParm.ProductLine.id },
                                                                getDrillFields("EXECUTABLE", new String[] { "Category", "Token","TITLE.Title" },
                                                                               new String[] { "System Code", "Token", "Description" }),
                                                                               new ReturnField[] { new ReturnField("Category", StdParm.SystemCode.id),
                                                                                                   new ReturnField("Token", StdParm.Token.id),
                                                                                                   new ReturnField("TITLE.Title", StdParm.TokenTitle.id)
                                                                               });

  /**
   * Same fields and returns as APPLICATION; only title and id differ.
   */
  public static final RmDrillRule BATCH = new RmDrillRule("Batch Tokens",
                                                          "BATCHTKNSELECT",
                                                          "EXECUTABLE",
                                                          new String[] { StdParm.ruleId.id,StdParm.ProductLine.id },
                                                          getDrillFields("EXECUTABLE", new String[] { "Category", "Token","TITLE.Title" },
                                                                         new String[] { "System Code", "Token", "Description" }),
                                                                         new ReturnField[] { new ReturnField("Category", StdParm.SystemCode.id),
                                                                                             new ReturnField("Token", StdParm.Token.id),
                                                                                             new ReturnField("TITLE.Title", StdParm.TokenTitle.id)
                                                                         });

  /**
   * Unlike APPLICATION and BATCH, this rule takes only the rule-id key and returns the category
   * into TokenCategory instead of SystemCode.
   */
  public static final RmDrillRule UNIVERSE = new RmDrillRule("Environment Tokens",
                                                             "UNIVTKNSELECT",
                                                             "EXECUTABLE",
                                                             new String[] { StdParm.ruleId.id },
                                                             getDrillFields("EXECUTABLE",
                                                                            new String[] { "Category", "Token","TITLE.Title" },
                                                                            new String[] { "Category", "Token", "Description" }),
                                                                            new ReturnField[] { new ReturnField("Category", StdParm.TokenCategory.id),
                                                                                                new ReturnField("Token", StdParm.Token.id),
                                                                                                new ReturnField("TITLE.Title", StdParm.TokenTitle.id) });
  /**
   * Same shape as UNIVERSE, with its own title and id.
   */
  public static final RmDrillRule USER = new RmDrillRule("User-Defined Tokens",
                                                         "USERTKNSELECT",
                                                         "EXECUTABLE",
                                                         new String[] { StdParm.ruleId.id },
                                                         getDrillFields("EXECUTABLE",
                                                                        new String[] { "Category", "Token","TITLE.Title" },
                                                                        new String[] { "Category", "Token", "Description" }),
                                                                        new ReturnField[] { new ReturnField("Category", StdParm.TokenCategory.id),
                                                                                            new ReturnField("Token", StdParm.Token.id),
                                                                                            new ReturnField("TITLE.Title", StdParm.TokenTitle.id) });

  /**
   * Parallel to the display fields: entry i is the name of the i-th display field, filled in the
   * constructor.
   */
  private final String[] fieldNames;

  static {
    // @jd is only used as a return field, so it has no trigger of its own.
    allRulesByTrigger.put("@ct", buildList(CATEGORY));
    // Each buildList call also registers its rules by id, so this block fills both maps.
    allRulesByTrigger.put("@da", buildList(DATAAREA));
    allRulesByTrigger.put("@dg", buildList(DISTGROUP));
    allRulesByTrigger.put("@jn", buildList(JOBNAME));
    allRulesByTrigger.put("@jq", buildList(JOBQUEUE));
    allRulesByTrigger.put("@lc", buildList(LOCALE));
    // A second trigger for the same JOBNAME instance. Registering it by id again replaces the
    // entry with the same object.
    allRulesByTrigger.put("@mj", buildList(JOBNAME));
    allRulesByTrigger.put("@pt", buildList(PRINTER));
    allRulesByTrigger.put("@pl", buildList(PRODUCTLINE));
    allRulesByTrigger.put("@sc", buildList(SYSTEMCODE));
    // One trigger opens all four token rules, in this order.
    allRulesByTrigger.put("@tk", buildList(APPLICATION, BATCH, UNIVERSE, USER));
    allRulesByTrigger.put("@un", buildList(USERNAME));
  }

  /**
   * Puts each rule into allRulesById under its id and returns a new mutable list, which the caller
   * stores as the trigger's value.
   */
  private static ArrayList<RmDrillRule> buildList(RmDrillRule... rules) {
    for (RmDrillRule rule : rules)
      allRulesById.put(rule.id, rule);
    return new ArrayList<RmDrillRule>(Arrays.asList(rules));
  }

  /**
   * A non-blank language prefixes the id, e.g. ("APPTKNSELECT", "FR") looks up "FR#APPTKNSELECT".
   * That entry exists only after getRmDrillRules for a trigger holding that rule has run with
   * "FR"; until then the result is null.
   */
  public static RmDrillRule getRmDrillRule(String id, String language) {
    if (language != null && !"".equals(language.trim()))
      id = language + "#" + id;
    return allRulesById.get(id);
  }

  public static List<RmDrillRule> getRmDrillRules(String trigger, String language) {
    // A null trigger gives null, not an empty list.
    if (trigger == null)
      return null;

    List<RmDrillRule> rules = null;

    // With a blank or null language the key is the bare trigger, so the default rules are returned
    // from the map unchanged.
    String ruleKey = trigger;
    if (language != null && !"".equals(language.trim()))
      ruleKey = language + "#" + ruleKey;

    // A cached list is returned as the same object each time, so all callers share it.
    if (allRulesByTrigger.containsKey(ruleKey))
      rules = allRulesByTrigger.get(ruleKey);
    else {
      // Copies are made from the default rules, looked up by the bare trigger without the language
      // prefix.
      List<RmDrillRule> defaultRules = getDefaultRmDrillRules(trigger);

      rules = new ArrayList<RmDrillRule>();
      for (RmDrillRule defaultRule : defaultRules) {
        if (defaultRule != null) {
          // Translate the labels of the display fields.
          DrillField[] defaultDisplayFields = defaultRule.getDisplayFields();
          // New DrillField objects are made so the default rule's labels are not overwritten by
          // the translation.
          DrillField[] displayFields = new DrillField[defaultDisplayFields.length];
          Translator translator = Translator.getInstance(language);
          for(int i=0; i<displayFields.length; i++) {
            DrillField field = defaultDisplayFields[i];
            displayFields[i] = new DrillField(field.name, translator.translatePhrase(field.label, field.label), field.type, field.size);
          }
  
          // Gen keylist field names.
          List<String> keyList = new ArrayList<String>();
          // The copy rebuilds its keys from each KeyListMember's toString, and the constructor
          // turns those strings back into RuleKey entries.
          for (Iterator i = defaultRule.getKeyListIterator(); i.hasNext();) {
            KeyListMember klm = (KeyListMember)i.next();
            keyList.add(klm.toString());
          }
          String[] keys = keyList.toArray(new String[keyList.size()]);
  
          // Translate the title; the id stays the one of the default rule.
          RmDrillRule rule = new RmDrillRule(translator.translatePhrase(defaultRule.title, defaultRule.title),
                                             defaultRule.id,
                                             defaultRule.fileName,
                                             keys,
                                             displayFields,
                                             defaultRule.getReturnFields());
          // Only translated copies carry a language; the built-in constants keep null.
          rule.setLanguage(language);
          // Stored under "language#id" so getRmDrillRule with the same language finds this copy
          // instead of the default.
          allRulesById.put(language+"#"+rule.id, rule);
          rules.add(rule);
        }
      }
      // Caches the list so translation happens once for each language and trigger.
      allRulesByTrigger.put(ruleKey, rules);
    }
    return rules;
  }

  /**
   * A direct map lookup with no language handling; an unknown key gives null.
   */
  public static List<RmDrillRule> getDefaultRmDrillRules(String key) {
    return allRulesByTrigger.get(key);
  }

  /**
   * The title doubles as the id.
   */
  private RmDrillRule(String title, String fileName, String keys[], DrillField[] displayFields, ReturnField[] returnFields) {
    this(title, title, fileName, keys, displayFields, returnFields);
  }

  /**
   * Keys, display fields and return fields are added through the inherited add methods in the
   * order given, so the rule lists them in array order.
   */
  private RmDrillRule(String title, String id, String fileName, String keys[], DrillField[] displayFields, ReturnField[] returnFields) {
    this.title = title;
    this.id = id;

    this.fileName = fileName;

    for (int i = 0; i < keys.length; i++) {
      RuleKey key = new RuleKey(keys[i]);
      addKey(key);
    }

    // Filled in the same loop as the display fields, so indexes in the two match.
    fieldNames = new String[displayFields.length];
    for (int i = 0; i < displayFields.length; i++) {
      fieldNames[i] = displayFields[i].name;
      addDisplayField(displayFields[i]);
    }

    for (int i = 0; i < returnFields.length; i++) {
      ReturnField field = returnFields[i];
      addReturnField(field);
    }
  }

  /**
   * Looks up size and element type for each field in the GEN dictionary. Labels are matched by
   * index, so fieldLabels must be at least as long as fields. If an AgentException occurs, it is
   * logged and entries not yet filled stay null in the returned array.
   */
  private static DrillField [] getDrillFields(String fileName, String[] fields, String[] fieldLabels) {
    DrillField drillFields [] = new DrillField[fields.length];

    try {
      FileInfo fileInfo = dict.getFileInfo(fileName);

      for (int i=0; i<fields.length; i++) {
        FieldInfo fieldInfo = fileInfo.getFieldInfo(fields[i]);

        // The field name is kept as given, including dotted names such as "TITLE.Title".
        drillFields[i] = new DrillField(fields[i], fieldLabels[i], fieldInfo.getSize());
        drillFields[i].type = fieldInfo.getElementTypeName();
      }
    }
    catch (AgentException e) {
      log.error("Error loading GEN select drill rules.", e);
    }

    return drillFields;
  }

  /**
   * Type is fixed to ALPHALC and the size depends on the platform, not on the dictionary: 30 on
   * Windows, 10 elsewhere.
   */
  private static DrillField getUserNameDrillField(String field, String fieldLabel) {
    DrillField drillfield = new DrillField(field, fieldLabel);
    drillfield.type = "ALPHALC";
    // The size depends on the server platform
    if (IS_WINDOWS)
      drillfield.size = 30;
    else
      drillfield.size = 10;

    return drillfield;
  }

  /**
   * This method provides access to the names of the fields requested by this rule.
   */
  public final String[] getFieldNames() { 
    // The internal array is returned, so callers share it with the rule.
    return fieldNames;
  }
  
  /**
   * Stays null on built-in rules and is set only on translated copies made in getRmDrillRules.
   */
  private String language = null;
  
  private void setLanguage(String language) {
    this.language = language;
  }
  
  public String getLanguage() {
    return language;
  }

  /**
   * Tests the raw key with no language prefix. It is true for the built-in triggers and for any
   * "language#trigger" key already cached.
   */
  public static boolean hasRulesForTrigger(String trigger) {
    return allRulesByTrigger.containsKey(trigger);
  }
}
