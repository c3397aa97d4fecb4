package com.lorrovia.ios.drill.rule.builder;

import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.dig.dict.FileInfo;
import com.lorrovia.ios.dig.dict.FileInfoNotFoundException;
import com.lorrovia.ios.dig.dict.Index;
import com.lorrovia.ios.dig.dict.Relation;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wrapper class for FileInfo and FieldInfo.
 * Used to get and validate information from dictionary.
 */
public class DrillDictionaryUtility {
    private static Log log = LogFactory.getLog(DrillDictionaryUtility.class);

    /**
     * Resolved once in the constructor for one product line. Every lookup below uses it.
     */
    private Dictionary m_dictionary;
    
    /**
     * Constructor for DrillDictionaryUtility
     *
     * @param productLine 
     */
    public DrillDictionaryUtility(String productLine) {
        // A missing dictionary is rethrown as the unchecked ComponentNotFoundException, so
        // constructing this utility needs no checked catch.
        try {
            m_dictionary = Dictionary.getDictionary(productLine);
        } catch (DictionaryNotFoundException dnfe) {
            throw new ComponentNotFoundException(
                "dictionary", "not found for value " + productLine, dnfe);
        }
    }

    /**
     * Get the field type from the dictionary
     * @param fileName name of file field is in
     * @param fieldName name of the field
     * @return the field's element type name
     */
    public String getFieldType(String fileName, String fieldName) {
      FieldInfo fieldInfo = getFieldInfo(fileName, fieldName);
      return fieldInfo.getElementTypeName();
    }

    /**
     * Get the field Size from the dictionary
     * @param fileName name of file field is in
     * @param fieldName name of field
     * @return print size of the field
     */
    public String getFieldSize(String fileName, String fieldName) {
      FieldInfo fieldInfo = getFieldInfo(fileName, fieldName);      
      // The print size is returned as text, so a print size of 10 gives "10". This matches the
      // String size that DrillField takes.
      return String.valueOf(fieldInfo.getPrintSize());
    }

    /**
     * Validates than an index is found for a given file
     * If index is valid just return else throw exception 
     * @param fileName file name like STTRN-REC
     * @param indexName index name like STTRN-IX1
     */
    public void validateIndex(String fileName, String indexName) {
        // An unknown file throws from getFileInfo first, so an unknown file and a missing index
        // are reported as different errors.
        FileInfo fileInfo = getFileInfo(fileName);
        Index index = fileInfo.getIndex(indexName);
        if (index == null) {
            throw new IllegalValueException("indexName", indexName,
                                            "not found for " + fileName);
        }
    }      
    /**
     * Get the fileInfo object from the dictionary.
     * @param fileName name of file like STTRN-REC
     * @return the associated fileInfo object
     */
    private FileInfo getFileInfo(String fileName){
        FileInfo fileInfo = null;
        // The checked FileInfoNotFoundException becomes IllegalValueException, so no public method
        // here declares a checked exception.
        try {
            fileInfo = m_dictionary.getFileInfo(fileName);
        } catch (FileInfoNotFoundException fe) {
            throw new IllegalValueException("fileName", fileName, "not found", fe);
        }
        return fileInfo;
    }
    /**
     * Gets fieldInfo object from the dictionary.
     *
     * @param fileName name of file like STTRN-REC
     * @param fieldName name of field like STTRH-COMPANY
     */
    private FieldInfo getFieldInfo(String fileName, String fieldName) {
        FileInfo fileInfo = getFileInfo(fileName);
        FieldInfo fieldInfo = null;
        // if fieldName contains a period then the part before
        // the period is the relation name and the part after it is
        // the related fieldName. The relation must exist in the
        // enclosing fileInfo
        if (fieldName.indexOf(".") > 0 ) {
            fieldInfo = getRelatedFieldInfo(fileInfo, fieldName);
        }
        else {
            // Also reached when the name starts with a period, since only a period after position
            // 0 marks a relation.
            fieldInfo = fileInfo.getFieldInfo(fieldName);
        }        
        // The related path throws for its own missing field, so a null here can only come from the
        // plain lookup.
        if (fieldInfo == null) {
            throw new IllegalValueException("fieldName", fieldName,
                                            "not found in " + fileName);
        }
        else {
            return fieldInfo;
        }        
    }

    /**
     * Returns fieldInfo object for field like FGLEDG.GLJNH-PER
     *
     * @param fileInfo associated with fileName
     * @param name of field with relation prepended like FGLEDG.GLJNH-PER
     */
    private FieldInfo getRelatedFieldInfo(FileInfo fileInfo, String name) {
        // Splits at the first period, so "FGLEDG.GLJNH-PER" gives relation "FGLEDG" and field
        // "GLJNH-PER". Any later periods stay in the field name.
        int dot = name.indexOf(".");
        String relName = name.substring(0, dot);
        String fieldName = name.substring(dot + 1);
        if (log.isDebugEnabled()) {
            log.debug("relName:" + relName + " fieldName:" + fieldName);
        }
        Relation relation = fileInfo.getRelation(relName);
        FileInfo relFileInfo = relation.getFileInfo();
        FieldInfo fieldInfo = relFileInfo.getFieldInfo(fieldName);
        if (fieldInfo == null) {
            // The error names the related file, not the file the caller passed in.
            throw new IllegalValueException("fieldName", fieldName,
                                            "not found in " + relFileInfo.getName());
        }
        return fieldInfo;
        
    }
    
}
