/* Stand-in for the maker's data dictionary API: a field reference, possibly reached through a relation (built from datadict.txt by DictLoader). */
package com.lorrovia.rdtech.repository.dictionary;

public class DictFieldValue {
    private final int fINbr;
    private final int fldNbr;
    private final int relNbr;

    DictFieldValue(int fINbr, int fldNbr, int relNbr) {
        this.fINbr = fINbr;
        this.fldNbr = fldNbr;
        this.relNbr = relNbr;
    }

    public int getFINbr() { return fINbr; }
    public int getFldNbr() { return fldNbr; }
    /** relation of the file the field is read through, -1 none */
    public int getRelNbr() { return relNbr; }
}
