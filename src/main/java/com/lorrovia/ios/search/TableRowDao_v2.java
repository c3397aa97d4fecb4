/*
 * Reads a single table record through a DME request built from the caller's user profile and
 * returns its field values, plus an optional drill query string, as TableRowData_v2. A Builder
 * validates the profile, table and data area and turns them into a fixed input map. find merges a
 * request's entries with that map and executes the request, and parseRecordSet reads the first
 * returned row. toBuilder rebuilds a Builder from an existing DAO's map so one setting can be
 * changed, such as turning on the drill URI.
 */
package com.lorrovia.ios.search;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.dig.ErpDmeAgent;
import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.ios.dig.db.FieldHelper;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible for retrieving a single database table record based on information set
 * in the request.
 */
public class TableRowDao_v2
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/Attic/TableRowDao_v2.java,v 1.1.2.2.2.1 2010/03/25 16:53:19 dev2 Exp $";
    private static final Log s_log = LogFactory.getLog(TableRowDao_v2.class);

    // Keys for the input map.
    private static final String DATA_AREA_KEY = "PROD";
    private static final String TABLE_NAME_KEY = "FILE";
    private static final String INDEX_NAME_KEY = "INDEX";
    private static final String DRILL_URI_KEY = "XIDA";
    private static final String OUTPUT_FORMAT_KEY = "OUT";
    private static final String OUTPUT_FORMAT_VALUE_CSV = "CSV";
   
    private final UserProfile m_userProfile;    
    /**
     * Built once per build() call by the Builder and never changed here; m_getDrillUri mirrors
     * whether DRILL_URI_KEY was put into it.
     */
    private final Map<String, String> m_inputData;
    private final boolean m_getDrillUri;

    /**
     * Private to prevent direct invocation
     * @param builder
     */
    private TableRowDao_v2(Builder builder)
    {
        if (s_log.isDebugEnabled()) {
            s_log.debug("entering createInstance");
        }
        m_userProfile = builder.m_userProfile;   
        m_inputData = builder.m_inputMap;
        m_getDrillUri = builder.m_getDrillUri;
    }
        
    /**
     * Returns the record, if any, that matches the input request.
     * It does not throw exceptions if the record does not exist in the database.
     * <p>
     * Uses a DME request to read the record.
     * @param rowRequest
     * @return the row data
     */
    final TableRowData_v2 find(TableRowRequest_v2 rowRequest)
    {
        if (s_log.isDebugEnabled()) {
            s_log.debug("entering find");
        }
        // A failed request surfaces as HitProcessingException from makeDataServiceCall_v2; a
        // missing record is not an error and yields an empty field map.
        RecordSet result = makeDataServiceCall_v2(rowRequest.getRequestMap());        
        return parseRecordSet(result);        
    } //end find

    private final RecordSet makeDataServiceCall_v2(Map<String, String> serviceCallInput)
    {
        if (s_log.isDebugEnabled()) {
            s_log.debug("entering makeDataServiceCall");
        }
        Map<String, String> completeInput = createCompleteInputMapForServiceCall(serviceCallInput);
        RecordSet results = null;

        try {
            // The merged map is converted into a DmeRequest for the profile and executed on a new
            // Dme per call; an AgentException from either step is rethrown unchecked with its
            // message and cause.
            DmeRequest request = ErpDmeAgent.populateDmeRequest(completeInput, m_userProfile);
            Dme dme = new Dme();
            results = dme.executeRequest(request, m_userProfile);
        } catch (AgentException e) {
            throw new HitProcessingException(e.getMessage(), e);

        }
        return results;
    }

    /**
     * Creates a complete input map for the data service. This should add key/value for the user
     * supplied keys to the maps of constants created in the constructor.
     * 
     **/
    private Map<String, String> createCompleteInputMapForServiceCall(
            Map<String, String> serviceCallInput)
    {
        // Constants are put over the copy of the caller's map, so on a shared key such as FILE the
        // builder's value replaces the caller's.
        Map<String, String> inputDataCopy = new HashMap<String, String>(serviceCallInput);
        inputDataCopy.putAll(m_inputData);
        return inputDataCopy;
    }
    
    private TableRowData_v2 parseRecordSet(RecordSet record)
    {
        Map<String, String> results = new HashMap<String, String>();
        // Field metadata is read even when no rows came back; the size check inside the loop then
        // skips every field, leaving the map empty, which processHit treats as record not found.
        FieldHelper[]fields = record.getMetaData().getFields();
        for (int counter = 0; counter < fields.length; counter++) {
            if (record.size() > 0) {
                String fieldName = fields[counter].getRequestedName();
                // Only the first row is used; the value index equals the metadata field index, and
                // the key is the field's requested name.
                String fieldValue = record.get(0).getFieldValue(counter);
                FieldInfo fieldInfo = fields[counter].getFieldInfo();
                // Only non-alpha values are trimmed.
                if (!fieldInfo.isAlpha() && !fieldInfo.isAlphaNumeric() && !fieldInfo.isAlphaRight()) {
                    results.put(fieldName, fieldValue.trim());
                } else {
                    results.put(fieldName, fieldValue);
                    
                }
            }
        }

        TableRowData_v2.Builder builder = 
        	TableRowData_v2.newBuilder().setFieldValuesMap(results);
        // The drill link is built only when the DAO was configured for it; otherwise the builder
        // leaves it unset.
        if (m_getDrillUri) {
        	builder.setDrillLink(createDrillLink(record));
        }
        return builder.build(); 
    }
    
    private String createDrillLink(RecordSet record)
    {
    	StringBuilder query = new StringBuilder();
    	// With no rows the query stays empty and an empty string is returned.
    	if (record.size() > 0) {
	        query.append("drillType=OS");
	        // String.valueOf turns a null metadata value into the text null before UTF-8 URL
	        // encoding, so each parameter always has a value. Example result:
	        // drillType=OS&productLine=P&fileName=F&indexName=I&K1=7&K2=AB.
	        query.append("&productLine=").append(StringUtil.encodeValue(String.valueOf(record.getMetaData().getProductLine()), "UTF-8"));
	        query.append("&fileName=").append(StringUtil.encodeValue(String.valueOf(record.getMetaData().getFileName()), "UTF-8"));
	        query.append("&indexName=").append(StringUtil.encodeValue(String.valueOf(record.getMetaData().getIndexName()), "UTF-8"));
	        query = appendKeyValuesToQuery(query, record.get(0).getKeyValues());
    	}
    	return query.toString();    
	}
    
    private StringBuilder appendKeyValuesToQuery(StringBuilder query, String[] keys)
    {
    	int keyNumber = 1;
        for(String keyValue : keys) {            
            // Keys are numbered from 1 in array order, each trimmed and encoded, so values " 7 "
            // and "AB" append &K1=7&K2=AB.
            query.append("&K").append(keyNumber++);
            query.append("="). append(StringUtil.encodeValue(keyValue.trim(), "UTF-8"));
        }
        return query;   	
    }
    
    static Builder newBuilder()
    {    	
    	return new Builder();
    }
    
    Builder toBuilder()
    {
    	return new Builder(this);
    }
    
    public static class Builder
    {    	
    	private UserProfile m_userProfile;        
        private String m_dataArea;
        private String m_tableName;
        private String m_indexName;
        private Map<String, String> m_inputMap;
        private boolean m_getDrillUri;

        private Builder()
        {
        }
        
        /**
         * Recovers the settings from the DAO's input map: an absent index gives null, and drill
         * retrieval is on when DRILL_URI_KEY is present. The output format entry is not read back,
         * since createInputDataMap always adds it.
         */
        private Builder(TableRowDao_v2 dao)
        {
        	m_userProfile = dao.m_userProfile;
        	m_dataArea = dao.m_inputData.get(DATA_AREA_KEY);
        	m_tableName = dao.m_inputData.get(TABLE_NAME_KEY);
        	m_indexName = dao.m_inputData.get(INDEX_NAME_KEY);
        	m_getDrillUri = dao.m_inputData.containsKey(DRILL_URI_KEY);
        }
        
        public Builder setUserProfile(UserProfile userProfile)
        {        	
            m_userProfile = userProfile;            
            return this;
        }
        
        public Builder setDataArea(String dataArea)
        {
            m_dataArea = dataArea;
            return this;
        }
        
        public Builder setTableName(String name)
        {
            m_tableName = name;
            return this;
        }

        public Builder setIndexName(String indexName)
        {
            m_indexName = indexName;
            return this;
        }
        
        public Builder setGetDrillUri(boolean getDrillUri)
        {
        	m_getDrillUri = getDrillUri;
        	return this;
        }        

        /**
         * The profile must be non-null and the table and data area non-empty; the index name and
         * drill flag are optional.
         */
        private void validateRequiredData()
        {
        	if(m_userProfile == null)
        	{
        		throw new IllegalStateException("user profile is required.");
        	}
            validateMember(m_tableName, "table name");
            validateMember(m_dataArea, "data area");           
        }
        
        private void validateMember(String member, String nameOfMember)
        {
            if (StringUtils.isEmpty(member))
            {
                throw new IllegalStateException(nameOfMember + " is required.");
            }        
        }
        
        TableRowDao_v2 build()
        {
            validateRequiredData();
            // The map is built only after validation and stored on the builder so the private
            // constructor can take it; a later build() creates a fresh map, so DAOs never share
            // one.
            m_inputMap = createInputDataMap();
            return new TableRowDao_v2(this);
        }
        
        private Map<String, String> createInputDataMap()
        {
            Map<String, String> inputMap = new HashMap<String, String>();

            inputMap.put(DATA_AREA_KEY, m_dataArea);
            inputMap.put(TABLE_NAME_KEY, m_tableName);
            inputMap.put(OUTPUT_FORMAT_KEY, OUTPUT_FORMAT_VALUE_CSV);
            
            // The index name is only added when one was set.
            if (StringUtils.isNotEmpty(m_indexName)) {
                inputMap.put(INDEX_NAME_KEY, m_indexName);
            }
            // The presence of this key is what toBuilder reads back as the drill flag; its value
            // is always TRUE.
            if (m_getDrillUri) {
		        inputMap.put(DRILL_URI_KEY, "TRUE");
		    }
            
            return inputMap;
        }                        
    }
}
