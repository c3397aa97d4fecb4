package com.lorrovia.ios.dig.dict;

import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.util.cache.LawsonCache;
import com.lorrovia.ios.util.cache.LawsonCacheManager;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBDataAreaFactory;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.repository.dictionary.Dict;
import com.lorrovia.rdtech.repository.dictionary.DictElmType;
import com.lorrovia.rdtech.repository.dictionary.DictFieldCondition;
import com.lorrovia.rdtech.repository.dictionary.DictFieldValue;
import com.lorrovia.rdtech.repository.dictionary.DictFile;
import com.lorrovia.rdtech.repository.dictionary.DictFileDBField;
import com.lorrovia.rdtech.repository.dictionary.DictFileEntry;
import com.lorrovia.rdtech.repository.dictionary.DictFileField;
import com.lorrovia.rdtech.repository.dictionary.DictFileInfo;
import com.lorrovia.rdtech.repository.dictionary.DictFileRelation;
import com.lorrovia.rdtech.repository.dictionary.DictFldType;
import com.lorrovia.rdtech.repository.dictionary.DictIndex;
import com.lorrovia.rdtech.repository.dictionary.DictIndexField;
import com.lorrovia.rdtech.repository.dictionary.DictSystem;
import com.lorrovia.rdtech.repository.dictionary.DictValueField;
import com.lorrovia.rdtech.util.Translate;
import com.lorrovia.util.StringUtil;
import com.lorrovia.util.eli.EliEnv;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.CacheException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class contains information about the data dictionary of a product line, including file, 
 * index, relationship, and condition information.
 */
public class Dictionary {
    /**
     * A static identifier for source control.
     */
    public static final String WhatStr = "@(#)" 
    + "$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/dict/Attic/Dictionary.java,v 1.3.2.1.2.15 2009/09/09 04:04:41 builduser Exp $";
    
    private static Log log = LogFactory.getLog(Dictionary.class);
    private static LawsonCache<String, Map<?, ?>> mainDictionaryCache = null;
    private static EliEnv eliEnv = EliEnv.getInstance();
    private static DBDataAreaFactory dbDataAreaFactory;
    private static int minObjects;
    private static int softMaxObjects;
    private static int hardMaxObjects;
    private static long holdTimeOverMin;
    private static long holdTimeOverSoftMax;
    private static long maxWaitTime;
    private static int reuseLimit;
    private static final String PROGRAM_NAME = "Dictionary";

    static {
        try {
            minObjects = Integer.parseInt(eliEnv.getProperty(
                    "com.lorrovia.ios.dig.dict.minObjects", "0"));
            softMaxObjects = Integer.parseInt(eliEnv.getProperty(
                    "com.lorrovia.ios.dig.dict.softMaxObjects", "10"));
            hardMaxObjects = Integer.parseInt(eliEnv.getProperty(
                    "com.lorrovia.ios.dig.dict.hardMaxObjects", "40"));
            holdTimeOverMin = Long.parseLong(eliEnv.getProperty(
                    "com.lorrovia.ios.dig.dict.holdTimeOverMin", "60000"));
            holdTimeOverSoftMax = Long.parseLong(eliEnv.getProperty(
                    "com.lorrovia.ios.dig.dict.holdTimeOverSoftMax", "600000"));
            maxWaitTime = Long.parseLong(eliEnv.getProperty(
                    "com.lorrovia.ios.dig.dict.maxWaitTime", "10000"));
            reuseLimit = Integer.parseInt(eliEnv.getProperty(
                    "com.lorrovia.ios.dig.dict.reuseLimit", "1000"));
        } catch (Exception e) {
            minObjects = 0;
            softMaxObjects = 10;
            hardMaxObjects = 40;
            holdTimeOverMin = 60000;
            holdTimeOverSoftMax = 600000;
            maxWaitTime = 10000;
            reuseLimit = 1000;
            if (log.isDebugEnabled()) {
                log.debug("Error configuring dig object pools from " +
                        "configuration file", e);
            }
        }
        // Built once per class load and shared by every Dictionary. Each method checks a data area
        // out and back in around its work.
        dbDataAreaFactory = new DBDataAreaFactory(minObjects, softMaxObjects,
                hardMaxObjects, holdTimeOverMin, holdTimeOverSoftMax,
                maxWaitTime, reuseLimit);
        dbDataAreaFactory.setPoolName("IOS_Dictionary_DBDataArea");	    
    }
    
    
    private static void initializeCache() {
        try {
            if (mainDictionaryCache == null) {
                mainDictionaryCache = new LawsonCache<String, Map<?, ?>>(
                        LawsonCacheManager.getInstance().getCache("dictionaryCache"));
            }
            // An empty cache gets both containers again. After the cache has been cleared, names
            // resolve anew and dictionaries are constructed again.
            if (mainDictionaryCache.getSize() == 0) {
                mainDictionaryCache.putEntry("productLineNames", new HashMap());
                mainDictionaryCache.putEntry("dictionaries", new HashMap());
            }
        }
        catch (CacheException cex) {
            log.debug("Error occurred during cache initialization");
        }
    }

    /**
     * When the cache get fails, the failure is logged and the CacheException is rethrown.
     */
    private static Object getCacheContainer(String containerName) {
        initializeCache();
        Object retObject = null;
        try {
            retObject = mainDictionaryCache.getObjectEntry(containerName);
        }
        catch (CacheException cex) {
            log.error("Error occurred during cache get operation.", cex);
            throw cex;
        }
        return retObject;
    }

    /**
     * Factory method to obtain a Dictionary instance.
     *
     * @param name  NOT NULL|The name of the data area to load, or a data area from the same
     * 	data dictionary as the dictionary to load.
     * @return  The dictionary used to build a dataset.
     * @throws DictionaryNotFoundException
     */
    public static Dictionary getDictionary(String name) throws DictionaryNotFoundException {
        HashMap dictionaries = (HashMap) getCacheContainer("dictionaries");
        // Resolving the product line first builds and registers the dictionary when the name has
        // not been seen yet.
        String productLineName = Dictionary.getProductLineName(name);
        Dictionary dictionary;
        synchronized (Dictionary.class) {
            dictionary = (Dictionary)dictionaries.get(productLineName);
        }
        
        return dictionary;
    }

    /**
     * Returns the product line name for a data area, loading its dictionary if needed.
     *
     * @param name  NOT NULL|The name of the data area to load, or a data area from the same
     * 	data dictionary as the dictionary to load.
     * @return The product line name used to build a dataset.
     * @throws DictionaryNotFoundException
     */
    public static synchronized String getProductLineName(String name) throws DictionaryNotFoundException {
        HashMap productLineNames = (HashMap) getCacheContainer("productLineNames");
        HashMap dictionaries = (HashMap) getCacheContainer("dictionaries");

        // create the dictionary
        name = name.toUpperCase();
        // Synchronized so only one thread builds a dictionary for a new name. The constructor
        // registers the data IDs, the data area and the product line, so each of those names is
        // found afterwards without another build. If the upper-cased name is still absent after
        // construction, null is returned.
        if (!productLineNames.containsKey(name)) {
            Dictionary dictionary = new Dictionary(name);
            // Keyed by product line, so all data areas of one product line share one Dictionary.
            dictionaries.put(dictionary.getProductLineName(), dictionary);
        }
        
        return (String)productLineNames.get(name);
    }

    /**
     * returns the name of the data dictionary represented by this Dictionary instance.
     *
     * @return the data dictionary name.
     */
    public String getProductLineName() {
        return productLineName;
    }

    /**
     * returns the date/time the dictionary was last built.
     *
     * @return the date/time build was last built.
     */
    public long getStamp() {
        return stamp;
    }

    /**
     * returns all information for a file in the data dictionary.
     *
     * @param name  NOT NULL|the name of the file within the data dictionary.
     * @return The information pertaining to the dictionary file.
     * @throws FileInfoNotFoundException
     */
    public FileInfo getFileInfo(String name) throws FileInfoNotFoundException {
        // Lookup and load run under the files lock, so two threads cannot load the same name
        // twice. A null result from loadFile is not stored, so later calls for that name try to
        // load it again.
        FileInfo fileInfo = null;
        name = name.toUpperCase();
        synchronized (files) {
            if (!files.containsKey(name)) {
                try {
                	fileInfo = loadFile(name);
                } catch (FileNotFoundException f) {
                	throw new FileInfoNotFoundException(productLineName, name);
                }
                if (fileInfo != null) {
                    files.put(name, fileInfo);
                }
            }
            else {
            	fileInfo = files.get(name);
            }
        }
        if (fileInfo == null) {
        	throw new FileInfoNotFoundException(productLineName, name);
        }
        return fileInfo;
    }
    
    
    /**
     * returns all information for a file in the data dictionary.
     *
     * @param number  a number of the file within the data dictionary.
     * @return The information pertaining to the dictionary file.
     * @throws FileInfoNotFoundException
     */
    public FileInfo getFileInfo(int number) throws FileInfoNotFoundException {
        // Already loaded files are scanned first. A newly loaded file is cached under its
        // upper-cased name so getFileInfo(String) finds it, and a failed load caches nothing.
        FileInfo fileInfo = null;
        synchronized (files) {
        	for (Iterator i = files.values().iterator(); i.hasNext() && fileInfo == null; ) {
        		FileInfo f = (FileInfo)i.next();
        		if (f != null && f.getNumber() == number) {
        			fileInfo = f;
        		}
        	}
            if (fileInfo == null) {
            	fileInfo = loadFile(number);
                if (fileInfo != null) {
                	files.put(fileInfo.getName().toUpperCase(), fileInfo);
                }
            }
        }
        if (fileInfo == null) {
        	throw new FileInfoNotFoundException(productLineName, "File number: " + number);
        }
        return fileInfo;
    }
    
    

    /**
     * Loads only the identity and the GEN display names. File details are loaded on demand by
     * getFileInfo and cached in files. A missing data area becomes DictionaryNotFoundException,
     * and any other failure becomes SystemRuntimeException.
     */
    private Dictionary(String name) throws DictionaryNotFoundException {
        if (log.isDebugEnabled()) {
            log.debug("create new dictionary. name=" + name);
        }

        DBDataArea dataArea = null;
        try {
            // get the dictionary name, stamp and product line from the dictionary
            dataArea = dbDataAreaFactory.checkOut(name, PROGRAM_NAME, null);
            Dict dict = dataArea.getRawDict();
            stamp = dict.getStamp();
            productLineName = dict.getProductLineName();
            String dataAreaName = dict.getDataAreaName();
            if (log.isDebugEnabled()) {
                log.debug("stamp=" + stamp);
                log.debug("dict name=" + dict.getDictName());
                log.debug("data area=" + dataAreaName);
                log.debug("product line=" + productLineName);
            }
            String[] dataIDNames = dict.getDataArea().getDataIDNames();
            // The data area goes back to the pool before the cache is updated. Only values already
            // copied out of dict are used after this point.
            dbDataAreaFactory.checkIn(dataArea);
            dataArea = null;
            HashMap productLineNames = (HashMap) getCacheContainer("productLineNames");
            for (int i=0; i<dataIDNames.length; i++) {
               productLineNames.put(dataIDNames[i], productLineName);
            }
            // These keys let getProductLineName resolve a data ID, the data area name or the
            // product line name itself to the same product line.
            productLineNames.put(dataAreaName, productLineName);
            productLineNames.put(productLineName, productLineName);
        } catch (FileNotFoundException e) {
        	throw (new DictionaryNotFoundException(name, e));
        } catch (Exception e) {
			throw (new com.lorrovia.ios.agent.SystemRuntimeException(
					"Lawson Database",
					"Error loading dictionary for " + name + ".", e));
		} finally {
			if (dataArea != null) dbDataAreaFactory.checkIn(dataArea);
		}

        files = new HashMap(4096); // initial capacity

        try {
        	fieldDisplayNames = loadFieldDisplayNames();
        } catch (Exception e) {
			throw (new com.lorrovia.ios.agent.SystemRuntimeException(
					"Lawson Database",
					"Error loading field display names for dictionary " + name + ".", e));
        }
        
    }
    
    
    /**
     * GEN itself gets an empty map. Other product lines read GEN's DOCFLD rows for their product
     * line over index DCLSET1. Each row is stored under FILENAME.FIELDNAME, trimmed and
     * upper-cased, which is the form loadFieldInfo looks up.
     */
    private Map loadFieldDisplayNames() throws IOException {
		Map map;
		if ("GEN".equals(productLineName)) {
			map = new HashMap(0);
		} else {
			map = new HashMap(1024); // initial capacity
			DBDataArea genDataArea = null;
			DBFile file = null;
			try {
				genDataArea = dbDataAreaFactory.checkOut("GEN", PROGRAM_NAME, null);
				file = genDataArea.openFile("DOCFLD", 0);
				int indexNbr = file.getIndexNbr("DCLSET1");
				DBKey[] dbKeys = {
					file.getField("ProductLine").makeKey(productLineName)
				};
				DBField fileNameFld = file.getField("FileName");
				DBField fldNameFld = file.getField("FldName");
				DBField docFldNameFld = file.getField("DocFldName");
				for (DBRecord record = file.firstRange(indexNbr, dbKeys); record != null; record = file.nextRange(indexNbr)) {
					String fileName = fileNameFld.getString(record, 0); // FileName
					String fieldName = fldNameFld.getString(record, 0); // FldName
					String displayName = docFldNameFld.getString(record, 0); // DocFldName
					map.put(fileName.trim().toUpperCase() + "." + fieldName.trim().toUpperCase(), displayName);
				}
			} finally {
				if (file != null) file.close();
				if (genDataArea != null) dbDataAreaFactory.checkIn(genDataArea);
			}
		}
		return map;
	}


    /**
     * Every failure, including a number outside 0 to getFileCount()-1, is logged and becomes a
     * null return. The FileNotFoundException thrown below is caught here as well.
     */
    private FileInfo loadFile(String fileName) throws FileNotFoundException  {
        // find the file entry for this file
        FileInfo fileInfo = null;
		DBDataArea dataArea = null;
        try {
			dataArea = dbDataAreaFactory.checkOut(productLineName, PROGRAM_NAME, null);
			Dict dict = dataArea.getRawDict();
			int fileNbr = dict.getFileNbr (fileName);
			if (fileNbr >= 0 && fileNbr < dict.getFileCount()) {
				fileInfo = createFileInfo(dict, fileName, fileNbr);
			} else {
				throw (new FileNotFoundException ("fileName " + fileName + " not found in dictionary"));
			}
        }
		catch (Throwable t) {
			log.error ("Error loading dictionary data.  data area: " + dataArea + ", file name: " + fileName, t);
		}
		finally {
			if (dataArea != null) dbDataAreaFactory.checkIn(dataArea);
		}
		return fileInfo;
    }

    private FileInfo loadFile(int fileNbr) {
        // find the file entry for this file#
        FileInfo fileInfo = null;
		DBDataArea dataArea = null;
        try {
			dataArea = dbDataAreaFactory.checkOut(productLineName, PROGRAM_NAME, null);
			Dict dict = dataArea.getRawDict();
			fileInfo = createFileInfo(dict, dict.getFileName(fileNbr) , fileNbr);
        }
		catch (Throwable t) {
			log.error ("Error loading dictionary data.  data area: " + dataArea + ", file number: " + fileNbr, t);
		}
		finally {
			if (dataArea != null) dbDataAreaFactory.checkIn(dataArea);
		}
		return fileInfo;
    }
    
    
    /*
     * Cycles through the Dict and its subordinate classes and populates the FileInfo instance 
     * that relates to the selected file.
     */
    private FileInfo createFileInfo(Dict dict, String fileName, int fileNbr) throws IOException {
        log.debug("loadFileInfo: " + fileName);
        FileInfo fileInfo = new FileInfo(fileName, fileNbr);

        // load the DictFile for this file
        DictFile dictFile = dict.getFile(fileNbr);

        int dictFileNbr = dictFile.getDictNbr();
        fileInfo = new FileInfo(fileName, fileNbr);
        DictFileInfo dictFileInfo = dictFile.getInfo();
        fileInfo.setHasAttach(dictFileInfo.getHasAttach());
        fileInfo.setPrefix(dictFileInfo.getPrefix());

        DictFileEntry[] fileEntris = dict.getFileEntries();
        // The file entry table is indexed by getDictNbr, not by fileNbr. Its system number selects
        // the system code.
        int sysNbr = fileEntris[dictFileNbr].getSysNbr();
        DictSystem[] systems = dict.getSystems();
        String systemCode = systems[sysNbr].getName();
        fileInfo.setSystemCode(systemCode);

        // get the fields for this file
        DictFileField[] fields = dictFile.getFields();
        for (int j = 0; j < fields.length; j++) {
            FieldInfo fieldInfo = loadFieldInfo(dictFile, fields[j].getName());
            fileInfo.addField(fieldInfo);
        }
        
        // get the relations for this file
        DictFileRelation[] relations = dictFile.getRelations();
        for (int j = 0; j < relations.length; j++) {
        	DictFileRelation rel = relations[j];
        	int relFileNbr = rel.getFINbr();
        	DictFile relDictFile = dict.getFile(relFileNbr);
        	String relFileName = relDictFile.getName(); 
        	String relName = relations[j].getName();
        	log.debug("load relation " + relName + ". filename=" + relFileName);
        	// j is the relation's position, which field references use as getRelNbr.
        	Relation relation = new Relation(this, relName, j, relFileName);
        	relation.setXltKeyName(StringUtil.capitalizePhrase(relName));
        	relation.setIndexNumber(rel.getIndNbr()); 
        	relation.setOneToMany(rel.getRelType() == 1);
        	relation.setRequired(rel.getRequired() == 1);
        	relation.setnOccurs(rel.getnOccurs());
        	relation.setConditionNbr(rel.getCndNbr());
        	DictValueField[] dictRelationFields = dictFile.getRelationFields();
        	DictFileField[] dictFileFields = dictFile.getFields();
        	List<String> relationFieldNames = new ArrayList<String>();
        	// A relation's fields are the slice of the file's relation-field table that starts at
        	// getFldSub and has getnFlds entries.
        	RelationField[] relationFields = new RelationField[rel.getnFlds()];
        	int fldSub = rel.getFldSub();
        	for (int i = 0; i < rel.getnFlds(); i++) {
        		String content;
				// Type 0 is a constant read from the file's value area. Any other type refers to a
				// field, possibly of another file and possibly reached through another relation of
				// this file.
				if (dictRelationFields[fldSub + i].getFldType() != 0) {
        			DictFieldValue fldVal = dictRelationFields[fldSub + i].getU_Fld();
        			String relFieldName;
        			if (fldVal.getFINbr() != dictFileNbr) {
						DictFileField[] dff = dict.getFile(fldVal.getFINbr()).getFields();
						relFieldName = dff[fldVal.getFldNbr()].getName(); 
        			} else {
						relFieldName = dictFileFields[fldVal.getFldNbr()].getName(); 
        			}
        			if (fldVal.getRelNbr() != -1) {
        				// A field reached through a relation gets a qualified name, so relation
        				// CUST and field NAME give CUST.NAME.
        				relFieldName = relations[fldVal.getRelNbr()].getName() + "." + relFieldName;
        			}
        			content = relFieldName;
        			relationFieldNames.add(content);
        		} else {
        			content = dictFile.getValueAreaString(dictRelationFields[fldSub + i].getU_ValueOffset());
        		}
        		relationFields[i] =  new RelationField(content, dictRelationFields[fldSub + i].getFldType() == 0);
        	}
			// Only field references are collected, so getFieldNames can be shorter than getFields
			// when constants are present.
			relation.setFieldNames(relationFieldNames.toArray(new String[relationFieldNames.size()]));
        	relation.setFields(relationFields);
    		fileInfo.addRelation(relation);
        }

        // get the conditions for this file
        DictFieldCondition[] conditions = dictFile.getConditions();
        for (int j = 0; j < conditions.length; j++) {
            // Conditions are numbered by their position in the dictionary.
            fileInfo.addCondition(j, conditions[j].getName());
        }

        // get the Index for this file
        DictIndex[] dictIndicies = dictFile.getIndexes();
		Index[] indicies = new Index[dictIndicies.length];
        for (int i = 0; i < dictIndicies.length; i++) {
        	DictIndex dictIndex = dictIndicies[i];
        	Index index = new Index(dictIndex.getName(), i);
        	DictIndexField[] indexFields = dictFile.getIndexFields();
        	DictFileField[] dictFileFields = dictFile.getFields();
        	// An index's fields are the slice of getIndexFields that starts at getFldSub and has
        	// getnFlds entries. Each entry names a field by its position in getFields.
        	int offset = dictIndex.getFldSub();
			IndexFieldInfo[] indexFieldInfos = new IndexFieldInfo[dictIndex.getnFlds()];
        	for (int iFld = 0; iFld < indexFieldInfos.length; iFld++) {
        		String name = dictFileFields[indexFields[iFld + offset].getFldNbr()].getName();
        		FieldInfo fieldInfo = fileInfo.getFieldInfo(name);
        		int fldNbr = indexFields[iFld + offset].getFldNbr();
        		boolean isDesc = indexFields[iFld + offset].getIsDesc();
				indexFieldInfos[iFld] = new IndexFieldInfo(fieldInfo, fldNbr, isDesc);
        	}
        	index.setIndexFieldInfos(indexFieldInfos);
			indicies[i] = index;
        }
        fileInfo.setIndicies(indicies);

        // get the primary index for this file
        DictFileInfo info = dictFile.getInfo();
        fileInfo.setPrimaryIndexNbr(info.getPmyIndNbr());

        return fileInfo;
    }
    

    /**
     * This is only called with names taken from the same getFields array, so the case-insensitive
     * search always finds a match. When names differ only by case, the first wins. fldSub becomes
     * the field number.
     */
    private FieldInfo loadFieldInfo(DictFile dictFile, String fieldName) {
        DictFileField[] dfFields = dictFile.getFields();

        int fldSub = -1;
        for (int i = 0; i < dfFields.length && fldSub == -1; i++) {
            if (fieldName.equalsIgnoreCase(dfFields[i].getName())) {
                fldSub = i;
            }
        }

        // get the field for this file
        DictFileField field = dfFields[fldSub];

        // get the field element type
        int elementType = field.getElmType();
        String elementTypeName = DictElmType.toString(elementType);

        // get the field size
        int fieldSize = field.getSize();
        int fieldDecSize = field.getDecSize();

        // create the field info
        FieldInfo fieldInfo = new FieldInfo(fieldName, elementTypeName,
                fieldSize, fieldDecSize);
        
        // get the human readable name for this field
        String displayName = (String) fieldDisplayNames.get(
                dictFile.getName().toUpperCase() + "." + fieldName.toUpperCase());
        // no doc field name found in gen.docfld, so use format display name
        if (displayName == null) {
            displayName = StringUtil.formatDisplayName(fieldName);
            fieldInfo.setIsDisplayNameInGen(false);
        }
        
        // set the display name and its translation key
        fieldInfo.setDisplayName(displayName);
        fieldInfo.setXltKeyName(StringUtil.capitalizePhrase(displayName));
        
        // set the field number
        fieldInfo.setNumber(fldSub);
        // set the field data element type
        fieldInfo.setElementType(elementType);
        // set the type of field:  Dictionary File Field, Dictionary DB Field,
        // Dictionary Value Field, Dictionary Application Field, Dictionary Scratch Field
        int fieldType = field.getFldType();
        fieldInfo.setFieldType(fieldType);
        fieldInfo.setFieldTypeName(DictFldType.toString(fieldType));
        // Print size must be set before format size, which is derived from it.
        fieldInfo.setPrintSize(getPrintSize(elementType, fieldSize, fieldDecSize));
        fieldInfo.setFormatSize(getFormatSize(fieldInfo.isDecimal(), fieldInfo.getPrintSize(), fieldDecSize));
              
        // get multiple occurrences and translation info
        if (fieldType == 1) {
            int dbFldSub = field.getFldNbr();
            DictFileDBField dbField = dictFile.getDBFields()[dbFldSub];
            fieldInfo.setOccurrences(dbField.getnOccurs());
            // need field code translation info?
            int mXltSize = dbField.getmXltSize();
            if (mXltSize > 0) {
            	log.debug("get XLT values. field=" + fieldInfo.getName());
                fieldInfo.setXltSize(mXltSize);
                String[][] xltValues = getValueList(dbField, fieldInfo, dictFile.getValueList());
                fieldInfo.setXltValues(xltValues);            
            }
        }

        return fieldInfo;
    }
	   
        
    /**
     * Returns the formatted list of xlated values from the value building
     * object
     */
    private String[][] getValueList(DictFileDBField dbField, FieldInfo fieldInfo, byte[] valueList) {

        if (dbField == null) {
            return new String[0][2];
        }
        // The list is converted in place before the byte scan, so the ':' and NUL comparisons
        // below run on ASCII bytes.
        if (Translate.OS400) {
            Translate.toAscii(valueList);
        }
        int nValues = dbField.getnValues(); // get # values

        // There is one row per value, holding the value and its translation. A pair is written two
        // rows at a time.
        String[][] values = new String[nValues][2];

        byte colon = ":".getBytes()[0];

        int size = fieldInfo.getSize();
        int j;
        boolean hasXVals = (dbField.getmXltSize() > 0);
        int offset = dbField.getValLstOffset();

        String val;
        String lastVal = null;
        String xlation;

        // Worked example with size 2 and bytes A,NUL,':',B,NUL,'#',Y,e,s,NUL: row 0 gets
        // ("A","Yes") and row 1 gets ("B","Yes"), and offset ends at 10.
        for (int i = 0; i < nValues; i++) {
            // convert bytes to strings, find non-nulls
            for (j = 0; j < size && valueList[offset + j] != 0; j++) {
            }
            val = new String(valueList, offset, j);

            // if a numeric field, strip leading 0's
            if (fieldInfo.isNumeric()) {
                // Numeric values lose leading zeros, so "007" becomes "7". Text that is not a
                // base-10 int, including an empty value, throws NumberFormatException.
                val = Integer.valueOf(val).toString();
            }
            offset += size;

            // value part 2?
            if (valueList[offset] == colon) {
                // ok, think of it this way. There is a ':' found
                // where there should be a separator char for a
                // pair of values. i.e. val1:val2#00000001
                // So, we will set this first value and continue
                // to the next one.
                lastVal = val;
            } else {
                // no ':' found, so skip separator
                xlation = "";
                if (hasXVals) {
                    // Skips the separator after the value. The translation then runs to the next
                    // NUL, and the closing offset++ below steps past that NUL.
                    offset++;
                    for (j = 0; valueList[offset + j] != 0; j++) {
                        // nothing here, looking for translation char length
                        ;
                    }
                    if (j > 0) {
                        xlation = new String(valueList, offset, j);
                    }
                    offset += j;
                }
                // This completes a pair: the row for the first value was left empty one step
                // earlier and now gets the same translation as the second value.
                if (lastVal != null) {
                    values[i - 1][0] = lastVal;
                    values[i - 1][1] = xlation;
                }
                values[i][0] = val;
                values[i][1] = xlation;
                lastVal = null;
            }

            offset++; // skip separator
        }

        return values;
    }


	/**
	 * Returns the print size of a field given the element type and decimal settings.
	 * @param elementType
	 * @param size
	 * @param decimalSize
	 * @return printSize
	 */
	public int getPrintSize(int elementType, int size, int decimalSize) {

		// For example, type 2 with size 7 and 2 decimals gives 7 + 1 + 1 = 9, and type 3 or 7 with
		// size 4 gives 8. Types 16, 4, 19 and 6 ignore size.
		int printSize;
		int extraSpace = 0;
		if (decimalSize > 0) extraSpace = 1;
		switch (elementType) {
			case 1 :
				printSize = size + extraSpace;
				break;
			case 2 :
			case 18 :
			case 33 :
				printSize = size + 1 + extraSpace;
				break;
			case 3 :
			case 7 :
				printSize = size * 2;
				break;
			case 5 :
				printSize = size + 2;
				break;
			case 16 :
				printSize = 5;
				break;
			case 4 :
			case 19 :
				printSize = 8;
				break;
			case 6 :
				printSize = 13;
				break;
			default :
				printSize = size;
				break;
		}
		return printSize;
	}

	
	/**
	 * Returns the format size of a field given the decimal attribures and size.
	 * @param isDecimal
	 * @param printSize
	 * @param decimalSize
	 * @return formatSize
	 */
	private int getFormatSize(boolean isDecimal, int printSize, int decimalSize) {
		int formatSize = printSize;
		if (isDecimal) {
			// Decimal fields drop one position, or two when decimals exist. Print size 9 gives 7
			// with 2 decimals and 8 with 0 decimals.
			formatSize = (decimalSize == 0) ? printSize - 1 : printSize - 2;
		}
		return formatSize;
	}
	

	/**
	 * Gets the DictFile data structure for the given file number.
	 * @param fileNbr the file number of the data structure to be returned.
	 * @return DictFile data structure. 
	 * @throws IOException 
	 */
	public DictFile getDictFile(int fileNbr) throws IOException {
    	DictFile dictFile = null;
		DBDataArea dataArea = null;
        dataArea = dbDataAreaFactory.checkOut(productLineName, PROGRAM_NAME, null);
		try {
			Dict dict = dataArea.getRawDict();
			dictFile = dict.getFile(fileNbr);
		} finally {
			if (dataArea != null) dbDataAreaFactory.checkIn(dataArea);
		}
    	return dictFile;
	}

    
	/**
	 * Cycles through the Dict data structures and their subordinate classes and 
	 * populates the FileInfo instances that are related to the input file prefix.
	 * If several files share the prefix, the first one with attachments is returned.
	 * 
	 * @param _filePrefix - the prefix of the file.
	 * @return the file info matching the prefix.
	 * @throws FileInfoNotFoundException if there is no file info found for this file prefix.
	 */
	public FileInfo getFileInfoFromPrefix(String _filePrefix) throws FileInfoNotFoundException {
		
		DBDataArea dataArea = null;
        List<FileInfo> returnFileInfos = new ArrayList<FileInfo>();
        
        try {
        	// load the DictFile for this file
            dataArea = dbDataAreaFactory.checkOut(productLineName, PROGRAM_NAME, null);
            Dict dict = dataArea.getRawDict();
            DictFileEntry[] fileEntries = dict.getFileEntries();
            
    		// Every file of the dictionary is loaded and cached during the search, keyed by its
    		// name as given in the entry table.
    		for (int i = 0; i < fileEntries.length; i++) {
    			FileInfo fileInfo = null;
    			String fileName = fileEntries[i].getName();
    			int fileNumber = dict.getFileNbr(fileName);
                synchronized (files) {
                    if (!files.containsKey(fileName)) {
                        try {
                        	fileInfo = createFileInfo(dict, fileName, fileNumber);
                            files.put(fileName, fileInfo);
                        }
						catch (IOException io) {
							log.error ("Error loading dictionary data.  data area: " + dataArea + ", file number: " + fileNumber, io);
                        }
                    }
                    else {
                    	fileInfo = files.get(fileName);
                    }
                }
    			if(fileInfo!=null && fileInfo.getPrefix().equals(_filePrefix)) {
    				returnFileInfos.add(fileInfo);
    			}
    		}
    		// A single match is returned as is. Among several matches, the first with attachments
    		// wins, and if none has attachments the lookup fails as if nothing matched.
    		if (returnFileInfos.size() == 1) {
    			return returnFileInfos.get(0);
    		}
    		else if (returnFileInfos.size() > 1) {
    			for (FileInfo fileInfo : returnFileInfos) {
    				if (fileInfo.hasAttach()) return fileInfo;
    			}
    		}
        }
        catch (IOException io) {
			throw new FileInfoNotFoundException(productLineName, _filePrefix);
        }
		finally {
			if (dataArea != null) dbDataAreaFactory.checkIn(dataArea);
		}
        throw new FileInfoNotFoundException(productLineName, _filePrefix);
    }
	
	private List<String> m_fileNames = new ArrayList<String>();

	/**
	 * Returns a list of all file names for this product line.
	 * @return the file names.
	 * @throws IOException
	 */
	public List<String> getFileNames() throws IOException {

		DBDataArea dataArea = null;
		try {
		    dataArea = dbDataAreaFactory.checkOut(productLineName, PROGRAM_NAME, null);
			Dict dict = dataArea.getRawDict();
		    
			// Every call clears and refills the same list object and returns it, so a list
			// returned earlier changes with each call.
			m_fileNames.clear();
			for (DictFileEntry fileEntry : dict.getFileEntries()) {
				String fileName = fileEntry.getName();
				m_fileNames.add(fileName);
			}
		}
		catch (IOException io) {
			log.warn("Error loading dictionary data.  product line: " + productLineName + ": " + io.getMessage());
			throw io;
		}
		finally {
			if (dataArea != null) dbDataAreaFactory.checkIn(dataArea);
		}
		return m_fileNames;
	}

	/**
	 * Returns the system codes for this product line.
	 * 
	 * @return list of the SystemCode entries.
	 */
	public List<SystemCode> getSystemCodes() throws IOException {
	    DBDataArea dataArea = null;
	    
	    try {
	        dataArea = dbDataAreaFactory.checkOut(
	                productLineName, PROGRAM_NAME, null);
	        Dict dict = dataArea.getRawDict();

	        DictSystem[] systemCodes = dict.getSystems();
	        short[] files = dict.getFilesBySystems();
	        
	        List<SystemCode> systems = new ArrayList<SystemCode>();
	        
	        for (DictSystem systemCode : systemCodes) {
	            SystemCode system = new SystemCode(systemCode);
	            // A system's files are the slice of getFilesBySystems that starts at its file
	            // offset and has getNumberOfFiles entries.
	            for (int i = 0; i < system.getNumberOfFiles(); i++) {
	                short fileIndex = files[system.getSystemFileOffset() + i];
	                system.addFile(dict.getFile(fileIndex));
	            }
	            // Systems without a name or without files are left out.
	            if (system.getName() != null && !"".equals(system.getName())
	                    && system.getNumberOfFiles() > 0) {
	                systems.add(system);
	            }
	        }
	        return systems;
	    } catch (IOException io) {
	        log.warn("Error loading dictionary data.  product line: "
	                + productLineName + ": " + io.getMessage());
	        throw io;
	    } finally {
	        if (dataArea != null) {
	            dbDataAreaFactory.checkIn(dataArea);
	        }
	    }
	}
	

    private String productLineName;
    private long stamp;
    private Map<String, FileInfo> files;
    private Map fieldDisplayNames;
}
