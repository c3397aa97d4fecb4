/*
 * Base class for ARM transactions, with static methods that act on the transaction bound to the
 * calling thread. init asks LawsonArmTransactionFactory whether ARM is on and, if so, stores a new
 * transaction from the factory in a ThreadLocal. The start, stop, blocked, unblocked, setContext
 * and correlator methods then forward to the matching abstract perform method. Any exception,
 * including the NullPointerException raised when no transaction is bound, becomes false, null or
 * no action, so these calls never throw to the caller. destroy clears the calling thread's slot.
 */
package com.lorrovia.ios.arm;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class LawsonArmTransaction {
    
    public final static String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/arm/Attic/LawsonArmTransaction.java,v 1.1.10.1.2.2 2007/01/11 18:01:51 jdoe Exp $";

    private static Log s_log = LogFactory.getLog(LawsonArmTransaction.class);
    
    // ARM trace levels and transaction status codes
    public static final int ARM_LEVEL_0 =  0;
    public static final int ARM_LEVEL_1 =  1;
    public static final int ARM_LEVEL_2 =  2;
    public static final int ARM_LEVEL_3 =  3;
    /**
     * Status values are passed unchanged through stop(int) to performStop(int).
     */
    public static final int STATUS_GOOD =  0;
    public static final int STATUS_ABORT =  1;
    public static final int STATUS_FAILED =  2;
    public static final int STATUS_UNKNOWN =  3;
    public static final int STATUS_INVALID =  -1;
    
    
    /**
     * Holds one transaction per thread, so a thread never sees another thread's instance.
     */
    private static ThreadLocal<LawsonArmTransaction> s_lat =
        new ThreadLocal<LawsonArmTransaction>();
    
    /**
     * Shared by all threads and overwritten by every init call, so it reflects the most recent
     * check on any thread.
     */
    protected static boolean s_armOn = false;
    
    public static void init(int _erpType) {
        init(_erpType, null);
    }
    
    public static void init(int _erpType, Map _filterValues) 
        throws RuntimeException {
        
        // This call may reload the ARM settings (see LawsonArmDataLocator.isArmOn).
        s_armOn = LawsonArmTransactionFactory.isArmOn();
        
        // When ARM is off the slot is left as it is, so a transaction bound by an earlier init
        // stays in place.
        if (s_armOn) {
            // The factory can return null, e.g. for an unknown ERP type, and the static calls then
            // do nothing.
            s_lat.set(LawsonArmTransactionFactory.
                      getNewLawsonArmTransaction(_erpType, 
                                                 _filterValues));
        }
    }
    
    public static boolean isArmOn() {
        return s_armOn;
    }
    
    public static void destroy() {
        // Later static calls on this thread return false or null until init binds a new
        // transaction.
        s_lat.set(null);
    }
    
    public static boolean start() {
        try {
            return s_lat.get().performStart();
        } catch (Exception e) {
            return false;
        }
    }
    
    public static boolean start(Object correlator) {
        try {
            return s_lat.get().performStart(correlator);
        } catch (Exception e) {
            return false;
        }
    }
    
    public static boolean stop() {
        try {
            return s_lat.get().performStop();
        } catch (Exception e) {
            return false;
        }        
    }
    
    public static boolean stop(int status) {
        try {
            return s_lat.get().performStop(status);
        } catch (Exception e) {
            return false;
        }           
    }
    
    public static boolean blocked() {
        try {
            return s_lat.get().performBlocked();
        } catch (Exception e) {
            return false;
        }           
    }
    
    public static boolean unblocked() {
        try {
            return s_lat.get().performUnblocked();
        } catch (Exception e) {
            return false;
        }           
    }
    
    public static void setContext(int index, String value) {
        try {
            s_lat.get().performSetContext( index, value );
        } catch (Exception e) {/**/}
    }
    
    public static Object getCorrelator() {
        try {
            return s_lat.get().performGetCorrelator();
        } catch (Exception e) {
            return null;
        }
    }
    
    public static byte[] getCorrelatorBytes() {
        try {
            return s_lat.get().performGetCorrelatorBytes();
        } catch (Exception e) {
            return null;
        }
    }
    
    
    /****************************************************************
    *                      SUBCLASS IMPLEMENTATION                  *
    ****************************************************************/
    
    protected abstract boolean performStart();
    /**
     * Subclasses supply the behavior, and any exception they throw is swallowed by the static
     * methods above.
     */
    protected abstract boolean performStart(Object correlator);
    protected abstract boolean performStop();
    protected abstract boolean performStop(int status);
    protected abstract boolean performBlocked();
    protected abstract boolean performUnblocked();
    protected abstract void performSetContext( int _index, String _value );
    protected abstract Object performGetCorrelator();
    protected abstract byte[] performGetCorrelatorBytes();
    
}
