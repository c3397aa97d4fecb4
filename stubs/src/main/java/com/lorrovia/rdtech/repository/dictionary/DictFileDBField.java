/* Stand-in for the maker's data dictionary API: storage facts of a database field: occurrences and value list (built from datadict.txt by DictLoader). */
package com.lorrovia.rdtech.repository.dictionary;

public class DictFileDBField {
    private final int nOccurs;
    final int mXltSize;
    final int nValues;
    final int valLstOffset;

    DictFileDBField(int nOccurs, int mXltSize, int nValues, int valLstOffset) {
        this.nOccurs = nOccurs;
        this.mXltSize = mXltSize;
        this.nValues = nValues;
        this.valLstOffset = valLstOffset;
    }

    public int getnOccurs() { return nOccurs; }
    public int getmXltSize() { return mXltSize; }
    public int getnValues() { return nValues; }
    public int getValLstOffset() { return valLstOffset; }
}
