/* Stand-in for the maker's record API: a record with its field values, conditions and related records. */
package com.lorrovia.rdtech.db.api;

import com.lorrovia.rdtech.repository.dictionary.DictFieldCondition;
import com.lorrovia.rdtech.repository.dictionary.DictFile;
import com.lorrovia.rdtech.repository.dictionary.DictFileRelation;
import com.lorrovia.rdtech.repository.dictionary.DictValueField;

import java.util.HashMap;
import java.util.Map;

public class EvalRecord {
    private final DBFile file;
    private DBRecord record;
    private Map<String, DBFilter> conditions;

    private EvalRecord(DBFile file, DBRecord record) {
        this.file = file;
        this.record = record;
    }

    public static EvalRecord create(DBFile file, DBRecord record) {
        return new EvalRecord(file, record);
    }

    public DBRecord getDBRecord() {
        return record;
    }

    public void setDBRecord(DBRecord record) {
        this.record = record;
    }

    /** the values of a field, one per occurrence */
    public Object[] getFieldValue(int fldNbr) {
        DBField f = file.getField(fldNbr);
        Object[] v = new Object[f.occurs];
        for (int i = 0; i < v.length; i++) {
            v[i] = f.getValue(record, i);
        }
        return v;
    }

    public Object getFieldValue(int fldNbr, int occ) {
        return file.getField(fldNbr).getValue(record, occ);
    }

    /** the values of a field by name, REL.FIELD through a relation (its first record) */
    public Object[] getFieldValue(String name) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            EvalSet set = getRelatedRecords(name.substring(0, dot));
            EvalRecord rel = set == null ? null : set.first();
            if (rel == null) {
                DBField f = relatedFile(name.substring(0, dot)).getField(name.substring(dot + 1));
                if (f == null) {
                    throw new EvaluatorException("unknown field " + name + " of " + file.getName());
                }
                Object[] v = new Object[f.occurs];
                for (int i = 0; i < v.length; i++) {
                    v[i] = f.toValue(null);
                }
                return v;
            }
            return rel.getFieldValue(name.substring(dot + 1));
        }
        DBField f = file.getField(name);
        if (f == null) {
            throw new EvaluatorException("unknown field " + name + " of " + file.getName());
        }
        return getFieldValue(f.number);
    }

    /** true if the record meets the file's condition of that name */
    public boolean evaluateCondition(String name) {
        return condition(name).matches(this);
    }

    DBFilter condition(String name) {
        if (conditions == null) {
            conditions = new HashMap<String, DBFilter>();
        }
        DBFilter c = conditions.get(name.toUpperCase());
        if (c == null) {
            for (DictFieldCondition d : file.getRawDictFile().getConditions()) {
                if (d.getName().equalsIgnoreCase(name)) {
                    c = new DBFilter(d.getExpression(), null);
                }
            }
            if (c == null) {
                throw new EvaluatorException("unknown condition " + name + " of " + file.getName());
            }
            conditions.put(name.toUpperCase(), c);
        }
        return c;
    }

    public EvalSet getRelatedRecords(String relName) {
        return getRelatedRecords(relName, 0);
    }

    public EvalSet getRelatedRecords(String relName, int occ) {
        int nbr = relationNbr(relName);
        return nbr < 0 ? null : getRelatedRecords(nbr, occ);
    }

    public EvalSet getRelatedRecords(int relNbr) {
        return getRelatedRecords(relNbr, 0);
    }

    private EvalSet getRelatedRecords(int relNbr, int occ) {
        DictFileRelation rel = file.getRawDictFile().getRelations()[relNbr];
        DBFile relFile = file.relatedFile(rel.getFINbr());
        DBKey[] keys = relatedKeys(rel, relFile, occ);
        DBFilter cond = null;
        if (rel.getCndNbr() >= 0) {
            cond = new DBFilter(relFile.getRawDictFile().getConditions()[rel.getCndNbr()].getExpression(), null);
        }
        return new EvalSet(relFile, rel.getIndNbr(), keys, keys.length, null, null, cond, null);
    }

    /** the keys a relation reads its related records with */
    public DBKey[] getRelatedRecordKeys(int relNbr) {
        DictFileRelation rel = file.getRawDictFile().getRelations()[relNbr];
        return relatedKeys(rel, file.relatedFile(rel.getFINbr()), 0);
    }

    private DBKey[] relatedKeys(DictFileRelation rel, DBFile relFile, int occ) {
        DictFile df = file.getRawDictFile();
        DictValueField[] parts = df.getRelationFields();
        DBField[] ixf = relFile.getIndexFields(rel.getIndNbr());
        DBKey[] keys = new DBKey[Math.min(rel.getnFlds(), ixf.length)];
        for (int i = 0; i < keys.length; i++) {
            DictValueField p = parts[rel.getFldSub() + i];
            String text;
            if (p.getFldType() == 0) {
                text = df.getValueAreaString(p.getU_ValueOffset());
            } else if (p.getU_Fld().getRelNbr() >= 0) {
                DictFileRelation via = df.getRelations()[p.getU_Fld().getRelNbr()];
                EvalRecord viaRec = getRelatedRecords(p.getU_Fld().getRelNbr()).first();
                DBFile viaFile = file.relatedFile(via.getFINbr());
                DBField f = viaFile.getField(p.getU_Fld().getFldNbr());
                text = viaRec == null ? "" : f.getString(viaRec.record, 0);
            } else {
                DBField f = file.getField(p.getU_Fld().getFldNbr());
                text = f.getString(record, f.occurs > 1 && occ < f.occurs ? occ : 0);
            }
            keys[i] = ixf[i].makeKey(text);
        }
        return keys;
    }

    private int relationNbr(String relName) {
        DictFileRelation[] rels = file.getRawDictFile().getRelations();
        for (int i = 0; i < rels.length; i++) {
            if (rels[i].getName().equalsIgnoreCase(relName)) {
                return i;
            }
        }
        return -1;
    }

    private DBFile relatedFile(String relName) {
        int nbr = relationNbr(relName);
        if (nbr < 0) {
            throw new EvaluatorException("unknown relation " + relName + " of " + file.getName());
        }
        return file.relatedFile(file.getRawDictFile().getRelations()[nbr].getFINbr());
    }

    /** the field a filter name stands for (REL.FIELD in the related file) */
    DBField fieldFor(String name) {
        int dot = name.indexOf('.');
        DBField f = dot > 0 ? relatedFile(name.substring(0, dot)).getField(name.substring(dot + 1)) : file.getField(name);
        if (f == null) {
            throw new EvaluatorException("unknown field " + name + " of " + file.getName());
        }
        return f;
    }

    /** a field's stored value (String or BigDecimal) for filters */
    Object storedValue(String name, int occ) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            DBField f = fieldFor(name);
            EvalSet set = getRelatedRecords(name.substring(0, dot));
            EvalRecord rel = set == null ? null : set.first();
            return rel == null ? f.defaultValue() : rel.record.values[f.col(occ)];
        }
        return record.values[fieldFor(name).col(occ)];
    }
}
