/*
 * Loads one locale's date, time, number and currency settings from a GEN LOCALE database record
 * and exposes them through typed getters and a string attribute map. getInstance is the entry
 * point. Null, blank or DEFAULT names return a shared built-in instance. Any other name is loaded
 * once and then served from a static cache, synchronized on the cache map, until refreshCache
 * empties it. Loading reads the record's fields in the order they were requested, then copies each
 * value into the attributes map under an upper-case key.
 */
package com.lorrovia.util.eli;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.ios.dig.db.Record;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.rdtech.util.Translate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Classname: LawsonLocale
 *
 * Description:
 * This class will read the LAWSON.LOCALE file in the database to retrieve the locale information.
*/

public class LawsonLocale 
{        
	public static final String WhatStr =
	"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/Attic/LawsonLocale.java,v 1.4.2.1.2.4 2009/04/28 10:36:35 devuser Exp $";
	
    public static final String PROGRAM_NAME = "LawsonLocale";
 	public static final String DEFAULT_NAME = "DEFAULT";
	/**
	 * Built during class initialization, before the static log field below is assigned, so the
	 * default-loading path must not log. It is never put in localeCache, so refreshCache leaves it
	 * untouched.
	 */
	public static final LawsonLocale DEFAULT = new LawsonLocale();

	/**
	 * Keyed by the locale string exactly as passed, so "en" and " en" are separate entries.
	 */
	private static Map<String, LawsonLocale> localeCache = new HashMap<String, LawsonLocale>();

	private Map<String, String> attributes = new HashMap<String, String>();

	private String name;
	private String language;
	private int dateFormat;
	private String dateFormatString;
	private char   dateSeparator;
	private int    timeFormat;
	private char   timeSeparator;
	private char   commaSeparator;
	private char   decimalSeparator;
	private char   currencySymbol; 
	private char   percentSymbol;
	private char   suffixCurrencySymbol;
	private char   prefixSign;

	private static Log log = LogFactory.getLog(LawsonLocale.class);

	/**
	 * Creates the default locale.
	 */
	private LawsonLocale(){
		loadDefaultLocale();      
	}

	/**
	 * Creates a locale loaded from the database.
	 * @param locale
	 * @exception AgentException if the locale is not found
	 */
	private LawsonLocale(String locale) throws AgentException{
		// A missing record becomes a VALUE_NOT_FOUND error. Exceptions from the database call or
		// from parsing a field pass through unchanged.
		if(!loadLocale(locale)){
			if(log.isErrorEnabled()){
				log.error("Locale not supported: '" + locale + "'");
			}
			throw new AgentException("VALUE_NOT_FOUND", new String[] {"Locale", locale});
		}
	}

	/**
	 * Returns the cached locale, loading it on first use; blank or DEFAULT names give the default locale.
	 * @exception AgentException 
	 */
	public static LawsonLocale getInstance(String locale) throws AgentException{
		LawsonLocale instance = null;
		if((locale == null) 
				|| locale.trim().equals("")
				|| DEFAULT_NAME.equalsIgnoreCase(locale)){
			instance = LawsonLocale.DEFAULT;
		}else{
			// The lock is held across the database load, so each locale is loaded at most once,
			// but callers asking for any other uncached locale wait meanwhile. A failed load
			// throws before put, so nothing is cached and the next call tries again.
			synchronized(localeCache){
				instance = localeCache.get(locale);
				if(instance != null){
					if(log.isDebugEnabled()){
						log.debug("Getting cached locale: '" + locale + "'");
					}
				}else{
					if(log.isDebugEnabled()){
						log.debug("Getting new locale: '" + locale + "'");
					}
					instance = new LawsonLocale(locale);
					localeCache.put(locale, instance);
				}
			}
		}
		return instance;
	}

	/**
	 * Instances already returned to callers keep their values. Only later getInstance calls reload
	 * from the database.
	 */
	public static void refreshCache(){
		synchronized(localeCache){
			localeCache.clear();
		}
	}

	public String getName(){
		return name;
	}

	public String getLanguage(){
		return language;
	}

	public int getDateFormat(){
		return dateFormat;
	}

	public String getDateFormatString(){
		return dateFormatString;
	}

	public char getDateSeparator(){
		return dateSeparator ;
	}

	public int getTimeFormat(){
		return timeFormat;
	}

	public char getTimeSeparator(){
		return timeSeparator;
	}

	public char getCommaSeparator(){
		return commaSeparator;
	}

	public char getDecimalSeparator(){
		return decimalSeparator;
	}

	public char getCurrencySymbol(){
		return currencySymbol;
	}

	public char getPercentSymbol(){
		return percentSymbol;
	}

	public char getSuffixCurrencySymbol(){
		return suffixCurrencySymbol;
	}

	/**
	 * @return true when the suffix flag holds the value 1
	 */
	public boolean isCurrencySymbolSuffix(){
		// Compares against character code 1, not the digit '1'. getChar turns stored "1" into code
		// 1, while the default '0' is code 48, so the default instance returns false.
		if(suffixCurrencySymbol == 1){
			return true;
		}else{
			return false;
		}
	}

	public char getPrefixSign(){
		return prefixSign;
	}

	/**
	 * @return true when the prefix sign flag holds the value 1
	 */
	public boolean isNegativeSignPrefix(){
		if(prefixSign == 1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Returns a raw iterator over the twelve upper-case keys filled by the load methods.
	 */
	public Iterator getAttributeNames(){
		return attributes.keySet().iterator();
	}

	public String getAttribute(String name){
		return attributes.get(name);
	}

	/**
	 * @param  locale
	 * @return false if no locale record was found
	 */
	private boolean loadLocale(String locale)  throws AgentException{
		// The reads below take values by position with i++, so this order must match them exactly.
		String fields[] = {"language", "dateFmt", "dateSep", "timeFmt", "timeSep", "commaSep", "decimalSep", "curencySymbol", "percentSymbol", "sufCurrSymbol", "pfxSign"};

		DmeRequest dmeRequest = new DmeRequest(PROGRAM_NAME, "GEN", "LOCALE");
		dmeRequest.setFieldNames(fields);
		dmeRequest.setKeyValues(new String[]{locale});

		Dme dme = new Dme();
		RecordSet recordSet = dme.executeRequest(dmeRequest);

		// Only the first record is used when more than one comes back.
		if(recordSet.size() == 0){
			return false;
		}

		int i = 0;
		Record record = recordSet.get(0);

		language = record.getFieldValue(i++);
		dateFormat = getInt(record.getFieldValue(i++));
		// Derived from the numeric code. For example, stored 1 gives "DDMMYY".
		dateFormatString = getDateFormatString(dateFormat); 
		dateSeparator = getChar(record.getFieldValue(i++));
		// Stores the converted value rather than the raw code: stored 1 becomes 24, so TIMEFMT
		// holds "24".
		timeFormat = getTimeFormat(getInt(record.getFieldValue(i++)));
		timeSeparator = getChar(record.getFieldValue(i++));
		commaSeparator = getChar(record.getFieldValue(i++));
		decimalSeparator = getChar(record.getFieldValue(i++));
		currencySymbol = getChar(record.getFieldValue(i++));
		percentSymbol = getChar(record.getFieldValue(i++));
		suffixCurrencySymbol = getChar(record.getFieldValue(i++));
		prefixSign = getChar(record.getFieldValue(i++));

		// Char fields become one-character strings, for example '/' becomes "/".
		attributes.put("LANGUAGE", language); 
		attributes.put("DATEFMT", "" + dateFormat);
		attributes.put("DATEFMTSTR", dateFormatString);
		attributes.put("DATESEP", "" + dateSeparator);
		attributes.put("TIMEFMT", "" + timeFormat);
		attributes.put("TIMESEP", "" + timeSeparator);
		attributes.put("COMMASEP", "" + commaSeparator);
		attributes.put("DECIMALSEP", "" + decimalSeparator);
		attributes.put("CURENCYSYMBOL", "" + currencySymbol);
		attributes.put("PERCENTSYMBOL", "" + percentSymbol);
		attributes.put("SUFCURRSYMBOL", "" + suffixCurrencySymbol);
		attributes.put("PFXSIGN", "" + prefixSign);

		// Set only after a record is found and parsed.
		name = locale;

		return true;
	}

	private void loadDefaultLocale(){
		name = DEFAULT_NAME;
		language = "";
		dateFormat = 0;
		dateFormatString = getDateFormatString(dateFormat);
		dateSeparator = '/';
		timeFormat = 12;
		timeSeparator = ':';
		commaSeparator = ',';
		decimalSeparator = '.';
		currencySymbol = '$';
		percentSymbol = '%';
		// '0' is character code 48, not 1, so the suffix and prefix checks both return false for
		// the default.
		suffixCurrencySymbol = '0';
		prefixSign = '0';

		attributes.put("LANGUAGE", language);
		attributes.put("DATEFMT", "" + dateFormat);
		attributes.put("DATEFMTSTR", dateFormatString);
		attributes.put("DATESEP", "" + dateSeparator);
		attributes.put("TIMEFMT", "" + timeFormat);
		attributes.put("TIMESEP", "" + timeSeparator);
		attributes.put("COMMASEP", "" + commaSeparator);
		attributes.put("DECIMALSEP", "" + decimalSeparator);
		attributes.put("CURENCYSYMBOL", "" + currencySymbol);
		attributes.put("PERCENTSYMBOL", "" + percentSymbol);
		attributes.put("SUFCURRSYMBOL", "" + suffixCurrencySymbol);
		attributes.put("PFXSIGN", "" + prefixSign);
	}

	/**
	 * @param dateFormat
	 * @return the date pattern for the format code
	 */
	private String getDateFormatString(int dateFormat){
		// Unknown codes fall back to the same pattern as 0.
		switch(dateFormat){
		case 0: return "MMDDYY";
		case 1: return "DDMMYY";
		case 2: return "YYMMDD";
		default : return "MMDDYY";
		}
	}

	/**
	 * @param timeFormat
	 * @return 12 or 24 for the stored time format code
	 */
	private int getTimeFormat(int timeFormat){
		switch(timeFormat){
		case 0: return 12;
		case 1: return 24;
		default : return 12;
		}

	}

	private int getInt(String value){
		// Non-numeric text throws an unchecked NumberFormatException that propagates out of
		// getInstance.
		return Integer.parseInt(value.trim()); 
	}

	/**
	 * Converts a stored numeric character code to a char.
	 * @param value
	 * @return
	 */
	private char getChar(String value){
		// Stored values are numeric character codes, so "47" yields char code 47 ('/'). Empty text
		// leaves the initial '0'.
		value = value.trim();
		char retChar = '0';

		// negative values are signed bytes; shift them into the unsigned range
		if(value.startsWith("-")){
			// A byte stored as signed is moved into 0–255, for example "-92" becomes "164".
			value = "" + (256 + Integer.parseInt(value));
		}

		if(value != null && !value.equals("")){
			retChar = (char)Integer.parseInt(value);
		}

		// When Translate.OS400 is set, the code is passed through Translate.toAscii before it is
		// returned.
		if (Translate.OS400){
			retChar = Translate.toAscii(retChar);
		}

		return retChar;
	}
}
