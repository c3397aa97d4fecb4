package com.lorrovia.ios.drill;

import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.db.api.DBUser;
import com.lorrovia.rdtech.opf.OPFDuplicateElementException;

/**
 * The GEN records the drill tests read besides the sample vendors of PROD (stub-data): the product
 * line and its systems.
 */
public final class DrillRecords {

    private static boolean s_done;

    private DrillRecords() {
    }

    public static synchronized void productLine() throws Exception {
        if (s_done) {
            return;
        }
        insert("GEN", "PRODLINE", "PROD", "Sample product line");
        insert("GEN", "SYSTEM", "PROD", "AP", "Accounts payable");
        insert("GEN", "SYSTEM", "PROD", "HR", "Human resources");
        s_done = true;
    }

    /** A record of the file with the values of its fields in order. */
    public static void insert(String dataArea, String file, String... values) throws Exception {
        DBDataArea area = DBDataArea.open(dataArea, "DrillTest", DBUser.makeUser("admin"));
        try {
            DBFile dbFile = area.openFile(file, 0);
            DBRecord rec = dbFile.newRecord();
            for (int i = 0; i < values.length; i++) {
                dbFile.getField(i).putString(rec, 0, values[i]);
            }
            try {
                dbFile.insert(rec);
            } catch (OPFDuplicateElementException e) {
                // already there from an earlier test class
            }
        } finally {
            area.close();
        }
    }
}
