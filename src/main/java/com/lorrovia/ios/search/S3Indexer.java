package com.lorrovia.ios.search;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.dig.DataServiceInvoker;
import com.lorrovia.ios.search.dao.AttachmentIndexDAO;
import com.lorrovia.ios.search.dao.AttachmentIndexDAOImpl;
import com.lorrovia.ios.search.dao.TableRecord;
import com.lorrovia.ios.search.deploy.CmntAttachmentDefinition;
import com.lorrovia.ios.search.deploy.ConcatenationMetaField;
import com.lorrovia.ios.search.deploy.DefinitionField;
import com.lorrovia.ios.search.deploy.FilterBuilder;
import com.lorrovia.ios.search.deploy.IndexingException;
import com.lorrovia.ios.search.deploy.S3IndexingRequest;
import com.lorrovia.ios.search.deploy.S3IndexingResponse;
import com.lorrovia.ios.search.deploy.TableDataRecord;
import com.lorrovia.ios.search.deploy.TableDefinition;
import com.lorrovia.ios.search.deploy.TableElementDefinition;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.IndexableDocument;
import com.lorrovia.search.client.managed.IndexableElementDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <pre>
 * This class will determine which records to populate the Index Document object with
 * based on the TableDefinition or a CmntAttachmentDefinition in S3IndexingRequest.  It 
 * will then call the DataService for the table records and build the IndexableDocument
 * using the IndexableDocumentFactory.  Attachment records will be retrieved using the
 * AttachmentIndexDAO and then the IndexableDocument will be built using the
 * IndexableDocumentFactory.
 * </pre>
 */
public class S3Indexer
{
   public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/Attic/S3Indexer.java,v 1.1.2.2.2.1 2010/03/25 19:39:46 devuser1 Exp $";

   /**
    * component log.
    */
   private static final Log s_log = LogFactory.getLog(S3Indexer.class);

   /**
    * DataArea parameter name
    */
   private static final String DATA_AREA_KEY = "PROD";
   
   /**
    * TableName parameter name.
    */
   private static final String TABLE_NAME_KEY = "FILE";
   
   /**
    * IndexName parameter name.
    */
   private static final String INDEX_NAME_KEY = "INDEX";
   
   /**
    * FieldNames parameter name.
    */
   private static final String FIELD_NAMES_KEY = "FIELD";
   
   /**
    * FilterClause parameter name for the DP formated where clause without parameter
    * values set in it.
    */
   private static final String DB_FILTER_STRING = "DBFILTERSTRING";
   
   /**
    * FilterClause parameter name for the ";" delimited parameter values
    * to be set in the FilterString clause.
    */
   private static final String DB_FILTER_VALUES = "DBFILTERVALUES";
   
   /**
    * DataService output format parameter key.
    */
   private static final String OUTPUT_FORMAT_KEY = "OUT";
   
   /**
    * XML data service output format parameter value.
    */
   private static final String XML_OUTPUT_FORMAT_VALUE = "XML";
   
   /**
    * The parameter name for the starting record.
    */
   private static final String STARTING_RECORD_KEY = "BEGIN";
   
   /**
    * The parameter name for a single record to retrieve data from.
    */
   private static final String SINGLE_RECORD_KEY = "KEY";
   
   /**
    * The parameter name for the maximum number of records to return.
    */
   private static final String MAX_RECORDS_KEY = "MAX";
   
   /**
    * The request object that tells us which records to populate the 
    * IndexableDocument object with.
    */
   private final S3IndexingRequest m_request;

   /**
    * Holds the necessary fields to call the Data Service.
    */
   private final UserProfile m_userProfile;

   /**
    * The builder to be used to update the members of S3Indexer.
    */
   public static class Builder
   {
      /**
       * The request object that tells us which records to populate the 
       * IndexableDocument object with.
       */
      private S3IndexingRequest m_request;

      /**
       * Holds the necessary fields to call the Data Service.
       */
      private UserProfile m_userProfile;

      /**
       * Constructs and initializes the builder.
       */
      private Builder()
      {
      }

      /**
       * Set the S3IndexingRequest object for this builder.
       * 
       * @param request The S3IndexingRequest object to be set.
       * @return this The builder with the updated S3IndexingRequest object.
       */
      public Builder setRequest(final S3IndexingRequest request)
      {
         m_request = request;
         return this;
      }

      /**
       * Set the UserProfile object for this builder.
       * 
       * @param profile The UserProfile object to be set.
       * @return this The builder with the updated UserProfile object.
       */
      public Builder setUserProfile(final UserProfile profile)
      {
         m_userProfile = profile;
         return this;
      }
      
      /**
       * Build an S3Indexer object.
       * 
       * @return The S3Indexer object as configured by this builder.
       * @see #validate()
       */
      public S3Indexer build()
      {
         // validate() runs first, so an S3Indexer is never built with a null request or user
         // profile.
         validate();
         return new S3Indexer(this);
      }

      /**
       * Validate the builder.
       * 
       * @exception IllegalArgumentException Thrown if any of
       *             the required fields are not set.
       */
      private void validate()
      {
         validateMember(m_request, "indexing request");
         validateMember(m_userProfile, "user profile");
      }

      /**
       * Validate a member of this builder.
       * 
       * @param member The object to be validated.
       * @param objectDescription The printable name for the object being validated.
       * @exception IllegalArgumentException If the member is not set.
       */
      private void validateMember(Object member, String objectDescription)
      {
         if (member == null)
         {
            // Thrown from build(), not from the setters; a setter accepts null until build() is
            // called.
            throw new IllegalArgumentException(objectDescription + " is not defined.");
         }
      }
   }

   /**
    * Constructs and initializes the indexer.
    * 
    * @param builder The builder to be used while creating this object.
    */
   private S3Indexer(Builder builder)
   {
      // The private constructor is reached only through Builder.build(), so both fields here are
      // already known to be non-null.
      m_request = builder.m_request;
      m_userProfile = builder.m_userProfile;
   }

   /**
    * Main operation of this class which determines the type of definition in the request
    * and processes it correctly.
    * 
    * @return The indexing response holding the records to index.
    * @exception AgentException Thrown if there is an error retrieving records to be
    * indexed.
    */
   public S3IndexingResponse processRequest() throws AgentException
   {
      IndexableDefinition definition = m_request.getDefinition();
      // Dispatches on the concrete definition type; any type other than TableDefinition or
      // CmntAttachmentDefinition ends in IllegalArgumentException.
      if (definition instanceof TableDefinition)
      {
         return processRequestForTable(); 
      }
      else if (definition instanceof CmntAttachmentDefinition)
      {
         return processRequestForAttachment();
      }
      else
      {
         //shouldn't get here
         String message = "IndexableDefinition " + definition.getId() + "is not recognized.";
         throw new IllegalArgumentException(message);         
      }
   }
   
   /**
    * Retrieves a list of table records to index and returns them as an indexing response. 
    *
    * @return The response to be sent to the service caller.
    * @exception AgentException Thrown if there is an error retrieving the records.
    */
   private S3IndexingResponse processRequestForTable() throws AgentException
   {
      if (s_log.isDebugEnabled())
      {
         s_log.debug("Getting a set of table records to index.");
      }
      S3IndexingResponse.Builder responseBuilder = S3IndexingResponse.newBuilder();
      List<IndexableDocument> returnedRecords = new ArrayList<IndexableDocument>();
      
      // generate parameter map {KEY, VALUE}
      Map<String, String> dataServiceParameters = createDataServiceParameters();
      // call data service
      String dataServiceResponse = DataServiceInvoker.invokeDataService(m_userProfile, dataServiceParameters);      
      // collect the field names the parser should read
      final List<String> requestedFields = getFieldsFromDefinition((TableDefinition) m_request.getDefinition());      
      if(requestedFields != null)
      {
         DataReturnXmlParser parser = new DataReturnXmlParser(requestedFields);
         // parse the data service response into records
         parser.parse(dataServiceResponse);
         
         // put them in the batch response object
         for (TableDataRecord record : parser.getRecordsList())
         {
            returnedRecords.add(IndexableDocumentFactory.createDocument(record, 
               m_request.getDefinition().getElementDefinitions()));
         }
         String nextPageLink = parser.getNextPageLink();         
         // The parser's next-page link becomes the continuation keys the caller hands back as
         // starting record keys for the next batch.
         responseBuilder.setNextRecordKeys(nextPageLink);
      }
      
      responseBuilder.setRecords(returnedRecords);
      return responseBuilder.build();
   }

   /**
    * Builds the parameter map for the data service call from the table definition
    * and the request.
    * 
    * @return The data service parameters.
    */
   private Map<String, String> createDataServiceParameters()
   {
      TableDefinition definition = (TableDefinition)m_request.getDefinition(); 
      Map<String, String> inputMap = new HashMap<String, String>();
      inputMap.put(DATA_AREA_KEY, definition.getDataArea());
      inputMap.put(TABLE_NAME_KEY, definition.getTableName());
      inputMap.put(OUTPUT_FORMAT_KEY, XML_OUTPUT_FORMAT_VALUE);
      if (StringUtils.isNotEmpty(definition.getIndexName()))
      {
         inputMap.put(INDEX_NAME_KEY, definition.getIndexName());
      }      
      // Every field of every element is requested, with concatenation fields expanded to their
      // simple members.
      inputMap.put(FIELD_NAMES_KEY, createFieldsParameter(getFieldsFromDefinition(definition)));

      FilterBuilder filterBuilder = definition.getFilterBuilder();
      // getFilterBuilder() must not return null; a blank filter string sends neither filter
      // parameter, so the values are ignored without it.
      if(!StringUtils.isBlank(filterBuilder.getFilterString()))
      {
         inputMap.put(DB_FILTER_STRING, filterBuilder.getFilterString());
         // Parameter values are joined with ';', e.g. ["A", "10"] becomes "A;10".
         inputMap.put(DB_FILTER_VALUES, StringUtils.join(filterBuilder.getParamValues(), ";"));
      }
      
      String nextRecordKeys = m_request.getStartingRecordKeys();
      // Starting keys that are null or all whitespace are left out, so the data service starts
      // from its first record.
      if (nextRecordKeys != null && !"".equals(nextRecordKeys.trim()))
      {
         inputMap.put(STARTING_RECORD_KEY, nextRecordKeys);
      }
      
      String singleRecordKeys = m_request.getSingleRecordKeys();
      if (singleRecordKeys != null && !"".equals(singleRecordKeys.trim()))
      {
         // A ';'-separated key becomes '='-separated, e.g. "HR;100;5" becomes "HR=100=5". split
         // drops trailing empty strings, so "HR;100;" gives "HR=100".
         String[] values = singleRecordKeys.split(";");
         String keyValues = StringUtils.join(values, '=');
         inputMap.put(SINGLE_RECORD_KEY, keyValues);
      }
      
      // getBatchRecordSize() must not be null, or toString() throws NullPointerException.
      inputMap.put(MAX_RECORDS_KEY, m_request.getBatchRecordSize().toString());
      
      return inputMap;
   }
  
   private List<String> getFieldsFromDefinition(final TableDefinition definition)
   {
      List<String> fieldsToIndex = new ArrayList<String>();
      IndexableElementDefinition[] elements = definition.getElementDefinitions();
      for(IndexableElementDefinition element : elements)
      {
         // Each element of a TableDefinition must be a TableElementDefinition, or this cast throws
         // ClassCastException. Element order is kept, and duplicate names are not removed.
         TableElementDefinition tableElement = (TableElementDefinition)element;
         List<String> fieldsForElement = getNamesFromDefinitionFields(tableElement.getFields());
         fieldsToIndex.addAll(fieldsForElement);
      }
      return fieldsToIndex;
   }
   
   /**
    * This method will iterate through the fields list and collect the field
    * names (because we really want only the names to create the FIELDS
    * parameter) so that if the field is a ConcatenationMetaField it will
    * recurse through the data structure and return the names of any simple
    * definition fields contained in it.  If it is a simple DefinitionField
    * then only its name is added.
    * 
    * @param fields The definition fields to collect the names from.
    * @return The names of all simple fields.
    */
   protected List<String> getNamesFromDefinitionFields(final List<DefinitionField> fields)
   {
      List<String> values = new ArrayList<String>();
      for (DefinitionField field : fields)
      {
         values.addAll(getNameFromDefinitionField(field));
      }
      return values;
   }
   
   private List<String> getNameFromDefinitionField(final DefinitionField field)
   {
      List<String> nameList = new ArrayList<String>();
      
      // Recurses left member first, then right, so nested concatenations flatten in order, e.g.
      // concat(A, concat(B, C)) gives [A, B, C].
      if (field instanceof ConcatenationMetaField)
      {
         ConcatenationMetaField cmf = (ConcatenationMetaField)field;
         nameList.addAll(getNameFromDefinitionField(cmf.getLeftMember()));
         nameList.addAll(getNameFromDefinitionField(cmf.getRightMember()));
      }
      else
      {
         nameList.add(field.getName());
      }
      
      return nameList;
   }
   
   /**
    * Builds the FIELD parameter as "name,nofmt" entries separated by ';'.
    * 
    * @param fieldsList The field names.
    * @return The FIELD parameter value.
    */
   private String createFieldsParameter(final List<String> fieldsList)
   {
      StringBuilder fieldsBuilder = new StringBuilder();

      for(String fieldName : fieldsList)
      {
         // Example: ["EMP", "NAME"] builds "EMP,nofmt;NAME,nofmt;" before the trailing ';' is
         // stripped.
         fieldsBuilder.append(fieldName).append(",nofmt").append(';');
      }

      // stripEnd removes every trailing ';', not just one. An empty field list gives "".
      return StringUtils.stripEnd(fieldsBuilder.toString(), ";");
   }
   
   
   /**
    * Retrieves a list of attachment records to index and returns them as an indexing response. 
    *
    * @return The response to be sent to the service caller.
    * @exception AgentException Thrown if there is an error retrieving the records.
    */
   private S3IndexingResponse processRequestForAttachment() throws AgentException
   {
      if (s_log.isDebugEnabled())
      {
         s_log.debug("Getting a set of attachment records to index.");
      }
      S3IndexingResponse.Builder responseBuilder = S3IndexingResponse.newBuilder();
      List<IndexableDocument> returnedRecords = 
         new ArrayList<IndexableDocument>();
      
      String singleRecordKeys = m_request.getSingleRecordKeys();
      String startingRecordKeys = m_request.getStartingRecordKeys();
      AttachmentIndexDAO dao = new AttachmentIndexDAOImpl(
         (CmntAttachmentDefinition)m_request.getDefinition(), 
         m_userProfile.getId());
      
      List<TableRecord> nextRecord = null;
      try
      {
         // The single record keys, else the starting keys, are read as two ';'-separated parts,
         // passed to setLIndexKey and setAttachmentNumber; fewer than two parts throws
         // ArrayIndexOutOfBoundsException, which the catch below wraps.
         if ((singleRecordKeys != null && !"".equals(singleRecordKeys.trim())) ||
             (startingRecordKeys != null && !"".equals(startingRecordKeys.trim())))
         {
            String keys = (singleRecordKeys != null && !"".equals(singleRecordKeys.trim())) ? singleRecordKeys : startingRecordKeys;
            ((AttachmentIndexDAOImpl)dao).setLIndexKey(keys.split(";")[0]);
            ((AttachmentIndexDAOImpl)dao).setAttachmentNumber(keys.split(";")[1]);
         }
         
         int batchSize = m_request.getBatchRecordSize();
         int counter = 0;
         // Reads at most batchSize records; a batch size of zero or less reads none here.
         while (counter < batchSize)
         {
            nextRecord = dao.getNextAttachmentRecord();
            // A null record means the DAO has no more records, so the batch may be shorter than
            // batchSize.
            if (nextRecord == null)
            {
               // no more records to index, just return what we have
               break;
            }
            IndexableDocument document = IndexableDocumentFactory.createDocument(nextRecord);
            returnedRecords.add(document);
            counter++;
         }
         
         // get the next record just to set the continuation keys
         nextRecord = dao.getNextAttachmentRecord();
         if (nextRecord != null)
         {
            responseBuilder.setNextRecordKeys(nextRecord.get(0).getKeyFields());
         }
      }
      catch (Exception e)
      {
         // Every exception from the DAO, including AgentException and runtime errors, is rethrown
         // as IndexingException with the cause kept.
         throw new IndexingException("Unable to retrieve records to index.", e);
      }
      finally
      {
         // The DAO is closed on every path, whether records were read, none remained, or an
         // exception was thrown.
         dao.close();
      }
      
      responseBuilder.setRecords(returnedRecords);
      return responseBuilder.build();
   }
   
   /**
    * Return a new S3Indexer builder.
    * 
    * @return a new S3Indexer builder.
    */
   public static Builder newBuilder()
   {
      return new Builder();
   }
}
