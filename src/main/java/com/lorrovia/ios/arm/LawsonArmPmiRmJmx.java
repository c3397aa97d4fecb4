/*
 * Wraps one PmiRmJmxService instance created reflectively from the Class passed in and exposes its
 * ARM and request-metrics settings. Each getter delegates to that instance, or returns false, null
 * or 0 when it could not be created, so callers never handle a null service. LawsonArmDataLocator
 * builds a wrapper only after loading the service class by name has succeeded.
 */
package com.lorrovia.ios.arm;

import com.ibm.ws.pmi.reqmetrics.PmiRmJmxService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LawsonArmPmiRmJmx {
    
    public final static String WhatStr = 
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/arm/Attic/LawsonArmPmiRmJmx.java,v 1.1.8.1.2.1 2007/01/10 22:52:00 jdoe Exp $";

    private static Log s_log = LogFactory.getLog(LawsonArmPmiRmJmx.class);
    
    /**
     * Stays null when construction fails; every method checks it before delegating.
     */
    private PmiRmJmxService m_prjmxs = null;
    
    public LawsonArmPmiRmJmx(Class _prjmxs) {
        try {
            // If the class can't be instantiated or is not a PmiRmJmxService, the error is caught
            // and logged here, and the wrapper falls back to its default values.
            m_prjmxs = (PmiRmJmxService)_prjmxs.newInstance();
        } catch (Exception e) {
            if (s_log.isErrorEnabled()) {
                s_log.error("Could not create new instance of PmiRmJmxService");
            }
        }
    }

    public boolean isARMEnabled() {
        if (m_prjmxs != null) {
            return m_prjmxs.isARMEnabled();
        } else {
            return false;
        }
    }
    
    public boolean isLogEnabled() {
        if (m_prjmxs != null) {
            return m_prjmxs.isLogEnabled();
        } else {
            return false;
        }
    }

    public boolean isRmEnabled() {
        if (m_prjmxs != null) {
            return m_prjmxs.isRmEnabled();
        } else {
            return false;
        }
    }
    
    public String getArmType() {
        if (m_prjmxs != null) {
            return m_prjmxs.getArmType();
        } else {
            return null;
        }
    }
    
    public String getArmTransactionFactory() {
        if (m_prjmxs != null) {
            return m_prjmxs.getArmTransactionFactory();
        } else {
            return null;
        }        
    }
    
    public int getTraceLevel() {
        if (m_prjmxs != null) {
            return m_prjmxs.getTraceLevel();
        } else {
            return 0;
        }        
    }
    
    public int getTraceBufferSz() {
        if (m_prjmxs != null) {
            return m_prjmxs.getTraceBufferSz();
        } else {
            return 0;
        }               
    }
    
    public void testPmiRmJmxService() {
        if (s_log.isInfoEnabled()) {
            s_log.info("entering LawsonArmPmiRmJmx - testPmiRmJmxService...");
        }
        try {
            if (m_prjmxs == null) {
                if (s_log.isInfoEnabled()) {
                    s_log.info("prjmxs is null, testPmiRmJmxService failed");
                }
                return;
            }
        } catch (Exception e) {
            if (s_log.isInfoEnabled()) {
                s_log.info("testPmiRmJmxService failed - Exception: " + e.getMessage());
            }
            return;
        }
        // Each value is logged at info only when the service exists, followed by ' *'.
        if (s_log.isInfoEnabled()) {
            s_log.info("isARMEnabled: " + isARMEnabled() + " *");
            s_log.info("isLogEnabled: " + isLogEnabled() + " *");
            s_log.info("isRmEnabled: " + isRmEnabled() + " *");
            s_log.info("getArmType: " + getArmType() + " *");
            s_log.info("getArmTransactionFactory: " + getArmTransactionFactory() + " *");
            s_log.info("getTraceLevel: " + getTraceLevel() + " *");
            s_log.info("getTraceBufferSz: " + getTraceBufferSz() + " *");
        }
    }
}
