package com.lorrovia.ios.security.laua;

import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.ios.security.RecordSecuredException;

import java.util.HashSet;
import java.util.Set;

/**
 *  Implementation of IosSecurityResult for LAUA security.
 */
class LauaSecurityResult implements IosSecurityResult {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/security/laua/Attic/LauaSecurityResult.java,v 1.1.4.1.2.2 2007/01/11 18:02:07 asmith Exp $";
    
    /**
     * None of the three shared constants carries a field set, so getSecuredFields returns an empty
     * set for ALL_ACCESS and PARTIAL_ACCESS, and throws RecordSecuredException for NO_ACCESS.
     */
    public static final LauaSecurityResult ALL_ACCESS = new LauaSecurityResult( 
        true,  false, null);
    public static final LauaSecurityResult NO_ACCESS = new LauaSecurityResult(
        false, true,  null);
    public static final LauaSecurityResult PARTIAL_ACCESS = new LauaSecurityResult(
        false, false, null);
    
    public LauaSecurityResult(boolean _allAccess, boolean _noAccess, 
        Set<String> _securedFields) 
    {
        m_isAllAccess = _allAccess;
        m_isNoAccess = _noAccess;
        m_securedFields = _securedFields;
    }
    
    public boolean isAllAccess() {
        return m_isAllAccess;
    }
    
    public boolean isNoAccess() {
        return m_isNoAccess;
    }
    
    /**
     *  Returns a set containing the unqualified field names of all secured 
     *  fields.
     */
    public Set getSecuredFields() throws IosSecurityException {
        // The no-access check runs first. Any no-access result throws RecordSecuredException,
        // whether or not it was built with a field set.
        if (isNoAccess()) 
            throw new RecordSecuredException();
        else if ( m_securedFields == null)
            return new HashSet();
        else 
            return new HashSet( m_securedFields);    
    }
    
    private boolean m_isAllAccess;
    private boolean m_isNoAccess;
    private Set<String> m_securedFields;
}
