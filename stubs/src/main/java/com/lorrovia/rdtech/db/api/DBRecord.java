/* Stand-in for the maker's record API: one record of a file, its values by column. */
package com.lorrovia.rdtech.db.api;

public class DBRecord {
    final DBTable table;
    final Object[] values;
    /** the primary key values the record was read with, null for a new record */
    Object[] readKey;

    DBRecord(DBTable table, Object[] values) {
        this.table = table;
        this.values = values;
    }

    Object[] primaryKey() {
        return table.primaryKeyOf(values);
    }

    public String toString() {
        return table.fileName + java.util.Arrays.asList(values);
    }
}
