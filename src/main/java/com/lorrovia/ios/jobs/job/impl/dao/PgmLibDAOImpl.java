/*
 * Looks up the pgmlib table for the library names recorded against a product line, system code and
 * program code. getPgmLibraryNames opens the table at lock type 0 into the m_pgmLibFile field and
 * fills the plbset1 index key from its three arguments. It then walks the matching range,
 * collecting the trimmed LIBNAME field of each record. getStrField reads through that same field,
 * so it depends on the lookup having opened the table first.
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

public class PgmLibDAOImpl implements PgmLibDAO
{
    /**
     * CVS version marker
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/dao/Attic/PgmLibDAOImpl.java,v 1.1.2.1 2007/04/03 18:23:12 devuser2 Exp $";

    /** Logger */
    private static final Log log = LogFactory.getLog(PgmLibDAOImpl.class);

    // Constants for file fields
    public static final int PRODUCTLINE = 0;

    /**
     * PRODUCTLINE, SYSTEMCODE and PROGRAMCODE also index the plbset1 index-field array, so their
     * values must line up with both the index and the table layout.
     */
    public static final int SYSTEMCODE = 1;

    public static final int PROGRAMCODE = 2;

    public static final int SCRNBR = 3;

    public static final int LIBNAME = 4;

    public static final int FILLER = 5;

    public List<String> getPgmLibraryNames(String productLine, String systemCode, String programCode)
    {
        List<String> libraryNames = new ArrayList<String>();
        m_pgmLibFile = null;
        m_pgmLibFile = openFile(0);

        int indexNbr = m_pgmLibFile.getIndexNbr("plbset1");
        DBField[] plbset1Fields = m_pgmLibFile.getIndexFields(indexNbr);
        // The key array has exactly three slots, one per argument, and all three are filled below.
        DBKey[] pgmLibKeys = new DBKey[3];

        pgmLibKeys[0] = plbset1Fields[PRODUCTLINE].makeKey(productLine);
        pgmLibKeys[1] = plbset1Fields[SYSTEMCODE].makeKey(systemCode);
        pgmLibKeys[2] = plbset1Fields[PROGRAMCODE].makeKey(programCode);


        if (log.isDebugEnabled()) {
            StringBuffer logStr = new StringBuffer();
            logStr.append("getPgmLibraryNames(): keys: [").append(StdParm.ProductLine.id).append("=").append(productLine)
                  .append(", ").append(StdParm.SystemCode.id).append("=").append(systemCode)
                  .append(", ").append(StdParm.ProgramCode.id).append("=").append(programCode)
                  .append("]");
            log.debug(logStr);
        }


        // The loop keeps reading with nextRange on the same index until it returns null. If
        // firstRange finds no match, the method returns an empty list, not null.
        for (DBRecord record = m_pgmLibFile.firstRange(indexNbr, pgmLibKeys); record != null;
                record = m_pgmLibFile.nextRange(indexNbr)) {
            libraryNames.add(getStrField(LIBNAME, record));
        }
        return libraryNames;
    }

    private DBFile openFile(int lockType)
    {
        return TransactionController.getFile("pgmlib", lockType);
    }

    private String getStrField(int fldNumber, DBRecord record)
    {
        // Must run only after getPgmLibraryNames has set m_pgmLibFile. The trim removes leading
        // and trailing whitespace from the stored value.
        return m_pgmLibFile.getField(fldNumber).getString(record, 0).trim();
    }

    // Program library data file
    private DBFile m_pgmLibFile;
}
