/*
 * Reads exerpt records matching a product line, token and print file name, and returns them as
 * ExeRptDataImpl objects. readExeRpts opens the exerpt file with lock type 0 into m_exeRptFile and
 * builds a partial erpset1 key from whichever request fields are non-null. It walks that range
 * with firstRange and nextRange and keeps only records whose token equals the requested one.
 * createExeRptFromDBRecord and getStrField read the same handle, so they run only after
 * readExeRpts has set it.
 */
package com.lorrovia.ios.jobs.job.impl.dao;

import com.lorrovia.ios.jobs.job.ExeRptData;
import com.lorrovia.ios.jobs.job.ExeRptDataImpl;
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

public class ExeRptDAOImpl implements ExeRptDAO {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/dao/Attic/ExeRptDAOImpl.java,v 1.1.2.1 2007/04/06 04:07:51 dev2 Exp $";

    private static final Log log = LogFactory.getLog(ExeRptDAOImpl.class);
    private DBFile m_exeRptFile;

    /**
     * _exeRpt must be non-null, since its getters are called for the debug log and the key. A null
     * requested token leaves key slot 1 empty and then matches no record, because equals(null) on
     * the trimmed field string is false, so the list comes back empty.
     */
    public List<ExeRptData> readExeRpts(final ExeRptData _exeRpt) {
        final List<ExeRptData> exeRpts = new ArrayList<ExeRptData>();

        if (log.isDebugEnabled()) {
            final StringBuffer logStr = new StringBuffer();
            logStr.append("readExeRpts(): keys: ["
                          + StdParm.Token.id
                          + "="
                          + _exeRpt.getToken()
                          + ", ")
                          .append("\n\t" + StdParm.ProductLine.id
                                  + "="
                                  + _exeRpt.getProductLine()
                                  + ", ")
                                  .append("\n\t" + StdParm.PrintFileName.id
                                          + "="
                                          + _exeRpt.getPrintFileName()
                                          + ", ")
                                          .append("\n\t" + StdParm.PrintFilePath.id
                                                  + "="
                                                  + _exeRpt.getPrintFilePath()
                                                  + "]");
            log.debug(logStr.toString());
        }

        m_exeRptFile = TransactionController.getFile("exerpt", 0);
        final int indexNbr = m_exeRptFile.getIndexNbr("erpset1");
        final DBField erpset1Fields[] = m_exeRptFile.getIndexFields(indexNbr);
        final DBKey exeRptKeys[] = new DBKey[3];

        // erpset1 takes product line in slot 0, token in slot 1 and print file name in slot 2, an
        // order that differs from the record's field numbers.
        if (_exeRpt.getProductLine() != null) {
            exeRptKeys[0] = erpset1Fields[0].makeKey(_exeRpt.getProductLine());
        }

        if (_exeRpt.getToken() != null) {
            exeRptKeys[1] = erpset1Fields[1].makeKey(_exeRpt.getToken());
        }

        if (_exeRpt.getPrintFileName() != null) {
            exeRptKeys[2] = erpset1Fields[2].makeKey(_exeRpt.getPrintFileName());
        }

        for (DBRecord record = m_exeRptFile.firstRange(indexNbr, exeRptKeys); record != null; record = m_exeRptFile
        .nextRange(indexNbr)) {
            final ExeRptDataImpl exeRpt = createExeRptFromDBRecord(record);

            // The range may hold records of other tokens, so keep only those matching the requested token
            if (exeRpt.getToken().equals(_exeRpt.getToken())) {
                exeRpts.add(exeRpt);
            }

        }

        return exeRpts;
    }

    /**
     * Copies the four text fields, each trimmed by getStrField, into a new ExeRptDataImpl.
     */
    private ExeRptDataImpl createExeRptFromDBRecord(final DBRecord record) {
        final ExeRptDataImpl exeRpt = new ExeRptDataImpl();

        exeRpt.setProductLine(getStrField(PRODUCTLINE, record));
        exeRpt.setToken(getStrField(TOKEN, record));
        exeRpt.setPrintFileName(getStrField(PRINTFILENAME, record));
        exeRpt.setPrintFilePath(getStrField(PRINTFILEPATH, record));

        return exeRpt;
    }

    private String getStrField(final int fldNumber, final DBRecord record) {
        return m_exeRptFile.getField(fldNumber).getString(record, 0).trim();
    }

    /**
     * Record field positions: token is field 0 and product line field 1, the reverse of their key
     * slots in erpset1.
     */
    private int TOKEN = 0;
    private int PRODUCTLINE = 1;
    private int PRINTFILENAME = 2;
    private int PRINTFILEPATH = 3;

}
