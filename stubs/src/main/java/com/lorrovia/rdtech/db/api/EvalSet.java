/*
 * Stand-in for the maker's record API: the records of a file over an index, read forwards and
 * backwards. The first rangeCols keys must match (rangeCols < 0: all records); keys beyond them
 * give the start position; startRange..endRange bound the field after the matched ones; the
 * filter drops records.
 */
package com.lorrovia.rdtech.db.api;

import java.util.ArrayList;
import java.util.List;

public class EvalSet {
    private final DBFile file;
    private final List<DBRecord> records;
    private final int start;
    private int pos;

    public EvalSet(DBFile file, int indexNbr, DBKey[] keys, int rangeCols, DBKey startRange, DBKey endRange,
                   DBFilter filter, String[] relHints) {
        this.file = file;
        int eq = rangeCols < 0 || keys == null ? 0 : Math.min(rangeCols, keys.length);
        List<DBRecord> all = file.select(indexNbr, keys, eq);
        DBTable t = file.table;
        records = new ArrayList<DBRecord>();
        DBField rangeField = rangeCols >= 0 && rangeCols < t.indexFields[indexNbr].length
            ? t.indexFields[indexNbr][rangeCols] : null;
        Object lo = null;
        Object hi = null;
        if (rangeField != null && startRange != null && endRange != null) {
            boolean swap = DBField.compare(startRange.value, endRange.value) > 0;
            lo = swap ? endRange.value : startRange.value;
            hi = swap ? startRange.value : endRange.value;
        }
        for (DBRecord r : all) {
            if (lo != null) {
                Object v = r.values[rangeField.column];
                if (DBField.compare(v, lo) < 0 || DBField.compare(v, hi) > 0) {
                    continue;
                }
            }
            if (filter != null && !filter.matches(EvalRecord.create(file, r))) {
                continue;
            }
            records.add(r);
        }
        int s = 0;
        if (keys != null && keys.length > eq) {
            while (s < records.size() && t.compareToKeys(records.get(s), indexNbr, keys) < 0) {
                s++;
            }
        }
        start = s;
        pos = s;
    }

    public EvalRecord firstEval() {
        pos = start;
        return current();
    }

    public EvalRecord nextEval() {
        if (pos < records.size()) {
            pos++;
        }
        return current();
    }

    public EvalRecord previousEval() {
        if (pos >= 0) {
            pos--;
        }
        return current();
    }

    /** the first record of the set, null if it has none */
    public EvalRecord first() {
        return records.isEmpty() ? null : EvalRecord.create(file, records.get(0));
    }

    public DBFile getDBFile() {
        return file;
    }

    public void close() {
        records.clear();
        pos = 0;
    }

    private EvalRecord current() {
        if (pos < 0 || pos >= records.size()) {
            return null;
        }
        file.counted(records.get(pos));
        return EvalRecord.create(file, records.get(pos));
    }
}
