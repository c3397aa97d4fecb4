package com.lorrovia.ios.jobs.job.impl.dao;

import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.jobs.job.WorkFile1Data;
import com.lorrovia.ios.jobs.job.WorkFile1DataImpl;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the "workfile1" file through the wf1set1 index. Its keys are product line, system code,
 * program code and file name, in that order. Global work files are stored with blank system and
 * program codes. The token checks combine this file with the library work file lists from
 * LibraryWFDAO.
 */
public class WorkFile1DAOImpl implements WorkFile1DAO
{

    /**
     * Version string containing source code control tags
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/dao/Attic/WorkFile1DAOImpl.java,v 1.1.4.1.2.6 2007/05/16 14:36:28 rroe Exp $";

    /**
     * Logger
     */
    private static final Log log = LogFactory.getLog(WorkFile1DAOImpl.class);

    /**
     * Gets a complete WorkFile1Data record.  If a match is not found, the
     * RecordNotFoundException is thrown.
     *
     * @param _keyData
     * @return The WorkFile1Data record found.
     */
    public WorkFile1Data getWorkFile1(WorkFile1Data _keyData)
    {

        // Only the four key values are taken from the key object; any other fields set on it are
        // ignored.
        return getWorkFile1(_keyData.getProductLine(),
                        _keyData.getSystemCode(),
                        _keyData.getProgramCode(),
                        _keyData.getFileName());

    }

    /**
     * Gets a complete WorkFile1Data record by its key values.  If a match
     * is not found, the RecordNotFoundException is thrown.
     */
    public WorkFile1Data getWorkFile1(String prodLine, String sysCode, String progCode, String fileName) {
        
        // The handle is reopened for each lookup so that the field helpers read from the same file
        // this call searches.
        m_workFile1File = openFile(0);
        
        int indexNbr = m_workFile1File.getIndexNbr("wf1set1");
        DBField[] wf1set1Fields = m_workFile1File.getIndexFields(indexNbr);

        // All four key parts are set, in wf1set1 index order.
        DBKey[] workFile1Keys = new DBKey[4];
        workFile1Keys[0] = wf1set1Fields[0].makeKey(prodLine);
        workFile1Keys[1] = wf1set1Fields[1].makeKey(sysCode);
        workFile1Keys[2] = wf1set1Fields[2].makeKey(progCode);
        workFile1Keys[3] = wf1set1Fields[3].makeKey(fileName);

        if (log.isDebugEnabled())
        {
            StringBuffer logStr = new StringBuffer();
            logStr.append("getWorkFile1(): keys: ");
            logStr.append("[").append(StdParm.ProductLine.id).append("=").append(prodLine).append(", ");
            logStr.append(StdParm.SystemCode.id).append("=").append(sysCode).append(", ");
            logStr.append(StdParm.ProgramCode.id).append("=").append(progCode).append(", ");
            logStr.append(StdParm.WorkFileName.id).append("=").append(fileName).append("]");
            log.debug(logStr);
        }
        
        DBRecord d_record = m_workFile1File.find(indexNbr, workFile1Keys);
        // A null from find means no record matched. This method never returns null and throws
        // instead. The token checks below rely on that exception to mean "absent".
        if (d_record == null)
        {
            RecordNotFoundException rnfe = new RecordNotFoundException("workFile1", "WorkFile1DAOImpl:getWorkFile1(): WorkFile1 record not found: find returned null."); 
            rnfe.addProperty(StdParm.ProductLine.id, prodLine);
            rnfe.addProperty(StdParm.SystemCode.id, sysCode);
            rnfe.addProperty(StdParm.ProgramCode.id, progCode);
            rnfe.addProperty(StdParm.WorkFileName.id, fileName);
            throw rnfe;
        }
        
        return getWorkFile1FromRecord(d_record);
    }

    /**
     * @see com.lorrovia.ios.jobs.job.impl.dao.WorkFile1DAO#readWorkFile1Record(com.lorrovia.ios.jobs.job.WorkFile1Data)
     */
    @Override
    public WorkFile1Data readWorkFile1Record(WorkFile1Data _keyData) {
        return getWorkFile1(_keyData);
    } 
    
    /**
     * Reads the work file list for a given program.
     */
    @Override
    public List<WorkFile1Data> readWorkFile1(WorkFile1Data _workfile1)
    {
        // When nothing matches, the caller gets this empty list, never null.
        List<WorkFile1Data> workfile1Results = new ArrayList<WorkFile1Data>();

        // Drop the old file reference and reopen the file
        m_workFile1File = null;
        m_workFile1File = openFile(0);

        // Set up the retrieval criteria
        int indexNbr = m_workFile1File.getIndexNbr("wf1set1");
        DBField[] wf1set1Fields = m_workFile1File.getIndexFields(indexNbr);
        DBKey[] workFile1Keys = new DBKey[4];
        // Only non-null values become keys, and the file name slot is never set. The record field
        // constants double as key positions here. That holds because product line, system code and
        // program code sit at 0 to 2 in both the record and wf1set1.
        if (_workfile1.getProductLine() != null)
            workFile1Keys[0] = wf1set1Fields[PRODUCTLINE].makeKey(_workfile1.getProductLine());
        if (_workfile1.getSystemCode() != null)
            workFile1Keys[1] = wf1set1Fields[SYSTEMCODE].makeKey(_workfile1.getSystemCode());
        if (_workfile1.getProgramCode() != null)
            workFile1Keys[2] = wf1set1Fields[PROGRAMCODE].makeKey(_workfile1.getProgramCode());

        if (log.isDebugEnabled())
        {
            StringBuffer logStr = new StringBuffer();
            logStr.append("readWorkFile1(): keys: ");
            logStr.append("[").append(StdParm.ProductLine.id).append("=").append(_workfile1.getProductLine()).append(", ");
            logStr.append(StdParm.SystemCode.id).append("=").append(_workfile1.getSystemCode()).append(", ");
            logStr.append(StdParm.ProgramCode.id).append("=").append(_workfile1.getProgramCode()).append("]");
            log.debug(logStr);
        }

        // Retrieve matching workfile1 records
        DBRecord record = m_workFile1File.firstRange(indexNbr, workFile1Keys);
        // firstRange starts the walk and nextRange continues it; a null marks the end of the
        // range.
        while (record != null)
        {
            WorkFile1Data workfile1Result = getWorkFile1FromRecord(record);
            workfile1Results.add(workfile1Result);

            record = m_workFile1File.nextRange(indexNbr);
        }

        return workfile1Results;
    }


    /**
     * Searches for a matching work file in the given product line, system
     * code, token library.  If the file name is one of the global work files
     * of the token's libraries, the global entry (blank system code and
     * program code) is looked up, otherwise the token's own entry.
     * If a match is found, true is returned, otherwise false.
     */
    @Override
    @SuppressWarnings("boxing") 
    public boolean workFileExistsForToken(String _prodLine, String _sysCode, String _token, String _workFileName)
    {
        boolean result = false;
        PgmLibDAO pgmLibDAO = DAOFactory.getPgmLibDAO();
        LibraryWFDAO libraryWFDAO = DAOFactory.getLibraryWFDAO();
        WorkFile1DataImpl workFile1Data = new WorkFile1DataImpl();
        workFile1Data.setProductLine(_prodLine);
        workFile1Data.setFileName(_workFileName);

        // Collects the global work file names of every library the token belongs to. Duplicates
        // are harmless because only membership is tested.
        List<String> libraries = pgmLibDAO.getPgmLibraryNames(_prodLine, _sysCode, _token);
        List<String> globalWorkFileNames = new ArrayList<String>();
        for (String library : libraries)
        {
            globalWorkFileNames.addAll(libraryWFDAO.getWorkFileNames(_prodLine, library));
        }

        // A name that is global in any of the libraries is looked up only under blank system and
        // program codes. A local entry with the same name is then not consulted.
        if (globalWorkFileNames.contains(_workFileName)) {
            workFile1Data.setSystemCode("");
            workFile1Data.setProgramCode("");
        } else {
            workFile1Data.setSystemCode(_sysCode);
            workFile1Data.setProgramCode(_token);
        }

        // Only RecordNotFoundException maps to false; any other exception from the lookup
        // propagates.
        try {
            getWorkFile1(workFile1Data);
            result = true;
        } catch (RecordNotFoundException rnfe) {
            result = false;
        }

        return result;
    }

    /**
     * Determines whether any global work file of the token's libraries
     * has a workfile1 record.
     *
     * @return boolean true/false
     */
    public boolean tokenHasGlobalWorkFile(String _prodLine, String _sysCode, String _token)
    {
        boolean result = false;
        PgmLibDAO pgmLibDAO = DAOFactory.getPgmLibDAO();
        LibraryWFDAO libraryWFDAO = DAOFactory.getLibraryWFDAO();

        // An empty library list, or libraries with no work files, makes the loop below do nothing,
        // so the result is false.
        List<String> libraries = pgmLibDAO.getPgmLibraryNames(_prodLine, _sysCode, _token);
        List<String> globalWorkFileNames = new ArrayList<String>();
        for (String library : libraries)
        {
            globalWorkFileNames.addAll(libraryWFDAO.getWorkFileNames(_prodLine, library));
        }

        // One key object is reused, and only the file name changes for each lookup.
        WorkFile1DataImpl workFile1Data = new WorkFile1DataImpl();
        workFile1Data.setProductLine(_prodLine);
        workFile1Data.setSystemCode("");
        workFile1Data.setProgramCode("");

        // Stops at the first global name that has a workfile1 record.
        for (String gWorkFile : globalWorkFileNames)
        {
            workFile1Data.setFileName(gWorkFile);
            try {
                getWorkFile1(workFile1Data);
                result = true;
                break;
            } catch (RecordNotFoundException rnfe) {
                //Do nothing
            }
        }


        return result;
    }

    /**
     * Determines whether any global work file of the token's libraries
     * has a workfile1 record of CSV media.
     *
     * @return boolean true/false
     */
    public boolean tokenHasGlobalCSV(String _prodLine, String _sysCode, String _token)
    {
        boolean result = false;
        PgmLibDAO pgmLibDAO = DAOFactory.getPgmLibDAO();
        LibraryWFDAO libraryWFDAO = DAOFactory.getLibraryWFDAO();

        List<String> libraries = pgmLibDAO.getPgmLibraryNames(_prodLine, _sysCode, _token);
        List<String> globalWorkFileNames = new ArrayList<String>();
        for (String library : libraries)
        {
            globalWorkFileNames.addAll(libraryWFDAO.getWorkFileNames(_prodLine, library));
        }

        WorkFile1DataImpl workFile1Data = new WorkFile1DataImpl();
        workFile1Data.setProductLine(_prodLine);
        workFile1Data.setSystemCode("");
        workFile1Data.setProgramCode("");

        for (String gWorkFile : globalWorkFileNames)
        {
            workFile1Data.setFileName(gWorkFile);

            try {
                // The looked-up record replaces the key object. The next iteration sets a new file
                // name on it and keeps the product line and blank codes read from the record.
                workFile1Data = (WorkFile1DataImpl) getWorkFile1(workFile1Data);
                // Media holds the ordinal of a JobStepWrkType value, so reordering that enum
                // changes which records count as CSV.
                if (workFile1Data.getMedia() == StdConst.JobStepWrkType.csv.ordinal())
                {
                    result = true;
                    break;
                }
            } catch (RecordNotFoundException rnfe) {
                //Do nothing
            }
        }

        return result;
    }


    // Helper methods
    private DBFile openFile(int _lockType)
    {
        return TransactionController.getFile("workfile1", _lockType);
    }

    private String getStrField(int fldNumber, DBRecord record)
    {
        // Leading and trailing blanks are removed, so an all-blank field yields an empty string.
        return m_workFile1File.getField(fldNumber).getString(record, 0).trim();
    }

    private Integer getIntField(int fldNumber, DBRecord record)
    {
        // An empty or non-numeric field throws NumberFormatException, which aborts the read or
        // range walk in progress.
        return new Integer(m_workFile1File.getField(fldNumber).getString(record, 0).trim());
    }

    /**
     * Field positions come from the constants below and must match the workfile1 file layout.
     */
    private WorkFile1Data getWorkFile1FromRecord(DBRecord record) {
        WorkFile1DataImpl resultWorkFile1Data = new WorkFile1DataImpl();
        resultWorkFile1Data.setProductLine(getStrField(PRODUCTLINE, record));
        resultWorkFile1Data.setSystemCode(getStrField(SYSTEMCODE, record));
        resultWorkFile1Data.setProgramCode(getStrField(PROGRAMCODE, record));
        resultWorkFile1Data.setFileName(getStrField(FILENAME, record));
        resultWorkFile1Data.setPrefix(getStrField(PREFIX, record));
        resultWorkFile1Data.setIsSort(getIntField(ISSORT, record));
        resultWorkFile1Data.setMedia(getIntField(MEDIA, record));
        resultWorkFile1Data.setIdIsFld(getIntField(IDISFLD, record));
        resultWorkFile1Data.setValueId(getStrField(VALUEID, record));
        resultWorkFile1Data.setStatIsRec(getIntField(STATISREC, record));
        resultWorkFile1Data.setFileStatus(getStrField(FILESTATUS, record));
        resultWorkFile1Data.setBlockFactor(getIntField(BLOCKFACTOR, record));
        return resultWorkFile1Data;
    }

    /**
     * Constant representing the field location of the ProductLine field
     * in the WorkFile1 file.
     */
    final int PRODUCTLINE = 0;

    /**
     * Constant representing the field location of the SystemCode field
     * in the WorkFile1 file.
     */
    final int SYSTEMCODE = 1;

    /**
     * Constant representing the field location of the ProgramCode field
     * in the WorkFile1 file.
     */
    final int PROGRAMCODE = 2;

    /**
     * Constant representing the field location of the FileName field
     * in the WorkFile1 file.
     */
    final int FILENAME = 3;

    /**
     * Constant representing the field location of the Prefix field
     * in the WorkFile1 file.
     */
    final int PREFIX = 4;

    /**
     * Constant representing the field location of the IsSort field
     * in the WorkFile1 file.
     */
    final int ISSORT = 5;

    /**
     * Constant representing the field location of the Media field
     * in the WorkFile1 file.
     */
    final int MEDIA = 6;

    /**
     * Constant representing the field location of the IdIsFld field
     * in the WorkFile1 file.
     */
    final int IDISFLD = 7;

    /**
     * Constant representing the field location of the ValueId field
     * in the WorkFile1 file.
     */
    final int VALUEID = 8;

    /**
     * Constant representing the field location of the StatIsRec field
     * in the WorkFile1 file.
     */
    final int STATISREC = 9;

    /**
     * Constant representing the field location of the FileStatus field
     * in the WorkFile1 file.
     */
    final int FILESTATUS = 10;

    /**
     * Constant representing the field location of the BlockFactor field
     * in the WorkFile1 file.
     */
    final int BLOCKFACTOR = 11;

    /**
     * Reference to <code>DBFile</code> object
     */
    private DBFile m_workFile1File;



}
