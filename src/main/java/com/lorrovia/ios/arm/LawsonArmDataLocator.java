/*
 * Holds the process-wide ARM settings as static state, filled from the PmiRmJmxService
 * request-metrics service when that class can be loaded and, when it reports ARM enabled with a
 * trace level above 0, also from the arm.cfg file. The static initializer loads the settings once,
 * and after that isArmOn is the only entry point that reloads them. It reloads only when the
 * update interval has passed and the file's modification time is newer than the one last seen.
 * Parsed arm.cfg entries set the reload interval and the correlator and test switches, and any
 * other key becomes a filter whose allowed values isFilterValueOK matches by exact, prefix or
 * suffix pattern. checkForUpdate and isFilterValueOK are both synchronized on the class, so a
 * reload does not interleave with a filter lookup, while the plain getters read the fields without
 * locking.
 */
package com.lorrovia.ios.arm;

import com.lorrovia.rdtech.util.Lawson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads arm.cfg file parameters and locates other ERP or WAS PMI parms for ARM.
 */


public class LawsonArmDataLocator {
    
    public final static String WhatStr = 
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/arm/Attic/LawsonArmDataLocator.java,v 1.1.10.1.2.2 2007/01/11 18:01:51 jdoe Exp $";

    private static Log s_log = LogFactory.getLog(LawsonArmDataLocator.class);
    
    // Arm config file keys
    public static final String UPDINTERVAL = "UPDINTERVAL";
    public static final String TRACELEVEL = "TRACELEVEL";
    public static final String ARMLIBPATH = "ARMLIBPATH";
    public static final String ARMLOG = "ARMLOG";
    public static final String USEWASCORR = "USEWASCORR";
    public static final String TESTARM = "TESTARM";
    
    // Arm config file values
    public static final String VALUE_ON = "ON";
    public static final String VALUE_TRUE = "TRUE";
    public static final String VALUE_OFF = "OFF";
    public static final String VALUE_FALSE = "FALSE";
    
    /**
     * Class name of the ARM transaction factory as reported by PMI, trimmed, or null when blank or
     * not reported.
     */
    private static String s_tranFactoryName;
    private static boolean s_armEnabled;
    /**
     * True only when the last load found PMI reporting ARM enabled.
     */
    private static boolean s_pmiType;
    private static boolean s_isTest;
    private static String s_armType;
    private static int s_traceLevel;
    
    /**
     * The arm.cfg file last found: newUpdateNeeded sets it when it sees a newer file, and
     * retrieveConfigValues sets it on the first read.
     */
    private static File s_armConfigFile = null;
    
    /**
     * Reload interval in milliseconds; arm.cfg gives UPDINTERVAL in seconds, so 30 becomes 30000.
     */
    private static long s_updArmDataInterval;
    /**
     * Moved only when newUpdateNeeded finds a newer file, so once the interval has passed, every
     * isArmOn call checks the file's modification time until the file changes.
     */
    private static long s_lastArmDataUpdate;
    private static long s_savedArmFileLastModified;
    
    private static boolean s_useWASCorrelator;
    
    /**
     * Maps each filter key from arm.cfg to its distinct allowed value patterns, in file order; an
     * empty map means no filtering.
     */
    private static HashMap<String, ArrayList<String>> s_filters = null;
    
    static {
        // setDefaults must run first because it creates s_filters, which getUpdatedArmData clears.
        setDefaults();
        
        // This first load skips the interval and modification-time checks so the getters have
        // values from the start; its result is ignored, so an exception leaves whatever fields
        // were set before it.
        getUpdatedArmData();
        
        if (s_tranFactoryName != null) {
            s_tranFactoryName = s_tranFactoryName.trim();
            if (s_tranFactoryName.length() == 0) {
                s_tranFactoryName = null;
            }
        }
        if (s_armType != null) {
            s_armType = s_armType.trim();
            if (s_armType.length() == 0) {
                s_armType = null;
            }
        }
          
    }
    
    public static String getFactoryName() {
        return s_tranFactoryName;
    }
    
    public static boolean isPmiType() {
        return s_pmiType;
    }
    
    public static String getArmType() {
        return s_armType;
    }
    
    public static int getTraceLevel() {
        return s_traceLevel;
    }
    
    public static boolean isArmEnabled() {
        return s_armEnabled;
    }
    
    public static boolean useWASCorrelator() {
        return s_useWASCorrelator;
    }
    
    public static boolean isTest() {
        return s_isTest;
    }
    
    public static boolean isArmOn() {
        // Reloads first when due, so an edited arm.cfg takes effect once the interval has passed;
        // the PMI values are re-read only during such a reload.
        checkForUpdate();
        if (s_armEnabled && (s_traceLevel > 0)) {
            return true;
        }
        return false;
    }
    
    public static synchronized boolean isFilterValueOK(String _key, String _value) {
        boolean fFilterMatch = true;
        int index;
        
        // A blank key or value is never filtered out.
        if ( _key == null || _key.trim().length() == 0 || 
             _value == null || _value.trim().length() == 0) {
            return true;
        }
        _key = _key.trim();
        _value = _value.trim();

        // With no filters at all, or when the key has no filter, any value passes; once the key is
        // filtered, the value must match one of its patterns.
        if (s_filters.size() > 0) {
            fFilterMatch = false;
            if (!s_filters.containsKey(_key)) {
                fFilterMatch = true;
            } else {
                String value;
                ArrayList tmpValues = (ArrayList)s_filters.get(_key);
                
                if (tmpValues != null && tmpValues.size() != 0) {
                    for (int i = 0; i < tmpValues.size(); i++) {
                        value = (String)tmpValues.get(i);
                        // Only the first '*' matters: at position 0 it starts a suffix pattern,
                        // and anywhere else the text before it is a prefix and the rest is
                        // ignored, so 'A*B' accepts 'AX'.
                        if ((index = value.indexOf('*')) >= 0) {
                            if (index == 0) {
                                if (value.length() == 1) {
                                    // '*' wildcard, accept any value
                                    fFilterMatch = true;
                                    break;
                                } else {
                                    value = value.substring(1);     // skip over '*' and check the other part
                                    if (value.length() >= _value.length()) {
                                        continue ;      // input is too short to have this suffix, try next
                                    } else {
                                        // Example: pattern '*abc' with input 'xabc' compares the
                                        // last 3 characters, 'abc', and matches; input 'abc' was
                                        // skipped above because it is not longer than the suffix.
                                        String tmp_value = _value.substring(_value.length() - value.length());
                                        if (value.equals(tmp_value)) {
                                            fFilterMatch = true;
                                            break;
                                        } else {
                                            continue ;      // try next
                                        }
                                    }
                                }
                            } else {
                                value = value.substring(0, index);
                                if (_value.startsWith(value)) {
                                    fFilterMatch = true;
                                    break;
                                } else {
                                    continue ;    // try next
                                }
                            }
                        } else {
                            // Without a '*', the value must match exactly, case included.
                            if (value.equals(_value)) {
                                fFilterMatch = true;
                                break;
                            }
                        }
                    }      // for loop
                } else {
                    // A key mapped to an empty list does not restrict the value.
                    fFilterMatch = true;
                }
            }
        }

        return fFilterMatch;
    }

    public static void testPmiRmJmxService() {
        if (s_log.isInfoEnabled()) {
            s_log.info("entering LawsonArmDataLocator - testPmiRmJmxService...");
        }
        
        Class prjmxs = getPmiRmJmxServiceClass();
        if (prjmxs != null) {
            LawsonArmPmiRmJmx laprjmxs = new LawsonArmPmiRmJmx(prjmxs);
            if (laprjmxs != null) {
                laprjmxs.testPmiRmJmxService();
            }
        }
    }
    
    private static void setDefaults() {
        s_tranFactoryName = null;
        s_armEnabled = false;
        s_pmiType = false;
        s_isTest = false;
        s_armType = null;
        s_traceLevel = 0;
         s_updArmDataInterval = 10 * 1000;  // default update data interval
        s_lastArmDataUpdate = 0;          // force instant update first pass
        s_savedArmFileLastModified = 0;   // force instant update first pass
        
        // The WAS correlator stays on unless arm.cfg sets USEWASCORR to OFF or FALSE.
        s_useWASCorrelator = true;

        // The map is created once and afterwards only cleared, so the same instance is kept across
        // reloads.
        if (s_filters == null) {
            s_filters = new HashMap<String, ArrayList<String>>();
        } else {
            s_filters.clear();
        }
    }
    
    private static synchronized void checkForUpdate() {
        if (newUpdateNeeded()) {
            // A reload that throws falls back to defaults, and because setDefaults also zeroes the
            // saved times, the next isArmOn call attempts the reload again.
            if (!getUpdatedArmData()) {
                setDefaults();
            }
        }
    }
    
    private static boolean newUpdateNeeded() {
        boolean fUpdate = false;
        long currentTime = System.currentTimeMillis();
        
        // Example: with the last update at 1,000,000 ms and the default 10,000 ms interval, the
        // file is not checked before 1,010,001 ms.
        if (currentTime > (s_lastArmDataUpdate + s_updArmDataInterval)) {
            File tmpArmConfigFile = findArmConfigFile();
            // A missing file counts as no update, so the settings from the last load stay in
            // force.
            if (tmpArmConfigFile != null && 
                tmpArmConfigFile.lastModified() > s_savedArmFileLastModified) {
                fUpdate = true;
                s_savedArmFileLastModified = tmpArmConfigFile.lastModified();
                s_lastArmDataUpdate = currentTime;
                // Kept so retrieveConfigValues reads the same file whose modification time was
                // just recorded.
                s_armConfigFile = tmpArmConfigFile;
            }
        }
        
        return fUpdate;
    }
    
    private static Class getPmiRmJmxServiceClass() {
        // Returns null when the class can't be loaded by name, and both callers then skip PMI
        // entirely.
        try {
            //try to create PmiRmJmxService object
            return Class.forName("com.ibm.ws.pmi.reqmetrics.PmiRmJmxService");
        }
        catch (Exception e) {
            return null;
        }  
    }
    
    /**
     * Every setting but the update interval is cleared first, so a setting or filter taken out of
     * arm.cfg, or ARM turned off in PMI, does not outlive the reload. The file is read only when
     * PMI reports ARM enabled with a trace level above 0. Returns true even without the PMI class,
     * and false only when an exception escapes.
     */
    private static boolean getUpdatedArmData() {
        boolean fRetVal = false;
        s_tranFactoryName = null;
        s_armEnabled = false;
        s_pmiType = false;
        s_armType = null;
        s_traceLevel = 0;
        s_useWASCorrelator = true;
        // Clearing reuses the map, so it must already exist (see setDefaults).
        s_filters.clear();
        
        s_isTest = false;
        
        try {
        
            Class prjmxs = getPmiRmJmxServiceClass();
            if (prjmxs != null) {
                LawsonArmPmiRmJmx laprjmxs = new LawsonArmPmiRmJmx(prjmxs);

                // When PMI reports ARM disabled, every setting keeps its cleared value and arm.cfg
                // is not read.
                if (laprjmxs.isARMEnabled()) {
                    s_tranFactoryName = trimToNull(laprjmxs.getArmTransactionFactory());

                    s_armEnabled = laprjmxs.isARMEnabled();
                    s_pmiType = true;
                    s_armType = trimToNull(laprjmxs.getArmType());
                    s_traceLevel = laprjmxs.getTraceLevel();
                    
                    if (s_armEnabled && s_traceLevel > 0) {
                        // Errors while reading the file are caught inside retrieveConfigValues, so
                        // they don't make this load fail.
                        retrieveConfigValues();
                    }
                }

            }

            fRetVal = true;
        } catch (Exception e) {
            fRetVal = false;
        }
        
        return fRetVal;
    }
    
    private static String trimToNull(String _value) {
        if (_value == null) {
            return null;
        }
        _value = _value.trim();
        return _value.length() == 0 ? null : _value;
    }
    
    private static void retrieveConfigValues() {
        try {
            int index;
            if (s_armConfigFile == null) {
                // This lookup happens only on the first read; later reads use the file that
                // newUpdateNeeded recorded.
                s_armConfigFile = findArmConfigFile();
            }
            if (s_armConfigFile != null) {
                BufferedReader reader = new BufferedReader(new FileReader(s_armConfigFile));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // check if blank or comment
                        if (line.trim().length() == 0 || line.startsWith("*")) {
                            continue;
                        }
                        // The key ends at the first space if that is past column 0, otherwise at
                        // the first tab, and a tab that comes before that space is used instead; a
                        // line indented by a space with no tab after it is skipped.
                        if ((index = line.indexOf(" ")) <= 0 &&
                            (index = line.indexOf("\t")) <= 0) {
                            continue;
                        } else {
                            int tabIndex = line.indexOf("\t");
                            if (tabIndex > 0 && tabIndex < index) {
                                index = tabIndex;
                            }
                            String key = line.substring(0, index).trim();
                            line = line.substring(index).trim();
                            if ((index = line.indexOf("/*")) >= 0) {
                                line = line.substring(0, index).trim();
                            }
                            if (line.length() == 0 || line.equals("*")) {
                                continue;
                            }
                            
                            // Keys match case-insensitively, but the ON/TRUE/OFF/FALSE values
                            // below are compared case-sensitively, so 'off' leaves the default.
                            if (UPDINTERVAL.equalsIgnoreCase(key)) {
                                try {
                                    // A value that is not a number is ignored, keeping the
                                    // previous interval.
                                    int updInterval = Integer.parseInt(line);
                                    s_updArmDataInterval = updInterval * 1000;
                                } catch (Exception ex) {/**/}
                            } else if (USEWASCORR.equalsIgnoreCase(key)) {
                                if (VALUE_OFF.equals(line) || VALUE_FALSE.equals(line)) {
                                    s_useWASCorrelator = false;
                                }
                            } else if (TESTARM.equalsIgnoreCase(key)) {
                                if (VALUE_ON.equals(line) || VALUE_TRUE.equals(line)) {
                                    s_isTest = true;
                                }
                            } else if (!TRACELEVEL.equalsIgnoreCase(key) &&
                                       !ARMLIBPATH.equalsIgnoreCase(key) &&
                                       !ARMLOG.equalsIgnoreCase(key)) {
                                // if the key is not in the TRACELEVEL,
                                //     ARMLIBPATH or ARMLOG group, we have a valid filter
                                //     so store it away
                                if (s_filters.containsKey(key)) {
                                    // key exists already
                                    ArrayList<String> values = s_filters.get(key);
                                    if (values == null) {
                                        values = new ArrayList<String>();
                                    }
                                    // Duplicate values for a key are stored once, and filter keys
                                    // keep their case, so isFilterValueOK lookups are
                                    // case-sensitive.
                                    if (!values.contains(line)) {
                                        values.add(line);
                                        s_filters.put(key, values);
                                    }
                                } else {
                                    // key is new, add value
                                    ArrayList<String> values = new ArrayList<String>();
                                    values.add(line);
                                    s_filters.put(key, values);
                                }
                            }                            
                        }
                    }
                } finally {
                    reader.close();
                }
            }
        } catch (Exception e) {
            // Any read error is only logged at info, and entries parsed before it stay applied.
            s_log.info("Could not retrieveConfigValues...");
            s_log.info(e.getMessage());
        }
    }
    
    private static File findArmConfigFile() {
        String fileLoc = System.getProperty("com.lorrovia.ios.arm.armconfigfile",
                                            Lawson.lawdir + "/system/arm.cfg");
        File file = new File(fileLoc);
        
        // The canonical path is resolved only for debug logging; failing to resolve it logs a
        // warning and does not stop the lookup.
        try {
            if (s_log.isDebugEnabled()) {
                s_log.debug("using " + file.getCanonicalPath() +
                            " as arm.cfg file");
            }
        } catch (IOException ioe) {
            if (s_log.isWarnEnabled()) {
                s_log.warn("error accessing config file canonical path", ioe);
            }
        }
        
        // A missing file is logged as an error on each call, which includes every isArmOn check
        // once the interval has passed.
        if (!file.exists()) {
            if (s_log.isErrorEnabled()) {
                s_log.error("unable to locate arm.cfg file: " + fileLoc);
            }
            return null;
        }
        
        return file;
    }
}
