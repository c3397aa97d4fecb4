/*
 * Stand-in for the maker's record API: an open file of a data area. Reads by index (find, ranges
 * over partial keys where a null part matches any value, Nlt = from the key on to the end of the
 * file; an index with a condition gives only the records that meet it), writes, locks; names of
 * indexes and fields in any case.
 */
package com.lorrovia.rdtech.db.api;

import com.lorrovia.rdtech.opf.OPFDuplicateElementException;
import com.lorrovia.rdtech.opf.OPFRuntimeException;
import com.lorrovia.rdtech.opf.OPFStaleElementException;
import com.lorrovia.rdtech.repository.dictionary.DictFile;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBFile {
    final DBDataArea dataArea;
    final DBTable table;
    private final Map<Integer, Cursor> cursors = new HashMap<Integer, Cursor>();
    private final Map<Integer, DBFile> relatedFiles = new HashMap<Integer, DBFile>();
    private DBRecord current;

    /** the records of the last range or Nlt read on an index and the position in them */
    private static class Cursor {
        List<DBRecord> records;
        int pos;
    }

    DBFile(DBDataArea dataArea, DBTable table, int lockType) {
        this.dataArea = dataArea;
        this.table = table;
    }

    String getName() {
        return table.fileName;
    }

    public DictFile getRawDictFile() {
        return table.dictFile;
    }

    public boolean inLafile() {
        return false;
    }

    public int getPrimaryIndex() {
        return table.primary;
    }

    public int getIndexNbr(String name) {
        for (int i = 0; i < table.indexNames.length; i++) {
            if (table.indexNames[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public DBField[] getIndexFields(int indexNbr) {
        return table.indexFields[indexNbr].clone();
    }

    public DBField[] getFields() {
        return table.fields.clone();
    }

    public DBField getField(int fldNbr) {
        return table.fields[fldNbr];
    }

    /** a field by name in any case, null if the file has none */
    public DBField getField(String name) {
        for (DBField f : table.fields) {
            if (f.name.equalsIgnoreCase(name)) {
                return f;
            }
        }
        return null;
    }

    public DBFilter getFilter(String filter, String[] values) {
        return new DBFilter(filter, values);
    }

    public DBRecord newRecord() {
        return table.newRecord();
    }

    // ---- reads
    List<DBRecord> select(int idx, DBKey[] keys, int nKeys) {
        try {
            List<DBRecord> l = table.select(dataArea.connection(), idx, keys, nKeys, false);
            // an index with a condition holds only the records that meet it
            int cnd = table.dictFile.getIndexes()[idx].getCndNbr();
            return cnd < 0 ? l : filtered(l, new DBFilter(table.dictFile.getConditions()[cnd].getExpression(), null));
        } catch (SQLException e) {
            throw new OPFRuntimeException("read of " + table.fileName + " failed", e);
        }
    }

    void counted(DBRecord r) {
        dataArea.counted(table.fileName);
    }

    private DBRecord found(DBRecord r) {
        if (r != null) {
            counted(r);
            current = r;
        }
        return r;
    }

    private List<DBRecord> filtered(List<DBRecord> list, DBFilter filter) {
        if (filter == null) {
            return list;
        }
        List<DBRecord> out = new ArrayList<DBRecord>();
        for (DBRecord r : list) {
            if (filter.matches(EvalRecord.create(this, r))) {
                out.add(r);
            }
        }
        return out;
    }

    /** the first record whose leading index fields equal the keys */
    public DBRecord find(int idx, DBKey[] keys) {
        List<DBRecord> l = select(idx, keys, keys == null ? 0 : keys.length);
        return found(l.isEmpty() ? null : l.get(0));
    }

    /**
     * find, locking the record for the rest of the transaction; null also when another
     * transaction holds the record locked
     */
    public DBRecord findAndLock(int idx, DBKey[] keys) {
        DBRecord r = find(idx, keys);
        if (r != null && dataArea.inTransaction()) {
            try {
                List<DBRecord> l = table.query(dataArea.connection(), "SELECT * FROM " + table.sqlName + " WHERE "
                                               + table.keyWhere() + " FOR UPDATE SKIP LOCKED", r.readKey);
                r = l.isEmpty() ? null : l.get(0);
            } catch (SQLException e) {
                throw new OPFRuntimeException("lock on " + table.fileName + " failed", e);
            }
            current = r;
        }
        return r;
    }

    public void lock(DBRecord rec) throws OPFStaleElementException {
        if (rec.readKey == null) {
            throw new OPFStaleElementException("record of " + table.fileName + " was never read");
        }
        try {
            List<DBRecord> l = table.query(dataArea.connection(), "SELECT * FROM " + table.sqlName + " WHERE "
                                           + table.keyWhere() + " FOR UPDATE", rec.readKey);
            if (l.isEmpty()) {
                throw new OPFStaleElementException("record of " + table.fileName + " no longer exists");
            }
        } catch (SQLException e) {
            throw new OPFRuntimeException("lock on " + table.fileName + " failed", e);
        }
        current = rec;
    }

    public int count(int idx, DBKey[] keys) {
        return select(idx, keys, keys == null ? 0 : keys.length).size();
    }

    public DBRecord firstRange(int idx, DBKey[] keys) {
        return firstRange(idx, keys, null);
    }

    public DBRecord firstRange(int idx, DBKey[] keys, DBFilter filter) {
        Cursor c = new Cursor();
        c.records = filtered(select(idx, keys, keys == null ? 0 : keys.length), filter);
        c.pos = 0;
        cursors.put(Integer.valueOf(idx), c);
        return at(c);
    }

    public DBRecord lastRange(int idx, DBKey[] keys, DBKey startRange, DBKey endRange) {
        return lastRange(idx, keys, startRange, endRange, null);
    }

    public DBRecord lastRange(int idx, DBKey[] keys, DBKey startRange, DBKey endRange, DBFilter filter) {
        firstRange(idx, keys, filter);
        Cursor c = cursors.get(Integer.valueOf(idx));
        c.pos = c.records.size() - 1;
        return at(c);
    }

    public DBRecord nextRange(int idx) {
        return move(idx, 1);
    }

    public DBRecord previousRange(int idx) {
        return move(idx, -1);
    }

    /** the first record at or after the keys in index order; the reads go on to the end of the file */
    public DBRecord firstNlt(int idx, DBKey[] keys) {
        return firstNlt(idx, keys, null);
    }

    public DBRecord firstNlt(int idx, DBKey[] keys, DBFilter filter) {
        Cursor c = new Cursor();
        c.records = filtered(select(idx, null, 0), filter);
        c.pos = 0;
        while (c.pos < c.records.size() && table.compareToKeys(c.records.get(c.pos), idx, keys) < 0) {
            c.pos++;
        }
        cursors.put(Integer.valueOf(idx), c);
        return at(c);
    }

    public DBRecord nextNlt(int idx) {
        return move(idx, 1);
    }

    public DBRecord previousNlt(int idx) {
        return move(idx, -1);
    }

    private DBRecord move(int idx, int step) {
        Cursor c = cursors.get(Integer.valueOf(idx));
        if (c == null) {
            return null;
        }
        if (c.pos >= -1 && c.pos <= c.records.size()) {
            c.pos += step;
        }
        return at(c);
    }

    private DBRecord at(Cursor c) {
        if (c.pos < 0 || c.pos >= c.records.size()) {
            return null;
        }
        return found(c.records.get(c.pos));
    }

    public DBKey[] getIndexKey(DBRecord rec, int idx) {
        DBField[] f = table.indexFields[idx];
        DBKey[] k = new DBKey[f.length];
        for (int i = 0; i < f.length; i++) {
            k[i] = new DBKey(f[i], rec.values[f[i].column]);
        }
        return k;
    }

    /** the primary index keys written in an RMLOG record: the key fields' texts one after another */
    public DBKey[] getIndexKeyFromRmlogPrimarykey(String text) {
        DBField[] f = table.indexFields[table.primary];
        DBKey[] k = new DBKey[f.length];
        int p = 0;
        for (int i = 0; i < f.length; i++) {
            int end = i == f.length - 1 ? text.length() : Math.min(text.length(), p + f[i].size);
            k[i] = f[i].makeKey(text.substring(Math.min(p, end), end));
            p = end;
        }
        return k;
    }

    // ---- writes
    public void insert(DBRecord rec) throws IOException, OPFDuplicateElementException {
        try {
            table.execute(dataArea.connection(), table.insertSql(), rec.values);
            rec.readKey = rec.primaryKey();
            dataArea.changed();
        } catch (SQLException e) {
            if (isDuplicate(e)) {
                throw new OPFDuplicateElementException("duplicate key for " + table.fileName);
            }
            throw new IOException("insert into " + table.fileName + " failed", e);
        }
    }

    public void update(DBRecord rec) throws OPFStaleElementException, OPFDuplicateElementException {
        if (rec.readKey == null) {
            throw new OPFStaleElementException("record of " + table.fileName + " was never read");
        }
        Object[] params = new Object[rec.values.length + rec.readKey.length];
        System.arraycopy(rec.values, 0, params, 0, rec.values.length);
        System.arraycopy(rec.readKey, 0, params, rec.values.length, rec.readKey.length);
        try {
            if (table.execute(dataArea.connection(), table.updateSql(), params) == 0) {
                throw new OPFStaleElementException("record of " + table.fileName + " no longer exists");
            }
            rec.readKey = rec.primaryKey();
            dataArea.changed();
        } catch (SQLException e) {
            if (isDuplicate(e)) {
                throw new OPFDuplicateElementException("duplicate key for " + table.fileName);
            }
            throw new OPFRuntimeException("update of " + table.fileName + " failed", e);
        }
    }

    /** deletes the record last found or locked */
    public void delete() {
        if (current != null) {
            delete(current);
            current = null;
        }
    }

    public void delete(DBRecord rec) {
        Object[] key = rec.readKey != null ? rec.readKey : rec.primaryKey();
        try {
            table.execute(dataArea.connection(), "DELETE FROM " + table.sqlName + " WHERE " + table.keyWhere(), key);
            dataArea.changed();
        } catch (SQLException e) {
            throw new OPFRuntimeException("delete from " + table.fileName + " failed", e);
        }
    }

    /** deletes every record whose leading index fields equal the keys */
    public void delete(int idx, DBKey[] keys) {
        for (DBRecord r : select(idx, keys, keys == null ? 0 : keys.length)) {
            delete(r);
        }
    }

    /**
     * changes every record of the key range that the filter keeps by an expression
     * "FIELD = 'v'", "FIELD += 'n'" or "FIELD -= 'n'" (several separated by ',').
     */
    public void updateRange(int idx, DBKey[] keys, DBFilter filter, String expression) {
        List<DBRecord> list = filtered(select(idx, keys, keys == null ? 0 : keys.length), filter);
        String[] parts = expression.split(",");
        for (DBRecord r : list) {
            for (String part : parts) {
                int eq = part.indexOf('=');
                if (eq < 1) {
                    throw new EvaluatorException("bad update expression: " + expression);
                }
                char op = part.charAt(eq - 1);
                String name = (op == '+' || op == '-' ? part.substring(0, eq - 1) : part.substring(0, eq)).trim();
                String value = part.substring(eq + 1).trim();
                if (value.startsWith("'") || value.startsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                DBField f = getField(name);
                if (f == null) {
                    throw new EvaluatorException("unknown field " + name + " in: " + expression);
                }
                if (op == '+' || op == '-') {
                    java.math.BigDecimal now = new java.math.BigDecimal(f.getString(r, 0).trim());
                    java.math.BigDecimal by = new java.math.BigDecimal(value);
                    value = (op == '+' ? now.add(by) : now.subtract(by)).toPlainString();
                }
                f.putString(r, 0, value);
            }
            try {
                update(r);
            } catch (OPFStaleElementException e) {
                throw new OPFRuntimeException("range update of " + table.fileName + " failed", e);
            } catch (OPFDuplicateElementException e) {
                throw new OPFRuntimeException("range update of " + table.fileName + " failed", e);
            }
        }
    }

    private static boolean isDuplicate(SQLException e) {
        return "23505".equals(e.getSQLState());
    }

    /** a related file (by dictionary number) opened in the same data area */
    DBFile relatedFile(int fileNbr) {
        DBFile f = relatedFiles.get(Integer.valueOf(fileNbr));
        if (f == null) {
            try {
                f = dataArea.openFile(fileNbr, 0);
            } catch (IOException e) {
                throw new OPFRuntimeException("related file " + fileNbr + " of " + table.fileName, e);
            }
            relatedFiles.put(Integer.valueOf(fileNbr), f);
        }
        return f;
    }

    public void close() {
        cursors.clear();
        current = null;
        for (DBFile f : relatedFiles.values()) {
            f.close();
        }
        relatedFiles.clear();
    }
}
