/* Stand-in for the maker's data dictionary API: an index of a file: its slice of DictFile.getIndexFields() (built from datadict.txt by DictLoader); an index with a condition holds only the records that meet it. */
package com.lorrovia.rdtech.repository.dictionary;

public class DictIndex {
    private final String name;
    private final int fldSub;
    private final int nFlds;
    private final boolean isDuplicate;
    private final int cndNbr;

    DictIndex(String name, int fldSub, int nFlds, boolean isDuplicate, int cndNbr) {
        this.name = name;
        this.fldSub = fldSub;
        this.nFlds = nFlds;
        this.isDuplicate = isDuplicate;
        this.cndNbr = cndNbr;
    }

    public String getName() { return name; }
    public int getFldSub() { return fldSub; }
    public int getnFlds() { return nFlds; }
    public boolean getIsVirtual() { return false; }
    public boolean getIsDuplicate() { return isDuplicate; }
    public boolean getIsKeyChg() { return false; }
    /** the file's condition that the index's records meet, -1 for none */
    public int getCndNbr() { return cndNbr; }
}
