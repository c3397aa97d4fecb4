package com.lorrovia.ios.localization;

import com.lorrovia.ios.util.StdParm;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of standard parameters for Localization package.
 *
 */

public class StdLocalizationParm
    extends StdParm
{    

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/Attic/StdLocalizationParm.java,v 1.1.2.4 2007/01/25 15:01:07 asmith Exp $";

    /**
     * Returns a Map containing prefixes used when generating the standard name
     * of the parameters instance of the Language class.
     * 
     * @return a Map containing prefixes used when generating the 
     *         standard name of the parameters instance of the Language class.
     */
    
    public static Map<String, String>
    getLanguageStdParms
        ()
    {
        // A new HashMap on every call, so a caller may change the returned map without affecting
        // other callers. Here "_LNG" maps to "language".
        Map<String, String> map = new HashMap<String, String>();
        // Language.id is read at call time. Class initialization finishes before any static method
        // runs, so the field declared further down is already set.
        map.put("_LNG",  Language.id);
        
        return map;
    }

    /**
     * Returns a Map containing prefixes used when generating the standard name
     * of the parameters instance of the Phrase class.
     * 
     * @return a Map containing prefixes used when generating the 
     *         standard name of the parameters instance of the Phrase class.
     */
    
    public static Map<String, String>
    getPhraseStdParms
        ()
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("_PHR",  Phrase.id);        
        return map;
      
    }

    /**
     * Returns a Map containing prefixes used when generating the standard name
     * of the parameters instance of the Title class.
     * 
     * @return a Map containing prefixes used when generating the 
     *         standard name of the parameters instance of the Title class.
     */
    
   
    public static Map<String, String>
    getTitleStdParms
        ()
    {
        Map<String, String> map = new HashMap<String, String>();
        // Four entries, for example "_TOKEN" to "token". The language key here is "_LANG", while
        // getLanguageStdParms uses "_LNG"; both map to "language".
        map.put("_PROD",  ProductLine.id);
        map.put("_TOKEN", Token.id);
        map.put("_LANG",  Language.id);
        map.put("_SEQNBR", SeqNbr.id);
        return map;
    }

    
    /**
     * Constructor for the StdLocalizationParm class.
     * <P>
     * @param id the name of the standard parameter
     */
    
    protected 
    StdLocalizationParm
        ( String id )
    {
        // The id is the attribute name used in AttributeReader lookups, for example "isInstalled"
        // in LanguageDataImpl.createLanguageDTO.
        super(id);
    }

    //Language Parms
    public static final StdLocalizationParm Language =
                 new StdLocalizationParm("language");
    /**
     * These ids equal the attribute-name constants in StdLocalizationConst, such as baseLanguage.
     */
    public static final StdLocalizationParm BaseLanguage =
                 new StdLocalizationParm("baseLanguage");
    public static final StdLocalizationParm IsInstalled =
                 new StdLocalizationParm("isInstalled");
    public static final StdLocalizationParm IsDialect =
                 new StdLocalizationParm("isDialect");

    //Phrase Parms
    public static final StdLocalizationParm Phrase =
                 new StdLocalizationParm("phrase");
    public static final StdLocalizationParm ActualSize = 
                 new StdLocalizationParm("actualSize");
    public static final StdLocalizationParm ShortSize =
                 new StdLocalizationParm("shortSize");
    public static final StdLocalizationParm LongSize =
                 new StdLocalizationParm("longSize");
    public static final StdLocalizationParm ColmHeight =
                 new StdLocalizationParm("colmHeight");
    
    //Title Parms
    public static final StdLocalizationParm Title =
                 new StdLocalizationParm("title");
    public static final StdLocalizationParm Token =
                 new StdLocalizationParm("token");
    public static final StdLocalizationParm ProductLine =
                 new StdLocalizationParm("productLine");
    public static final StdLocalizationParm SeqNbr =
                 new StdLocalizationParm("seqNbr");
    
}
