package com.lorrovia.ios.security.laua;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.dig.db.Record;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.ios.dig.dict.Relation;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.db.api.EvalRecord;
import com.lorrovia.rdtech.db.api.EvalSet;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  Represents a row of the $$USERRECLVL file. 
 */

class RecordLevel {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/security/laua/Attic/RecordLevel.java,v 1.1.4.1.2.2.14.1 2010/05/12 03:51:15 dlane Exp $";

    /** Commons-logging logging instance */
    private static final Log LOG = LogFactory.getLog(RecordLevel.class);

    /**
     * Returns the security level and security location for the Employee record associated with
     * the current record.
     *
     * @param empRelation The Relation to get at the employee table.
     * @param user The current LauaSecurity user.
     * @return The record level of the first related employee record, or null
     * if there is none.
     */
    public static RecordLevel getEmployeeEvalRecord(
        String dataArea,
        Relation empRelation, 
        DBFile file, 
        DBRecord rec, 
        LauaSecurityUser user)
        throws AgentException 
    {
        RecordLevel recordLevel = null;
        EvalSet evalSet = null;
        try {
            // Only the first related employee record is used; any further related records are
            // ignored.
            EvalRecord evalRec = EvalRecord.create(file, rec);
            int empRelNbr = empRelation.getNumber();

            if (LOG.isDebugEnabled()) {
                LOG.debug(
                   "RecordLevel.getEmployeeEvalRecord for user: " 
                   + user.getId() 
                   + ": empRelNbr:" + empRelNbr);
            }
            
            evalSet = evalRec.getRelatedRecords(empRelNbr);
    
            if (evalSet != null) {
                EvalRecord firstRelRec = evalSet.firstEval();
                if (firstRelRec != null) {
                    DBRecord relDbRec = firstRelRec.getDBRecord();
                    if (relDbRec != null) {
                        recordLevel = DataAccess.getEmployeeRecordLevel(dataArea, relDbRec, user);
                    }
                }
            }
        } finally {
            // The set is closed in the finally block even when the lookup throws, so each call
            // releases what getRelatedRecords opened.
            if (evalSet != null) {
                evalSet.close();
            }
        }
        // Null when the relation yields no set, the set has no first record, or that record has no
        // DB record.
        return recordLevel;
    }

    /**
     * Returns the security level and security location for the Employee record associated with
     * the current record.
     *
     * @param empRelation The Relation to get at the employee table.
     * @param empFile The employee table.
     * @param user The current LauaSecurity user.
     * @return The record level of the first related employee record, or null
     * if there is none.
     */
    public static RecordLevel getEmployeeEvalRecord(
        String dataArea,
        Relation empRelation, 
        DBFile file, 
        DBRecord rec, 
        DBFile empFile, 
        LauaSecurityUser user)
        throws AgentException 
    {
        // Same steps as the overload above, except that the employee table is passed on to
        // DataAccess.
        RecordLevel recordLevel = null;
        EvalSet evalSet = null;
        try {
            EvalRecord evalRec = EvalRecord.create(file, rec);
            int empRelNbr = empRelation.getNumber();

            if (LOG.isDebugEnabled()) {
                LOG.debug(
                   "RecordLevel.getEmployeeEvalRecord for user: " 
                   + user.getId() 
                   + ": empRelNbr:" + empRelNbr);
            }
            
            evalSet = evalRec.getRelatedRecords(empRelNbr);
    
            if (evalSet != null) {
                EvalRecord firstRelRec = evalSet.firstEval();
                if (firstRelRec != null) {
                    DBRecord relDbRec = firstRelRec.getDBRecord();
                    if (relDbRec != null) {
                        recordLevel = DataAccess.getEmployeeRecordLevel(dataArea, relDbRec, empFile, user);
                    }
                }
            }
        } finally {
            if (evalSet != null) {
                evalSet.close();
            }
        }
        return recordLevel;
    }

    /**
     *  Returns a set of RecordLevel instances for the given security class.
     */
    public static Set getRecordLevels(String dataArea, String secClass) throws AgentException {
        
        // RecordLevel does not override equals or hashCode, so identical rows remain separate
        // entries in the set.
        Set rtn = new HashSet();
        RecordSet rs = DataAccess.readUserRecLvl(dataArea, secClass);
        for (Iterator it = rs.iterator(); it.hasNext();) {
            Record rec = (Record) it.next();
            // SecLevel is trimmed and parsed as an integer, as the employee's SEC-LVL is. A
            // non-numeric value throws NumberFormatException and ends the whole read.
            // The location is trimmed, so padding never reaches isSecLocationAll.
            RecordLevel recordLevel = new RecordLevel(
                Integer.parseInt(rec.getFieldValue(rs.getFieldIndex("SecLevel")).trim()),
                rec.getFieldValue(rs.getFieldIndex("SecLocation")).trim());
            rtn.add(recordLevel);
        }
        return rtn;
    }

    /**
     * @param _secLevel The security level.
     * @param _secLocation The security location.
     */
    public RecordLevel(int _secLevel, String _secLocation) {
        m_secLevel = _secLevel;
        m_secLocation = _secLocation;
    }

    /**
     * Returns true if all characters of the Record Level security location are
     * the given character.
     */
    public boolean isSecLocationAll(char testChar) {
        // An empty location has no character to fail the test, so it returns true for any
        // testChar.
        for (int i = 0; i < getSecLocation().length(); i++) {
            if (getSecLocation().charAt(i) != testChar) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the Security level of this record level.
     */
    public int getSecLevel() {
        return m_secLevel;
    }

    /**
     * Returns the security location of this record level.
     */
    public String getSecLocation() {
        return m_secLocation;
    }

    private int m_secLevel;
    private String m_secLocation;
}
