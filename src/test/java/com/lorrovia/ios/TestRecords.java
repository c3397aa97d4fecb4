package com.lorrovia.ios;

import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.opf.OPFDuplicateElementException;

/**
 * Rows of GEN files that no action of the project writes (users, user groups, job queues), put in
 * through the record API in one transaction of the project's TransactionController.
 */
public final class TestRecords {

    private TestRecords() {
    }

    /**
     * Inserts one record of the GEN file: values in field order, missing ones left at their
     * defaults. A record that is there already (same key) stays as it is.
     */
    public static void insert(String fileName, String... values) throws Exception {
        TransactionController.begin(TestWebApp.ADMIN);
        try {
            DBFile file = TransactionController.getFile(fileName, 4);
            DBRecord record = file.newRecord();
            DBField[] fields = file.getFields();
            for (int i = 0; i < values.length; i++) {
                fields[i].putString(record, 0, values[i]);
            }
            try {
                file.insert(record);
            } catch (OPFDuplicateElementException e) {
                // the row was there already, e.g. from the stand-in's first rows
            }
            TransactionController.commit();
        } catch (RuntimeException e) {
            TransactionController.rollback();
            throw e;
        }
    }
}
