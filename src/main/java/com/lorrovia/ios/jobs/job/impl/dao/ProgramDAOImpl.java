package com.lorrovia.ios.jobs.job.impl.dao;

import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.jobs.job.ProgramData;
import com.lorrovia.ios.jobs.job.ProgramDataImpl;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads single records from the "program" file and maps each one to a ProgramDataImpl. The file
 * handle is kept in a field that the field helpers read through. Each read therefore reopens the
 * file before mapping, and the mapping must happen in the same call.
 */
public class ProgramDAOImpl implements ProgramDAO
{
    /**
     * Version string containing source code control tags
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/dao/Attic/ProgramDAOImpl.java,v 1.1.4.1.2.3 2009/07/01 05:21:22 jdoe Exp $";

    /**
     * Logger
     */
    private static final Log log = LogFactory.getLog(ProgramDAOImpl.class);

    /** Constructor.
     */
    public ProgramDAOImpl()
    {
    }

    /** {@inheritDoc} */
    @Override
    public ProgramData readProgram(ProgramData _keyProgramData)
    {
        // Delegates to the private method, which returns the concrete ProgramDataImpl type.
        return getProgramImpl(_keyProgramData);
    }

    /** Getter for a single program.
     *
     * @param   keyProgramData The keys for the program to be retrieved.
     * @return  The program data itself.
     */
    private ProgramDataImpl getProgramImpl(ProgramData keyProgramData)
    {
        ProgramDataImpl resultProgramData = null;

        // Drop the old file reference and reopen the file
        m_programFile = null;
        // Lock type 0 is passed straight to TransactionController.getFile, which defines what the
        // value means.
        m_programFile = openProgramFile(0);

        // Set up retrieval criteria
        int indexNbr = m_programFile.getIndexNbr("pgmset2");
        // The pgmset2 index is keyed first by product line and then by program code. The key array
        // must follow that order.
        DBField[] pgmset2Fields = m_programFile.getIndexFields(indexNbr);
        DBKey[] programKeys = new DBKey[2];
        programKeys[0] = pgmset2Fields[0].makeKey(keyProgramData.getProductLine());
        programKeys[1] = pgmset2Fields[1].makeKey(keyProgramData.getProgramCode());

        // The key text is only built when debug output is on.
        if (log.isDebugEnabled())
        {
            StringBuffer logStr = new StringBuffer();
            logStr.append("getProgramImpl(): keys: ");
            logStr.append("[").append(StdParm.ProductLine.id).append("=").append(keyProgramData.getProductLine()).append(", ");
            logStr.append(StdParm.ProgramCode.id).append("=").append(keyProgramData.getProgramCode()).append("]");
            log.debug(logStr);
        }

        // Retrieve program
        DBRecord record = m_programFile.find(indexNbr, programKeys);
        // A null from find means no record matched both keys. This method never returns null; it
        // throws instead.
        if (record != null)
        {
            resultProgramData = createProgramFromDBRecord(record);
        }
        else
        {
            // The exception carries both key values so callers can report which program was
            // missing. The program code is filed under the Token parameter id.
            RecordNotFoundException rnfe =
                new RecordNotFoundException("program",
                    "ProgramDAOImpl:getProgram: find returned null"); 
            rnfe.addProperty(StdParm.ProductLine.id, keyProgramData.getProductLine());
            rnfe.addProperty(StdParm.Token.id, keyProgramData.getProgramCode());
            throw rnfe;
        }

        return resultProgramData;
    }

    /**
     * Every call fetches the handle again from TransactionController. Callers store the result in
     * m_programFile before using the field helpers.
     */
    private DBFile openProgramFile(int _lockType)
    {
        return TransactionController.getFile("program", _lockType);
    }

    // Field accessor helpers
    private String getStrField(int fldNumber, DBRecord record)
    {
        // Leading and trailing blanks are removed, so an all-blank field yields an empty string.
        return m_programFile.getField(fldNumber).getString(record, 0).trim();
    }

    private Integer getIntField(int fldNumber, DBRecord record)
    {
        // An empty or non-numeric field throws NumberFormatException, which aborts the mapping of
        // the whole record.
        return new Integer(getStrField(fldNumber, record));
    }

  
    /** Creates a new ProgramDataImpl from a DBRecord
     *
     * @param record The database record to be used.
     * @return the created program data object.
     */
    private ProgramDataImpl createProgramFromDBRecord(DBRecord record)
    {
        // Every field is read through the positional constants below, so those constants must
        // match the program file layout.
        ProgramDataImpl program = new ProgramDataImpl();
        
        program.setProductLine(getStrField(PRODUCTLINE, record));
        program.setSystemCode(getStrField(SYSTEMCODE, record));
        program.setProgramCode(getStrField(PROGRAMCODE, record));
        program.setProgramName(getStrField(PROGRAMNAME, record));
        program.setIsUpdate(getIntField(ISUPDATE, record));
        program.setDateStamp(getIntField(DATESTAMP, record));
        program.setVersion(getIntField(VERSION, record));
        // The Project field is stored as the data area.
        program.setDataArea(getStrField(PROJECT, record));
        program.setHasMenu(getIntField(HASMENU, record));
        program.setHasReport(getIntField(HASREPORT, record));
        program.setHasParam(getIntField(HASPARAM, record));
        program.setNScrs(getIntField(NSCRS, record));
        program.setNoGen(getIntField(NOGEN, record));
        program.setNoDeliv(getIntField(NODELIV, record));
        program.setIsProduction(getIntField(ISPRODUCTION, record));
        program.setRunSecLevel(getIntField(RUNSECLEVEL, record));
        program.setDefSecLevel(getIntField(DEFSECLEVEL, record));
        program.setAuthor(getStrField(AUTHOR, record));
        program.setInitPgmCode(getStrField(INITPGMCODE, record));
        program.setNoMultRuns(getIntField(NOMULTRUNS, record));
        // IsCalled and Revision sit at positions 27 and 28, and the constants skip 22 to 26. The
        // numbers must stay tied to the file layout, not to the order of these calls.
        program.setIsCalled(getIntField(ISCALLED, record));

        program.setRevision(getIntField(REVISION, record));

        return program;
    }

    /**
     * Constant representing the field location of the ProductLine field
     * in the Program file.
     */
    int PRODUCTLINE = 0;

    /**
     * Constant representing the field location of the SystemCode field
     * in the Program file.
     */
    int SYSTEMCODE = 1;

    /**
     * Constant representing the field location of the ProgramCode field
     * in the Program file.
     */
    int PROGRAMCODE = 2;

    /**
     * Constant representing the field location of the ProgramName field
     * in the Program file.
     */
    int PROGRAMNAME = 3;

    /**
     * Constant representing the field location of the Type field
     * in the Program file.
     */
    int TYPE = 4;

    /**
     * Constant representing the field location of the IsUpdate field
     * in the Program file.
     */
    int ISUPDATE = 5;

    /**
     * Constant representing the field location of the DateStamp field
     * in the Program file.
     */
    int DATESTAMP = 6;

    /**
     * Constant representing the field location of the Version field
     * in the Program file.
     */
    int VERSION = 7;

    /**
     * Constant representing the field location of the Project field
     * in the Program file.
     */
    int PROJECT = 8;

    /**
     * Constant representing the field location of the HasMenu field
     * in the Program file.
     */
    int HASMENU = 9;

    /**
     * Constant representing the field location of the HasReport field
     * in the Program file.
     */
    int HASREPORT = 10;

    /**
     * Constant representing the field location of the HasParam field
     * in the Program file.
     */
    int HASPARAM = 11;

    /**
     * Constant representing the field location of the NScrs field
     * in the Program file.
     */
    int NSCRS = 12;

    /**
     * Constant representing the field location of the NoGen field
     * in the Program file.
     */
    int NOGEN = 13;

    /**
     * Constant representing the field location of the NoDeliv field
     * in the Program file.
     */
    int NODELIV = 14;

    /**
     * Constant representing the field location of the IsProduction field
     * in the Program file.
     */
    int ISPRODUCTION = 15;

    /**
     * Constant representing the field location of the RunSecLevel field
     * in the Program file.
     */
    int RUNSECLEVEL = 16;

    /**
     * Constant representing the field location of the DefSecLevel field
     * in the Program file.
     */
    int DEFSECLEVEL = 17;

    /**
     * Constant representing the field location of the Author field
     * in the Program file.
     */
    int AUTHOR = 18;

    /**
     * Constant representing the field location of the InitPgmCode field
     * in the Program file.
     */
    int INITPGMCODE = 19;

    /**
     * Constant representing the field location of the NoMultRuns field
     * in the Program file.
     */
    int NOMULTRUNS = 20;

    /**
     * Constant representing the field location of the RootProc field
     * in the Program file.
     */
    int ROOTPROC = 21;

    /**
     * Constant representing the field location of the IsCalled field
     * in the Program file.
     */
    int ISCALLED = 27;

    /**
     * Constant representing the field location of the Revision field
     * in the Program file.
     */
    int REVISION = 28;

    private String m_rmid;

    /**
     * Reference to <code>DBFile</code> object
     */
    private DBFile m_programFile;

}
