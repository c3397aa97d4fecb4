/*
 * Stand-in for the maker's record API: the H2 table of one dictionary file in one data area
 * (schema = data area, table = file, one column per field occurrence), created on first use.
 */
package com.lorrovia.rdtech.db.api;

import com.lorrovia.rdtech.repository.dictionary.DictFile;
import com.lorrovia.rdtech.repository.dictionary.DictFileField;
import com.lorrovia.rdtech.repository.dictionary.DictIndex;
import com.lorrovia.rdtech.repository.dictionary.DictIndexField;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DBTable {
    private static final Map<String, DBTable> TABLES = new HashMap<String, DBTable>();

    final String dataArea;
    final String fileName;
    final DictFile dictFile;
    final DBField[] fields;
    final String[] columns;
    final DBField[][] indexFields;
    final boolean[][] indexDesc;
    final String[] indexNames;
    final int primary;
    final String sqlName;
    private final String selectList;

    static synchronized DBTable get(String url, String dataArea, DictFile dictFile) throws SQLException {
        String key = url + "|" + dataArea + "|" + dictFile.getName();
        DBTable t = TABLES.get(key);
        if (t == null) {
            t = new DBTable(dataArea, dictFile);
            t.create(url);
            TABLES.put(key, t);
        }
        return t;
    }

    private DBTable(String dataArea, DictFile dictFile) {
        this.dataArea = dataArea;
        this.dictFile = dictFile;
        this.fileName = dictFile.getName();
        DictFileField[] df = dictFile.getFields();
        fields = new DBField[df.length];
        List<String> cols = new ArrayList<String>();
        for (int i = 0; i < df.length; i++) {
            int occurs = dictFile.getDBFields()[df[i].getFldNbr()].getnOccurs();
            fields[i] = new DBField(df[i].getName(), i, df[i].getElmType(), df[i].getSize(),
                                    df[i].getDecSize(), occurs, cols.size());
            if (fields[i].occurs == 1) {
                cols.add(df[i].getName());
            } else {
                for (int o = 1; o <= fields[i].occurs; o++) {
                    cols.add(df[i].getName() + "_" + o);
                }
            }
        }
        columns = cols.toArray(new String[cols.size()]);
        DictIndex[] idx = dictFile.getIndexes();
        DictIndexField[] idxf = dictFile.getIndexFields();
        indexFields = new DBField[idx.length][];
        indexDesc = new boolean[idx.length][];
        indexNames = new String[idx.length];
        for (int i = 0; i < idx.length; i++) {
            indexNames[i] = idx[i].getName();
            indexFields[i] = new DBField[idx[i].getnFlds()];
            indexDesc[i] = new boolean[idx[i].getnFlds()];
            for (int j = 0; j < idx[i].getnFlds(); j++) {
                indexFields[i][j] = fields[idxf[idx[i].getFldSub() + j].getFldNbr()];
                indexDesc[i][j] = idxf[idx[i].getFldSub() + j].getIsDesc();
            }
        }
        primary = dictFile.getInfo().getPmyIndNbr();
        sqlName = q(dataArea) + "." + q(fileName);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(q(columns[i]));
        }
        selectList = sb.toString();
    }

    static String q(String name) {
        return '"' + name.toUpperCase().replace("\"", "") + '"';
    }

    private void create(String url) throws SQLException {
        // DDL runs on a connection of its own, so it never ends a caller's transaction
        Connection c = DBDataArea.connect(url);
        try {
            Statement st = c.createStatement();
            st.execute("CREATE SCHEMA IF NOT EXISTS " + q(dataArea));
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " + sqlName + " (");
            for (int i = 0; i < fields.length; i++) {
                for (int o = 0; o < fields[i].occurs; o++) {
                    String def = fields[i].kind == DBField.ALPHA ? "''" : "0";
                    sb.append(fields[i].column + o == 0 ? "" : ", ").append(q(columns[fields[i].column + o]))
                      .append(' ').append(fields[i].sqlType()).append(" DEFAULT ").append(def).append(" NOT NULL");
                }
            }
            st.execute(sb.append(')').toString());
            for (int i = 0; i < indexFields.length; i++) {
                StringBuilder ix = new StringBuilder();
                for (int j = 0; j < indexFields[i].length; j++) {
                    ix.append(j == 0 ? "" : ", ").append(q(columns[indexFields[i][j].column]));
                    ix.append(indexDesc[i][j] ? " DESC" : "");
                }
                if (ix.length() > 0) {
                    st.execute("CREATE " + (i == primary ? "UNIQUE " : "") + "INDEX IF NOT EXISTS "
                               + q(dataArea) + "." + q(fileName + "_" + indexNames[i]) + " ON " + sqlName + " (" + ix + ")");
                }
            }
            ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + sqlName);
            if (rs.next() && rs.getLong(1) == 0) {
                seed(c);
            }
            st.close();
        } finally {
            c.close();
        }
    }

    /**
     * First rows of a new, empty table: classpath resource stub-data/&lt;AREA&gt;/&lt;FILE&gt;.txt,
     * a header line of column names separated by '|', then one record a line ('#' starts a comment);
     * values are stored as the record API stores them (alpha without trailing blanks).
     */
    private void seed(Connection c) throws SQLException {
        InputStream in = DBTable.class.getClassLoader().getResourceAsStream(
            "stub-data/" + dataArea.toUpperCase() + "/" + fileName.toUpperCase() + ".txt");
        if (in == null) {
            return;
        }
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String[] head = null;
            DBField[] headFields = null;
            PreparedStatement ps = null;
            for (String line; (line = r.readLine()) != null;) {
                if (line.trim().length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] v = line.split("\\|", -1);
                if (head == null) {
                    head = v;
                    headFields = new DBField[head.length];
                    StringBuilder cols = new StringBuilder();
                    StringBuilder marks = new StringBuilder();
                    for (int i = 0; i < head.length; i++) {
                        headFields[i] = fieldOfColumn(head[i].trim());
                        cols.append(i == 0 ? "" : ", ").append(q(head[i].trim()));
                        marks.append(i == 0 ? "?" : ", ?");
                    }
                    ps = c.prepareStatement("INSERT INTO " + sqlName + " (" + cols + ") VALUES (" + marks + ")");
                    continue;
                }
                for (int i = 0; i < head.length; i++) {
                    ps.setObject(i + 1, headFields[i].fromText(i < v.length ? v[i] : ""));
                }
                ps.executeUpdate();
            }
        } catch (IOException e) {
            throw new SQLException("seed rows of " + sqlName + ": " + e.getMessage(), e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // read done
            }
        }
    }

    private DBField fieldOfColumn(String column) throws SQLException {
        for (DBField f : fields) {
            for (int o = 0; o < f.occurs; o++) {
                if (columns[f.column + o].equalsIgnoreCase(column)) {
                    return f;
                }
            }
        }
        throw new SQLException("seed rows of " + sqlName + ": no column " + column);
    }

    DBRecord newRecord() {
        Object[] v = new Object[columns.length];
        for (DBField f : fields) {
            for (int o = 0; o < f.occurs; o++) {
                v[f.column + o] = f.defaultValue();
            }
        }
        return new DBRecord(this, v);
    }

    DBField[] keyFields() {
        return primary < indexFields.length && indexFields[primary].length > 0 ? indexFields[primary] : fields;
    }

    Object[] primaryKeyOf(Object[] values) {
        DBField[] kf = keyFields();
        Object[] k = new Object[kf.length];
        for (int i = 0; i < kf.length; i++) {
            k[i] = values[kf[i].column];
        }
        return k;
    }

    String keyWhere() {
        StringBuilder sb = new StringBuilder();
        for (DBField f : keyFields()) {
            sb.append(sb.length() == 0 ? "" : " AND ").append(q(columns[f.column])).append(" = ?");
        }
        return sb.toString();
    }

    /** records whose leading index fields equal the keys given (null = any), in index order */
    List<DBRecord> select(Connection c, int idx, DBKey[] keys, int nKeys, boolean forUpdate) throws SQLException {
        StringBuilder sql = new StringBuilder("SELECT ").append(selectList).append(" FROM ").append(sqlName);
        List<Object> params = new ArrayList<Object>();
        DBField[] ixf = indexFields[idx];
        int n = keys == null ? 0 : Math.min(Math.min(nKeys, keys.length), ixf.length);
        for (int i = 0; i < n; i++) {
            if (keys[i] != null && keys[i].value != null) {
                sql.append(params.isEmpty() ? " WHERE " : " AND ").append(q(columns[ixf[i].column])).append(" = ?");
                params.add(keys[i].value);
            }
        }
        if (!forUpdate) {
            sql.append(orderBy(idx));
        } else {
            sql.append(" FOR UPDATE");
        }
        return query(c, sql.toString(), params.toArray());
    }

    String orderBy(int idx) {
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < indexFields[idx].length; j++) {
            sb.append(sb.length() == 0 ? " ORDER BY " : ", ").append(q(columns[indexFields[idx][j].column]));
            sb.append(indexDesc[idx][j] ? " DESC" : "");
        }
        for (DBField f : keyFields()) {
            sb.append(sb.length() == 0 ? " ORDER BY " : ", ").append(q(columns[f.column]));
        }
        return sb.toString();
    }

    List<DBRecord> query(Connection c, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            List<DBRecord> list = new ArrayList<DBRecord>();
            while (rs.next()) {
                Object[] v = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    v[i] = rs.getObject(i + 1);
                    if (v[i] instanceof String) {
                        v[i] = rtrim((String) v[i]);
                    }
                }
                DBRecord r = new DBRecord(this, v);
                r.readKey = r.primaryKey();
                list.add(r);
            }
            rs.close();
            return list;
        } finally {
            ps.close();
        }
    }

    static String rtrim(String s) {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == ' ') {
            end--;
        }
        return s.substring(0, end);
    }

    int execute(Connection c, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    String insertSql() {
        StringBuilder sb = new StringBuilder("INSERT INTO ").append(sqlName).append(" (").append(selectList).append(") VALUES (");
        for (int i = 0; i < columns.length; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.append(')').toString();
    }

    String updateSql() {
        StringBuilder sb = new StringBuilder("UPDATE ").append(sqlName).append(" SET ");
        for (int i = 0; i < columns.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(q(columns[i])).append(" = ?");
        }
        return sb.append(" WHERE ").append(keyWhere()).toString();
    }

    /** compares a record's leading index fields with keys (null = lowest), in index order */
    int compareToKeys(DBRecord r, int idx, DBKey[] keys) {
        DBField[] ixf = indexFields[idx];
        for (int i = 0; keys != null && i < keys.length && i < ixf.length; i++) {
            if (keys[i] == null || keys[i].value == null) {
                continue;
            }
            int c = DBField.compare(r.values[ixf[i].column], keys[i].value);
            if (c != 0) {
                return indexDesc[idx][i] ? -c : c;
            }
        }
        return 0;
    }
}
