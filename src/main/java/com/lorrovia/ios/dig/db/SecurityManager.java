/*
 * Answers security questions for data lookups through one shared instance obtained from
 * getInstance and backed by the security runtime. It checks whether a whole table is denied, which
 * fields of a record are secured, and whether related files, relation keys or key values are
 * secured. setRelatedFileSecurity marks each relation helper by table-level access.
 * setRelatedRecordSecurity clears and then recomputes each helper's key and key-value flags from
 * the records related to one secured record. Secured values are marked with the SECURED_VALUE and
 * SECURED_FIELD objects, which are tested by identity.
 */
package com.lorrovia.ios.dig.db;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.dig.dict.RelationField;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.EvalRecord;
import com.lorrovia.rdtech.db.api.EvalSet;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SecurityManager {

	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/SecurityManager.java,v 1.1.4.1.2.2 2009/06/19 00:07:48 devuser1 Exp $";
	
	
	
	/**
	 * A distinct String instance used as a marker: isSecured compares by identity, so only this
	 * object counts as a secured value, never another string that happens to have the same
	 * content.
	 */
	public static final String SECURED_VALUE = new String();
	
	/**
	 * Marker stored in place of a field's value array when the field is secured; it is matched by
	 * identity, and TotalManager totals a field holding it as zero.
	 */
	static final Object[] SECURED_FIELD = new Object[0];
	
	static final String CSV_SECURED_VALUE = "############";
	
	/**
	 * Shared empty result of getSecuredFields; since every caller receives this same instance,
	 * nothing may add to it.
	 */
	static final Set<String> EMPTY_SET = new HashSet<String>(0);
	
	// get runtime environment for security lookups
	private final IosSecurityRuntime securityRuntime =
		IosSecurityFactory.getInstance();

	// singleton instance of SecurityManager
	private static SecurityManager INSTANCE = new SecurityManager();
	
    private static Log log = LogFactory.getLog(SecurityManager.class);
	
	static SecurityManager getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Throws DmeException with key ITEM_SECURED and the arguments "File" and the file name when
	 * the user has no access to the file; partial access passes.
	 */
	void preCheckSecurity(String dataArea, String fileName, UserProfile userProfile) 
		throws IosSecurityException, DmeException {
		
		// fail if the whole file is secured for this user
		if (isTableSecured(dataArea, fileName, userProfile)) {
			String[] excArgs = { "File", fileName };
			throw new DmeException("ITEM_SECURED", excArgs);
		}
		
		return;
	}
	
	/**
	 * Asks the runtime with the fixed mode "I" and reports only the no-access case, so a table
	 * with just some secured fields still returns false.
	 */
	boolean isTableSecured(String dataArea, String fileName, UserProfile userProfile) 
		throws IosSecurityException {
		IosSecurityResult secResult = 
			securityRuntime.isTableSecured(dataArea, fileName, "I", userProfile);
		return secResult.isNoAccess();
	}
	
	
	/**
	 * A null systemCode selects the runtime overload that takes no system code; otherwise the code
	 * is passed through. The result is returned whole so callers can tell no access, all access
	 * and partial access apart.
	 */
	IosSecurityResult isTableDataSecured(String dataArea, String systemCode, DBFile dbFile, 
			Set fieldNames, EvalRecord record, UserProfile userProfile) 
		throws IosSecurityException {
		IosSecurityResult secResult;
		if (systemCode == null) {
			secResult = securityRuntime.isTableDataSecured(dataArea, dbFile, "I", 
					fieldNames, record,	userProfile);			
		} else {
			secResult = securityRuntime.isTableDataSecured(dataArea, systemCode, dbFile, "I", 
					fieldNames, record,	userProfile);			
		}
		return secResult;
	}	
	
	/**
	 * If any fields in the key of a table are secured then this method
	 * will return <code>true</code> otherwise it will return
	 * <code>false</code>.
	 */
	boolean isKeyFieldSecured(Set securedFields, Set keyFields) {
		// Returns at the first key field found in securedFields, and an empty key set yields
		// false. Example: secured {A, B} and key {C, B} gives true on B.
		Iterator i=keyFields.iterator();
		while(i.hasNext()) {
			if(securedFields.contains(i.next())) {
				return true;
			}	
		}
		return false;
	}
	
	
	/**
	 * Sets each relation helper's related-file flag from table-level access. forFilter switches
	 * both the name list and the helper lookup to the filter relations, and a null or empty name
	 * list leaves every helper untouched.
	 */
	void setRelatedFileSecurity(RelationManager relMgr, UserProfile userProfile, 
			String dataArea, boolean forFilter) 
		throws IosSecurityException, AgentException {
		
		String[] relNames;
		if(forFilter) {
			relNames = relMgr.getFilterRelationNames();
		} else {
			relNames = relMgr.getRelationNames();
		}
		
		if(relNames != null && relNames.length > 0) {
			if(this.log.isDebugEnabled()) {
				this.log.debug("forFilter = "+forFilter+" :: relNames.length = "+relNames.length);
			}
			for(int i=0;i<relNames.length;i++) {
				RelationHelper rh;
				if(forFilter) {
					rh = relMgr.getFilterRelationHelper(relNames[i]);
				} else {
					rh = relMgr.getRelationHelper(relNames[i]);
				}
				String relFileName = rh.getRelation().getFileName();
				// Only a no-access answer marks the file secured; partial field security is left
				// to setRelatedRecordSecurity.
				rh.setIsRelatedFileSecured(this.isTableSecured(dataArea, relFileName, userProfile));
				if(this.log.isWarnEnabled()) {					
					if(rh.isSecured()) {
						this.log.warn("For rmid "+userProfile.getId()+": file "+relFileName+" [relation "+relNames[i]+"] is secured for data area "+dataArea+".");
					}
				}
			}
		} 
	}
	
	
	/**
	 * Nothing is done without a user profile, a record and its security result, since the
	 * key-value check reads secRecord.secResult directly.
	 */
	void setRelatedRecordSecurity(RelationManager relMgr, UserProfile userProfile, 
			String dataArea, String systemCode, DigObject.SecRecord secRecord) 
		throws IosSecurityException {
		
		if (userProfile == null || secRecord == null) {
			return;
		}
		
		if (secRecord.evalRecord == null || secRecord.secResult == null) {
			return;
		}
		
        // This array is iterated without a null check, so the manager must supply one here, while
        // the filter names below may be null.
        String[] relationNames = relMgr.getRelationNames();
        
        for (String relationName : relationNames) {
			
			RelationHelper relationHelper = relMgr.getRelationHelper(relationName);

			// The checks below only ever set these flags to true, so clearing them first keeps a
			// value left from an earlier call from carrying over.
			relationHelper.setIsAccessKeySecured(false);
			relationHelper.setIsAccessKeyValueSecured(false);
			
			// Set access key security
			this.setRelatedRecordAccessKeySecurity(relationHelper, userProfile, dataArea, systemCode, secRecord);

			// Set access key value security
			this.setRelatedRecordAccessKeyValueSecurity(relationHelper, userProfile, dataArea, systemCode, secRecord);
		}

        // Filter relations get the same reset and recompute; a null list means there are none.
        String[] filterRelationNames = relMgr.getFilterRelationNames();
        
        if (filterRelationNames == null) {
        	return;
        }
        
        for (String filterRelationName : filterRelationNames) {
			
			RelationHelper relationHelper = relMgr.getFilterRelationHelper(filterRelationName);

			relationHelper.setIsAccessKeySecured(false);
			relationHelper.setIsAccessKeyValueSecured(false);
			
			// Set access key security
			this.setRelatedRecordAccessKeySecurity(relationHelper, userProfile, dataArea, systemCode, secRecord);

			// Set access key value security
			this.setRelatedRecordAccessKeyValueSecurity(relationHelper, userProfile, dataArea, systemCode, secRecord);
		}
        
        return;
	}

	
	/**
	 * Sets the key-value flag at the first secured non-value relation field and stops. A dotted
	 * name such as "VEND.NAME" is split at its first period into relation "VEND" and field "NAME"
	 * and checked on the first record related through that relation. A plain name is checked
	 * against the main record's secured fields.
	 */
	private void setRelatedRecordAccessKeyValueSecurity(RelationHelper relationHelper, 
			UserProfile userProfile, String dataArea, String systemCode, 
			DigObject.SecRecord secRecord) throws IosSecurityException {

		for (RelationField field : relationHelper.getRelation().getFields()) {
			if (field.isValueField()) {
				continue;
			}
			String fieldName = field.getFieldName();
			if (fieldName.indexOf('.') != -1) {
				int periodIndex = fieldName.indexOf(".");
				String dependentRelationName = fieldName.substring(0, periodIndex);
				String dependentFieldName = fieldName.substring(periodIndex + 1);
				
				EvalSet evalSet = null;
				try {
					// The finally block closes the set on every exit, including the continue and
					// return paths inside the try.
					evalSet = secRecord.evalRecord.getRelatedRecords(dependentRelationName);
					if (evalSet == null) {
						continue;
					}
					// No file or no first record means nothing to check, so this field is treated
					// as unsecured.
					if (evalSet.getDBFile() == null || evalSet.firstEval() == null) {
						continue;
					}
					// The whole relation field name set is checked; no access to that related
					// record secures the key value outright.
					IosSecurityResult secResult = this.isTableDataSecured(dataArea, systemCode, 
							evalSet.getDBFile(),relationHelper.getFieldNameSet(),evalSet.firstEval(), userProfile);
					if (secResult.isNoAccess()) {
						relationHelper.setIsAccessKeyValueSecured(true);
						return;
					}
					if (secResult.isAllAccess()) {
						continue;
					}
					// Under partial access the key value is secured only if the dependent field
					// itself is among the secured fields.
					Set<String> securedFields = getSecuredFields(secResult);
					if (!securedFields.contains(dependentFieldName)) {
						continue;
					}
					relationHelper.setIsAccessKeyValueSecured(true);
					return;
					
				} finally {
					if (evalSet != null) {
						evalSet.close();
					}
				}
			} else {
				// Plain names refer to the main record, whose security result the caller already
				// computed.
				Set<String> securedFields = getSecuredFields(secRecord.secResult);
				if (securedFields.contains(fieldName)) {
					relationHelper.setIsAccessKeyValueSecured(true);
					return;
				}
			}
		}
		return;
	}

	
	/**
	 * Uses the first record related through this relation: no access secures the key outright, and
	 * partial access secures it only when a relation key field is secured. A missing set, file or
	 * first record leaves the flag false.
	 */
	private void setRelatedRecordAccessKeySecurity(RelationHelper relationHelper, 
			UserProfile userProfile, String dataArea, String systemCode, 
			DigObject.SecRecord secRecord) throws IosSecurityException {
		
		String relationName = relationHelper.getRelation().getName();

		EvalSet evalSet = null;
		try {
			evalSet = secRecord.evalRecord.getRelatedRecords(relationName);
			if (evalSet == null) {
				return;
			}
			if (evalSet.getDBFile() == null || evalSet.firstEval() == null) {
				return;
			}
			
			IosSecurityResult secResult = this.isTableDataSecured(dataArea, systemCode, 
					evalSet.getDBFile(),relationHelper.getFieldNameSet(),evalSet.firstEval(), userProfile);
			if (secResult.isNoAccess()) {
				relationHelper.setIsAccessKeySecured(true);
			} else if (!secResult.isAllAccess()) {
				Set<String> securedFields = getSecuredFields(secResult);
				Set<String> relationFields = relationHelper.getRelKeyFieldNameSet();
				if (isKeyFieldSecured(securedFields, relationFields)) {
					relationHelper.setIsAccessKeySecured(true);
				}
			}
			
		} finally {
			if (evalSet != null) {
				evalSet.close();
			}
		}
		return;
	}
	
	/**
	 * Never returns null: a null result, all access or a null field set each yield EMPTY_SET, so
	 * callers can call contains directly.
	 */
	static Set<String> getSecuredFields(IosSecurityResult iosSecResult)
			throws IosSecurityException {
				
		if (iosSecResult == null || iosSecResult.isAllAccess()) {
			return EMPTY_SET;
		}
		Set<String> securedFields = iosSecResult.getSecuredFields();
		if (securedFields == null) {
			return EMPTY_SET;
		} else {
			return securedFields;
		}
	}
	
	
    /**
     * Returns true if the fieldValue cannot be set because it is part of a 
     * dataarea that the user does not have access to. Every field that is 
     * secured will have SecurityManager.SECURED_VALUE for its value. This flag should
     * be checked before updating any fields for a given record.
     *
     * @param fieldValue a <code>String</code> to be tested for security
     * @return returns true if the fieldValue cannot be set
     */ 
    public static boolean isSecured(String fieldValue) { 
        // Identity comparison rather than equals, so only the SECURED_VALUE object itself reports
        // true.
        return SecurityManager.SECURED_VALUE == fieldValue;
    }
	
}
