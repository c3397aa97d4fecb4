/* Stand-in for the maker's data dictionary API: one file of a product line (built from datadict.txt by DictLoader). */
package com.lorrovia.rdtech.repository.dictionary;

public class DictFile {
    private final String name;
    private final int dictNbr;
    DictFileInfo info;
    DictFileField[] fields;
    DictFileDBField[] dbFields;
    DictFileRelation[] relations;
    DictValueField[] relationFields;
    DictFieldCondition[] conditions;
    DictIndex[] indexes;
    DictIndexField[] indexFields;
    byte[] valueList;
    String valueArea;

    DictFile(String name, int dictNbr) {
        this.name = name;
        this.dictNbr = dictNbr;
    }

    public String getName() { return name; }
    public int getDictNbr() { return dictNbr; }
    public DictFileInfo getInfo() { return info; }
    public DictFileField[] getFields() { return fields; }
    public DictFileDBField[] getDBFields() { return dbFields; }
    public DictFileRelation[] getRelations() { return relations; }
    public DictValueField[] getRelationFields() { return relationFields; }
    public DictFieldCondition[] getConditions() { return conditions; }
    public DictIndex[] getIndexes() { return indexes; }
    public DictIndexField[] getIndexFields() { return indexFields; }
    public byte[] getValueList() { return valueList; }

    /** the NUL-terminated literal starting at offset of the file's value area */
    public String getValueAreaString(int offset) {
        int end = valueArea.indexOf('\0', offset);
        return valueArea.substring(offset, end < 0 ? valueArea.length() : end);
    }

    /** position of a field by name in any case, -1 if unknown */
    public int getFieldNbr(String fieldName) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(fieldName)) {
                return i;
            }
        }
        return -1;
    }
}
