package com.lorrovia.ios.search.dao;

import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.dig.dict.FileInfo;
import com.lorrovia.ios.dig.dict.FileInfoNotFoundException;
import com.lorrovia.ios.search.deploy.AbstractIndexableDefinition;
import com.lorrovia.ios.search.deploy.TableElementDefinition;
import com.lorrovia.ios.util.IOUtil;
import com.lorrovia.search.client.managed.IndexableElementDefinition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads rows from data/<tableName>.csv, whose first line holds the column names. Fields are split
 * on every comma with no quoting, so a value containing a comma shifts all later columns.
 */
public class CSVTableDAO implements GenericDAO {
   
   private AbstractIndexableDefinition m_definition;
   private String m_rmid;
   private ArrayList<Integer> m_columnOffsetNumberList;
   private BufferedReader m_lineReader;
   private String m_csvFileName;
   private IndexableElementDefinition[] m_elementDefinitions;
   private Map<String, Integer> m_columnNumberByNameMap;
   private File m_dataSourceFile;
   private List<String> m_keyFieldList;
   /** maps the element name to the list of DB fields to read */
   private Map<String, List<String>> m_elementDBFieldNameMap;
   

   /**
    * Get DAO to read records from a text file. This is really a quick-and
    * -dirty DAO to read from text csv file.
    * 
    * @param rmid the current user
    * @param definition
    */
   public CSVTableDAO(
      String rmid, AbstractIndexableDefinition definition) {
      m_rmid = rmid;
      m_definition = definition;
      m_elementDefinitions = definition.getElementDefinitions();
      // The file is opened and its header read here, so a missing or unreadable file fails the
      // constructor.
      try {
         initializeDAO(definition);
      } catch (RuntimeException e) {
         close();
         throw e;
      }
   }
   
   @Override
   public void close() {
      //release the file handle held by the reader.
      IOUtil.close(m_lineReader, null);
      m_lineReader = null;
   }
   
   @Override
   public List<TableRecord> getNextTableRecord() {
      String currentLine = null;
      try {
         // Each call consumes exactly one line. A null line means end of file.
         currentLine = m_lineReader.readLine();
      } catch (IOException e) {
         throw new RuntimeException("error while reading row: "+ m_csvFileName, e);
      }
      if (currentLine == null) {
         return null;
      }
      
      // A negative limit keeps trailing empty strings, so a row whose last columns are empty still
      // yields every column.
      String[] currentData = currentLine.split(",", -1);
      List<TableRecord> tableRecordList = new ArrayList<TableRecord>(
         m_elementDefinitions.length);
      //build a TableRecord for every element definition of this table
      for (IndexableElementDefinition element : m_elementDefinitions) {
         TableElementDefinition tableElement = (TableElementDefinition) element;
         //set the elementDefinition and tableName on the tableRecord.
         TableRecordImpl recordForElement = new TableRecordImpl(tableElement, 
           m_definition.getTableName()); 
         //lookup fields for element
         List<String> dbFieldNames = m_elementDBFieldNameMap.get(tableElement.getName());
         for (String dbFieldName : dbFieldNames) {
            //find the column number that maps to the current field.
            Integer columnNumber = m_columnNumberByNameMap.get(dbFieldName);
           recordForElement.addField(dbFieldName,    currentData[columnNumber]);
         }
         tableRecordList.add(recordForElement);
      }
      //add any key fields to the TableRecord. 
      StringBuilder keyValues = new StringBuilder();
      // Key values follow primary index order, and each one is followed by ';'. For example, 1 and
      // 42 give "1;42;". The key string goes on record 0, so at least one element definition is
      // required.
      for (String keyFieldName : m_keyFieldList) {
         Integer columnNumber = m_columnNumberByNameMap.get(keyFieldName);
         keyValues.append(currentData[columnNumber]).append(";");
      }
      //add the key fields string to the first table record only.
      ((TableRecordImpl) tableRecordList.get(0)).setKeyFields(keyValues.toString());
      return tableRecordList;
   }
   
   
   @Override
   public List<TableRecord> getTableRecord(String[] _keys) {
	   return null;
   }
   
   
   private void initializeDAO(AbstractIndexableDefinition definition) {
      // The path is relative to the process working directory.
      m_csvFileName = "data/"+ definition.getTableName() + ".csv";
      m_dataSourceFile = new File(m_csvFileName);
      // Checking readability first gives a message naming the file instead of a bare I/O error.
      if (!m_dataSourceFile.canRead()) {
         throw new RuntimeException("unable to read input file: " + m_csvFileName);
      }
      
      //open input file and initialize the reader.
      FileReader fReader = null;
      try {
         fReader = new FileReader(m_dataSourceFile);
      } catch (FileNotFoundException e) {
         throw new RuntimeException(
            "failure reading input file: "+ m_csvFileName, e);
      }
      m_lineReader = new BufferedReader(fReader);
      //read first line, which should have header information (field names).
      String headerLine = null;
      try {
         headerLine = m_lineReader.readLine();
      } catch (IOException e) {
         throw new RuntimeException(
            "failure reading input file header: "+ m_csvFileName, e);
      }
      
      //parse the header information and build a map of field name to column number.
      String[] headerRow = headerLine.split(",");
      m_columnNumberByNameMap = new HashMap<String, Integer>();
      for (int i = 0; i < headerRow.length; ++i) {
         // If the header repeats a name, the later column wins because put overwrites.
         m_columnNumberByNameMap.put(headerRow[i], i);
      }
      
      //Check to see if all fields that are required to read from the file
      //are present in the header data.
      
      List<String> elementDBFieldNames = null;
      for (String dbFieldName : elementDBFieldNames) {
         if (m_columnNumberByNameMap.get(dbFieldName) == null) {
            throw new RuntimeException(
               "field "+ dbFieldName + " missing from header: "+ m_csvFileName);
         }
      }
      
      //Read the dictionary and determine the primary index
      FileInfo fileInfo;
      try {
          // Dictionary and file lookups are wrapped in ComponentNotFoundException, so a missing
          // dictionary or table stops construction.
          Dictionary dictionary = Dictionary.getDictionary(
        		  m_definition.getDataArea());
          fileInfo = dictionary.getFileInfo(
			  m_definition.getTableName());
      } catch (DictionaryNotFoundException dnfe) {
          throw new ComponentNotFoundException("dictionary", 
	          "CSVTableDAO:getTableRecords():dictionary for " 
	   		  + m_definition.getDataArea()
	          + " is not found.", dnfe);
      } catch (FileInfoNotFoundException fnfe) {
          throw new ComponentNotFoundException("fileInfo", 
		          "CSVTableDAO:getTableRecords():fileInfo for " 
		   		  + m_definition.getTableName() 
		          +" is not found in dictionary for " 
		          + m_definition.getDataArea() + ".", fnfe);
      } 

      // Get key fields from index information     
      FieldInfo[] fields = fileInfo.getPrimaryIndex().getFieldInfos();
      // The order of the primary index fields fixes the order of values in each row's key string.
      m_keyFieldList = new ArrayList<String>(fields.length );
      for (FieldInfo field : fields) {
          m_keyFieldList.add(field.getName());
      }
      
      //read through all IndexableElementDefinitions and build a map
      // of TableElementDefinition to all of their fields
      m_elementDBFieldNameMap = new HashMap(
         m_elementDefinitions.length);
      for (IndexableElementDefinition element : m_elementDefinitions) {
         TableElementDefinition tableElement = (TableElementDefinition) element;
         //get all fields that must be loaded from the file for this element.
         List<String> dbFieldNames = null;
         m_elementDBFieldNameMap.put(tableElement.getName(),dbFieldNames);
      }
      return;
   }
}
