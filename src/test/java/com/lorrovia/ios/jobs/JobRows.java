package com.lorrovia.ios.jobs;

import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.db.api.DBUser;
import com.lorrovia.rdtech.opf.OPFDuplicateElementException;

/**
 * Reference rows the job actions read but no action writes (executables, programs, work files,
 * default queues), put into the GEN data area through the record API.
 */
final class JobRows {

    private JobRows() {
    }

    /** Inserts one row of the GEN file, values in field order; an existing row is kept. */
    static void put(String file, String... values) throws Exception {
        DBDataArea gen = DBDataArea.open("GEN", "jobstest", DBUser.makeUser("admin"));
        try {
            DBFile dbFile = gen.openFile(file, 0, 4);
            DBRecord record = dbFile.newRecord();
            DBField[] fields = dbFile.getFields();
            for (int i = 0; i < values.length; i++) {
                fields[i].putString(record, 0, values[i]);
            }
            gen.beginTransaction();
            try {
                dbFile.insert(record);
            } catch (OPFDuplicateElementException e) {
                // already there from an earlier test class
            }
            gen.endTransaction();
        } finally {
            gen.close();
        }
    }

    /** The executables, program and work files of the job tests (PROD application EM20, universe token rptcopy). */
    static void putJobReferences() throws Exception {
        // executable: TOKEN PRODLINE TYPE MACHINENAME PROGRAMCODE SCRNBR RUNTYPE CATEGORY COMMAND
        //             PAUSEONEXIT ISBATCH HASPRMSCR PRTSTDOUT MENUTYPE INTRPTSERVER NUSERS NOTOKENXFER
        put("EXECUTABLE", "EM20", "PROD", "0", "", "EM20", "1", "0", "EM", "", "0", "1", "0", "0", "0", "0", "0", "0");
        put("EXECUTABLE", "rptcopy", "", "1", "", "", "0", "0", "util", "rptcopy", "0", "1", "1", "1", "0", "0", "0", "0");
        put("EXECUTABLE", "dbcount", "", "1", "", "", "0", "0", "util", "dbcount -v", "0", "1", "0", "0", "0", "0", "0", "0");
        // program: PRODUCTLINE SYSTEMCODE PROGRAMCODE PROGRAMNAME TYPE ISUPDATE ... HASPARAM
        put("PROGRAM", "PROD", "EM", "EM20", "Employee Listing", "0", "0", "20270101", "1", "PROD", "0", "1", "1");
        // workfile1: PRODUCTLINE SYSTEMCODE PROGRAMCODE FILENAME PREFIX ISSORT MEDIA IDISFLD VALUEID STATISREC
        put("WORKFILE1", "PROD", "EM", "EM20", "EM20-CSV", "", "0", "6", "0", "", "0");
        put("WORKFILE1", "PROD", "EM", "EM20", "EM20-STAT", "", "0", "0", "0", "", "1");
        // title: LANGUAGE TOKEN PRODUCTLINE SEQNUMBER TITLE
        put("TITLE", "", "rptcopy", "", "0", "Copy Report");
        put("TITLE", "", "dbcount", "", "0", "Count Records");
    }
}
