/*
 * Reads the librarywf table to list the work file names recorded for one product line and library.
 * getWorkFileNames opens the table into the m_libraryWFFile field and builds a partial key on the
 * lwfset1 index from its two arguments. It then walks the matching range one record at a time,
 * collecting the trimmed FILENAME field of each. getStrField reads through that same field, so it
 * only works after the lookup has opened the table.
 */
package com.lorrovia.ios.jobs.job.impl.dao;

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

public class LibraryWFDAOImpl implements LibraryWFDAO
{
    /**
     * CVS version marker
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/dao/Attic/LibraryWFDAOImpl.java,v 1.1.2.1 2007/04/03 18:20:53 devuser2 Exp $";

    /** Logger */
    private static final Log log = LogFactory.getLog(LibraryWFDAOImpl.class);

    // Constants for file fields
    public static final int PRODUCTLINE = 0;

    /**
     * These numbers serve both as positions in the lwfset1 index-field array and as field numbers
     * in the table, so their values must match both layouts.
     */
    public static final int LIBNAME = 1;

    public static final int FILENAME = 2;

    public List<String> getWorkFileNames(String productLine, String libraryName)
    {
        List<String> workFileNames = new ArrayList<String>();
        m_libraryWFFile = null;
        m_libraryWFFile = openFile(0);

        int indexNbr = m_libraryWFFile.getIndexNbr("lwfset1");
        DBField[] lwfset1Fields = m_libraryWFFile.getIndexFields(indexNbr);
        // Three key slots are allocated, but only the first two are filled here; slot 2 stays
        // null.
        DBKey[] libraryWFKeys = new DBKey[3];

        libraryWFKeys[0] = lwfset1Fields[PRODUCTLINE].makeKey(productLine);
        libraryWFKeys[1] = lwfset1Fields[LIBNAME].makeKey(libraryName);


        if (log.isDebugEnabled()) {
            StringBuffer logStr = new StringBuffer();
            logStr.append("getWorkFileNames(): keys: [").append(StdParm.ProductLine.id).append("=").append(productLine)
                  .append(", ").append(StdParm.LibraryName.id).append("=").append(libraryName)
                  .append("]");
            log.debug(logStr);
        }


        // Each nextRange call continues from the position set by firstRange on the same index
        // number. The loop ends when a null record comes back, so a key with no matches yields an
        // empty list rather than null.
        for (DBRecord record = m_libraryWFFile.firstRange(indexNbr, libraryWFKeys); record != null;
                record = m_libraryWFFile.nextRange(indexNbr)) {
            workFileNames.add(getStrField(FILENAME, record));
        }
        return workFileNames;
    }

    private DBFile openFile(int lockType)
    {
        return TransactionController.getFile("librarywf", lockType);
    }

    private String getStrField(int fldNumber, DBRecord record)
    {
        // Uses the table opened by getWorkFileNames, so it must not run before that call. Leading
        // and trailing whitespace is removed from the stored value.
        return m_libraryWFFile.getField(fldNumber).getString(record, 0).trim();
    }

    // Library work file data file
    private DBFile m_libraryWFFile;
}
