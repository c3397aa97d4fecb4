/* Stand-in for the maker's data dictionary API: one key part of a relation: a literal (type 0) or a field (built from datadict.txt by DictLoader). */
package com.lorrovia.rdtech.repository.dictionary;

public class DictValueField {
    private final int fldType;
    private final DictFieldValue u_Fld;
    private final int u_ValueOffset;

    DictValueField(int fldType, DictFieldValue u_Fld, int u_ValueOffset) {
        this.fldType = fldType;
        this.u_Fld = u_Fld;
        this.u_ValueOffset = u_ValueOffset;
    }

    public int getFldType() { return fldType; }
    public DictFieldValue getU_Fld() { return u_Fld; }
    public int getU_ValueOffset() { return u_ValueOffset; }
}
