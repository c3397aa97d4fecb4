/* Stand-in for the maker's data dictionary API: a field of a file (type 1 = database field, fldNbr = its DictFileDBField) (built from datadict.txt by DictLoader). */
package com.lorrovia.rdtech.repository.dictionary;

public class DictFileField {
    private final String name;
    private final int elmType;
    private final int size;
    private final int decSize;
    private final int fldType;
    private final int fldNbr;

    DictFileField(String name, int elmType, int size, int decSize, int fldType, int fldNbr) {
        this.name = name;
        this.elmType = elmType;
        this.size = size;
        this.decSize = decSize;
        this.fldType = fldType;
        this.fldNbr = fldNbr;
    }

    public String getName() { return name; }
    public int getElmType() { return elmType; }
    public int getSize() { return size; }
    public int getDecSize() { return decSize; }
    public int getFldType() { return fldType; }
    public int getFldNbr() { return fldNbr; }
}
