/*
 * Looks up message and phrase texts in the GEN data area and keeps them in one shared cache keyed
 * by language and identifier. getErrMsg reads CRTERRMAP by product, language, category and number,
 * and its seven-argument form walks a fixed chain of categories and languages until one yields
 * text. getUnivMsg reads UNIVMSG, and getUnivPhrs reads PHRASE plus its PHRASEXLT translation. On
 * a cache miss each lookup also caches the blank default-language text, so later fallbacks can use
 * it without reading the database again. Placeholders in a found message are then filled from the
 * caller's values.
 */
package com.lorrovia.tesla.exec;

import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.util.cache.LawsonCache;
import com.lorrovia.ios.util.cache.LawsonCacheManager;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;

import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EnvMsg {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/tesla/exec/Attic/EnvMsg.java,v 1.3.2.1.2.16 2009/09/09 04:07:13 bjones Exp $";
	public static final int PM_NOLFCENTRY = 110;
	public static final int PM_SECVIOL = 122;
	public static final int PM_EDITLIST = 126;
	public static final int PM_REQ = 127;
	/**
	 * Fixed English texts that use C printf-style specifiers such as %s, %.*s and %c. The PHRS_
	 * values are short labels, and some of them are padded with trailing blanks.
	 */
	public static final String MSG_NOJOB = "Job %s Not Found";
	public static final String MSG_INQJOB = "Inquire On Desired Job";
	public static final String MSG_INQCOMP = "Inquiry Complete";
	public static final String MSG_NOMORERECS = "No More %.*s Records Found";
	public static final String MSG_PRTNOTFOUND = "Printer Not Found";
	public static final String MSG_PRODNOTFOUND = "DataArea/DataID Not Found";
	public static final String MSG_LOCALENOTFOUND = "Locale Not Found";
	public static final String MSG_USERNOTAVAIL = "User Not Available";
	public static final String MSG_JOBEXISTS = "Job Record Already Exists";
	public static final String MSG_JOBADDED = "Job Added";
	public static final String MSG_JOBCHANGED = "Job Changed";
	public static final String MSG_JOBNOTDELETED = "Job %.*s Not Deleted";
	public static final String MSG_JOBDELETED = "Job %.*s Deleted";
	public static final String MSG_JOBCANTBEDELETED = "Job %.*s Can't Be"
			+ " Deleted -- In Queue";
	public static final String MSG_JOBNOTAVAIL = "Job Not Available";
	public static final String MSG_PGMNOTAVAIL = "Program Not Available";
	public static final String MSG_VALIDATEERR = "Validate:  EOF Encountered";
	public static final String MSG_READERR1 = "Validate:  Can't Read(-1) From Pipe";
	public static final String MSG_READERR2 = "Validate:  Can't Read Size From Pipe";
	public static final String MSG_READERR3 = "Validate:  EOF During Message Read";
	public static final String MSG_READERR4 = "Validate:  Can't Read Message";
	public static final String MSG_NOSTEPREC = "MvRecToScr: No Step Record Found";
	public static final String MSG_USERREQCLASS = "User Requires Security Class";
	public static final String MSG_SUPNOTACCESS = "Class Superviser Does Not Have Access"
			+ " To This User's Security Class";
	public static final String MSG_PRINTERREQ = "Printer Name Required";
	public static final String MSG_DSTGRPREQ = "Distribution Group Name Required";
	public static final String MSG_PRTGRPBLANK = "Printer/Group Must Be Blank";
	public static final String MSG_INVALIDPTR = "Invalid Printer Name";
	public static final String MSG_INVALIDDST = "Invalid Distribution Group";
	public static final String MSG_INVALIDDSTL = "Invalid Distribution List";
	public static final String MSG_PTRATTMOD = "File '%s' Attributes Changed";
	public static final String MSG_RPTINFOMOD = "Report Information Changed";
	public static final String MSG_PARAMSCHANGED = "Screen Parameters Altered From Saved"
			+ " Job, Inquire Or Change Job First";
	public static final String MSG_INVCHAR = "Name Entered Can Not Contain A '%c'";
	public static final String MSG_NONCONTIG = "Name Must Be Contiguous";
	public static final String MSG_JOBSECURED = "Job Secured, Submission Request Denied";
	public static final String MSG_SECVIOLATION = "Security Violation";
	public static final String MSG_FLDREQUIRED = "Field Is Required";
	public static final String MSG_JOBCANTBECHANGED = "Job %.*s Can't Be"
			+ " Changed -- In Queue";
	public static final String MSG_JOBCHANGEUNKNOWN = "Could Not Change Job %.s"
			+ " Unknown Error During Update";
	public static final String MSG_JOBDBUNKNOWN = "Could Not Add Job %.s"
			+ " Unknown Error During Insert";
    public static final String PHRS_RPTSUBMIT           = "Submit";
	public static final String PHRS_RPTREPORTS          = "Reports";
	public static final String PHRS_JOBSCHED            = "Job Sched";
	public static final String PHRS_PRINTMANAGER        = "Print Mgr";
	public static final String PHRS_RPTPRINTER          = "Printer   ";
	public static final String PHRS_DSTGROUP            = "Dist Group";
	public static final String PHRS_OK                  = "Ok";
	public static final String PHRS_JOBSUB              = "Job Submission";
	public static final String PHRS_RPTFILES            = "Report/Output Files";
	public static final String PHRS_RPTINFO             = "File Assignments";
	public static final String PHRS_RPTATTRS            = "Report/Output File Attributes";
	public static final String PHRS_FILENAME            = "File Name";
	public static final String PHRS_DESTINATION         = "Destination";
	public static final String PHRS_GRPPTR              = "Group/Printer";
	public static final String PHRS_MORE                = "More ...";
	public static final String PHRS_NOGRPPTR            = "None      ";
	public static final String PHRS_PRINTDST            = "Print Dist";
	public static final String PHRS_COPIES              = "Copies:";
	public static final String PHRS_SAVE                = "  Save:";
	public static final String PHRS_PATH                = "  Path:";
	public static final String PHRS_RPTYES              = "Yes"; 
	public static final String PHRS_RPTNO               = "No ";
	/**
	 * Ten blanks stand for the default language, both in cache keys and in GEN lookups. The lookup
	 * methods treat any language that trims to empty as already being the default and skip the
	 * extra default read.
	 */
	public static final String DEFAULT_LANG = "          ";
	private static Log log = LogFactory.getLog(EnvMsg.class);
    // Cache of the messages and phrases read from the GEN data area
    private static LawsonCache<String,String> msgMap = new LawsonCache<String,String>(LawsonCacheManager.getInstance().getEhcache("environmentMsgCache"));
    
    /**
     * Private, so the class is never instantiated and every entry point is static.
     */
    private EnvMsg() {
		super();
	}
    
    /**
     * Throws NullPointerException if prod, lang, cat or nbr is null, because each is upper-cased.
     * The cache key is the plain concatenation of the four values, for example "PDL1" + "ENGLISH"
     * + "HR" + "100". The result is null only if the cached value is null; a miss in CRTERRMAP
     * yields an empty string.
     */
    public static String getErrMsg(String prod, String lang, String cat,
    		String nbr, String var){
    	
    	String msg = null;
    	
    	// The default key swaps the language for ten blanks, so it lines up with what a
    	// DEFAULT_LANG lookup caches under the same product, category and number.
    	String key = prod.toUpperCase() + lang.toUpperCase() +
        		cat.toUpperCase() + nbr.toUpperCase();
        String defKey = prod.toUpperCase() + DEFAULT_LANG +
			cat.toUpperCase() + nbr.toUpperCase();
    	
        // The whole check-then-fill runs under the cache lock. Without it, two threads could both
        // miss and read CRTERRMAP twice for the same key.
        synchronized (msgMap) {
        	if (!msgMap.isKeyInCache(key)){
        		
                // readErrMsg returns an empty string when no record matches, and that empty value
                // is cached as well. A later call therefore hits the cache and goes on to the
                // default-key branch below.
                msg = readErrMsg(prod, lang, cat, nbr);
                msgMap.putEntry(key,msg);
                
                // for non default language, read/insert default also
        		if (lang.trim().length() > 0){
        			// This overwrites any default entry already in the cache with a fresh read.
        			// The requested message is replaced by the default only when the requested one
        			// is empty.
        			String defmsg = readErrMsg(prod, DEFAULT_LANG, cat, nbr);
        			msgMap.putEntry(defKey,defmsg);
        			if (msg == null || msg.equals(""))
        				msg = defmsg;
        		}
        	}else{
        		// On a hit an empty or missing entry falls back to the default key. That entry may
        		// be absent if the default was never read, in which case msg becomes whatever the
        		// cache returns for an unknown key.
        		msg = msgMap.getEntry(key);
        		if (msg == null || msg.equals(""))
        			msg = msgMap.getEntry(defKey);        			
        	}
        }

        // Placeholders are replaced only when a variable string is given. substituteStringVars
        // then needs it to be at least 100 characters long.
        if (msg != null && var != null) {
        	msg = substituteStringVars(msg, var);
        }
        
        if (log.isDebugEnabled()){
        	log.debug("getErrMsg: returning: " + msg);
        }
        
    	return msg;
    }
    
    
    /**
     * Return an error message.  If the errorCat is null, an attempt is made
     * to get the error message from the CRTERRMAP file using the
     * Program Code as the category.  If that fails, the System Code will be
     * tried, then do a null category.  If an errorCat is passed, it will be
     * tried first and then default to the ones from above.
     * @param prod -- PDL
     * @param language -- Language code
     * @param systemCode -- Product System Code
     * @param programCode -- Product Program Code
     * @param errorCat -- Product's error message category
     * @param errorNbr -- Specific error message
     * @param errorVar -- Variable substitution data.  Variables are in
     *                    the format {n} where n is a number 0 - 4.  The
     *                    first occurrence of each {n} is replaced in the
     *                    message.  Variables are taken from consecutive
     *                    20 character positions within the string.
     * @return message string
     */
    public static String getErrMsg(String prod, String language, String systemCode,
    		String programCode, String errorCat,
    		String errorNbr, String errorVar) {
    	
    	// Tries up to eight lookups and returns the first non-empty result, in this order:
    	// errorCat in the requested language, errorCat in the default language, then programCode,
    	// systemCode and the empty category in the requested language, then the same three in the
    	// default language. Because the five-argument form also caches the default text, the later
    	// default-language calls are usually cache hits.
    	String rtnStr = null;

    	if (log.isDebugEnabled()){
    		log.debug("PDL=" + prod + ", LANG=" + language + 
    				", SYSCODE=" + systemCode + ", PGMCODE=" + programCode);
    		log.debug("ERRCAT=" + errorCat + ", ERRNBR=" + errorNbr + 
    				", ERRVAR=" + errorVar);
    	}
    	//if one category is specified, check to see if it's null - if not,
    	//call the generic method and return if message is found, otherwise
    	//go on to individual types - exit on message found once
    	if (errorCat == null || errorCat.trim().length() == 0){
    	}else{
    		// check pdl and error category
            rtnStr = getErrMsg(prod, language, errorCat, errorNbr, errorVar);
            // A null or empty result means "not found" here, so the chain moves to the next
            // candidate.
            if (rtnStr != null && rtnStr.length() != 0){
            	return rtnStr;
            }
    		rtnStr = getErrMsg(prod, DEFAULT_LANG, errorCat, errorNbr, errorVar);
            if (rtnStr != null && rtnStr.length() != 0){
                return rtnStr;
            }
    	}
    	
        // Now try pdl and program code
		rtnStr = getErrMsg(prod, language, programCode, errorNbr, errorVar);
        // From here programCode, systemCode and errorNbr are upper-cased by the five-argument
        // form, so a null value throws NullPointerException.
        if (rtnStr != null && rtnStr.length() != 0){
        	return rtnStr;
        }
        
        // Try PDL and system code
		rtnStr = getErrMsg(prod, language, systemCode, errorNbr, errorVar);
        if (rtnStr != null && rtnStr.length() != 0){
        	return rtnStr;
        }
        
        // Try pdl and default category
		rtnStr = getErrMsg(prod, language, "", errorNbr, errorVar);
        if (rtnStr != null && rtnStr.length() != 0){
        	return rtnStr;
        }

        // now try default language for the above tries
		rtnStr = getErrMsg(prod, DEFAULT_LANG, programCode, errorNbr, errorVar);
        if (rtnStr != null && rtnStr.length() != 0){
        	return rtnStr;
        }
        
		rtnStr = getErrMsg(prod, DEFAULT_LANG, systemCode, errorNbr, errorVar);
        if (rtnStr != null && rtnStr.length() != 0){
        	return rtnStr;
        }
        
		rtnStr = getErrMsg(prod, DEFAULT_LANG, "", errorNbr, errorVar);
        if (rtnStr != null && rtnStr.length() != 0){
        	return rtnStr;
        }
        
        // If not found return error
        return "Message Not Found (" + errorCat + "/" + errorNbr + ")";
    }
    
    /**
     * Opens GEN and CRTERRMAP for every call and closes both in finally, file before data area.
     * Returns the message field of the first record in the key range, or an empty string when none
     * matches.
     */
    private static String readErrMsg(String prod, String lang,
    									   String cat, String nbr) {
    	DBDataArea gen = null;
    	DBFile crterrmap = null;
    	String rtnStr = null;
    	try {
        	// open the GEN DBDataArea
        	gen = DBDataArea.open("GEN", "", null);
        	
        	crterrmap = gen.openFile("CRTERRMAP", 0);
        	DBField msgFld = crterrmap.getField("message");
        	int indexNbr = 0;
        	// Index 0 must have at least five key fields in this order; if it has fewer, indexing
        	// keyFlds throws ArrayIndexOutOfBoundsException.
        	DBField[] keyFlds = crterrmap.getIndexFields(indexNbr);
        	final int KEYCNT = 5;
        	DBKey[] keys = new DBKey[KEYCNT];
        	keys[0] = keyFlds[0].makeKey(prod);
        	keys[1] = keyFlds[1].makeKey(lang);
        	// The third key is always fixed at Integer 0, so only records with that value in the
        	// field are ever found.
        	keys[2] = keyFlds[2].makeKeyFromValue(new Integer(0));
        	keys[3] = keyFlds[3].makeKey(cat);
        	// Only the number is trimmed; the product, language and category are keyed exactly as
        	// passed.
        	keys[4] = keyFlds[4].makeKey(nbr.trim());
        	
        	DBRecord rec = crterrmap.firstRange(indexNbr, keys);
        	if (rec != null) {
        		rtnStr = msgFld.getString(rec, 0);
        	} else {
        		rtnStr = "";
        	}
        } catch (IOException e) {
        	String msg = "Error occurred reading CRTERRMAP for " + cat ;
        	// The IOException is wrapped with the category in the text. The finally block still
        	// closes whatever was opened.
        	throw new SystemRuntimeException("Lawson Database", msg, e);
        } finally {
        	if (crterrmap != null) {
        		crterrmap.close();
        	}
        	if (gen != null) {
        		gen.close();
        	}
        }	
        
    	return rtnStr;
    }
    
    /**
     * A null language becomes "", so the requested key is just the upper-cased message id, with no
     * language prefix. Unlike getErrMsg, a miss in UNIVMSG produces the text "Could not find
     * message <id>" rather than null or empty, and that text is what gets cached.
     */
    public static String getUnivMsg(String lang, String msgId, String[] vars) {

        String msg = null;
        if (lang == null) {
            lang = "";
        }
 
        String key = lang.toUpperCase() + msgId.toUpperCase();
        String defKey = DEFAULT_LANG + msgId.toUpperCase();
 
        synchronized (msgMap) {

            // Runs under the same lock as getErrMsg and getUnivPhrs, because all three share
            // msgMap.
            if (!msgMap.isKeyInCache(key)) {

                msg = readUnivMsg(lang, msgId);
                msgMap.putEntry(key,msg);

                // for non default language, read/insert default also
                if (lang.trim().length() > 0){
                    String defmsg = readUnivMsg(DEFAULT_LANG, msgId);
                    msgMap.putEntry(defKey,defmsg);
                    if (msg == null || msg.equals(""))
                        msg = defmsg;
                }

            }else{

                // On a hit, the cached value may itself be the not-found text; the check below
                // handles that case.
                msg = msgMap.getEntry(key);
            }
            // if failed but default worked, use it
            if ((msg == null || msg.startsWith("Could not find message ")) && msgMap.isKeyInCache(defKey)) {
                msg = msgMap.getEntry(defKey);
            }


        }
        if (msg != null && vars != null) {

            // Replacement is done with %-specifiers, unlike the {n} placeholders used by
            // getErrMsg.
            msg = substituteUnivVars(msg, vars);
        }

        return msg;

    }
    
    /**
     * The cast selects the String[] overload; a bare null would be ambiguous between the String
     * and String[] forms.
     */
    public static String getUnivMsg(String lang, String msgId) {
        return getUnivMsg(lang, msgId, (String[]) null);
    }
    
    /**
     * Wraps one value as a one-element array. A null var becomes a one-element array holding null,
     * so substituteUnivVars still runs on it.
     */
    public static String getUnivMsg(String lang, String msgId, String var) {
        String[] vars = new String[1];
        vars[0] = var;
        return getUnivMsg(lang, msgId, vars);
    }
 
    /**
     * A positive length is added to the key, so the same phrase asked for at different widths gets
     * separate cache entries; for example "SUBMIT" with length 10 is cached as "SUBMIT10". The
     * default key never includes a length.
     */
    public static String getUnivPhrs(String lang, String phrsId, int length) {

        if (lang == null) {
            lang = "";
        }


        String msg = null;

        String key = lang.toUpperCase() + phrsId.toUpperCase();
        String defKey = DEFAULT_LANG + phrsId.toUpperCase();
        // Zero and negative lengths leave the key bare, so they share one entry even though
        // readUnivPhrs treats length 0 as a width limit.
        if (length > 0) {
            key = key + length;
        }

        synchronized (msgMap) {

            if (!msgMap.isKeyInCache(key)) {

                msg = readUnivPhrs(lang, phrsId, length);
                msgMap.putEntry(key,msg);

                // for non default language, read/insert default also
                if (lang.trim().length() > 0){
                    String defmsg = readUnivPhrs(DEFAULT_LANG, phrsId, length);
                    msgMap.putEntry(defKey,defmsg);
                    if (msg == null || msg.equals(""))
                        msg = defmsg;
                }

            }else{

                msg = msgMap.getEntry(key);
                // On a hit, the not-found text is swapped for the cached default entry when one
                // exists. This path calls startsWith on the cached value directly, without a null
                // check.
                if (msg.startsWith("Could not find phrase ") && msgMap.isKeyInCache(defKey)) {
                    msg = msgMap.getEntry(defKey);
                }
            }


        }
        
        return msg;


    }
    
    public static String getUnivPhrs(String lang, String phrsId) {
        // -1 makes readUnivPhrs skip any width limit and return the long translation when one
        // exists.
        return getUnivPhrs(lang, phrsId, -1);
    }

    /**
     * Starts with the not-found text. If the PHRASE record exists, its Phrase field replaces that
     * text, and a PHRASEXLT record for the language may then replace it again. With a negative
     * length the long phrase is used. With a length that is at least 0 and shorter than the long
     * phrase, the short phrase is used if it is non-blank; otherwise the Phrase value stays. For
     * example, length 10 with long "Job Submission" (14 characters) picks the short phrase.
     */
    private static String readUnivPhrs(String lang, String phrsId, int length) {

        String phrase = "Could not find phrase " + phrsId;

        DBDataArea gen = null;
        DBFile phraseFile = null;
        DBFile phraseXltFile = null;

        try {
            gen = DBDataArea.open("GEN", "Tesla", null);
            
            phraseFile = gen.openFile("PHRASE", 0);
            int indexNbr = 0;
            DBField[] keyFlds = phraseFile.getIndexFields(indexNbr);
            final int KEYCNT = 1;

            DBKey[] keys = new DBKey[KEYCNT];
            keys[0] = keyFlds[0].makeKey(phrsId);

            DBRecord rec = phraseFile.firstRange(indexNbr, keys);
            if (rec != null) {
                DBField phraseField= phraseFile.getField("Phrase");
                phrase = phraseField.getString(rec, 0);
                
                // The translation file is opened only after the base phrase is found, so
                // phraseXltFile can still be null in finally.
                phraseXltFile = gen.openFile("PHRASEXLT", 0);
                indexNbr = 0; //lang, phrase
                keyFlds = phraseXltFile.getIndexFields(indexNbr);
                final int KEYCTXLT = 2;

                keys = new DBKey[KEYCTXLT];
                keys[0] = keyFlds[0].makeKey(lang);
                keys[1] = keyFlds[1].makeKey(phrsId);

                rec = phraseXltFile.firstRange(indexNbr, keys);
                if (rec != null) {
                    DBField longPhraseField = phraseXltFile.getField("LongPhrase");
                    String longPhrase = longPhraseField.getString(rec, 0);
                
                    DBField shortPhraseField = phraseXltFile.getField("ShortPhrase");
                    String shortPhrase = shortPhraseField.getString(rec, 0);
                
                    // A length equal to or longer than the long phrase still returns the long
                    // phrase.
                    if (length >= 0 && length < longPhrase.length()) {
                        if (shortPhrase.trim().length() > 0) {
                            phrase = shortPhrase;
                        }
                    } else {
                        phrase = longPhrase;
                    }
                }
            }

        } catch (IOException e) {
            phrase = "Error occurred reading PHRASE/PHRASEXLT for " + phrsId;
            // The text assigned just before is used only as the exception text; the method does
            // not return normally on this path.
            throw new SystemRuntimeException("Lawson Database", phrase, e);
        } finally {
            if (phraseFile != null) {
                phraseFile.close();
            }
            if (phraseXltFile != null) {
                phraseXltFile.close();
            }
            if (gen != null) {
                gen.close();
            }
        }

        return phrase;

    }

    /**
     * Splits msg on '%' and keeps the delimiters. Each token that follows a '%' is treated as a
     * specifier: the next value is written in its place, and the token's text from its first blank
     * or quote onward is kept. For example, "File %s not found" with {"A"} gives "File A not
     * found". After the values run out, each further specifier is dropped and no value is written
     * for it.
     */
    private static String substituteUnivVars(String msg, String[] vars) {
        
        String returnMsg = msg;

        if (vars != null && vars.length > 0) {

            int varIndex = 0;

            StringBuffer buffer = new StringBuffer();

            StringTokenizer tokenizer = new StringTokenizer(msg, "%", true);

            boolean inVar = false;

            while (tokenizer.hasMoreTokens()) {

                String token = tokenizer.nextToken();

                if (inVar) {

                    // Extra specifiers beyond the number of values are consumed without a value,
                    // so the message gets shorter rather than throwing.
                    if (varIndex < vars.length) {

                        buffer.append(vars[varIndex]);
                        varIndex++;
                    }

                    int space = token.indexOf(' ');
                    int quote = token.indexOf('\'');

                    int next = -1;

                    if (space >= 0 && quote >= 0) {

                        next = Math.min(space, quote);

                    } else if (space >= 0) {

                        next = space;

                    } else if (quote >= 0) {

                        next = quote;

                    }


                    // When the specifier token has no blank or quote, as with "%s" at the end of a
                    // message, none of that token is kept.
                    if (next > 0) {
                        buffer.append(token.substring(next));
                    }

                    inVar = false;

                } else if (token.equals("%")) {

                    inVar = true;

                } else {

                    buffer.append(token);

                }

            }

            returnMsg = buffer.toString();
        }
        
        return returnMsg;
    }
    /**
     * Cuts the variable string into five fixed 20-character fields and trims each one; for
     * example, characters 20 to 39 become the value for {1}. A string shorter than 100 characters
     * throws StringIndexOutOfBoundsException.
     */
    private static String substituteStringVars(String msg,  String variables) {

        final int MAXVARLEN = 20;
        final int MAXVARS = 5;
        String[] vars = new String[MAXVARS];
        vars[0] = variables.substring(0, MAXVARLEN).trim();
        vars[1] = variables.substring(MAXVARLEN, MAXVARLEN*2).trim();
        vars[2] = variables.substring(MAXVARLEN*2, MAXVARLEN*3).trim();
        vars[3] = variables.substring(MAXVARLEN*3, MAXVARLEN*4).trim();
        vars[4] = variables.substring(MAXVARLEN*4, MAXVARLEN*5).trim();
        return substituteVars(msg, vars);
   }
 
    /**
     * Replaces {0} to {4}, the first occurrence of each, searching only in the text left after the
     * previous replacement. If {0} is absent, the message is returned unchanged even when other
     * placeholders exist. Placeholders written out of order stay literal: in "{1} then {0}",
     * replacing {0} leaves nothing after it, so {1} is never found.
     */
    private static String substituteVars(String msg, String[] vars) {
 
        String returnMsg = msg;
 
        int varIndex = 0;
        if (vars != null) {
 
            StringBuffer buffer = new StringBuffer();
            final int MAXVARS = 5;
 
            String varToSub = "{" + varIndex + "}";
            int varPos = returnMsg.indexOf(varToSub);
            if (varPos < 0)
                return returnMsg;
 
            for (varIndex = 0; varIndex < MAXVARS; varIndex++) {
 
                varToSub = "{" + varIndex + "}";
                varPos = returnMsg.indexOf(varToSub);
 
                if (varPos > -1) {
 
                  String tmpMsg = returnMsg.substring(0, varPos);
                  if (tmpMsg.length() > 0) {
                      buffer.append(tmpMsg);
                  }
 
                  // An empty value is written as one blank, so "Job {0} in {1}" with values "A"
                  // and "" becomes "Job A in  ".
                  if (!vars[varIndex].equals("")) {
                      buffer.append(vars[varIndex]);
                  } else {
                      buffer.append(" ");
                  }
                  // Everything up to and including the placeholder has been copied, so later
                  // searches see only the remainder.
                  returnMsg = returnMsg.substring(varPos + varToSub.length());
              }
          }
 
          //Tack on the last of the string
 
          if (returnMsg.length() > 0) {
 
              // Appends the text that follows the last replaced placeholder, which the loop never
              // copies.
              buffer.append(returnMsg);
 
          }
 
          returnMsg = buffer.toString();
 
      }
 
      return returnMsg;
  }
    /**
     * Uses index 1 of UNIVMSG, keyed by language then message id. Returns the UnivMessage field of
     * the first record in range, or the not-found text that getUnivMsg checks for with startsWith.
     */
    private static String readUnivMsg(
    		String lang, String msgId) {

        String msg = "Could not find message " + msgId;

        DBDataArea gen = null;
        DBFile univMsg = null;
        try {
            gen = DBDataArea.open("GEN", "Tesla", null);
            univMsg = gen.openFile("UNIVMSG", 0);
            DBField univMsgFld = univMsg.getField("UnivMessage");
            int indexNbr = 1;
            DBField[] keyFlds = univMsg.getIndexFields(indexNbr);
            final int KEYCNT = 2;

            DBKey[] keys = new DBKey[KEYCNT];
            // getUnivMsg passes "" rather than null, so the language key is normally set.
            if (lang != null) {
                keys[0] = keyFlds[0].makeKey(lang);
            }

            keys[1] = keyFlds[1].makeKey(msgId);

            DBRecord rec = univMsg.firstRange(indexNbr, keys);
            if (rec != null) {
                msg = univMsgFld.getString(rec, 0);
            }
        } catch (IOException e) {
            msg = "Error occurred reading UNIVMSG for " + msgId;
            throw new SystemRuntimeException("Lawson Database", msg, e);
        } finally {
            if (univMsg != null) {
                univMsg.close();
            }
            if (gen != null) {
                gen.close();
            }
        }

        return msg;

    }
}
