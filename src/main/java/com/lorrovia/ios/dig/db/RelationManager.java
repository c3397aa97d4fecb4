/*
 * Collects a request's related fields into one RelationHelper per relation, and separately builds
 * helpers for related fields used in filters. The constructor reads the requested field names from
 * the FieldManager and groups the related ones by relation name in first-seen order. It builds
 * each helper with its position in that order, and copies the one-to-many maximum and two flags
 * from the DmeRequest. Until addFilterRelationHelpers runs, getFilterRelationHelper and
 * getFilterRelationNames return null.
 */
package com.lorrovia.ios.dig.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// This class manages the structures needed to complete the request for related support.
//
public class RelationManager {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/RelationManager.java,v 1.1.4.1.2.3 2009/05/29 07:42:12 devuser3 Exp $";

    private String[] relationNames;
    private String[] filterRelationNames;
    private Map<String, RelationHelper> relationHelpers;
    private Map<String, RelationHelper> filterRelationHelpers;
    /**
     * These package-visible fields are set once, from the DmeRequest, in the constructor.
     */
    int otmMax;
    boolean xNext;
    boolean xRels;

    private Log log = LogFactory.getLog(RelationManager.class);
    
    RelationManager(FieldManager fieldMgr, DmeRequest dmeRequest) throws DmeException {

        String[] reqFieldNames = fieldMgr.getReqFieldNames();
        // LinkedHashMap keeps relations in request order, so iterating it matches relationNames.
        relationHelpers = new LinkedHashMap<String, RelationHelper>();
        otmMax = dmeRequest.getOtmMax();
        xNext = dmeRequest.isXNext();
        xRels = dmeRequest.isXRels();
        FieldHelper fh;
        String relationName;
        String fieldName;
        RelationHelper rh;
        List<FieldHelper> fieldList;

        // convert the field helpers list into a grouped collection of field helpers, grouped by relation
        Map<String, List<FieldHelper>> relsToFieldHelpers = new LinkedHashMap<String, List<FieldHelper>>();

        for (int i = 0; i < reqFieldNames.length; i++) {
            fieldName = reqFieldNames[i];
            fh = fieldMgr.getFieldHelper(fieldName);

            // Fields without a relation are skipped, so a request with no related fields yields an
            // empty relationNames array and an empty map.
            if (fh.isRelated() ) {
            	relationName = fh.getRelationName();
                fieldList = relsToFieldHelpers.get(relationName);

                if (fieldList == null) {
                    fieldList = new ArrayList<FieldHelper>();
                    relsToFieldHelpers.put(relationName, fieldList);
                }

                fieldList.add(fh);
            }
        }
        
        // create a RelationHelper for each requested relation
        relationNames = new String[relsToFieldHelpers.size()];
        // i is incremented while storing the name, so the i-1 passed below is that relation's
        // index in relationNames; e.g. with fields A.x, B.y, A.z, relation A is at 0 with x and z,
        // and B is at 1.
        int i = 0;
        for (Iterator iter = relsToFieldHelpers.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry)iter.next();
            relationName = (String)entry.getKey();
            relationNames[i++] = relationName;
            fieldList = (List)entry.getValue();
            // A non-numeric total field makes this throw DmeException, which aborts construction
            // of the whole manager.
            rh = new RelationHelper(relationName, fieldList, i-1);
            relationHelpers.put(relationName, rh);
        }
        
        if (log.isDebugEnabled()) {
            for (Iterator iter = relationHelpers.keySet().iterator(); iter.hasNext(); ) {
                log.debug("relationName :: " + iter.next());
            }
        }
    }
    
    String[] getRelationNames() {
        return relationNames;
    }
    
    /**
     * @return RelationHelper associated with the specified relation 
     */
    RelationHelper getRelationHelper(String relationName) {
    	return relationHelpers.get(relationName);
    }
    
    /**
     * @return RelationHelper associated with the specified filter relation
     */
    RelationHelper getFilterRelationHelper(String relationName) {
    	if (filterRelationHelpers == null)
    		return null;
    	
    	return filterRelationHelpers.get(relationName);
    }
    
    /**
     * Add filter relation helpers for the related fields used in filters
     * 
     * @param fldHelpers a map reference of the filter field helpers
     * @throws DmeException
     */
    void addFilterRelationHelpers(Map fldHelpers) throws DmeException {
    	// This is a plain HashMap, so the order of filter relations follows hash order rather than
    	// the order of fldHelpers.
    	HashMap<String, List<FieldHelper>> relsToFieldHelpers = new HashMap<String, List<FieldHelper>>();
    	FieldHelper fh;
    	String relationName;
    	Iterator i = fldHelpers.keySet().iterator();
    	
        while (i.hasNext()) {   	
            fh = (FieldHelper) fldHelpers.get(i.next());
            
            if (fh.isRelated()) {
                relationName = fh.getRelationName();
                List<FieldHelper> fieldList = relsToFieldHelpers.get(relationName);

                if (fieldList == null) {
                    fieldList = new ArrayList<FieldHelper>();
                    relsToFieldHelpers.put(relationName, fieldList);
                }

                fieldList.add(fh);
            }
        }
        
        // Each call replaces both the names array and the helper map, discarding helpers from any
        // earlier call.
        filterRelationNames = new String[relsToFieldHelpers.size()];
        filterRelationHelpers = new HashMap<String, RelationHelper>(filterRelationNames.length);
        
        // create RelationHelpers for each related field filter
        int i1 = 0;
        for (Iterator iter = relsToFieldHelpers.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry)iter.next();
            relationName = (String)entry.getKey();
            filterRelationNames[i1++] = relationName;
            List<FieldHelper> fieldList = (List)entry.getValue();
            // The two-argument constructor is used, so filter helpers get no count or total arrays
            // and no position stamps on their fields.
            RelationHelper rh = new RelationHelper(relationName, fieldList);
            filterRelationHelpers.put(relationName, rh);
        }
    }

    /**
     * @return String array of relation names for the filter fields
     */
    String[] getFilterRelationNames() {
    	return filterRelationNames;
    }	
}
