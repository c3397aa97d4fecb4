/*
 * Test ARM transaction used when arm.cfg turns test mode on: every perform method writes its name,
 * the current time in milliseconds and each filter entry to the log at info, then reports success.
 * The filter map and the correlator are static, so every instance on every thread shares them.
 * Each constructor call replaces the filters, and each performStart(Object) replaces the
 * correlator that the getters return.
 */
package com.lorrovia.ios.arm;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LawsonArmTransactionTest extends LawsonArmTransaction {
    
    public final static String WhatStr = 
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/arm/Attic/LawsonArmTransactionTest.java,v 1.1.8.1 2006/12/19 18:29:43 asmith Exp $";

    private static Log s_log = LogFactory.getLog(LawsonArmTransactionTest.class);
    
    private static Map s_filters;
    private static Object s_correlator;
    
    public LawsonArmTransactionTest(Map _filters) {
        // Replaces the map for all instances, including ones other threads are using; null is
        // allowed and means no filters are logged.
        s_filters = _filters;
    }

    /**
     * @see com.lorrovia.ios.arm.LawsonArmTransaction#performStart()
     */
    public boolean performStart() {
        printToLog("Start");
        return true;
    }

    /**
     * @see com.lorrovia.ios.arm.LawsonArmTransaction#performStart(Object)
     */
    public boolean performStart(Object correlator) {
        String s = "Start with Correlator-";
        // Stored even when null, in which case later correlator getters return null.
        s_correlator = correlator;
        try {
            if (correlator != null) {
                s += correlator.toString();
            }
        } catch (Exception e) {/**/}
        printToLog(s);
        return true;
    }

    /**
     * @see com.lorrovia.ios.arm.LawsonArmTransaction#performStop()
     */
    public boolean performStop() {
        printToLog("Stop");
        return true;
    }

    /**
     * @see com.lorrovia.ios.arm.LawsonArmTransaction#performStop(int)
     */
    public boolean performStop(int status) {
        printToLog("Stop with status-" + status);
        return true;
    }

    /**
     * @see com.lorrovia.ios.arm.LawsonArmTransaction#performBlocked()
     */
    public boolean performBlocked() {
        printToLog("Blocked");
        return true;
    }

    /**
     * @see com.lorrovia.ios.arm.LawsonArmTransaction#performUnblocked()
     */
    public boolean performUnblocked() {
        printToLog("Unblocked");
        return true;
    }

    /**
     * @see com.lorrovia.ios.arm.LawsonArmTransaction#performSetContext(int, String)
     */
    public void performSetContext(int _index, String _value) {
        printToLog("SetContext with index-" + _index + " and with value-" + _value);
    }

    /**
     * @see com.lorrovia.ios.arm.LawsonArmTransaction#performGetCorrelator()
     */
    public Object performGetCorrelator() {
        printToLog("GetCorrelator");
        return s_correlator;
    }

    /**
     * @see com.lorrovia.ios.arm.LawsonArmTransaction#performGetCorrelatorBytes()
     */
    public byte[] performGetCorrelatorBytes() {
        printToLog("GetCorrelatorBytes");
        try {
            // Uses the platform default charset; when no correlator is stored, the
            // NullPointerException is caught and null is returned.
            return s_correlator.toString().getBytes();
        } catch (Exception e) {
            return null;
        }
    }
    
    private void printToLog(String methodName) {
        s_log.info("+++ LATT Called method: " + methodName + ".");
        s_log.info("+ Time: " + System.currentTimeMillis() + ".");
        // Keys and values must be Strings, since any other type throws ClassCastException out of
        // the perform method, which the static methods in LawsonArmTransaction turn into false,
        // null or no action.
        if (s_filters != null && s_filters.size() > 0) {
            Iterator iter = s_filters.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String)iter.next();
                String value = (String)s_filters.get(key);
                s_log.info("+ filter key: " + key + " value: " + value + ".");
            }
        }
    }

}
