/*
 * Holds the string names used for localization data: the upper-case values name the elements for
 * languages, phrases and titles, each with an OLD and NEW pair, and the lower-case values name
 * their attributes. Because the class extends StdConst, the constants of StdConst can also be
 * reached through this class name.
 */
package com.lorrovia.ios.localization;

import com.lorrovia.ios.util.StdConst;

public class StdLocalizationConst
    extends StdConst
{


    public static final String languageNode = "LANGUAGE";
    public static final String listLanguagesNode = "LISTLANGUAGES";
    /**
     * These attribute names equal the ids of the matching StdLocalizationParm entries, so one
     * string, such as "baseLanguage", names the same value in both classes.
     */
    public static final String baseLanguage = "baseLanguage";
    public static final String isInstalled = "isInstalled";
    public static final String isDialect = "isDialect"; 
    public static final String oldLanguageNode = "OLDLANGUAGE";
    public static final String newLanguageNode = "NEWLANGUAGE";
   
    public static final String phraseNode = "PHRASE";
    public static final String listPhrasesNode = "LISTPHRASES";
    
    public static final String actualSize = "actualSize";
    public static final String shortSize = "shortSize";
    public static final String longSize = "longSize";
    public static final String colmHeight = "colmHeight";
   
    public static final String oldPhraseNode = "OLDPHRASE";
    public static final String newPhraseNode = "NEWPHRASE";
   
    public static final String titleNode = "TITLE";
    public static final String listTitlesNode = "LISTTITLES";
    public static final String productLine = "productLine";
    /**
     * token, language and seqNbr, together with productLine, are the same four ids that
     * StdLocalizationParm.getTitleStdParms maps.
     */
    public static final String token = "token";
    public static final String language = "language";
    public static final String seqNbr = "seqNbr";
   
    public static final String oldTitleNode = "OLDTITLE";
    public static final String newTitleNode = "NEWTITLE";
    

   
}
