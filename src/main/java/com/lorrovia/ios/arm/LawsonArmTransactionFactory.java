/*
 * Chooses and builds the ARM transaction implementation for a request, using the settings held by
 * LawsonArmDataLocator. On class load it reads the transaction factory class name, which also
 * triggers LawsonArmDataLocator's initial load, and instantiates that class once; later reloads of
 * the setting do not replace it. getNewLawsonArmTransaction returns a test transaction when test
 * mode is on. Otherwise, and only for the ARM4 type, it loads one of three implementation classes
 * by ERP type through that class's Map constructor.
 */
package com.lorrovia.ios.arm;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LawsonArmTransactionFactory {
    
    public final static String WhatStr = 
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/arm/Attic/LawsonArmTransactionFactory.java,v 1.1.10.1.2.1 2007/01/10 22:52:00 jdoe Exp $";

    private static Log s_log = LogFactory.getLog(LawsonArmTransactionFactory.class);
    
    /**
     * Must stay declared above the static block that reads it, because static initializers run in
     * textual order.
     */
    private static String s_tranFactoryLocation = 
        LawsonArmDataLocator.getFactoryName();
    
    private static Object s_armTranFactory;
    
    public static final String ARM4IMPL = "ARM4";
    public static final String USERNAME = "USERNAME";
    public static final String FORMID   = "FORMID";
    
    // public constants for erpType parameter used to getNewLawsonArmTransaction
    public static final int ERP_TRANS = 0;
    public static final int ERP_DRILL = 1;
    public static final int ERP_DATA = 2;
    
    static {
        if (s_tranFactoryLocation != null) {
            try {
                // The class needs a public no-argument constructor; any failure leaves the factory
                // null and is logged only at info.
                Class tranFactoryClass = Class.forName(s_tranFactoryLocation);
            
                s_armTranFactory = tranFactoryClass.newInstance();
            } catch (ClassNotFoundException e) {
                if (s_log.isInfoEnabled()) {
                    s_log.info("Could't find class " + s_tranFactoryLocation);
                }
                s_armTranFactory = null;
            } catch (Exception e) {
                if (s_log.isInfoEnabled()) {
                    s_log.info("Couldn't instantiate " + s_tranFactoryLocation + ":\n" +
                               e.getMessage());
                }
                s_armTranFactory = null;
            }
        }
    }
    
    public static LawsonArmTransaction getNewLawsonArmTransaction(int _erpType,
                                                                  Map _filterValues)
        throws RuntimeException {

        try {
            // Test mode takes precedence over the ARM type: it logs the PMI values and returns a
            // transaction that only logs its calls.
            if (LawsonArmTransactionFactory.isTest()) {
                LawsonArmDataLocator.testPmiRmJmxService();
                return new LawsonArmTransactionTest(_filterValues);
            }
            
            // The type must equal 'ARM4' exactly, case included; anything else, including null,
            // gives no transaction.
            if (!ARM4IMPL.equals(LawsonArmDataLocator.getArmType())) {
                return null;
            }

            String clazz = null;
        
            // Example: _erpType 1 (ERP_DRILL) selects the drill implementation, and any value
            // outside 0 to 2 returns null.
            switch( _erpType ) {
            
            case ERP_TRANS:
                clazz = "com.lorrovia.ios.arm.LawArmTransErp40TransImpl";
                break;
            
            case ERP_DRILL:
                clazz = "com.lorrovia.ios.arm.LawArmTransErp40DrillImpl";
                break;
                
            case ERP_DATA:
                clazz = "com.lorrovia.ios.arm.LawArmTransErp40DataImpl";
                break;
                
            default:
                return null;
            
            }
            
            // Each implementation needs a public constructor taking a Map, and the filter map is
            // passed through as given, possibly null.
            return (LawsonArmTransaction)Class
                .forName(clazz)
                .getConstructor(Map.class)
                .newInstance(_filterValues);
                
        } catch (RuntimeException re) {
            // Runtime exceptions from the lookup reach the caller, and init does not catch them.
            throw re;
        } catch (Exception e) {
            // Checked failures such as a missing class or constructor are logged and give null, as
            // do exceptions thrown inside the constructor, since reflection wraps those in
            // InvocationTargetException.
            if (s_log.isErrorEnabled()) {
                s_log.error("Exception thrown in: getNewLawsonArmTransaction(..)");
                s_log.error("Message: " + e.getMessage(), e);
            }
            return null;
        }
    }

    public static boolean isArmOn() {
        return LawsonArmDataLocator.isArmOn();
    }

    public static boolean isTest() {
        return LawsonArmDataLocator.isTest();
    }
    
    public static Object getTransactionFactory() {
        // Null when no factory name was configured or the class could not be created.
        return s_armTranFactory;
    }
    
}
