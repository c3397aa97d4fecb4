package com.lorrovia.ios.security.laua;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.rdtech.crtio.DynamicCrtioMsg;
import com.lorrovia.rdtech.crtio.TranFld;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBRecord;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class implements the logic used in security involving LAUA My Data 
 * elements.
 *
 */
class MyDataSecurity {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/security/laua/Attic/MyDataSecurity.java,v 1.1.4.1.2.5 2008/07/30 07:47:40 cmoore Exp $";
    
    /** Commons-logging logging instance */
    private static final Log LOG = LogFactory.getLog(MyDataSecurity.class);
    
    /**
     * Key number constants for use in CRTIO tokens.
     */

    private static final String EMPLOYEE_KFN    = "H07";
    private static final String COMPANY_KFN     = "01";

    private static final String CUSTOMER_KFN    = "M3";
    private static final String REQUESTER_KFN   = "RRR";
    private static final String VENDOR_KFN      = "03";
    private static final String VENDOR_GROUP_KFN = "08";
    
    private static final String CUST_GROUP_KFN  = "M2";

    /**
     * Field name constants.
     */

    private static final String EMPLOYEE_FLD    = "EMPLOYEE";
    private static final String COMPANY_FLD     = "COMPANY";
    
    private static final String CUSTOMER_FLD    = "CUSTOMER";
    private static final String REQUESTER_FLD   = "REQUESTER";
    private static final String VENDOR_FLD      = "VENDOR";
    private static final String VENDOR_GROUP_FLD = "VENDOR-GROUP";
    private static final String CUST_GROUP_FLD  = "CUST-GROUP";
    
    /**
     * Maps CRTIO key numbers to the user's my data property names. Both maps stay empty until
     * setupMyData or refreshCache runs. While they are empty, only the employee and company check
     * applies.
     */
    private static Map<String,String> s_keyNums = Collections.synchronizedMap(new HashMap<String,String>());

    /**
     * Maps table field names, which use hyphens, to property names, which use underscores; for
     * example, "VENDOR-GROUP" maps to "VENDOR_GROUP".
     */
    private static Map<String,String> s_fields = Collections.synchronizedMap(new HashMap<String,String>());
    

    /**
     *  Returns true if the user is not allowed to access the given record
     *  because of its my data values.
     *
     * @param  file   The table of the record.
     * @param  rec    The record to check.
     * @param  user   The current user.
     */
    public static boolean isTableMyDataSecured(String dataArea, DBFile file, DBRecord rec, 
        LauaSecurityUser user) throws AgentException 
    {
        
        if ( LOG.isTraceEnabled()) {
            LOG.trace("isTableMyDataSecured() called");
        }
        
        // Privileged users skip every my data check.
        if (user.isPrivilegedUser()) {
            return false;
        }
        
        String employee = getValueForField(file, rec, EMPLOYEE_FLD);
        String company = getValueForField(file, rec, COMPANY_FLD);
        
        // Employee and company are not in s_fields and are checked together here. The record is
        // secured when the company differs from the user's, or when the user is neither the
        // employee nor above the employee in the supervisor chain.
        if (employee != null && company != null) {
            if (isMyDataSecured(dataArea, "COMPANY", company, user) ||
                !isSupervisor(dataArea, company, employee, user))
            {
                return true;
            }
        }

        // Returns on the first secured field. Fields missing from the table, or with a null value,
        // are skipped.
        synchronized (s_fields) {
            Iterator i = s_fields.keySet().iterator();
            while (i.hasNext()) {
                String field = (String)i.next();
                String value = getValueForField(file, rec, field);
                if (value != null) {
                    String userProp = s_fields.get(field);
                    if (isMyDataSecured(dataArea, userProp, value, user)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
    
    /**
     *  Returns true if the user is not allowed to access records via the given
     *  CRTIO token because of its my data values.
     *
     * @param  crtio  A CRTIO message instance. Never null.
     * @param  user   The current user.
     */
    /*
     *  This method looks at key fields only. 
     */
    public static boolean isTokenMyDataSecured(String dataArea, DynamicCrtioMsg crtio, 
        LauaSecurityUser user) throws AgentException 
    {
        
        if (user.isPrivilegedUser()) {
            return false;
        }
        
        String employee = getValueForField(crtio, EMPLOYEE_KFN);
        String company = getValueForField(crtio, COMPANY_KFN);
        
        if (employee != null && company != null) {
            if (isMyDataSecured(dataArea, "COMPANY", company, user) ||
                !isSupervisor(dataArea, company, employee, user))
            {
                return true;
            }
        }

        for (Iterator i = crtio.getFldIterator(); i.hasNext();) {

            TranFld field = (TranFld)i.next();
            // A non-null sKeyNbr takes precedence over keyNbr.
            String keyNbr = field.sKeyNbr == null ? field.keyNbr : field.sKeyNbr;
            
            if (!field.key || keyNbr == null)
                continue;
                
            if (0 == keyNbr.length()) 
                 continue;

            // Key numbers not in the map are ignored here, including the employee and company ones
            // checked above.
            if (s_keyNums.containsKey(keyNbr)) {
                String value = getValueForField(crtio, keyNbr);
                if (value != null) {
                    String userProp = s_keyNums.get(keyNbr);
                    if (isMyDataSecured(dataArea, userProp, value, user)) {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Refresh the security caches so that the next security request reloads.
     */
    public static synchronized void refreshCache () {
        // The maps are emptied before they are filled again, so entries no longer set by
        // setupMyData do not remain.
        synchronized (s_keyNums) {
            synchronized (s_fields) {
                s_keyNums.clear();
                s_fields.clear();
                setupMyData();
            }
        }
    }
    
    /**
     * Set up a list of attributes and key numbers we need to know about to handle
     * dynamic myData lookups.
     */
    public static synchronized void setupMyData () {
        
        // key numbers

        s_keyNums.put(CUSTOMER_KFN, CUSTOMER_FLD); 
        // The values must match the dynamic names listed in LauaSecurityUser.getAttribute, hence
        // underscores rather than hyphens, so that they are looked up through MyDataProfile.
        s_keyNums.put(REQUESTER_KFN, REQUESTER_FLD); 
        s_keyNums.put(VENDOR_KFN, VENDOR_FLD); 
        s_keyNums.put(VENDOR_GROUP_KFN, "VENDOR_GROUP"); 
        s_keyNums.put(CUST_GROUP_KFN, "CUST_GROUP"); 

        // field names

        s_fields.put(CUSTOMER_FLD, CUSTOMER_FLD); 
        s_fields.put(REQUESTER_FLD, REQUESTER_FLD); 
        s_fields.put(VENDOR_FLD, VENDOR_FLD); 
        s_fields.put(VENDOR_GROUP_FLD, "VENDOR_GROUP"); 
        s_fields.put(CUST_GROUP_FLD, "CUST_GROUP"); 

    }
    
    /**
     *  Returns true if both the user and the record have a value for the given
     *  my data property and the two values differ.
     */
    private static boolean isMyDataSecured(String dataArea, String userProp, String rValue,  
        LauaSecurityUser user) throws AgentException 
    {
        String uValue = user.getAttribute(userProp, dataArea);
        // A blank value on either side means no restriction. A user with no value for the
        // property, or a record with none, is not secured.
        if (uValue.trim().length() == 0)
            return false;
    
        if (rValue.trim().length() == 0)
            return false;
        
        // Values are compared after trimming and case-sensitively. For example, user "100" matches
        // record " 100 ", but "A1" does not match "a1".
        return !uValue.trim().equals( rValue.trim());
    }

    /**
     * Returns true if the logged in user is the employee or one of the
     * employee's supervisors.
     */
    private static boolean isSupervisor 
    (
        String dataArea,
        String company, 
        String employee, 
        LauaSecurityUser user
    )
    throws AgentException
    {
        // The set holds employees already visited, so a supervisor chain that loops ends instead
        // of recursing without limit.
        return isSupervisor( dataArea, company, employee, user, new HashSet());
    }
    
    /**
     * Works back up the supervisor hierarchy.
     */
    private static boolean isSupervisor 
    (
        String dataArea,
        String company, 
        String employee, 
        LauaSecurityUser user, 
        Set checked 
    )
    throws AgentException 
    {
        String requester = user.getAttribute( EMPLOYEE_FLD, dataArea);
            
        // A user with no EMPLOYEE value in this data area counts as a supervisor of every
        // employee.
        if (requester.trim().length() == 0)
            return true;
        
        if (requester.equals(employee))
            return true;
        
        // The employee is added before the lookup, so a chain that leads back to this employee
        // returns false at the contains check.
        checked.add( employee);
            
        // look up the supervisor of the employee
        RecordSet rs = DataAccess.readEmployee(dataArea, company, employee, user);
        if (rs.size() > 0) {
            // is the supervisor of the employee the requester?
            String supervisor = getSupervisor( dataArea, company, 
                rs.get(0).getFieldValue(rs.getFieldIndex("Supervisor")), 
                user);
            
            if (checked.contains( supervisor))
                // we caught ourselves in an infinite loop.
                return false;
                
            if (requester.equals(supervisor))
                return true;
                    
            // else go again
            return isSupervisor(dataArea, company, supervisor, user, checked);
        }
        
        // A missing EMPLOYEE record ends the walk as "not a supervisor", so the caller secures the
        // record.
        if (LOG.isWarnEnabled()) {
            LOG.warn(dataArea + "/EMPLOYEE record not found for " + employee);
        }
        return false;
    }
    
    /**
     * Look up the employee number of the supervisor for the given code.
     */
    private static String getSupervisor(String dataArea, String company, String code, 
        LauaSecurityUser user)
    throws AgentException 
    {
        return getSupervisor(dataArea, company, code, user, new HashSet());
    }

    /**
     * Follows reports-to codes; a code already visited ends the walk.
     */
    private static String getSupervisor(String dataArea, String company, String code, 
        LauaSecurityUser user, Set visited)
    throws AgentException 
    {
        // An empty result is handed back to isSupervisor as the next employee to look up.
        if (code == null || "".equals( code.trim()))
            return "";
        if (!visited.add( code.trim()))
            return "";
    
        RecordSet rs = DataAccess.readHrSuper( dataArea, company, code, user);
        if (rs.size() > 0) 
        {
            String value = rs.get(0).getFieldValue(rs.getFieldIndex("Employee"));
            // For example, code A with Employee 0 and Super-Rpts-To B resolves to the employee
            // found for B.
            if (value == null || "0".equals( value.trim()) || "".equals( value.trim()))
            {
                // no employee assigned, follow the reports-to code
                return getSupervisor( dataArea, company,
                    rs.get(0).getFieldValue(rs.getFieldIndex("Super-Rpts-To")), 
                    user, visited);
            }
            else 
            {
                return value.trim();
            }
        }
        
        if (LOG.isWarnEnabled()) {
            LOG.warn(dataArea + "/HRSUPER record not found for " + code);    
        }
        return "";
    }
    

   /**
    * Extract a field value from a table.
    */
    private static String getValueForField (DBFile file, DBRecord rec, String name) {

        DBField field = file.getField(name);
        if (field == null)
            return null;

        // The value becomes a string by concatenation, so the number 123 gives "123". A missing
        // field or null value gives null, so the caller skips it.
        Object value = field.getValue(rec, 0);
        if (value == null)
            return null;

        return "" + value;
    }
    
    
    /**
     * Extract a field value from a CRTIO token.
     */
    private static String getValueForField (DynamicCrtioMsg crtio, String name) {
        TranFld field = crtio.getTran().getByKeyNbr(name);
        if (field == null)
            return null;
        
        String value = (String)crtio.get(field.id);
        
        // Empty values are returned as null, so an unfilled key never triggers a check.
        if (value == null || "".equals( value)) {
            return null;
        }
        
        return value;
    }


    
}
