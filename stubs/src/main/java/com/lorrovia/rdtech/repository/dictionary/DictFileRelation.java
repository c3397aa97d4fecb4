/* Stand-in for the maker's data dictionary API: a relation to another file over one of its indexes (built from datadict.txt by DictLoader). */
package com.lorrovia.rdtech.repository.dictionary;

public class DictFileRelation {
    private final String name;
    private final int fINbr;
    private final int indNbr;
    private final int relType;
    private final int required;
    private final int nOccurs;
    private final int cndNbr;
    private final int nFlds;
    private final int fldSub;

    DictFileRelation(String name, int fINbr, int indNbr, int relType, int required, int nOccurs,
                     int cndNbr, int nFlds, int fldSub) {
        this.name = name;
        this.fINbr = fINbr;
        this.indNbr = indNbr;
        this.relType = relType;
        this.required = required;
        this.nOccurs = nOccurs;
        this.cndNbr = cndNbr;
        this.nFlds = nFlds;
        this.fldSub = fldSub;
    }

    public String getName() { return name; }
    /** number of the related file in the dictionary */
    public int getFINbr() { return fINbr; }
    /** index of the related file the relation reads */
    public int getIndNbr() { return indNbr; }
    /** 1 = one to many */
    public int getRelType() { return relType; }
    public int getRequired() { return required; }
    public int getnOccurs() { return nOccurs; }
    /** condition of the related file the related records must meet, -1 none */
    public int getCndNbr() { return cndNbr; }
    public int getnFlds() { return nFlds; }
    public int getFldSub() { return fldSub; }
}
