/*
 * Converts field values between the form a user types in a locale and the fixed-width form stored
 * in the data region, and back again for display. getFormatter builds one instance per locale name
 * and caches it, and the constructor derives date and time patterns from the LawsonLocale. parse
 * sends an input, by the kind its FieldInfo reports, to padding, parseDate, parseTime,
 * parsePercent or a numeric check. format switches on a numeric element type to turn a stored
 * value into display text. padLeft and padRight do the fixed-width padding and truncation, and the
 * static database-format date and time formatters are shared by every instance, so their use is
 * synchronized on them.
 */
package com.lorrovia.ios.dig.db;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.rdtech.repository.dictionary.DictElmType;
import com.lorrovia.rdtech.util.Translate;
import com.lorrovia.util.eli.LawsonLocale;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides methods for formatting retrieved field values
 * and for formatting query parameters in a consistent fashion.
 * Puts all parsed date values in the YYYYMMDD format.
 * Puts all parsed time values in the HHMMSS format.
 */
public class LawsonFormatter {
    /** RCS identification string */
        public static final String WhatStr = 
    "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/LawsonFormatter.java,v 1.3.2.1.2.16.2.1 2010/06/08 05:32:44 jsmith Exp $";

    /**
     * Cache of formatters by locale name; entries are only added, and only inside the synchronized
     * getFormatter.
     */
    private static Map<String, LawsonFormatter> formatterMap = new HashMap<>();
    /**
     * One instance shared by every formatter; SimpleDateFormat is not thread-safe, so its parse
     * and format calls run inside synchronized (dateDBFormatter) blocks.
     */
    private static final SimpleDateFormat dateDBFormatter = new SimpleDateFormat("yyyyMMdd");
    /**
     * Shared like dateDBFormatter and guarded the same way, by synchronized (timeDBFormatter).
     */
    private static final SimpleDateFormat timeDBFormatter = new SimpleDateFormat("HHmmss");

    // constant values
    public static final String SPACES = "          ";
    /**
     * Ten characters each; padLeft and padRight repeat these chunks as often as needed, so field
     * sizes above ten still pad.
     */
    public static final String ZEROES = "0000000000";

    // instance variables
    private LawsonLocale locale;
    /**
     * Built by the constructor from the locale's date order and separators; dateFormatter also
     * supplies the pattern that getDateFormatString reports.
     */
    private SimpleDateFormat dateFormatter, timeFormatter;
    private SimpleDateFormat twoDigitYearFormatter;
    private Log log = LogFactory.getLog(LawsonFormatter.class);
    private static Log staticLog = LogFactory.getLog(LawsonFormatter.class);

    private LawsonFormatter(String localeName) throws AgentException {
        super();
        // Applied to the shared static formatter on every construction, so database-form dates
        // with an out-of-range month or day are rejected instead of rolled over.
        dateDBFormatter.setLenient(false);

        // If LawsonLocale.getInstance throws AgentException, construction fails and getFormatter
        // falls back to the DEFAULT formatter.
        this.locale = LawsonLocale.getInstance(localeName);
        if (log.isDebugEnabled()) {
            log.debug("language = " + locale.getLanguage() +
                    " :: date format = " +
                    locale.getDateFormat() +
                    " :: date format string = " +
                    locale.getDateFormatString() +
                    "\ntime format =" +
                    locale.getTimeFormat() +
                    " :: time separator = " +
                    locale.getTimeSeparator() +
                    " :: comma separator = " +
                    locale.getCommaSeparator() +
                    "\ncurrency symbol = " +
                    locale.getCurrencySymbol() +
                    " :: date separator = " +
                    locale.getDateSeparator() +
                    " :: decimal separator = " +
                    locale.getDecimalSeparator() +
                    "\npercent symbol = " +
                    locale.getPercentSymbol() +
                    " :: prefix sign = " +
                    locale.getPrefixSign() +
                    " :: suffix currency symbol = " +
                    locale.getSuffixCurrencySymbol());
        }
        String dateFormat;
        // Maps the locale's date order code to a pattern: 0 gives month-day-year, 1
        // day-month-year, 2 year-month-day, and any other code falls back to month-day-year. With
        // separator '/', code 1 yields dd/MM/yyyy.
        switch (locale.getDateFormat()) {
            case 0:
                dateFormat =
                    "MM"
                        + locale.getDateSeparator()
                        + "dd"
                        + locale.getDateSeparator()
                        + "yyyy";
                break;
            case 1:
                dateFormat =
                    "dd"
                        + locale.getDateSeparator()
                        + "MM"
                        + locale.getDateSeparator()
                        + "yyyy";
                break;
            case 2:
                dateFormat =
                    "yyyy"
                        + locale.getDateSeparator()
                        + "MM"
                        + locale.getDateSeparator()
                        + "dd";
                break;
            default :
                dateFormat =
                    "MM"
                        + locale.getDateSeparator()
                        + "dd"
                        + locale.getDateSeparator()
                        + "yyyy";
                break;
        }
        dateFormatter = new SimpleDateFormat(dateFormat);
        // Non-lenient, so a typed date with an impossible month or day fails in parseDate instead
        // of shifting into another month.
        dateFormatter.setLenient(false);
        timeFormatter = getTimeFormat(locale.getTimeFormat(), locale.getTimeSeparator());

        // create formatter that accepts two digit years
        String twoDigitFormat = dateFormat.replaceFirst("yyyy", "yy");
        // With dd/MM/yyyy this becomes dd/MM/yy; each pattern holds yyyy once, so replaceFirst
        // changes only the year.
        twoDigitYearFormatter = new SimpleDateFormat(twoDigitFormat);
        twoDigitYearFormatter.setLenient(false);
    } // LawsonFormatter()
    
    /**
     * Returns the cached formatter for a locale name, building it on first request; a null name
     * means DEFAULT. If building fails, the error is logged, nothing is cached for that name, so a
     * later call tries again, and the DEFAULT formatter is returned. Being synchronized, two
     * threads cannot build or insert the same entry at once.
     */
    public static synchronized LawsonFormatter getFormatter(String locale) {
        if (locale == null)
            locale = "DEFAULT";
            
        try {
            if (!formatterMap.containsKey(locale)) {
                formatterMap.put(locale, new LawsonFormatter(locale));
            }
        } catch (AgentException ae) {
            if (staticLog.isErrorEnabled())
                staticLog.error("Exception loading LawsonFormatter for " + locale + ".", ae);
            return getFormatter("DEFAULT");
        }
        return formatterMap.get(locale);
    } // getFormatter()

    /**
     * Takes a String entered in the locale format and returns it in the
     * data region format, padded to the field size where applicable.
     */
    public String parse(FieldInfo field, String value) throws DmeException {
        // Null, blank or the word SPACES in any case all yield getDefaultValue, such as zeroes for
        // a date or blanks of the field size for an alphanumeric field.
        if (value == null ||
                "".equals(value.trim()) ||
                value.trim().equalsIgnoreCase("SPACES")) {
            // special cases
            value = getDefaultValue(field);
        } else {
            // A value wrapped in double quotes loses the outer pair, so "AB" becomes AB; the test
            // runs on the untrimmed input, so spaces outside the quotes keep them.
            if (value.matches("\".*\""))
                value = value.substring(1, value.length()-1);
                
            // special case: quoted value contained only blanks
            if ("".equals(value.trim())) {
                value = getDefaultValue(field);
            } else if (field.isAlphaRight()){
                // Checked before isAlphaNumeric, so right-justified handling applies first;
                // padLeft adds leading spaces and keeps only the rightmost size characters of a
                // longer input.
                value = padLeft(value, field.getSize(), SPACES);
            } else if (field.isAlphaNumeric()) {
                // Left-justified: AB in a size-4 field becomes AB plus two spaces, and longer
                // input is cut to its first size characters. The input is not trimmed, so its own
                // spaces count toward the size.
                value = padRight(value, field.getSize(), SPACES);
            } else if (field.isDate()) {
                value = parseDate(field, value);
            } else if (field.isTime()) {
                value = parseTime(field, value);
            } else if (field.isPercent()) {
                value = parsePercent(field, value);
            } else {
                // at this point, value should contain a numeric
                value = value.trim();
                // The BigDecimal or BigInteger is built only to validate the text; the trimmed
                // string is what gets padded. A field that is neither decimal nor numeric skips
                // the check.
                try {
                    if (field.isDecimal()) {
                        new java.math.BigDecimal (value);
                    } else if (field.isNumeric()) {
                        new BigInteger (value);
                    }
                } catch (NumberFormatException nfe ) {
                    String fieldName = field.getName();
                    if (log.isErrorEnabled()) {
                        log.error("Field " + fieldName + " requires a numeric value.");
                    }
                    // The caller sees a DmeException carrying the field name, not the
                    // NumberFormatException.
                    throw new DmeException("NUMERIC_VALUE_REQUIRED", new String[]{fieldName});
                }
                // Right-justifies with zeroes: 42 in a size-5 field becomes 00042.
                value = padLeft(value, field.getSize(), ZEROES);
            }
        }
        return value;
    } // parse()
    /**
     * Converts a date given in the locale format or in the database format
     * to the database format. Values of all zeroes or all nines are kept.
     */
    private String parseDate(FieldInfo field, String rawValue)
        throws DmeException {

        String value = rawValue.trim();
        // Both sentinels are cut to the field size, which must be at most 8 or substring throws; a
        // size-4 field compares against 0000 and 9999.
        String zeroDate = "00000000".substring(0, field.getSize());
        String nineDate = "99999999".substring(0, field.getSize());

        // startsWith means any input beginning with a sentinel, whatever follows, collapses to
        // exactly that sentinel.
        if (value.startsWith(zeroDate)) {
            value = zeroDate;
        } else if (value.startsWith(nineDate)) {
            value = nineDate;
        } else {
            //deal with old school mmdd keyed dates.
            if (field.getElementType() == 16) {
                // formatter both parses the bare form and always writes the stored MMdd result;
                // lawsonFormatter reads month, locale separator, day.
                SimpleDateFormat formatter = new SimpleDateFormat("MMdd");
                formatter.setLenient(false);
                SimpleDateFormat lawsonFormatter = new SimpleDateFormat("MM" + locale.getDateSeparator() + "dd");
                lawsonFormatter.setLenient(false); 
                
                try {
                    // aDate will be a date object initiated with either the locales 
                    // current format or in mmdd format.
                    SimpleDateFormat currFormat = (value.indexOf(locale.getDateSeparator()) == -1)
                                                ?formatter
                                                :lawsonFormatter;
                    // a leap year is added so that february 29 is accepted
                    DateFormat leapFormat = new SimpleDateFormat(currFormat.toPattern() + " yyyy");
                    leapFormat.setLenient(false);
                    // The appended year matches the yyyy suffix added to the pattern and is
                    // dropped again when formatter writes MMdd.
                    Date aDate = leapFormat.parse(value + " 2000");
                    // now format date in the dme native format, mmdd
                    value = formatter.format(aDate);
                } catch (ParseException pe) {
                    if (log.isErrorEnabled()) {
                        String errorMsg = value + " is an invalid date. Use " +
                                lawsonFormatter.toPattern().toLowerCase() + " or mmdd. field type=" + 
                                field.getElementTypeName();
                        log.error(errorMsg);
                    }
                    String[] excArgs = new String[] { value, lawsonFormatter.toPattern().toLowerCase(), "mmdd"};
                    // Arguments are the bad value, the locale month-day pattern in lower case and
                    // the mmdd alternative.
                    throw new DmeException("INVALID_DATE_FORMAT", excArgs, pe);
                }
            } else {
                // No locale separator means the database form yyyyMMdd; with a separator, inputs
                // of at most 8 characters use the two-digit-year pattern and longer ones the
                // four-digit pattern. So an 8-character entry with a two-digit year goes to the yy
                // pattern and a 10-character entry to the yyyy pattern.
                try {
                    // aDate will be a date object initiated with either the locales 
                    // current format, the db format, or a special two digit year 
                    // format.
                    DateFormat currFormat = 
                        (value.indexOf(locale.getDateSeparator()) == -1)?dateDBFormatter:
                        ((value.length() <= 8)?twoDigitYearFormatter:dateFormatter);
                                                
                    Date aDate;
                    // Held across both parse and format because currFormat may be the shared
                    // dateDBFormatter and the result is always written by it.
                    synchronized (dateDBFormatter) {
                        aDate = currFormat.parse(value);
                        // now format date in backend database format, yyyymmdd
                        value = dateDBFormatter.format(aDate);
                    }
                } catch (ParseException pe) {
                    if (log.isErrorEnabled()) {
                        String errorMsg = value + " is an invalid date. Use " +
                                getDateFormatString() + " or yyyymmdd. field type=" + 
                                field.getElementTypeName();
                        log.error(errorMsg);
                    }
                    String[] excArgs = new String[]{value, getDateFormatString(), "yyyymmdd"};
                    throw new DmeException("INVALID_DATE_FORMAT", excArgs, pe);
                }
            }
        }
        return value;        
    } // parseDate()

    /**
     * A value that cannot be parsed is logged and returned trimmed but otherwise unchanged; no
     * exception is thrown, unlike parseDate.
     */
    private String parseTime(FieldInfo field, String rawValue) {

        String value = rawValue.trim();
        String zeroTime = "000000";
        String nineTime = "999999";
        // Inputs beginning with 000000 or 999999 are kept as those six-character sentinels.
        if (value.startsWith(zeroTime)) {
            value = zeroTime;
        } else if (value.startsWith(nineTime)) {
            value = nineTime;
        } else {
            // A value containing the locale time separator is read with the 24-hour locale
            // pattern, so 14:30:05 with ':' becomes 143005; otherwise it must already be HHmmss.
            try {
                // aDate will be a date object initiated with either the locales 
                // current format or in hhmmss format.
                DateFormat currFormat = 
                    (value.indexOf(locale.getTimeSeparator()) == -1)?timeDBFormatter:timeFormatter;
                                                
                Date aDate;
                // Covers both calls because currFormat may be the shared timeDBFormatter, which
                // also writes the result.
                synchronized (timeDBFormatter) {
                    aDate = currFormat.parse(value);
                    // now format date in the dme native format, hhmmss
                    value = timeDBFormatter.format(aDate);
                }
            } catch (ParseException pe) {
                if (log.isErrorEnabled()) {
                    log.error("Parse exception: " +
                            field.getElementTypeName() +
                            " :: value=" +
                            value + "\"");
                    log.error(pe);
                }
            }
        }
        return value;        
    } // parseTime()


    /**
     * Converts a value containing the locale percent symbol into its decimal
     * form (divided by 100). Values without the percent symbol must be numeric
     * and are returned unchanged apart from the decimal separator.
     */
    private String parsePercent(FieldInfo field, String value)
        throws DmeException {

        // replace the locale decimal separator with a period
        value = value.trim();
        // Done first so BigDecimal sees a period: with a comma separator, 12,5% becomes 12.5%.
        value = value.replace(this.locale.getDecimalSeparator(), '.');
        
        // parse input if it has the percent symbol
        String percentSymbol = Character.toString(this.locale.getPercentSymbol());
        int percentSymbolIndex = value.indexOf(percentSymbol);
        if (percentSymbolIndex != -1 ) {
            // remove every occurrence of the percent symbol
            String[] tokens = value.split(Pattern.quote(percentSymbol));
            StringBuilder sb = new StringBuilder();
            for (String token : tokens) {
                sb.append(token);
            }
            value = sb.toString();
            BigDecimal decimal;
            try {
                BigDecimal percent = new BigDecimal (value);
                // Dividing by 100 needs exactly two more decimal places, so scale plus two keeps
                // the result exact and ROUND_UNNECESSARY does not throw: 12.5 at scale 1 gives
                // 0.125 at scale 3.
                decimal = percent.divide(new BigDecimal ("100"), percent.scale()+2, BigDecimal.ROUND_UNNECESSARY);
            } catch (NumberFormatException nfe) {
                String fieldName = field.getName();
                if (log.isErrorEnabled()) {
                    log.error("Field " + fieldName + " requires a numeric or a percentage value.");
                }
                throw new DmeException("NUMERIC_OR_PERCENTAGE_VALUE_REQUIRED", new String[]{fieldName});
            }

            // Put the decimal into plain string format
            value = decimal.toPlainString();
        } else {
            // if it doesn't have the percent symbol, check to see if its a number
            try {
                new java.math.BigDecimal(value);
            } catch (NumberFormatException nfe) {
                String fieldName = field.getName();
                if (log.isErrorEnabled()) {
                    log.error("Field " + fieldName + " requires a numeric or a percentage value.");
                }
                throw new DmeException("NUMERIC_OR_PERCENTAGE_VALUE_REQUIRED", new String[]{fieldName});
            }
        }
        return value;
    } // parsePercent()


    /**
     * Formats a database value of the given element type for display.
     * Implied decimal values get the locale decimal separator inserted.
     */
    public String format(int elementType, int size, int decimalSize, String value, boolean isXml) {
        // Each case turns a stored value into display text for one element type; types not listed
        // come back as given after a debug log. Only the cases that test for null accept it.
        switch (elementType) {
            case 0 :
                // Left-justified text: trailing spaces to size, and longer values cut to the first
                // size characters.
                value = padRight(value, size, SPACES);
                break;
            case 1 :
                // Blank becomes 0; otherwise BigInteger drops leading zeroes, so 000123 becomes
                // 123, then leading spaces right-justify it.
                value =
                    (value == null || value.trim().equals(""))
                        ? "0"
                        : new BigInteger(value).toString();
                value = padLeft(value, size, SPACES);
                break;
            case 2 :
            case 33 :
                if (value == null)
                    value = "";
                    
                if (value.equals("")) {
                    // do nothing
                } else {
                    // one extra position for the sign and one for the decimal separator
                    int sizeOffset = 0;
                    boolean negativeValue = false;
                    if (value.charAt(0) == '-') {
                        negativeValue = true;
                        sizeOffset++;
                        value = value.substring(1);
                    }
                    if (decimalSize > 0) {
                        sizeOffset++;
                        // Keeps at least one digit before the separator: 5 with decimalSize 2
                        // becomes 005 and then 0.05.
                        if (value.length() < decimalSize + 1) {
                            value = padLeft(value, decimalSize + 1, ZEROES);
                        }
                        // Example: -12345 with decimalSize 2 and size 7 loses its sign, splits at
                        // index 3 into 123.45, regains it as -123.45, and padding to width 9 adds
                        // two leading spaces.
                        int decimalIndex = value.length() - decimalSize;
                        value =
                            value.substring(0, decimalIndex)
                                + locale.getDecimalSeparator()
                                + value.substring(decimalIndex);
                    }
                    // put the sign back where the locale wants it
                    if (negativeValue) {
                        // Only XML output follows the locale's prefix or suffix sign rule; other
                        // output puts the minus in front.
                        if (isXml)
                            value = locale.isNegativeSignPrefix() ? '-' + value : value + '-';
                        else
                            value = '-' + value;
                    }
                    value = padLeft(value, size + sizeOffset, SPACES);
                }
                break;
            case 3 :
                // Integer.valueOf drops leading zeroes: 007 becomes 7.
                value = Integer.valueOf(value).toString();
                break;
            case 5 :
                if (value == null)
                    value = "";
                    
                if (value.equals("")) {
                    // do nothing
                } else if (Integer.parseInt(value)==0) {
                    value = "";
                } else { 
                    try {
                        synchronized (dateDBFormatter) {
                            value = dateFormatter.format(dateDBFormatter.parse(value));
                        }
                    } catch (Exception e) {
                        if (log.isErrorEnabled()) {
                            log.error(
                                "Format exception: "
                                    + DictElmType.toString(elementType)
                                    + " :: value="
                                    + value
                                    + "\"",
                                e);
                        }
                    }
                }
                break;
            case 16 :
                // Null or all zeroes shows as empty; otherwise the first two characters and the
                // rest are joined by the date separator, so MMdd becomes MM/dd with '/'.
                if (value == null || Integer.parseInt(value)==0) {
                    value = "";
                } else {
                    String month = value.substring(0, 2);
                    String day = value.substring(2);
                    value = month + locale.getDateSeparator() + day;
                }
                break;
            case 17 :
                // Right-justified text: leading spaces to size.
                value = padLeft(value, size, SPACES);
                break;
            case 18 :
                try {
                    // Anything Integer.parseInt rejects, including null or blank, is shown as 0.
                    Integer.parseInt(value);
                } catch (NumberFormatException nfe) {
                    value = "0";
                }
                if (decimalSize > 0) {
                    // The separator goes decimalSize minus 2 places from the right, showing the
                    // stored fraction times 100. With decimalSize 4, 1250 splits at index 2 into
                    // 12.50%, and 5 is padded to 005 and shown as 0.05%.
                    if (value.length() < decimalSize - 1) {
                        value = padLeft(value, decimalSize - 1, ZEROES);
                    }
                    int decimalIndex = value.length() - (decimalSize - 2);
                    value =
                        value.substring(0, decimalIndex)
                            + locale.getDecimalSeparator()
                            + value.substring(decimalIndex)
                            + "%";
                    // Width grows by 2 for the separator and the percent sign.
                    value = padLeft(value, size + 2, SPACES);
                } else {
                    value = value + "%";
                    // Width grows by 1 for the percent sign alone.
                    value = padLeft(value, size + 1, SPACES);
                }
                break;
            case 19 :
                if (value == null)
                    value = "";
                    
                if (value.equals("")) {
                    // do nothing
                } else { 
                    try {
                        synchronized (timeDBFormatter) {
                            // Stored HHmmss is rewritten with the 24-hour locale pattern, so
                            // 143005 becomes 14:30:05 with ':'; on failure the stored value stays
                            // after logging.
                            value = timeFormatter.format(timeDBFormatter.parse(value));
                        }
                    } catch (ParseException pe) {
                        if (log.isErrorEnabled()) {
                            log.error(
                                "Format exception: "
                                    + DictElmType.toString(elementType)
                                    + " :: value="
                                    + value
                                    + "\"");
                            log.error(pe);
                        }
                    }
                }
                break;
            case 30 :
                value = padRight(value, size, SPACES);
                break;
            default :
                {
                    if (log.isDebugEnabled()) {
                        log.debug("Unsupported type: "
                            + DictElmType.toString(elementType)
                            + ", value=["
                            + value
                            + "]");
                    }
                }
        }
        return value;
    } // format()

    /**
     * Builds the time formatter. The given time format is ignored and the
     * 24-hour format is always used.
     */
    private SimpleDateFormat getTimeFormat(int timeFormat, char timeSeparator) {
        timeFormat = 24;
        String format =
            ((timeFormat == 24) ? "HH" : "hh")
                + timeSeparator
                + "mm"
                + timeSeparator
                + "ss";
        return new SimpleDateFormat(format);
    } // getTimeFormat()

    /**
     * Lower-cases the date pattern, so MM/dd/yyyy becomes mm/dd/yyyy, for the invalid-date
     * messages of parseDate.
     */
    public String getDateFormatString() {
        return dateFormatter.toPattern().toLowerCase();
    } // getDateFormatString()

    /**
     * Gives the stored form of an empty entry: blanks of the field size when isAlphaNumeric holds,
     * a single unpadded 0 for numeric, zeroes cut to the field size for dates, 000000 for times,
     * and an empty string with an info log otherwise.
     */
    private String getDefaultValue(FieldInfo field) {
        String defaultValue = "";
        if (field.isAlphaNumeric()) {
            defaultValue = padRight("", field.getSize(), SPACES);
        } else if (field.isNumeric()) {
            defaultValue = "0";
        } else if (field.isDate()) {
            defaultValue = "00000000".substring(0, field.getSize());
        } else if (field.isTime()) {
            defaultValue = "000000";
        } else {
            log.info("no default defined for " + field.getElementTypeName());
        }
        return defaultValue;
    }

    /**
     * Return the high value associated with the field size and element type. If
     * elementType is invalid, blanks are returned and a warning is logged.
     */
    public String getHighestValue(int size, int elementType) {
        String value = "";
        switch (elementType) {
            case 0 :
            case 30 :
                // Other fill characters are used when Translate.OS400 is set; otherwise '~', the
                // highest printable ASCII character, fills the field.
                value = padRight("", size, Translate.OS400 ? "9" : "~");
                break;
            case 17 :
                value = padLeft("", size, Translate.OS400 ? "9" : "~");
                break;
            case 28 :
                value = padRight("", size, Translate.OS400 ? "9" : "z");
                break;
            default :
                if (log.isWarnEnabled()) {
                    log.warn("No high value defined for "
                        + DictElmType.toString(elementType) + ".");
                }
                value = padLeft("", size, SPACES);
                break;
        }
        return value;
    }

    /**
     * Return the low value associated with the size and element type. If
     * elementType is invalid, blanks are returned and a warning is logged.
     */
    public String getLowestValue(int size, int elementType) {
        String value = "";
        switch (elementType) {
            case 0 :
            case 30 :
                // '!' is the lowest printable ASCII character after the space.
                value = padRight("", size, Translate.OS400 ? "." : "!");
                break;
            case 17 :
                value = padLeft("", size, Translate.OS400 ? "." : "!");
                break;
            case 28 :
                // In ASCII, '0' through 'z' spans the digits and both letter cases.
                value = padRight("", size, Translate.OS400 ? "a" : "0");
                break;
            default :
                if (log.isWarnEnabled()) {
                    log.warn("No low value defined for "
                        + DictElmType.toString(elementType) + ".");
                }
                value = padLeft("", size, SPACES);
                break;
        }
        return value;
    }

    /**
     * Appends whole pad chunks until the length reaches size, then keeps the first size
     * characters, which also truncates longer input; null counts as empty. AB at size 4 with
     * SPACES grows to 12 characters and is cut to AB plus two spaces.
     */
    private String padRight(String s, int size, String padCharacters) {
        if (s == null)
            s = "";
        if (s.length() == size) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s);
        while (sb.length() < size) {
            sb.append(padCharacters);
        }
        return sb.substring(0, size);
    }

    /**
     * Inserts pad chunks in front until long enough, then keeps the last size characters, so
     * longer input loses its leftmost characters. 123 at size 5 with ZEROES grows to 13
     * characters, and the last five give 00123.
     */
    private String padLeft(String s, int size, String padCharacters) {
        if (s == null)
            s = "";
        if (s.length() == size) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s);
        while (sb.length() < size) {
            sb.insert(0, padCharacters);
        }
        return sb.substring(sb.length() - size);
    }

} // LawsonFormatter
