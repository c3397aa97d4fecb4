/* Stand-in for the maker's data dictionary API: one part of an index (built from datadict.txt by DictLoader). */
package com.lorrovia.rdtech.repository.dictionary;

public class DictIndexField {
    private final int fldNbr;
    private final boolean isDesc;

    DictIndexField(int fldNbr, boolean isDesc) {
        this.fldNbr = fldNbr;
        this.isDesc = isDesc;
    }

    /** position of the field in DictFile.getFields() */
    public int getFldNbr() { return fldNbr; }
    public boolean getIsDesc() { return isDesc; }
}
