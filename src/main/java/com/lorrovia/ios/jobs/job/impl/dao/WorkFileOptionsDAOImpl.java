package com.lorrovia.ios.jobs.job.impl.dao;

import com.lorrovia.ios.jobs.job.WorkFileOptionsData;
import com.lorrovia.ios.jobs.job.WorkFileOptionsDataImpl;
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
 * Reads the "wrkflopts" file through the wfoset1 index and maps each record to a
 * WorkFileOptionsDataImpl. The handle field is replaced on every read and used by the field
 * helpers, so opening must precede mapping.
 */
public class WorkFileOptionsDAOImpl implements WorkFileOptionsDAO
{

    /**
     * Version string containing source code control tags
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/dao/Attic/WorkFileOptionsDAOImpl.java,v 1.1.2.1 2007/04/03 18:25:31 mmoe Exp $";

    /**
     * Logger
     */
    private static final Log log = LogFactory.getLog(WorkFileOptionsDAOImpl.class);

    /**
     * Reference to <code>DBFile</code> object
     */
    private DBFile m_wrkFlOptsFile;


    /**
     * Reads the work file options list for a given program.
     */
    @Override
    public List<WorkFileOptionsData> readWorkFileOptions(String _productLine,
                                             String _systemCode,
                                             String _programCode)
    {
        // When no record matches, the caller gets this empty list, never null.
        List<WorkFileOptionsData> resultList = new ArrayList<WorkFileOptionsData>();

        // Drop the old file reference and reopen the file
        m_wrkFlOptsFile = null;
        // Lock type 0 is passed straight to TransactionController.getFile, which defines what the
        // value means.
        m_wrkFlOptsFile = openFile(0);

        // Set up the retrieval criteria
        int indexNbr = m_wrkFlOptsFile.getIndexNbr("wfoset1");
        DBField[] wfoset1Fields = m_wrkFlOptsFile.getIndexFields(indexNbr);
        // The record field constants are used as key positions. Product line, system code and
        // program code must therefore hold the same places in wfoset1 as in the record.
        DBKey[] wrkFlOptsKeys = new DBKey[3];
        wrkFlOptsKeys[0] = wfoset1Fields[PRODUCTLINE].makeKey(_productLine);
        wrkFlOptsKeys[1] = wfoset1Fields[SYSTEMCODE].makeKey(_systemCode);
        wrkFlOptsKeys[2] = wfoset1Fields[PROGRAMCODE].makeKey(_programCode);

        if (log.isDebugEnabled())
        {
            StringBuffer logStr = new StringBuffer();
            logStr.append("readWorkFileOptions(): keys: ");
            logStr.append("[").append(StdParm.ProductLine.id).append("=").append(_productLine).append(", ");
            logStr.append(StdParm.SystemCode.id).append("=").append(_systemCode).append(", ");
            logStr.append(StdParm.ProgramCode.id).append("=").append(_programCode).append("]");
            log.debug(logStr);
        }

        // Retrieve matching work file options records
        DBRecord record = m_wrkFlOptsFile.firstRange(indexNbr, wrkFlOptsKeys);
        // nextRange continues the walk started by firstRange; a null ends it.
        while (record != null)
        {
            WorkFileOptionsData wrkFlOpts = getWorkFileOptionsFromRecord(record);
            resultList.add(wrkFlOpts);

            record = m_wrkFlOptsFile.nextRange(indexNbr);
        }

        return resultList;
    }


    private DBFile openFile(int _lockType)
    {
        return TransactionController.getFile("wrkflopts", _lockType);
    }

    private String getStrField(int fldNumber, DBRecord record)
    {
        // Leading and trailing blanks are removed, so an all-blank field yields an empty string.
        return m_wrkFlOptsFile.getField(fldNumber).getString(record, 0).trim();
    }

    private Integer getIntField(int fldNumber, DBRecord record)
    {
        // An empty or non-numeric field throws NumberFormatException, which aborts the whole list
        // read.
        return new Integer(m_wrkFlOptsFile.getField(fldNumber).getString(record, 0).trim());
    }


    /**
     * Field positions come from the constants below and must match the file layout. Type maps to
     * the work file type and Usage to the file usage. Separators, quote and terminators stay as
     * integer codes.
     */
    private WorkFileOptionsData getWorkFileOptionsFromRecord(DBRecord record) {
        WorkFileOptionsDataImpl workFileOptions = new WorkFileOptionsDataImpl();
        workFileOptions.setProductLine(getStrField(PRODUCTLINE, record));
        workFileOptions.setSystemCode(getStrField(SYSTEMCODE, record));
        workFileOptions.setProgramCode(getStrField(PROGRAMCODE, record));
        workFileOptions.setFileName(getStrField(FILENAME, record));
        workFileOptions.setFilePathName(getStrField(FILEPATHNAME, record));
        workFileOptions.setWorkFileType(getIntField(TYPE, record));
        workFileOptions.setFileUsage(getIntField(USAGE, record));
        // Any non-zero value counts as true: 1 or 2 give TRUE, and only 0 gives FALSE. A blank
        // field throws before the test is reached.
        workFileOptions.setHasHeader(getIntField(HASHEADER, record) == 0 ? Boolean.FALSE : Boolean.TRUE);
        workFileOptions.setHasXltHeader(getIntField(XLTHEADER, record) == 0 ? Boolean.FALSE : Boolean.TRUE);
        workFileOptions.setFieldSeparator(getIntField(FLDSEP, record));
        workFileOptions.setDateFormat(getIntField(DATEFMT, record));
        workFileOptions.setDateSeparator(getIntField(DATESEP, record));
        workFileOptions.setTimeSeparator(getIntField(TIMESEP, record));
        workFileOptions.setDecimalSeparator(getIntField(DECIMALSEP, record));
        workFileOptions.setThousandSeparator(getIntField(THOUSEP, record));
        workFileOptions.setQuote(getIntField(QUOTE, record));
        // Uses the same non-zero rule as the header flags.
        workFileOptions.setHasFileTerminator(getIntField(FILETERM, record) == 0 ? Boolean.FALSE : Boolean.TRUE);
        workFileOptions.setLineTerminator(getIntField(LINETERM, record));
        workFileOptions.setMiscOpts(getStrField(MISCOPTS, record));
        workFileOptions.setAutoDownload(getIntField(AUTODOWNLD, record));
        workFileOptions.setPCFileName(getStrField(PCFILENAME, record));
        workFileOptions.setTimeFormat(getIntField(TIMEFMT, record));
        return workFileOptions;
    }

    /**
     * Constant representing the field location of the ProductLine field
     * in the WorkFileOptions file.
     */
    private static final int PRODUCTLINE = 0;

    /**
     * Constant representing the field location of the SystemCode field
     * in the WorkFileOptions file.
     */
    private static final int SYSTEMCODE = 1;

    /**
     * Constant representing the field location of the ProgramCode field
     * in the WorkFileOptions file.
     */
    private static final int PROGRAMCODE = 2;

    /**
     * Constant representing the field location of the FileName field
     * in the WorkFileOptions file.
     */
    private static final int FILENAME = 3;

    /**
     * Constant representing the field location of the FilePathName field
     * in the WorkFileOptions file.
     */
    private static final int FILEPATHNAME = 4;

    /**
     * Constant representing the field location of the Type field
     * in the WorkFileOptions file.
     */
    private static final int TYPE = 5;

    /**
     * Constant representing the field location of the Usage field
     * in the WorkFileOptions file.
     */
    private static final int USAGE = 6;

    /**
     * Constant representing the field location of the HasHeader field
     * in the WorkFileOptions file.
     */
    private static final int HASHEADER = 7;

    /**
     * Constant representing the field location of the XltHeader field
     * in the WorkFileOptions file.
     */
    private static final int XLTHEADER = 8;

    /**
     * Constant representing the field location of the FldSep field
     * in the WorkFileOptions file.
     */
    private static final int FLDSEP = 9;

    /**
     * Constant representing the field location of the DateFmt field
     * in the WorkFileOptions file.
     */
    private static final int DATEFMT = 10;

    /**
     * Constant representing the field location of the DateSep field
     * in the WorkFileOptions file.
     */
    private static final int DATESEP = 11;

    /**
     * Constant representing the field location of the TimeSep field
     * in the WorkFileOptions file.
     */
    private static final int TIMESEP = 12;

    /**
     * Constant representing the field location of the DecimalSep field
     * in the WorkFileOptions file.
     */
    private static final int DECIMALSEP = 13;

    /**
     * Constant representing the field location of the ThousSep field
     * in the WorkFileOptions file.
     */
    private static final int THOUSEP = 14;

    /**
     * Constant representing the field location of the Quote field
     * in the WorkFileOptions file.
     */
    private static final int QUOTE = 15;

    /**
     * Constant representing the field location of the FileTerm field
     * in the WorkFileOptions file.
     */
    private static final int FILETERM = 16;

    /**
     * Constant representing the field location of the LineTerm field
     * in the WorkFileOptions file.
     */
    private static final int LINETERM = 17;

    /**
     * Constant representing the field location of the MiscOpts field
     * in the WorkFileOptions file.
     */
    private static final int MISCOPTS = 18;

    /**
     * Constant representing the field location of the AutoDownld field
     * in the WorkFileOptions file.
     */
    private static final int AUTODOWNLD = 19;

    /**
     * Constant representing the field location of the PCFileName field
     * in the WorkFileOptions file.
     */
    private static final int PCFILENAME = 20;

    /**
     * Constant representing the field location of the TimeFmt field
     * in the WorkFileOptions file.
     */
    private static final int TIMEFMT = 21;


}
