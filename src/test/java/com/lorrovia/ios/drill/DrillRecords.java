package com.lorrovia.ios.drill;

import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.db.api.DBUser;
import com.lorrovia.rdtech.opf.OPFDuplicateElementException;

/** The records the drill and attachment tests read: vendor group T9 of PROD and its vendors. */
public final class DrillRecords {

    private static boolean s_done;

    private DrillRecords() {
    }

    public static synchronized void vendors() throws Exception {
        if (s_done) {
            return;
        }
        insert("GEN", "CFKEYNBR", "PROD", "100", "VENDOR-GROUP");
        insert("GEN", "CFKEYNBR", "PROD", "101", "VENDOR");
        insert("GEN", "CFKEYNBR", "PROD", "102", "INVOICE");
        insert("GEN", "PRODLINE", "PROD", "Sample product line");
        insert("GEN", "SYSTEM", "PROD", "AP", "Accounts payable");
        insert("GEN", "SYSTEM", "PROD", "HR", "Human resources");
        insert("PROD", "VENGROUP", "T9", "Test vendors");
        insert("PROD", "VENDOR", "T9", "V1", "Acme Supplies", "A", "");
        insert("PROD", "VENDOR", "T9", "V2", "Beta Tools", "I", "");
        insert("PROD", "VENDOR", "T9", "V3", "Crane Parts", "A", "");
        insert("PROD", "VENGROUP", "T8", "More vendors");
        insert("PROD", "VENDOR", "T8", "W1", "Delta Metals", "A", "");
        insert("PROD", "APINVOICE", "T9", "V1", "INV-1", "20240115", "125.50");
        insert("PROD", "APINVOICE", "T9", "V1", "INV-2", "20240220", "80.00");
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
