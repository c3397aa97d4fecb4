/* Stand-in for the maker's data dictionary API: an index of a file: its slice of DictFile.getIndexFields() (built from datadict.txt by DictLoader). */
package com.lorrovia.rdtech.repository.dictionary;

public class DictIndex {
    private final String name;
    private final int fldSub;
    private final int nFlds;
    private final boolean isDuplicate;

    DictIndex(String name, int fldSub, int nFlds, boolean isDuplicate) {
        this.name = name;
        this.fldSub = fldSub;
        this.nFlds = nFlds;
        this.isDuplicate = isDuplicate;
    }

    public String getName() { return name; }
    public int getFldSub() { return fldSub; }
    public int getnFlds() { return nFlds; }
    public boolean getIsVirtual() { return false; }
    public boolean getIsDuplicate() { return isDuplicate; }
    public boolean getIsKeyChg() { return false; }
    public int getCndNbr() { return -1; }
}
