package com.lorrovia.ios.fileview.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeException;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.ios.dig.db.Record;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.dig.dict.FileInfo;
import com.lorrovia.ios.dig.dict.FileInfoNotFoundException;
import com.lorrovia.ios.dig.dict.Index;
import com.lorrovia.ios.dig.dict.Relation;
import com.lorrovia.ios.fileview.DisplayNamesDAO;
import com.lorrovia.ios.fileview.FileViewData;
import com.lorrovia.ios.fileview.FileViewDataImpl;
import com.lorrovia.ios.fileview.FileViewException;
import com.lorrovia.ios.fileview.FileViewIndexNode;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.repository.dictionary.DictFieldCondition;
import com.lorrovia.rdtech.repository.dictionary.DictFile;
import com.lorrovia.rdtech.repository.dictionary.DictFileField;
import com.lorrovia.rdtech.repository.dictionary.DictIndex;
import com.lorrovia.rdtech.repository.dictionary.DictIndexField;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The service that performs the fileView method on a defined file.
 * 
 * A valid combination of product line and file name are required for this
 * service. If a product line is not specified, the method will default to the
 * user's default product line. A file prefix can be specified instead of a file
 * name, however do not send them both. Additionally, there are 4 types of views
 * that can be requested (fields, relations, indexes and conditions). The logic
 * of this service is responsible for examining the request and building an
 * instance of FileViewData.
 * 
 */
public class FileViewGetter
{
    
    /**
     * Version identification.
     */
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/"
                + "fileview/impl/Attic/FileViewGetter.java,v 1.1.4.1.2.11 2007/10/22 16:20:51 jdoe Exp $";

    /**
     * Log for logging.
     */
    private static final Log log = LogFactory.getLog(FileViewGetter.class);

    /**
     * This is the fileViewData to be populated.
     */
    private FileViewDataImpl m_fileViewDataReturn;

    /**
     * This is the fileViewData from the request.
     */
    private FileViewData m_fileViewData;

    /**
     * User profile object of this user.
     */
    private UserProfile m_userProfile;

    /**
     * The dictionary found for the requested product line
     */
    private Dictionary m_dictionary;

    /**
     * Information about the file requested
     */
    private FileInfo m_fileInfo;

    /**
     * DbDict file info object that can get data only the database dictionary
     * has to offer.
     */
    private DictFile m_dictFile;

    /**
     * Flags if the database dict object has been loaded yet
     */
    private boolean m_dbDictLoaded;

    /**
     * Security implementation instance.
     */
    private IosSecurityRuntime m_iosSecRuntime;

    /**
     * The constructor
     * 
     * @param _fileData
     *            structure containing request data
     * @param _userProfile
     *            the userProfile for this request
     */
    public FileViewGetter(FileViewData _fileData, UserProfile _userProfile)
    {
        // Each getter keeps the request, profile, dictionary and result in fields, so one instance
        // serves exactly one request and one fileView call.
        m_fileViewData = _fileData;
        m_userProfile = _userProfile;
        m_fileViewDataReturn = new FileViewDataImpl();
        m_iosSecRuntime = IosSecurityFactory.getInstance();
    }

    /**
     * Perform the fileView method. Uses the data area, product line, file
     * name, file prefix and section of the request.
     * 
     * This method will run after instance variables have been set from a
     * constructor call.
     * 
     * @return a FileViewData object containing the data requested by the method.
     * @throws FileViewException
     *             when the request cannot be processed.
     */
    public FileViewData fileView() throws FileViewException
    {
        if (log.isDebugEnabled())
        {
            log.debug("fileView(): processing request");

            String logStr = LoggingHelper.formatHeader("FILE DATA")
                    + (m_fileViewData != null ? m_fileViewData.toString() : "null");
            log.debug("fileView(): " + logStr);
        }

        // extract parameters
        String dataArea = m_fileViewData.getDataArea();
        String prodLine = m_fileViewData.getProdLine();
        String fileName = m_fileViewData.getFileName();
        String filePrefix = m_fileViewData.getFilePrefix();
        String views = m_fileViewData.getSection();

        if (log.isDebugEnabled())
        {
            log.debug("fileView(): validating parameters");
        }

        // validate arguments
        if (fileName == null && filePrefix == null)
        {
            // Exactly one of file name and file prefix must be sent; only null counts as absent
            // here, so an empty name still passes. SECTION must also be non-empty.
            throw new RequiredParameterMissingException(StdParm.FileName.id,
                    "FileViewGetter:fileView():either file name or file prefix is required for this service.");
        }
        else if (fileName != null && filePrefix != null)
        {
            IllegalValueException ive = new IllegalValueException(StdParm.FileName.id, fileName,
                    "FileViewGetter:fileView():cannot process both file name and file prefix, send only one in the request.");
            ive.addProperty(StdParm.FilePrefix.id, filePrefix);
            throw ive;

        }
        else if (views == null || "".equals(views))
        {
            throw new RequiredParameterMissingException(StdParm.SECTION.id,
                    "FileViewGetter:fileView():SECTION is required "
                    + "with fields, relations, indexes, or conditions to display.");
        }

        // get product line
        if (prodLine == null || "".equals(prodLine))
        {
            // A blank product line falls back to the data area, or to the user's profile, and that
            // path also records the data area on the result.
            prodLine = getProdLineFromDataArea(dataArea);
        }
        else
        {
            // get the product line name from the product line id
            try
            {
                // The id is turned into a name, and that name is stored as the result's data area,
                // so the security check below tests the resolved name.
                prodLine = Dictionary.getProductLineName(prodLine);

                m_fileViewDataReturn.setDataArea(prodLine);
            }
            catch (DictionaryNotFoundException de)
            {
                throw new ComponentNotFoundException("Dictionary",
                        "FileViewGetter:fileView():could not find dictionary to retrieve product line.", de);
            }
        }

        if (log.isDebugEnabled())
        {
            log.debug("fileView():have data area and product line.");
        }

        //Security check. data area secured?
        try
        {
            // The data area must already be set on the result before this point. Only a no-access
            // answer is refused, and an error from the check below also ends the request.
            if (this.m_iosSecRuntime.isDataAreaSecured(m_fileViewDataReturn.getDataArea(), this.m_userProfile)
                    .isNoAccess())
            {

                SecurityViolationException sve = new SecurityViolationException(StdParm.DataArea.id,
                        "FileView:fileView():data area is secured");
                sve.addProperty(StdParm.DataArea.id, m_fileViewDataReturn.getDataArea());
                throw sve;
            }
        }
        catch (IosSecurityException se)
        {
            SecurityViolationException sve = new SecurityViolationException(StdParm.DataArea.id,
                    "FileView:fileView():error checking if data area is secured", se);
            sve.addProperty(StdParm.DataArea.id, m_fileViewDataReturn.getDataArea());
            throw sve;
        }

        // open dictionary
        getDictionary(prodLine);

        if (log.isDebugEnabled())
        {
            log.debug("fileView():have dictionary.");
        }

        // retrieve file info
        if (fileName != null)
        {
        	// The uppercased name is used for the dictionary lookup and later as the DOCFILE key.
        	// On the prefix path fileName stays null.
        	fileName = fileName.toUpperCase();
        	getFileInfo(fileName);
        }
        else
        {
        	filePrefix = filePrefix.toUpperCase();
            getFileInfoFromPrefix(filePrefix);
        }

        if (log.isDebugEnabled())
        {
            log.debug("fileView():have file.");
        }

        // start populating the file view object.
        m_fileViewDataReturn.setProdLine(prodLine);
        // Name and prefix come from the dictionary entry, so both are filled whichever one was
        // sent. The FIELDS view reads prod line and file name back from the result, so these
        // setters must run before the loop.
        m_fileViewDataReturn.setFileName(m_fileInfo.getName());
        m_fileViewDataReturn.setFilePrefix(m_fileInfo.getPrefix());
        m_fileViewDataReturn.setFileDescription(getFileDesc(prodLine, m_fileInfo.getName()));
        m_fileViewDataReturn.setFileInfo(m_fileInfo);

        // parse required views
        String[] fileViews = getFileViews(views);

        // process data views
        if (fileViews != null)
        {
            if (log.isDebugEnabled())
            {
                log.debug("fileView():entering view generating loop.");
            }

            // Views are matched case-insensitively but not trimmed, so " fields" matches nothing.
            // Unknown and empty entries are skipped, and a repeated name is built again.
            // "fields;;indexes" yields three entries, of which the middle one is ignored.
            for (int i = 0; i < fileViews.length; i++)
            {

                // check for fields
                if ("FIELDS".equals(fileViews[i].toUpperCase()))
                {

                    if (log.isDebugEnabled())
                    {
                        log.debug("fileView():generating field view data.");
                    }

                    // set flag indicating we'll be returning fields
                    m_fileViewDataReturn.setViewFields();

                    // get fields information
                    getFileFields();
                }

                // check for relations
                else if ("RELATIONS".equals(fileViews[i].toUpperCase()))
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug("fileView():generating relation view data.");
                    }

                    // set flag indicating we'll be returning relations
                    m_fileViewDataReturn.setViewRelations();

                    // get relations information
                    getFileRelations();
                }

                // check for indexes
                else if ("INDEXES".equals(fileViews[i].toUpperCase()))
                {
                    // Indexes and conditions are read from m_dictFile, which only loadDBDictFile
                    // sets, so it is loaded before either view is built.
                    if (log.isDebugEnabled())
                    {
                        log.debug("fileView():generating index view data.");
                    }

                    // make sure the db dict is loaded
                    if (!m_dbDictLoaded)
                        loadDBDictFile();

                    // set flag indicating we'll be returning indexes
                    m_fileViewDataReturn.setViewIndexes();

                    // get index information
                    getFileIndexes();
                }

                // check for conditions
                else if ("CONDITIONS".equals(fileViews[i].toUpperCase()))
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug("fileView():generating condition view data.");
                    }

                    // make sure the db dict is loaded
                    if (!m_dbDictLoaded)
                        loadDBDictFile();

                    // set flag indicating we'll be returning conditions
                    m_fileViewDataReturn.setViewConditions();

                    // get file conditions
                    getFileConditions();
                }
            }

            if (log.isDebugEnabled())
            {
                log.debug("fileView():after generating view data.");
            }
        }

        return m_fileViewDataReturn;
    }

    /**
     * Get the product line from the data area
     * 
     * @param dataArea
     * @return prodLine
     */
    private String getProdLineFromDataArea(String dataArea)
    {
        String prodLine = null;

        try
        {

            // With no data area, the first "productLine" attribute of the profile is used. If that
            // list is empty, dataArea keeps its blank value for the lookup.
            if (dataArea == null || "".equals(dataArea))
            {
                // get data area from userProfile
                if (m_userProfile == null)
                {
                    // This is thrown inside the try, so it is caught below and rewrapped as a
                    // ProductLine error with this one as its cause.
                    throw new ComponentNotFoundException("userProfile",
                            "FileViewGetter:getProdLineFromDataArea():User Profile not valid.");
                }

                List li = m_userProfile.getAttributes("productLine");
                if (li.size() > 0)
                {
                    dataArea = (String) li.get(0);
                }
            }
            prodLine = Dictionary.getProductLineName(dataArea);
        }
        catch (Exception e)
        {
            // pass the actual exception through and throw a new, more
            // expressive exception.
            throw new ComponentNotFoundException("ProductLine",
                    "FileViewGetter:getProdLineFromDataArea()" + ":Service could not retrieve a product line.", e);
        }
        // The data area is stored uppercased for the later security check, and only after the
        // product line lookup succeeded.
        m_fileViewDataReturn.setDataArea(dataArea.toUpperCase());

        return prodLine;
    }

    /**
     * Get the dictionary for the product line
     * 
     * @param prodLine
     */
    private void getDictionary(String prodLine)
    {
        try
        {
            m_dictionary = Dictionary.getDictionary(prodLine);
        }
        catch (DictionaryNotFoundException dnfe)
        {
            throw new ComponentNotFoundException("Dictionary",
                    "FileViewGetter:getDictionary():could not find dictionary for " + prodLine, dnfe);
        }
    }

    /**
     * Get the information for the file
     * 
     * @param fileName
     */
    private void getFileInfo(String fileName)
    {
        try
        {
            m_fileInfo = m_dictionary.getFileInfo(fileName);
        }
        catch (FileInfoNotFoundException finfe)
        {
            throw new ComponentNotFoundException("FileInfo",
                    "FileViewGetter:getFileInfo():could not find file " + fileName, finfe);
        }
    }

    /**
     * Get the information for the file with a given prefix
     * 
     * @param filePrefix
     */
    private void getFileInfoFromPrefix(String filePrefix)
    {
        try
        {
            m_fileInfo = m_dictionary.getFileInfoFromPrefix(filePrefix);
        }
        catch (FileInfoNotFoundException finfe)
        {
            throw new ComponentNotFoundException("FileInfo", "FileViewGetter:getFileInfo():could not find file for prefix "
                    + filePrefix, finfe);
        }
    }

    /**
     * Parse file views delimited by ;
     * 
     * @param views
     * @return Array of view names
     */
    private String[] getFileViews(String views)
    {
        // views cannot be null here because fileView rejects a null or empty SECTION first.
        if (views != null)
            return views.split(";");
        else
            return null;
    }

    /**
     * Load the fields of the file and their display names
     */
    private void getFileFields()
    {

        // we use a LinkedHashSet to keep the fields in the defined order
        Set<FieldInfo> fields = new LinkedHashSet<FieldInfo>();
        FieldInfo[] fieldInfos = m_fileInfo.getFieldInfos();
        Map<String, String>displayNamesMap;

        //get the display names from the database
        displayNamesMap = DisplayNamesDAO.getDisplayNames( m_fileViewDataReturn.getProdLine(),  m_fileViewDataReturn.getFileName());
        
        for (int i = 0; i < fieldInfos.length; i ++)
        {
            fields.add(fieldInfos[i]);
        }

        //set the display names into the file view data.
        m_fileViewDataReturn.setFieldDisplayNames( displayNamesMap );
        // add the fields
        m_fileViewDataReturn.setFields(fields);
    }

    /**
     * Load relations for file
     */
    private void getFileRelations()
    {
        // we use a LinkedHashSet to keep the relations in the defined order
        Set<Relation> relations = new LinkedHashSet<Relation>();
        Relation[] rels = m_fileInfo.getRelations();

        for (Relation rel : rels)
        {

            // load index name for relation
            String relFileName = rel.getFileName();
            FileInfo relFile = null;
            try
            {
                // A relation whose target file is not in the dictionary aborts the whole view with
                // ComponentNotFoundException.
                relFile = m_dictionary.getFileInfo(relFileName);
            }
            catch (FileInfoNotFoundException finfe)
            {
                throw new ComponentNotFoundException("FileInfo",
                        "FileViewGetter:getFileRelations():could not find file info for " + relFileName, finfe);
            }

            if (relFile != null)
            {
                // The index number is resolved against the target file's indexes, and the name is
                // written onto the Relation object returned by getRelations.
                Index relIndex = relFile.getIndex(rel.getIndexNumber());
                rel.setIndexName(relIndex.getName());
            }
            else
            {
                rel.setIndexName("");
            }

            relations.add(rel);
        }

        // add the relations
        m_fileViewDataReturn.setRelations(relations);
    }

    /**
     * Get indexes for the file
     */
    private void getFileIndexes()
    {
        // we use a LinkedHashSet to keep the indexes in the defined order
        Set<FileViewIndexNode> indexes = new LinkedHashSet<FileViewIndexNode>();
        DictIndex[] dictIndexes = m_dictFile.getIndexes();

        // process indexes
        for (int i = 0; i < dictIndexes.length; i ++ )
        {
            DictIndex dictIndex = dictIndexes[i];
            boolean isPrimary = false;
            // The primary flag is set by comparing index names with the file's primary index.
            if (m_fileInfo.getPrimaryIndex().getName().equals(dictIndex.getName()))
            {
                isPrimary = true;
            }
            FileViewIndexNode fileIndexNode = new FileViewIndexNode(dictIndex, isPrimary);

            // condition name
            int conditionNumber = dictIndex.getCndNbr();
            DictFieldCondition[] conditions = m_dictFile.getConditions();
            String conditionName = "";
            // A condition number outside 0..length-1, such as -1, leaves the condition name empty.
            if ((conditionNumber > -1) && (conditionNumber < conditions.length))
            {
                conditionName = conditions[conditionNumber].getName();
            }
            fileIndexNode.setConditionName(conditionName);

            // add index fields
            DictIndexField[] dictIndexFields = m_dictFile.getIndexFields();
            DictFileField[] dictFileFields = m_dictFile.getFields();

            // Index fields for all indexes sit in one flat array, and each index owns a slice of
            // it. With fldSub 4 and nFlds 3, entries 4, 5 and 6 are used. Each entry's field
            // number indexes getFields().
            int offset = dictIndex.getFldSub();
            // Only the length of this array drives the loop below.
            FieldInfo[] indexFieldInfos = new FieldInfo[dictIndex.getnFlds()];
            for (int j = 0; j < indexFieldInfos.length; j ++ )
            {
                String name = dictFileFields[dictIndexFields[j + offset].getFldNbr()].getName();

                boolean isDescending = dictIndexFields[j + offset].getIsDesc();
                fileIndexNode.addFileIndexField(name, isDescending);
            }

            // add the node to the list of indexes
            indexes.add(fileIndexNode);
        }

        // add the indexes
        m_fileViewDataReturn.setIndexes(indexes);
    }

    /**
     * Get all conditions for this file
     */
    private void getFileConditions()
    {
        // we use a LinkedHashSet to keep the conditions in the defined order
        Set<DictFieldCondition> dictFileConditions = new LinkedHashSet<DictFieldCondition>();
        DictFieldCondition[] conditions = m_dictFile.getConditions();
       
        for (int i = 0; i < conditions.length; i ++ )
        {
            dictFileConditions.add(conditions[i]);
        }

        // add the conditions
        m_fileViewDataReturn.setConditions(dictFileConditions);
    }

    /**
     * Some of the information that this class needs exists exclusively in the
     * database part of the dictionary. The method opens the database dictionary
     * file.
     */
    private void loadDBDictFile()
    {
        try
        {
            // The database dictionary file is looked up by the file number from the dictionary
            // entry, so m_fileInfo must be set first.
            m_dictFile = m_dictionary.getDictFile(m_fileInfo.getNumber());
        }
        catch (IOException io)
        {
            throw new ComponentNotFoundException("DictFile",
                    "FileViewGetter:loadDBDict():unable to load database dictionary file.", io);
        }
    }
    
    /**
     * Get the file description from the DOCFILE table using prodline
     * and filename as keys.
     * 
     * @param prodLine -
     *                productLine id
     * @param filename -
     *                Name of file to get details on
     * @return fileDescription - file description string
     */
    private String getFileDesc(String prodLine,
                               String filename)
    {

        String fileDescription = null;

        try
        {

            // DOCFILE is read through index DCFSET1. The key values must follow that index's
            // order: product line, then file name.
            DmeRequest request = new DmeRequest("FileDefGetter", "GEN", "DOCFILE");
            request.setIndexName("DCFSET1");

            String[] keys =
            { prodLine, filename };
            request.setKeyValues(keys);

            // Only Docfilename is requested, so it is field 0 of each record.
            String[] fieldNames =
            { "Docfilename" };
            request.setFieldNames(fieldNames);

            Dme dme = new Dme();
            RecordSet description = dme.executeRequest(request);

            // the last Docfilename value returned is kept
            Iterator<Record> it = description.iterator();
            // With several matching records the last description wins. With none, null is
            // returned.
            while (it.hasNext())
            {
                fileDescription = it.next().getFieldValue(0).trim();
            }

            return fileDescription;
        }
        catch (DmeException de)
        {

            // Request failures surface as DBAccessException, and agent errors are converted below.
            throw new DBAccessException("DOCFILE", "FileViewGetter:getFileDesc():Unable to create DmeRequest.", de);
        }
         catch (AgentException ae)
        {
            throw AgentExceptionConversionUtil.convertAgentException(ae, "FileViewGetter:getFileDesc():");
        }
    }
}
