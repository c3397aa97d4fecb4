package com.lorrovia.util.eli.txlt;

import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBDataAreaFactory;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used to translate text stored in the Lawson database into
 * plaintext that is readable by the human end user.  Translation is done on
 * titles, phrases, and values.
 * Examples of values are code descriptions that correspond to codes in various
 * tables in the database. Many of the database lookup can be performed in a
 * group of transactions simultaneuosly by the translate(TranslationElementContainer)
 * method.
 */
public class Translator
{
    /** In Version Control, this is used to describe what is under version control:
     * It has no use otherwise. */
    public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/txlt/Attic/Translator.java,v 1.9.2.1.2.3 2008/09/08 03:06:00 jdoe Exp $";

    /**
     * Cache maps may hold this marker in place of a translation. It is compared by identity, so it
     * never equals a cached Phrase, Title or Value and records a lookup that found no row.
     */
    private static final String DEFAULT = "DEFAULT";
    /** These hold the translators, keyed by language code */
    private static Map<String, Translator> translators = new HashMap<String, Translator>();

    /** This is used to collect the single column from PHRASEXLT to return a translated Phrase */
    private static final String[] phraseFieldNames = new String[] { "LongPhrase" };

    /** This is used to collect the single column from TITLE to return a translated Title */
    private static final String[] titleFieldNames = new String[] { "Title" };

    /** This is used to collect the columns from VALLSTXLT to return a translated Value */
    private static final String[] valueFieldNames = new String[] { "DomValXlt", "ValXltXlt" };

    /** This holds all of the Phrase objects with their translated values */
    private Map<Phrase, Object> phrasesCache = Collections.synchronizedMap(new HashMap<Phrase, Object>());

    /** This holds all of the Title objects with their translated values */
    private Map<Title, Object> titlesCache = Collections.synchronizedMap(new HashMap<Title, Object>());

    /** This holds all of the Value objects with their translated values */
    private Map<Value, Object> valuesCache = Collections.synchronizedMap(new HashMap<Value, Object>());

    /** This holds the identifier for the langugage to be used to translate text */
    private String language;
    
    /** object used to acquire and return DBDataArea objects to use for translation. */
    private static DBDataAreaFactory dataAreaFactory = new DBDataAreaFactory(0, 20, 60000L);

    /** This logging instance is used by the Translator class to log transaction information. */
    private final static Log log = LogFactory.getLog(Translator.class);

    /** Cache marker for lookups that found no translation */
    private static Object TRANSLATION_NOT_FOUND;
    
    static {
        dataAreaFactory.setPoolName("IOS_Translator_DBDataArea");
        TRANSLATION_NOT_FOUND = new Object();
    }

    /**
     * This method resets all of the translations loaded in cache.
     * It can be called no matter the contents of the translator
     */
    public static synchronized void clearCache()
    {
        // Clears every translator created so far through getInstance, whatever its language.
        Iterator translaterIter = translators.keySet().iterator();
        Translator translator;
        while(translaterIter.hasNext())
        {
            translator = translators.get(translaterIter.next());
            translator.clearCaches();
        }
    }
    
    void clearCaches() 
    {
        phrasesCache.clear();
        titlesCache.clear();
        valuesCache.clear();
    }

    /**
     * 
     * @param language a string corresponding to the language_code field of the
     *        dictionary.  If null uses the empty string which should be the default.
     * @return the shared translator for the given language
     */
    public static synchronized Translator getInstance(String language)
    {
        String key;
        // Null and blank languages share the "" key; other codes are trimmed and upper-cased, so "
        // fr " and "FR" return the same instance.
        if(language == null || "".equals(language.trim())) {
            key = "";
        } else {
            key = language.trim().toUpperCase();
        }
        // Synchronized so two callers cannot each create and register a translator for the same
        // key.
        if(!translators.containsKey(key))
        {
            Translator translator = new Translator(key);
            translators.put(key, translator);
        }
        return translators.get(key);
    }     
    
    /**
     * Prevent direct construction of this class.
     */
    private Translator(String language)
    {
        this.language = language;
    }

    /**
     * Translates all phrases, titles and values held by the container in place,
     * using a single database wrapper for all lookups.
     * @param container the elements to be translated
     */
    public void translate(TranslationElementContainer container)
    {
        // Phrases, titles and values are processed in separate passes in this order. The wrapper
        // reopens its DBFile only when the file name changes, so each table is opened about once
        // per call.
        DBAccessWrapper dbWrapper = new DBAccessWrapper();
        Iterator phrases = container.getPhrases().iterator();
        while (phrases.hasNext())
        {
            PhraseElement element = (PhraseElement) phrases.next();
            Phrase phraseItem = new Phrase(element.getPhrase());
            String translatedPhrase = phraseItem.translate(dbWrapper);
            // A null result leaves the element's original text in place.
            if (translatedPhrase != null)
            {
                element.setPhrase(translatedPhrase);
            }
        }

        Iterator titles = container.getTitles().iterator();
        while (titles.hasNext())
        {
            TitleElement element = (TitleElement) titles.next();
            Title titleItem = new Title(element.getProductLine(), element.getToken());
            String translatedTitle = titleItem.translate(dbWrapper);
            if (translatedTitle != null)
            {
                element.setTitle(translatedTitle);
            }
        }

        Iterator values = container.getValues().iterator();
        while (values.hasNext())
        {
            ValueElement element = (ValueElement) values.next();
            Value valueItem = new Value(element.getCode(), element.getValue());
            String[] translatedValues = valueItem.translate(dbWrapper);
            if (translatedValues != null)
            {
                // A translation replaces both the code and the value of the element.
                element.setCode(translatedValues[0]);
                element.setValue(translatedValues[1]);
            }
        }
        dbWrapper.close();
    }
    
    /**
     * Translates a title token of a product line.
     * @param productLine the product line for which the token exists
     * @param token the token to be translated
     * @param defaultValue the value of the token to be returned if the token value cannot be found
     * @return the token value or the defaultValue if it cannot be found
     */
    public String translateTitle(String productLine, String token, String defaultValue)
    {
        Title title = new Title(productLine, token);
        DBAccessWrapper dbWrapper = new DBAccessWrapper();
        String translatedTitle = title.translate(dbWrapper);
        dbWrapper.close();
        return (translatedTitle == null ? defaultValue : translatedTitle);
    }
    
    /**
     * Translates a phrase. A trailing colon is kept on the translation.
     * @param rawPhrase the phrase to be translated
     * @param defaultValue the value to be returned if the phrase translation cannot be found
     * @return the translated phrase or the defaultValue if it cannot be found
     */
    public String translatePhrase(String rawPhrase, String defaultValue)
    {
        Phrase phrase = new Phrase(rawPhrase);
        DBAccessWrapper dbWrapper = new DBAccessWrapper();
        String translatedPhrase = phrase.translate(dbWrapper);
        dbWrapper.close();
        return (translatedPhrase == null ? defaultValue : translatedPhrase);
    }

    /**
     * Translates a code and value pair.
     * @param code the code the value belongs to
     * @param rawValue the value to be translated
     * @param defaultValue the value to be returned if the value translation cannot be found
     * @return the translated value or the defaultValue if it cannot be found
     */
    public String translateValue(String code, String rawValue, String defaultValue)
    {
        Value value = new Value(code, rawValue);
        DBAccessWrapper dbWrapper = new DBAccessWrapper();
        String[] translatedValue = value.translate(dbWrapper);
        dbWrapper.close();
        if (translatedValue == null)
        {
            return defaultValue;
        }
        // Only the translated value is returned; the translated code is dropped.
        return (translatedValue[1] == null ? defaultValue : translatedValue[1]);
    }
    
    /**
     * This is an object that represents a long phrase, so there is one consistent
     * "translate" method that performed the database lookup and cache population
     * for all of the translatable types.
     */
    class Phrase
    {
        private final String phrase;

        Phrase(String phrase)
        {
            this.phrase = phrase;
        }

        @Override
        public int hashCode()
        {
            return phrase.hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj instanceof Phrase)
            {
                return phrase.equals(((Phrase) obj).phrase);
            }
            return false;
        }

        String translate(DBAccessWrapper dbWrapper)
        {
            // Lookups that find nothing are cached too, so a missing phrase reaches the database
            // only once until the caches are cleared.
            Object translatedPhrase = phrasesCache.get(this);
            if (translatedPhrase == null)
            {
                boolean endsWithColon = false;
                String rawPhrase = phrase;
                String keyPhrase = rawPhrase;
                // The trailing colon is left out of the lookup key and added back to the result.
                // For example, "Name:" is looked up as "Name", and a row holding "Nom" yields
                // "Nom:". The cache key keeps the colon, so "Name" and "Name:" are cached
                // separately.
                if (rawPhrase.endsWith(":"))
                {
                    endsWithColon = true;
                    keyPhrase = rawPhrase.substring(0, rawPhrase.length() - 1);
                }
                // Key values are positional and must follow the field order of index PHXSET1:
                // language, then phrase.
                String[] result = dbWrapper.read("PHRASEXLT", "PHXSET1", new String[]
                {
                    language, keyPhrase
                }, phraseFieldNames);
                if (result != null)
                {
                    if (endsWithColon)
                    {
                        result[0] = result[0] + ":";
                    }
                    translatedPhrase = new Phrase(result[0]);
                    phrasesCache.put(this, translatedPhrase);
                }
                else
                {
                    translatedPhrase = TRANSLATION_NOT_FOUND;
                    phrasesCache.put(this, TRANSLATION_NOT_FOUND);
                    if(log != null && log.isFatalEnabled()) {
                        log.fatal("Translation Error: Phrase Translation NOT Found.");
                    }
                }
            }
            if (translatedPhrase != TRANSLATION_NOT_FOUND)
            {
                return ((Phrase) translatedPhrase).phrase;
            }
            return null;
        }
    }

    /**
     * This class holds the productLine and token that can be translated to a
     * description.  The method to translate a title is implemented as a translate()
     * method on this class as opposed to the translator class.
     */
    class Title
    {
        private final String title;
        private final String productLine;
        private final String token;

        Title(String productLine, String token)
        {
            this.productLine = productLine;
            this.token = token;
            this.title = null;
        }

        Title(String productLine, String token, String title)
        {
            this.productLine = productLine;
            this.token = token;
            this.title = title;
        }

        @Override
        public int hashCode()
        {
            // Concatenation gives equal Titles equal hashes. Pairs such as "AB"+"C" and "A"+"BC"
            // collide, but equals still tells them apart.
            return (productLine + token).hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj instanceof Title)
            {
                return (productLine.equals(((Title) obj).productLine) && token.equals(((Title) obj).token));
            }
            return false;
        }

        String translate(DBAccessWrapper dbWrapper)
        {
            Object translatedTitle = titlesCache.get(this);
            if (translatedTitle == null)
            {
                // Key order matches index TTLSET1: product line, token, language. Here the
                // language comes last, unlike the other two tables.
                String[] result = dbWrapper.read("TITLE", "TTLSET1", new String[]
                {
                    productLine, token, language
                }, titleFieldNames);
                if (result != null)
                {
                    translatedTitle = new Title(productLine, token, result[0]);
                    titlesCache.put(this, translatedTitle);
                }
                else
                {
                    translatedTitle = TRANSLATION_NOT_FOUND;
                    titlesCache.put(this, TRANSLATION_NOT_FOUND);
                    if(log != null && log.isFatalEnabled()) {
                        log.fatal("Translation Error: Title Translation NOT Found.");
                    }
                }
            }
            if (translatedTitle != TRANSLATION_NOT_FOUND)
            {
                return ((Title) translatedTitle).title;
            }
            return null;
        }
    }

    /**
     * This is class represents a pair of code and value that need to be translated
     * to another code, value pair.
     */
    class Value
    {
        private final String code;

        private final String value;

        Value(String code, String value)
        {
            this.code = code;
            this.value = value;
        }

        @Override
        public int hashCode()
        {
            return (code + value).hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj instanceof Value)
            {
                return (code.equals(((Value) obj).code) && value.equals(((Value) obj).value));
            }
            return false;
        }

        String[] translate(DBAccessWrapper dbWrapper)
        {
            Object translatedValue = valuesCache.get(this);
            if (translatedValue == null)
            {
                // Key order matches index VLXSET1: language, code, value.
                String[] result = dbWrapper.read("VALLSTXLT", "VLXSET1", new String[]
                {
                    language, code, value
                }, valueFieldNames);
                if (result != null)
                {
                    translatedValue = new Value(result[0], result[1]);
                    valuesCache.put(this, translatedValue);
                }
                else
                {
                    translatedValue = TRANSLATION_NOT_FOUND;
                    valuesCache.put(this, TRANSLATION_NOT_FOUND);
                    if(log != null && log.isFatalEnabled()) {
                        log.fatal("Translation Error: Value Translation NOT Found.");
                    }
                }
            }
            if (translatedValue != TRANSLATION_NOT_FOUND)
            {
                // A new array is returned, so callers that change it do not alter the cached
                // Value.
                return new String[]
                {
                    ((Value) translatedValue).code, ((Value) translatedValue).value
                };
            }
            return null;
        }
    }
    
    /**
     * This class is a simple integrated database access class that is used only for the
     * purposes of performing translations.  It checks out one data area, keeps the
     * current DBFile open while consecutive reads use the same file, and returns
     * both on close.
     */
    class DBAccessWrapper
    {
        private DBDataArea dbDataArea;
        private DBFile dbFile;
        
        String[] read(String fileName, String index, String[] keyValues, String[] fieldNames)
        {
            try
            {
                if(dbDataArea == null) {
                    dbDataArea =  dataAreaFactory.checkOut("GEN", "IOS_TRANSLATOR", null);
                }
                
                // The open file is reused while consecutive reads name the same table, compared
                // case-insensitively. Any other name closes it first.
                if(dbFile == null) {
                    dbFile = dbDataArea.openFile(fileName, 0);
                } else if(!dbFile.getRawDictFile().getName().equalsIgnoreCase(fileName)) {
                    dbFile.close();
                    dbFile = dbDataArea.openFile(fileName, 0);
                }
                
                int indexNbr = dbFile.getIndexNbr(index);
                DBField[] keyFields = dbFile.getIndexFields(indexNbr);
                DBKey[] dbKeys = new DBKey[keyValues.length];
                // Keys are matched to index fields by position, so keyValues must not be longer
                // than the index's field list. Each key value must be non-null.
                for(int i = 0; i < dbKeys.length; i++) 
                {
                    int fieldSize = keyFields[i].getSize();
                    // Values longer than the key field are cut to the field size rather than
                    // rejected. A 40-character phrase against a 30-character field is looked up by
                    // its first 30 characters, so two phrases sharing that prefix match the same
                    // row.
                    if(keyValues[i].length() > fieldSize) 
                    {
                        dbKeys[i] = keyFields[i].makeKey(keyValues[i].substring(0, fieldSize));
                        if(log != null && log.isFatalEnabled()) {
                            log.fatal("keyValue size is greater than keyField size. Truncation will be performed on keyValue.");
                        }
                    } else {
                        dbKeys[i] = keyFields[i].makeKey(keyValues[i]);
                    }
                }
                DBField[] dbFields = new DBField[fieldNames.length];
                for(int i = 0; i < dbFields.length; i++) {
                    dbFields[i] = dbFile.getField(fieldNames[i]);
                }
                String[] translatedValues = null;
                // No matching record leaves translatedValues null, which callers treat as "not
                // found".
                DBRecord record = dbFile.firstRange(indexNbr, dbKeys);
                
                if(record != null) {
                    translatedValues = new String[fieldNames.length];
                }
                
                // Every record in the key range is read in turn, each overwriting the previous
                // values, so the last record of the range wins.
                while(record != null) {
                    for(int i = 0; i < translatedValues.length; i++) {
                        // Database fields are fixed-width, hence the trim.
                        translatedValues[i] = dbFields[i].getString(record, 0).trim();
                    }
                    record = dbFile.nextRange(indexNbr);
                }
               
                return translatedValues;
            }
            catch (Throwable t)
            {
                // On any failure the file and data area are released before the wrapped exception
                // propagates, since callers do not call close on that path.
                close();
                throw new SystemRuntimeException("Lawson Database", t);
            }
        }
               
        /**
         * Closes the file and returns the data area to the pool. Both references are kept
         * afterwards, so the wrapper should not be used again.
         */
        void close()
        {
            if(dbFile != null) {
                dbFile.close();
            }
            
            if(dbDataArea != null)
            {
                dataAreaFactory.checkIn(dbDataArea);
            }
            
        }

    }

}
